/*
 * Lets players attach particle trails to the arrows they shoot with a bow. Per-player settings
 * live in maps keyed by player name; onEnable loads them from config sections and onDisable writes
 * them back. The arrowtrail command, also reachable as /at through the preprocess listener,
 * chooses or removes a trail, sets its shape, or sets server-wide limits. When a player with a
 * trail shoots an arrow, the bow listener fills in that player's settings, using defaults where
 * none are set. It then starts a chain of scheduled tasks that shows particles at the arrow until
 * it lands or dies.
 */
package at;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import at.Particles.ParticleEffect;

public class ArrowTrails extends JavaPlugin implements Listener{
	/**
	 * The active effect for each player name; playertrailsreversed holds the same trail by its
	 * command name, which is what gets saved, and onEnable rebuilds this map from those names
	 * through types.
	 */
	public Map<String, ParticleEffect> playertrails =new HashMap<String, ParticleEffect>();
	public Map<String, String> playertrailsreversed =new HashMap<String, String>();
	/**
	 * Command name to effect, with reversetypes as its inverse; both are filled in onEnable, so a
	 * new trail name has to be added to both maps.
	 */
	public Map<String, ParticleEffect> types =new HashMap<String, ParticleEffect>();
	public Map<ParticleEffect, String> reversetypes = new HashMap<ParticleEffect, String>();
    
	/**
	 * Per-player shape values keyed by player name; a name missing from any of these maps gets a
	 * default when an arrow is shot.
	 */
	public Map<String, Float> playerx = new HashMap<String, Float>();
	public Map<String, Float> playery = new HashMap<String, Float>();
	public Map<String, Float> playerz = new HashMap<String, Float>();
	public Map<String, Float> playerspeed = new HashMap<String, Float>();
	/**
	 * playeramount is the number of particles per display and playerpause is the delay in ticks
	 * between displays.
	 */
	public Map<String, Integer> playeramount = new HashMap<String, Integer>();
	public Map<String, Integer> playerpause = new HashMap<String, Integer>();
    
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginCommand("arrowtrail").setPermissionMessage(ChatColor.DARK_RED+"You don't have permission for that command");
		saveDefaultConfig();
		// Each of these seven sections must exist in the config, because the loops below call
		// getKeys on them directly.
		ConfigurationSection x = getConfig().getConfigurationSection("playerx");
	    ConfigurationSection y = getConfig().getConfigurationSection("playery");
	    ConfigurationSection z = getConfig().getConfigurationSection("playerz");
	    ConfigurationSection speed = getConfig().getConfigurationSection("playerspeed");
	    ConfigurationSection amount = getConfig().getConfigurationSection("amount");
	    ConfigurationSection wait = getConfig().getConfigurationSection("wait");
	    ConfigurationSection reversed = getConfig().getConfigurationSection("reversed");
	    // Keys are the lowercase names players type, and onCommand lowercases the argument before
	    // looking it up here.
	    types.put("hugeexplosion", ParticleEffect.HUGE_EXPLOSION);
	    types.put("largeexplosion", ParticleEffect.LARGE_EXPLODE);
	    types.put("fireworkspark", ParticleEffect.FIREWORKS_SPARK);
	    types.put("bubble", ParticleEffect.BUBBLE);
	    types.put("suspend", ParticleEffect.SUSPEND);
	    types.put("depthsuspend", ParticleEffect.DEPTH_SUSPEND);
	    types.put("townaura", ParticleEffect.TOWN_AURA);
	    types.put("crit", ParticleEffect.CRIT);
	    types.put("magiccrit", ParticleEffect.MAGIC_CRIT);
	    types.put("mobspell", ParticleEffect.MOB_SPELL);
	    types.put("mobspellambient", ParticleEffect.MOB_SPELL_AMBIENT);
	    types.put("spell", ParticleEffect.SPELL);
	    types.put("instantspell", ParticleEffect.INSTANT_SPELL);
	    types.put("witchmagic", ParticleEffect.WITCH_MAGIC);
	    types.put("music", ParticleEffect.NOTE);
	    types.put("portal", ParticleEffect.PORTAL);
	    types.put("knowledge", ParticleEffect.ENCHANTMENT_TABLE);
	    types.put("explosion", ParticleEffect.EXPLODE);
	    types.put("flame", ParticleEffect.FLAME);
	    types.put("lava", ParticleEffect.LAVA);
	    types.put("footstep", ParticleEffect.FOOTSTEP);
	    types.put("splash", ParticleEffect.SPLASH);
	    types.put("largesmoke", ParticleEffect.LARGE_SMOKE);
	    types.put("cloud", ParticleEffect.CLOUD);
	    types.put("color", ParticleEffect.RED_DUST);
	    types.put("snowball", ParticleEffect.SNOWBALL_POOF);
	    types.put("waterdrip", ParticleEffect.DRIP_WATER);
	    types.put("lavadrip", ParticleEffect.DRIP_LAVA);
	    types.put("snowshovel", ParticleEffect.SNOW_SHOVEL);
	    types.put("slime", ParticleEffect.SLIME);
	    types.put("heart", ParticleEffect.HEART);
	    types.put("angry", ParticleEffect.ANGRY_VILLAGER);
	    types.put("happy", ParticleEffect.HAPPY_VILLAGER);
	    
