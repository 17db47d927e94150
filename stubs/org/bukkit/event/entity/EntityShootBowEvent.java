// Stand-in for the Bukkit API (no registry here serves it): only what the plug-in calls, under Bukkit's names.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class EntityShootBowEvent {
	private final LivingEntity shooter;
	private final Entity projectile;

	public EntityShootBowEvent(LivingEntity shooter, Entity projectile) {
		this.shooter = shooter;
		this.projectile = projectile;
	}

	public LivingEntity getEntity() {
		return shooter;
	}

	public Entity getProjectile() {
		return projectile;
	}
}
