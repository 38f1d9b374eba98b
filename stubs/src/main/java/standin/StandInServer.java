/* Stand-in for the Minecraft server (see README): the host's part in memory, no game, physics or network. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** A server in a folder, with one world: it loads plugins, calls their event handlers and runs their tasks. */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private final File folder;
	private final StandInWorld world = new StandInWorld();
	private final Logger logger = Logger.getAnonymousLogger();
	private final List<StandInPlayer> players = new ArrayList<StandInPlayer>();
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int taskIds;

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	private static class Task {
		final Plugin plugin;
		final Runnable runnable;
		final long period;
		long next;

		Task(Plugin plugin, Runnable runnable, long next, long period) {
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			// A period below 1 becomes 1 here, so a period of -1 repeats every tick, while Bukkit
			// runs such a task only once.
			this.period = Math.max(1, period);
		}
	}

	public StandInServer(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	/** Loads the plugin in a jar or folder that holds its plugin.yml, with the data folder plugins/<name>. */
	public Plugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if(in == null) {
				throw new IllegalArgumentException(file + " holds no plugin.yml");
			}
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
				.getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins" + File.separator + description.getName()), file);
		plugins.add(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		plugin.onEnable();
	}

	/** Calls onDisable, then drops the plugin's event handlers and tasks. */
	public void disablePlugin(Plugin plugin) {
		plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		plugin.onDisable();
		handlers.removeIf(handler -> handler.plugin == plugin);
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found; Bukkit's plugin loader also takes the listener class's
		// own private and protected handler methods.
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/** Calls each handler whose parameter fits the event, in the order they were registered. */
	public void callEvent(Event event) {
		// Handlers run in registration order only; Bukkit sorts them by EventPriority and skips
		// ignoreCancelled handlers for a cancelled event.
		for(Handler handler : new ArrayList<Handler>(handlers)) {
			if(handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch(InvocationTargetException | IllegalAccessException e) {
					logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
							+ handler.plugin.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
				}
			}
		}
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(plugin, task, currentTick + delay, period));
		return ++taskIds;
	}

	/** One server tick: runs each repeating task that is due. */
	public void tick() {
		currentTick++;
		for(Task task : new ArrayList<Task>(tasks)) {
			if(task.next <= currentTick) {
				task.next = currentTick + task.period;
				try {
					task.runnable.run();
				} catch(RuntimeException e) {
					logger.log(Level.SEVERE, "A task of " + task.plugin.getName() + " failed", e);
				}
			}
		}
	}

	/** An online player in the world at 0.5, 64, 0.5. */
	public StandInPlayer addPlayer(String name) {
		StandInPlayer player = world.add(new StandInPlayer(name, new Location(world, 0.5, 64, 0.5)));
		players.add(player);
		return player;
	}

	public StandInWorld getWorld() {
		return world;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<StandInPlayer>(players);
	}

	/** The online player of that name, in any case; null when there is none. */
	public Player getPlayer(String name) {
		// Only a whole name matches here; Bukkit's getPlayer also falls back to an online player
		// whose name starts with the given text.
		for(StandInPlayer player : players) {
			if(player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public File getUpdateFolderFile() {
		return new File(folder, "plugins" + File.separator + "update");
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The start, run in a server folder: loads and enables every jar in plugins/, then ticks 20 times a
	 * second until a line "stop" or the end of input, and disables the plugins.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInServer server = new StandInServer(new File("."));
		File[] jars = new File("plugins").listFiles();
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars);
		for(File jar : jars) {
			if(jar.getName().endsWith(".jar")) {
				try {
					server.loadPlugin(jar);
				} catch(Exception e) {
					server.logger.log(Level.SEVERE, "Could not load " + jar, e);
				}
			}
		}
		for(Plugin plugin : new ArrayList<Plugin>(server.plugins)) {
			try {
				server.enablePlugin(plugin);
			} catch(RuntimeException e) {
				server.logger.log(Level.SEVERE, "Error while enabling " + plugin.getName(), e);
				server.plugins.remove(plugin);
			}
		}
		server.logger.info("Done: " + server.plugins.size() + " plugin(s); type stop to stop the server");
		AtomicBoolean stop = new AtomicBoolean();
		Thread console = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
				}
			} catch(Exception e) {
				server.logger.log(Level.WARNING, "Console closed", e);
			}
			stop.set(true);
		});
		console.setDaemon(true);
		console.start();
		while(!stop.get()) {
			server.tick();
			Thread.sleep(50);
		}
		server.logger.info("Stopping the server");
		for(Plugin plugin : server.plugins) {
			server.disablePlugin(plugin);
		}
	}
}
