// Stand-in for the Paper server: a console host that loads the plugin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    public final List<String> output = new ArrayList<>();
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<NamespacedKey, ShapedRecipe> recipes = new HashMap<>();
    final Set<Player> online = new LinkedHashSet<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = message -> print("[console] " + message);
    private final JavaPlugin plugin;
    private final Set<String> commands;

    @SuppressWarnings("unchecked")
    public StandInServer(File folder) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + name + "] " + record.getMessage());
            }
        });
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("error: " + e);
            }
        }
        server.stop();
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            command(console, words);
            return;
        }
        switch (words[0]) {
            case "join" -> {
                Player player = players.computeIfAbsent(words[1], name -> new Player(name, this));
                online.add(player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                online.remove(player(words[1]));
            }
            case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
            case "kill" -> {
                player(words[1]).setKiller(words.length > 2 ? player(words[2]) : null);
                player(words[1]).setHealth(0.0);
            }
            case "mob" -> die(new EntityDeathEvent(EntityType.valueOf(words[1])));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    scheduler.tick();
                }
            }
            case "craft" -> {
                Material[] grid = Arrays.stream(words, 2, 11).map(Material::valueOf).toArray(Material[]::new);
                ShapedRecipe recipe = recipes.values().stream().filter(r -> r.matches(grid)).findFirst().orElse(null);
                if (recipe != null) {
                    player(words[1]).getInventory().addItem(recipe.getResult());
                }
                print("craft: " + (recipe == null ? "nothing" : recipe.getResult()));
            }
            case "inv" -> {
                Player player = player(words[1]);
                ItemStack[] contents = player.getInventory().getContents();
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i] != null) {
                        print("slot " + i + ": " + contents[i]);
                    }
                }
                print("attack damage " + player.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue()
                        + ", attack speed " + player.getAttribute(Attribute.ATTACK_SPEED).getBaseValue());
            }
            default -> command(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /**
     * Drops and the death message are only printed here, where Paper spawns the items and
     * broadcasts the message.
     */
    public void die(EntityDeathEvent event) {
        pluginManager.callEvent(event);
        if (event instanceof PlayerDeathEvent death) {
            print(LegacyComponentSerializer.legacySection().serialize(death.deathMessage()));
        }
        for (ItemStack drop : event.getDrops()) {
            print("drop: " + drop);
        }
    }

    /**
     * Only calls onDisable, whereas Paper would also cancel the plugin's tasks and unregister its
     * listeners.
     */
    public void stop() {
        plugin.onDisable();
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        // Aliases and permissions from plugin.yml are not applied, unlike Paper.
        if (commands.contains(label.toLowerCase())) {
            plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length));
        } else {
            sender.sendMessage("Unknown command: " + words[0]);
        }
    }
}
