// Stand-in for a Bukkit server (none can be had here): loads the plug-in named by plugin.yml into
// one flat world and runs it from console lines, printing what the players would see.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, World, PluginManager, BukkitScheduler {
	static final double GROUND = 0, EYE_HEIGHT = 1.62, GRAVITY = 0.05;

	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Human> players = new HashMap<>();
	private final List<Shot> arrows = new ArrayList<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final List<Object[]> tasks = new ArrayList<>();
	private long currentTick;
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public void sendMessage(String message) {
			out.println("[CONSOLE] " + message);
		}
	};

	/** Loads the plug-in of plugin.yml with the data folder plugins/NAME under root, and enables it. */
	public ConsoleServer(File root, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(name.toString(), new PluginCommand(name.toString()));
		}
		Bukkit.setServer(this);
		plugin.init(this, new File(root, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.run(line.trim());
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
		server.stop();
	}

	/** Carries out one console line: join, shoot, tick, a command, or a player's command. */
	public void run(String line) {
		String[] words = line.split(" ");
		if (line.startsWith("/")) {
			dispatch(console, line);
		} else if (words[0].equals("join") && words.length > 1) {
			players.put(words[1], new Human(words[1], Arrays.asList(words).subList(2, words.length)));
		} else if (words[0].equals("shoot") && words.length > 1 && players.containsKey(words[1])) {
			Shot arrow = new Shot(players.get(words[1]));
			arrows.add(arrow);
			callEvent(new EntityShootBowEvent(players.get(words[1]), arrow));
		} else if (words[0].equals("tick")) {
			for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) tick();
		} else if (players.containsKey(words[0]) && words.length > 1 && words[1].startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(players.get(words[0]), line.substring(words[0].length() + 1));
			callEvent(event);
			dispatch(event.getPlayer(), event.getMessage());
		} else {
			out.println("Unknown line. Try: join NAME [PERMISSION...], NAME /command, /command, shoot NAME, tick [N], stop");
		}
	}

	public void stop() {
		plugin.onDisable();
	}

	private void dispatch(CommandSender sender, String message) {
		String[] words = message.substring(1).split(" ");
		// Commands are found only by their plugin.yml name in lower case, whereas Bukkit also
		// resolves a command's aliases.
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			out.println("Unknown command. Type \"/help\" for help.");
		} else {
			// The result of onCommand is dropped here, whereas Bukkit sends the command's usage
			// message when it returns false.
			plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void tick() {
		currentTick++;
		for (Shot arrow : arrows) {
			arrow.fly();
		}
		arrows.removeIf(Shot::isOnGround);
		List<Object[]> due = new ArrayList<>();
		tasks.removeIf(task -> (long) task[0] <= currentTick && due.add(task));
		for (Object[] task : due) {
			((Runnable) task[1]).run();
		}
	}

	private void callEvent(Object event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Object[] {listener, method});
			}
		}
	}

	/** As on a server, a task asked for in this tick runs in a later one, however short its delay. */
	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Object[] {currentTick + Math.max(1, delay), task});
		// The id is just the count of waiting tasks, so it can repeat, whereas Bukkit gives each
		// task its own id.
		return tasks.size();
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
		// Prints a line instead of showing particles to players.
		out.println(String.format(Locale.ROOT, "particle %s x%d at %.2f %.2f %.2f offsets %s %s %s speed %s", particle, count,
				location.getX(), location.getY(), location.getZ(), (float) offsetX, (float) offsetY, (float) offsetZ, (float) extra));
	}

	/** A body in the world; it stands still, on the ground, unless it flies. */
	private class Body implements Entity {
		double x, y = GROUND, z;

		@Override
		public Location getLocation() {
			return new Location(ConsoleServer.this, x, y, z);
		}

		@Override
		public boolean isOnGround() {
			return y <= GROUND;
		}

		@Override
		public boolean isDead() {
			// Always false here, even for a landed arrow, whereas on Bukkit it becomes true once
			// the entity is removed.
			return false;
		}
	}

	private class Human extends Body implements Player {
		private final String name;
		private final List<String> permissions;

		Human(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Only permissions listed at join count here, whereas Bukkit also grants permission
			// defaults and operator rights.
			return permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}
	}

	/** An arrow leaving its shooter's eyes forward (+z) and up, then falling under gravity. */
	private class Shot extends Body implements Arrow {
		double velocityY = 0.5, velocityZ = 2.5;

		Shot(Human shooter) {
			x = shooter.x;
			y = shooter.y + EYE_HEIGHT;
			z = shooter.z;
		}

		void fly() {
			y = Math.max(GROUND, y + velocityY);
			z += velocityZ;
			velocityY -= GRAVITY;
		}
	}
}
