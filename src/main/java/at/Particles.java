package at;

import org.bukkit.Location;
import org.bukkit.Particle;

/**
 * The particle effects a trail can show, each drawn by the Bukkit particle it is bound to.
 */
public class Particles {
	public enum ParticleEffect {
		HUGE_EXPLOSION(Particle.EXPLOSION_HUGE),
		LARGE_EXPLODE(Particle.EXPLOSION_LARGE),
		FIREWORKS_SPARK(Particle.FIREWORKS_SPARK),
		BUBBLE(Particle.WATER_BUBBLE),
		SUSPEND(Particle.SUSPENDED),
		DEPTH_SUSPEND(Particle.SUSPENDED_DEPTH),
		TOWN_AURA(Particle.TOWN_AURA),
		CRIT(Particle.CRIT),
		MAGIC_CRIT(Particle.CRIT_MAGIC),
		MOB_SPELL(Particle.SPELL_MOB),
		MOB_SPELL_AMBIENT(Particle.SPELL_MOB_AMBIENT),
		SPELL(Particle.SPELL),
		INSTANT_SPELL(Particle.SPELL_INSTANT),
		WITCH_MAGIC(Particle.SPELL_WITCH),
		NOTE(Particle.NOTE),
		PORTAL(Particle.PORTAL),
		ENCHANTMENT_TABLE(Particle.ENCHANTMENT_TABLE),
		EXPLODE(Particle.EXPLOSION_NORMAL),
		FLAME(Particle.FLAME),
		LAVA(Particle.LAVA),
		FOOTSTEP(Particle.FOOTSTEP),
		SPLASH(Particle.WATER_SPLASH),
		LARGE_SMOKE(Particle.SMOKE_LARGE),
		CLOUD(Particle.CLOUD),
		RED_DUST(Particle.REDSTONE),
		SNOWBALL_POOF(Particle.SNOWBALL),
		DRIP_WATER(Particle.DRIP_WATER),
		DRIP_LAVA(Particle.DRIP_LAVA),
		SNOW_SHOVEL(Particle.SNOW_SHOVEL),
		SLIME(Particle.SLIME),
		HEART(Particle.HEART),
		ANGRY_VILLAGER(Particle.VILLAGER_ANGRY),
		HAPPY_VILLAGER(Particle.VILLAGER_HAPPY);

		private final Particle particle;

		ParticleEffect(Particle particle) {
			this.particle = particle;
		}

		/**
		 * Shows amount particles at loc to the players of its world, spread by the offsets and
		 * moving at speed.
		 */
		public void display(Location loc, float offsetX, float offsetY, float offsetZ, float speed, int amount) {
			loc.getWorld().spawnParticle(particle, loc, amount, offsetX, offsetY, offsetZ, speed);
		}
	}
}