	    reversetypes.put(ParticleEffect.HUGE_EXPLOSION, "hugeexplosion");
	    reversetypes.put(ParticleEffect.LARGE_EXPLODE, "largeexplosion");
	    reversetypes.put(ParticleEffect.FIREWORKS_SPARK, "fireworkspark");
	    reversetypes.put(ParticleEffect.BUBBLE, "bubble");
	    reversetypes.put(ParticleEffect.SUSPEND, "suspend");
	    reversetypes.put(ParticleEffect.DEPTH_SUSPEND, "depthsuspend");
	    reversetypes.put(ParticleEffect.TOWN_AURA, "townaura");
	    reversetypes.put(ParticleEffect.CRIT, "crit");
	    reversetypes.put(ParticleEffect.MAGIC_CRIT, "magiccrit");
	    reversetypes.put(ParticleEffect.MOB_SPELL, "mobspell");
	    reversetypes.put(ParticleEffect.MOB_SPELL_AMBIENT, "mobspellambient");
	    reversetypes.put(ParticleEffect.SPELL, "spell");
	    reversetypes.put(ParticleEffect.INSTANT_SPELL, "instantspell");
	    reversetypes.put(ParticleEffect.WITCH_MAGIC, "witchmagic");
	    reversetypes.put(ParticleEffect.NOTE, "music");
	    reversetypes.put(ParticleEffect.PORTAL, "portal");
	    reversetypes.put(ParticleEffect.ENCHANTMENT_TABLE, "knowledge");
	    reversetypes.put(ParticleEffect.EXPLODE, "explosion");
	    reversetypes.put(ParticleEffect.FLAME, "flame");
	    reversetypes.put(ParticleEffect.LAVA, "lava");
	    reversetypes.put(ParticleEffect.FOOTSTEP, "footstep");
	    reversetypes.put(ParticleEffect.SPLASH, "splash");
	    reversetypes.put(ParticleEffect.LARGE_SMOKE, "largesmoke");
	    reversetypes.put(ParticleEffect.CLOUD, "cloud");
	    reversetypes.put(ParticleEffect.RED_DUST, "color");
	    reversetypes.put(ParticleEffect.SNOWBALL_POOF, "snowball");
	    reversetypes.put(ParticleEffect.DRIP_WATER, "waterdrip");
	    reversetypes.put(ParticleEffect.DRIP_LAVA, "lavadrip");
	    reversetypes.put(ParticleEffect.SNOW_SHOVEL, "snowshovel");
	    reversetypes.put(ParticleEffect.SLIME, "slime");
	    reversetypes.put(ParticleEffect.HEART, "heart");
	    reversetypes.put(ParticleEffect.ANGRY_VILLAGER, "angry");
	    reversetypes.put(ParticleEffect.HAPPY_VILLAGER, "happy");
	    // Keys are player names, and values are read as doubles and narrowed to float.
	    for(String key : x.getKeys(false)) {
	    	playerx.put(key, (float) x.getDouble(key));
	    }
	    for(String key : y.getKeys(false)) {
	    	playery.put(key, (float) y.getDouble(key));
	    }
	    for(String key : z.getKeys(false)) {
	    	playerz.put(key, (float) z.getDouble(key));
	    }
	    for(String key : speed.getKeys(false)){
	    	playerspeed.put(key, (float) speed.getDouble(key));
	    }
	    for(String key : amount.getKeys(false)){
	    	playeramount.put(key, amount.getInt(key));
	    }
	    for(String key : wait.getKeys(false)){
	    	playerpause.put(key, wait.getInt(key));
	    }
	    // Only trail names are stored on disk, and the effect is recovered by looking the name up
	    // in types.
	    for(String key : reversed.getKeys(false)){
	    	String value = reversed.getString(key);
	    	playertrailsreversed.put(key, value);
		    playertrails.put(key, types.get(value));
	    }
	    // A missing key reads as 0, which leaves that property unlimited, because the shape checks
	    // reject a value only when its limit is above 0.
	    xlimit = (float) getConfig().getDouble("xlimit");
	    ylimit = (float) getConfig().getDouble("ylimit");
	    zlimit = (float) getConfig().getDouble("zlimit");
	    speedlimit = (float) getConfig().getDouble("speedlimit");
	    amountlimit = (float) getConfig().getDouble("amountlimit");
	    reloadConfig();
	    saveConfig();
	}
	
	@Override
	public void onDisable(){
	    // createSection replaces each section with the map's current contents, so a player removed
	    // from a map also disappears from the saved file.
	    getConfig().createSection("playerx", playerx);
	    getConfig().createSection("playery", playery);
	    getConfig().createSection("playerz", playerz);
	    getConfig().createSection("playerspeed", playerspeed);
	    getConfig().createSection("amount", playeramount);
	    getConfig().createSection("wait", playerpause);
	    getConfig().createSection("reversed", playertrailsreversed);
	    getConfig().set("xlimit", xlimit);
	    getConfig().set("ylimit", ylimit);
	    getConfig().set("zlimit", zlimit);
	    getConfig().set("speedlimit", speedlimit);
	    getConfig().set("amountlimit", amountlimit);
	    saveConfig();
	}
	/**
	 * Server-wide caps for the shape command, where 0 means no cap. For example, with xlimit 2.0
	 * an X offset of 3.0 is rejected unless the player has arrowtrails.bypass, while with xlimit 0
	 * the same offset is accepted.
	 */
	public float xlimit = 0;
	public float ylimit = 0;
	public float zlimit = 0;
	public float speedlimit = 0;
	public float amountlimit = 0;
	@EventHandler
	public void trail(EntityShootBowEvent event){
		LivingEntity entity = event.getEntity();
		Entity oproj = event.getProjectile();
		if(oproj instanceof Projectile){
			final Projectile proj = (Projectile)oproj;
			if((proj instanceof Arrow)&&(entity instanceof Player)){
				Player player = (Player)entity;
				String name = player.getName();
				if(playertrails.containsKey(name)){
					final ParticleEffect type = playertrails.get(name);
					// These starting values are always overwritten below. The effective defaults
					// are 0.3 for each offset and for speed, 15 particles, and a 1-tick delay.
					float x = 1;
					float y = 1;
					float z = 1;
					float speed = 1;
					int amount = 15;
					int wait = 1;
					if(playerx.containsKey(name)) x = playerx.get(name);
					else x = 0.3f;
				    if(playery.containsKey(name)) y = playery.get(name);
				    else y = 0.3f;
				    if(playerz.containsKey(name)) z = playerz.get(name);
				    else z = 0.3f;
				    if(playerspeed.containsKey(name)) speed = playerspeed.get(name);
				    else speed = 0.3f;
				    if(playeramount.containsKey(name)) amount = playeramount.get(name);
				    else amount = 15;
				    if(playerpause.containsKey(name)) wait = playerpause.get(name);
					else wait = 1;
					// Hands off to the scheduling overload, which keeps running by itself until
					// the arrow stops.
					trail(x,y,z,speed,amount,wait,type,proj);
				}
			}
		}
	}
	
	
	/**
	 * Checks the arguments in layers. First the argument count, then whether the first word is a
	 * known trail or a subcommand, then the branches for none, shape and setlimit, and finally
	 * setting a trail. Every path returns true, so the server never prints its own usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if (cmd.getName().equalsIgnoreCase("arrowtrail")){
			if(!(sender instanceof Player)){
				sender.sendMessage("Only players can use this command");
				return true;
			}
			Player player = (Player)sender;
			String name = player.getName();
			// Extra arguments are allowed only for shape and setlimit; for example "/arrowtrail
			// flame extra" prints the usage message.
			if ((args.length == 0) || ((args.length > 1) && !(args[0].equals("shape")) && !(args[0].equals("setlimit")))){
				player.sendMessage(ChatColor.RED + "Usage: /arrowtrail <trail:none:shape>");
				return true;
			}	
			String tolower = args[0].toLowerCase();
			// Trail names are matched case-insensitively through tolower, but none, shape and
			// setlimit must be typed in lowercase to get past this check.
			if ((!types.containsKey(tolower))
					&&(!(args[0].equals("none")))
					&&(!args[0].equals("shape"))
					&&(!(args[0].equals("setlimit")))){
				player.sendMessage(ChatColor.RED + args[0] + ChatColor.GREEN + " is not a valid trail");
				return true;
			}
			if(args[0].equalsIgnoreCase("none")) {
				if (player.hasPermission("arrowtrails.none")) {
					playertrails.remove(name);
					playertrailsreversed.remove(name);
					player.sendMessage(ChatColor.GREEN+"Your arrow trail has been removed");
				}
				else{
					player.sendMessage(ChatColor.RED+"You do not have permission to do this");
				}
				return true;
			}
			else if(args[0].equals("shape")){
				if (player.hasPermission("arrowtrails.shape")) {
					// Needs exactly six values after "shape": three offsets, speed, amount and
					// delay.
					if(args.length!=7){
						player.sendMessage(ChatColor.RED+"Usage: /arrowtrail shape <X offset> <Y offset> <Z offset> <Particle Speed> <Amount of Particles> <Trail Delay>");
						return true;
					}
					float x = 0;
					float y = 0;
					float z = 0;
					float speed = 0;
					int amount = 15;
					int wait = 1;
					// Each value is stored as soon as it passes its check. A later rejection or
					// parse failure therefore leaves the earlier values already changed; for
					// example, if x passes and y exceeds ylimit, the new x is kept and y is not.
					try{
						x = Float.parseFloat(args[1]);
						y = Float.parseFloat(args[2]);
						z = Float.parseFloat(args[3]);
						speed = Float.parseFloat(args[4]);
						// Values at or below the limit are always stored. Above it, they are
						// refused only when the limit is positive and the player lacks
						// arrowtrails.bypass.
						if (x<=xlimit){
							playerx.put(name, x);
						}else{
							if ((!(player.hasPermission("arrowtrails.bypass")))&&(xlimit>0)){
								player.sendMessage(ChatColor.RED +"Error: Your X Offset goes above the limit");
								return true;
							}else{
								playerx.put(name, x);
							}
						}if (y<=ylimit){
							playery.put(name, y);
						}else{
							if ((!(player.hasPermission("arrowtrails.bypass")))&&(ylimit>0)){
								player.sendMessage(ChatColor.RED +"Error: Your Y Offset goes above the limit");
								return true;
							}else{
								playery.put(name, y);
							}
						}if (z<=zlimit){
							playerz.put(name, z);
						}else{
							if ((!(player.hasPermission("arrowtrails.bypass")))&&(zlimit>0)){
								player.sendMessage(ChatColor.RED +"Error: Your Z Offset goes above the limit");
								return true;
							}else{
								playerz.put(name, z);
							}
						}if (speed<=speedlimit){
							playerspeed.put(name, speed);
						}else{
							if ((!(player.hasPermission("arrowtrails.bypass")))&&(speedlimit>0)){
								player.sendMessage(ChatColor.RED +"Error: Your Particle Speed goes above the limit");
								return true;
							}else{
								playerspeed.put(name, speed);
							}
						}
					}catch (NumberFormatException ex) {
						player.sendMessage(ChatColor.RED +"An Error occured. Make sure the X offset,Y offset,Z offset and Particle Speed are formatted correctly");
						return true;
					}
					// Amount and delay are parsed as integers in a second step, so they are stored
					// only if all four floats above were accepted.
					try{
						amount = Integer.parseInt(args[5]);
						wait = Integer.parseInt(args[6]);
						// amountlimit is a float, so the int amount is widened before the
						// comparison.
						if (amount<=amountlimit){
							playeramount.put(name, amount);
						}else{
							if ((!(player.hasPermission("arrowtrails.bypass")))&&(amountlimit>0)){
								player.sendMessage(ChatColor.RED +"Error: Your Particle Amount goes above the limit");
								return true;
							}else{
								playeramount.put(name, amount);
							}
						}
						// The delay has no limit and is stored as given.
						playerpause.put(name, wait);
					}catch (NumberFormatException ex) {
						player.sendMessage(ChatColor.RED +"An Error occured. Make sure the Particle Amount and Trail Delay are formatted correctly");
						return true;
					}
					
					player.sendMessage(ChatColor.GREEN +"Trail shape updated");
				}
				else{
					player.sendMessage(ChatColor.RED+"You do not have permission to do this");
				}
				return true;
			}else if(args[0].equals("setlimit")){
				if (player.hasPermission("arrowtrails.setlimit")) {
					if(args.length!=3){
						player.sendMessage(ChatColor.RED+"Usage: /at setlimit <property> <limit>");
					}else{
						//setlimit <property> <limit>
						if((args[1].equalsIgnoreCase("x"))||(args[1].equalsIgnoreCase("y"))||(args[1].equalsIgnoreCase("z"))||(args[1].equalsIgnoreCase("speed"))||(args[1].equalsIgnoreCase("amount"))){
							if (args[1].equalsIgnoreCase("x")){
								try {
									Float newlimit = Float.parseFloat(args[2]);
									// Negative limits are refused, but 0 is accepted and turns the
									// cap off.
									if (newlimit<0){player.sendMessage(ChatColor.RED+"Limit must be above 0.0");return true;}
									else{
										xlimit=newlimit;
										player.sendMessage(ChatColor.GREEN+"Limit on "+ChatColor.RED+"X"+ChatColor.GREEN+" set to "+ChatColor.RED+newlimit);
										return true;
									}
								}catch (NumberFormatException ex) { player.sendMessage(ChatColor.RED+args[2]+" is not a valid number"); return true;}
							}
							else if(args[1].equalsIgnoreCase("y")){
								try {
									Float newlimit = Float.parseFloat(args[2]);
									if (newlimit<0){player.sendMessage(ChatColor.RED+"Limit must be above 0.0");return true;}
									else{
										ylimit=newlimit;
										player.sendMessage(ChatColor.GREEN+"Limit on "+ChatColor.RED+"Y"+ChatColor.GREEN+" set to "+ChatColor.RED+newlimit);
										return true;
									}
								}catch (NumberFormatException ex) { player.sendMessage(ChatColor.RED+args[2]+" is not a valid number"); return true;}
							}else if(args[1].equalsIgnoreCase("z")){
								try {
									Float newlimit = Float.parseFloat(args[2]);
									if (newlimit<0){player.sendMessage(ChatColor.RED+"Limit must be above 0.0");return true;}
									else{
										zlimit=newlimit;
										player.sendMessage(ChatColor.GREEN+"Limit on "+ChatColor.RED+"Z"+ChatColor.GREEN+" set to "+ChatColor.RED+newlimit);
										return true;
									}
								}catch (NumberFormatException ex) { player.sendMessage(ChatColor.RED+args[2]+" is not a valid number"); return true;}
							}else if(args[1].equalsIgnoreCase("speed")){
								try {
									Float newlimit = Float.parseFloat(args[2]);
									if (newlimit<0){player.sendMessage(ChatColor.RED+"Limit must be above 0.0");return true;}
									else{
										speedlimit=newlimit;
										player.sendMessage(ChatColor.GREEN+"Limit on "+ChatColor.RED+"Speed"+ChatColor.GREEN+" set to "+ChatColor.RED+newlimit);
										return true;
									}
								}catch (NumberFormatException ex) { player.sendMessage(ChatColor.RED+args[2]+" is not a valid number"); return true;}
							}else if(args[1].equalsIgnoreCase("amount")){
								try {
									// The amount limit is parsed as an integer, has no negative
									// check, and is stored in a float field.
									int newlimit = Integer.parseInt(args[2]);
									amountlimit=newlimit;
									player.sendMessage(ChatColor.GREEN+"Limit on "+ChatColor.RED+"Amount"+ChatColor.GREEN+" set to "+ChatColor.RED+newlimit);
									return true;
								}catch (NumberFormatException ex) { player.sendMessage(ChatColor.RED+args[2]+" is not a valid number"); return true;}
							}
						}else{
							player.sendMessage(ChatColor.RED+"Unknown property '"+args[1]+"'");return true;
						}
					}
				}
				else{
					player.sendMessage(ChatColor.RED+"You do not have permission to do this");
				}
				return true;
			}
			// Each trail has its own permission node built from its lowercase name, for example
			// arrowtrails.flame.
			if (player.hasPermission("arrowtrails."+tolower)){
				playertrails.put(name, types.get(tolower));
				ParticleEffect effect = types.get(tolower);
				// The saved name comes from reversetypes, so it is the canonical name mapped to
				// the effect.
				playertrailsreversed.put(name, reversetypes.get(effect));
				player.sendMessage(ChatColor.GREEN + "Your current arrow trail is now " + ChatColor.RED + tolower);
				return true;
			}else{
				player.sendMessage(ChatColor.RED + "You do not have permission for this trail type");
				return true;
			}
		}
	// Reached only for commands other than arrowtrail.
	return true;
	}

	/**
	 * Shows particles by rescheduling itself. Each run displays particles at the arrow's current
	 * location and calls this method again, which schedules the next run only if the arrow is
	 * still airborne and alive. Because the check is made when scheduling, a run can still show
	 * one last burst where the arrow landed during the delay. No handle is kept, so the chain ends
	 * only through that check.
	 */
	public void trail(final float x, final float y, final float z, final float speed, final int amount, final int wait,final ParticleEffect type,final Projectile proj) {
		if (!(proj.isOnGround())&&!(proj.isDead())){
			// Runs on the main server thread after wait ticks, so reading the projectile's
			// location is done on the same thread as the game.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new BukkitRunnable() {
				@Override
				public void run() {
					Location loc = proj.getLocation();
					// The three offsets spread the particles around loc, speed is passed through
					// to the effect, and amount is the number of particles shown.
					type.display(loc,x,y,z,speed,amount);
					trail(x,y,z,speed,amount,wait,type,proj);
				}
			},wait);
		}
	
	}
	@EventHandler
	public void precommand(PlayerCommandPreprocessEvent event){
		String msg = event.getMessage();
		// Only the lowercased copy is written back, and only for /at, so other commands keep their
		// original case. For /at the arguments are lowercased too, for example "/at Flame" becomes
		// "/arrowtrail flame".
		msg=msg.toLowerCase();
		// Treat /at as an alias of /arrowtrail
		if(msg.equals("/at") || msg.startsWith("/at ")){
			// substring(3) keeps the leading space of any arguments, and the check above excludes
			// commands such as "/atx" that merely start with "/at".
			msg="/arrowtrail"+msg.substring(3);
			event.setMessage(msg);
		}
	}
}
