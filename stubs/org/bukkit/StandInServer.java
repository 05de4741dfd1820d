// Stand-in for a Minecraft server: loads the plug-in from plugin.yml, takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final World world = () -> "world";
    private final Map<String, Player> players = new LinkedHashMap<>(); // by lower-case name
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final PrintStream out;
    private final JavaPlugin plugin;

    // Loads and enables the plug-in that plugin.yml names
    public StandInServer(File folder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> declared) for (Object c : declared.keySet()) commands.put(c.toString(), new PluginCommand());
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try { server.line(line); } catch (RuntimeException e) { out.println("Error: " + e); }
        }
        server.stop();
    }

    public void stop() { plugin.onDisable(); }

    // One console line, as listed in shared/HOST.md
    public void line(String line) {
        String[] w = line.split(" ", line.startsWith("tab ") ? -1 : 0);
        switch (w[0]) {
            case "join" -> players.putIfAbsent(w[1].toLowerCase(), new OnlinePlayer(w[1]));
            case "quit" -> {
                Player p = player(w[1]);
                if (p != null) { fire(new PlayerQuitEvent(p)); players.remove(w[1].toLowerCase()); }
            }
            case "tp" -> {
                Player p = player(w[1]);
                if (p != null) p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0));
            }
            case "tab" -> {
                Player p = player(w[1]);
                if (p != null) run(p, w, 2);
            }
            default -> {
                if (w[0].startsWith("/")) { run(message -> out.println("[console] " + message), w, 0); return; }
                Player p = player(w[0]);
                if (p == null) return;
                if (w.length > 1 && w[1].startsWith("/")) run(p, w, 1); else chat(p, line.substring(line.indexOf(' ') + 1));
            }
        }
    }

    private Player player(String name) {
        Player p = getPlayer(name);
        if (p == null) out.println("Unknown player: " + name);
        return p;
    }

    // Runs the command at w[at], or on a "tab" line prints the completions of its last argument
    private void run(CommandSender sender, String[] w, int at) {
        String label = w[at].substring(1);
        String[] args = Arrays.copyOfRange(w, at + 1, w.length);
        PluginCommand c = commands.get(label.toLowerCase());
        if (c == null) out.println("Unknown command: /" + label);
        else if (w[0].equals("tab")) out.println("[tab] " + String.join(", ", c.tabComplete(sender, label, args)));
        else c.execute(sender, label, args);
    }

    private void chat(Player p, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, message);
        fire(event);
        // Every online player gets the line; Bukkit sends it only to the event's recipient set,
        // which handlers may change.
        for (Player to : players.values()) to.sendMessage(String.format(event.getFormat(), p.getName(), event.getMessage()));
    }

    private void fire(Object event) {
        for (Map.Entry<Method, Listener> h : handlers) {
            // Handlers run in registration order, not by Bukkit's event priority.
            if (!h.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try { h.getKey().invoke(h.getValue(), event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Sees public methods only; Bukkit also registers a listener's private handlers.
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) handlers.add(Map.entry(m, listener));
    }

    @Override
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public PluginManager getPluginManager() { return this; }

    private class OnlinePlayer implements Player {
        private final String name;
        private Location location = new Location(world, 0, 64, 0, 0, 0);

        OnlinePlayer(String name) { this.name = name; }

        @Override
        public String getName() { return name; }

        @Override
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

        @Override
        public Location getLocation() { return location; }

        @Override
        public boolean teleport(Location to) {
            location = to;
            out.println(name + " is at " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
            // Always succeeds, and prints the new position for tests to check.
            return true;
        }

        @Override
        public void sendMessage(String message) { out.println("[" + name + "] " + message); }
    }
}
