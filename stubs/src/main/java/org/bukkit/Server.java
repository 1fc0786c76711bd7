// Stand-in for the Paper server (the host program, not rebuilt): loads a plug-in, holds worlds and players, runs commands and ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final String END_OF_INPUT = "\0";
    private final Path root;
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<String> output = new ArrayList<>();

    public Server(Path root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""));
        server.addWorld("world");
        for (String name : Arrays.copyOfRange(args, 1, args.length)) {
            server.addPlayer(name);
        }
        server.loadPlugin(Path.of(args[0]));
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        Player sender = server.players.get(0);
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END_OF_INPUT)) {
                    server.shutdown();
                    return;
                }
                server.print(sender.getName() + "> " + line);
                server.dispatchCommand(sender, line.strip().replaceFirst("^/", ""));
            }
            server.scheduler.tick();
            Thread.sleep(50);
        }
    }

    public void print(String line) {
        String plain = line.replaceAll("\u00a7.", "");
        output.add(plain);
        System.out.println(plain);
    }

    public List<String> getOutput() {
        return output;
    }

    public World addWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public Player addPlayer(String name) {
        Player player = new Player(name, new Location(worlds.get(0), players.size() * 4 + 0.5, 65, 0.5));
        players.add(player);
        worlds.get(0).getEntities().add(player);
        return player;
    }

    public JavaPlugin loadPlugin(Path jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        if (description.get("commands") instanceof Map<?, ?> named) {
            named.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand(command.toString())));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, root.resolve("plugins").resolve(name).toFile(), loader);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Only prints and returns nothing, unlike Paper, where broadcastMessage sends the message to
     * every player and returns how many received it.
     */
    public void broadcastMessage(String message) {
        print("[broadcast] " + message);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Hands back the live list, so callers can add or remove players, whereas Paper returns a view
     * that cannot be modified.
     */
    public List<Player> getOnlinePlayers() {
        return players;
    }

    /**
     * Only an exact, case-insensitive name matches here, whereas Paper's getPlayer also accepts a
     * name prefix when no exact match exists.
     */
    public Player getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
