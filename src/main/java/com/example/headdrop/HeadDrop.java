/*
 * Bukkit plugin that adds player heads to death drops, gives random heads for zombie, piglin and
 * creeper deaths, and offers a tagged netherite-sword katana with its own recipe, attack
 * attributes and a /harakiri command. Settings are read by loadSettings, which also rebuilds the
 * recipe. The harakiriPending set links the /harakiri command to the death handler. The
 * katanaBuffed set is shared by the repeating tick task, the join and quit handlers and onDisable.
 * The two keys must be created in onEnable before loadSettings runs, because the recipe and the
 * katana tag both depend on them.
 */
package com.example.headdrop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitTask;

/**
 * Serves as both the plugin and its own event listener, so one instance holds all settings and
 * runtime state.
 */
public final class HeadDrop extends JavaPlugin implements Listener {

    /**
     * One generator is used for both the player-head roll and the mob-head roll.
     */
    private final Random random = new Random();
    /**
     * Holds the UUIDs of players killed by /harakiri; each entry lasts from just before
     * setHealth(0) until the death handler removes it.
     */
    private final Set<UUID> harakiriPending = new HashSet<>();
    private boolean onlyPvp;
    /**
     * This is a percentage checked against nextInt(100). A value of 100 or more always drops a
     * head, and 0 or less drops one only when the drop is forced.
     */
    private int dropChance;
    private boolean notifyKiller;
    private String katanaItemModel;
    private String katanaName;
    private List<String> katanaLore;
    private String harakiriMessage;
    private String harakiriNoKatanaMessage;
    private boolean craftEnabled;
    /**
     * These four base values are written straight onto the attribute base. Reset always writes the
     * configured defaults, not whatever value the player had before.
     */
    private double katanaAttackDamageBase;
    private double katanaAttackSpeedBase;
    private double defaultAttackDamageBase;
    private double defaultAttackSpeedBase;
    private int mobHeadDropChance;
    /**
     * The katana is recognised only by this data tag, so renaming the item or changing its model
     * does not affect detection.
     */
    private NamespacedKey katanaTagKey;
    private NamespacedKey katanaRecipeKey;
    /**
     * Lists the players whose attribute bases currently hold the katana values, so the tick task
     * writes attributes only when that state changes.
     */
    private final Set<UUID> katanaBuffed = new HashSet<>();
    private BukkitTask katanaBuffTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Both keys must exist before loadSettings, because syncRecipeState uses katanaRecipeKey
        // and createKatana tags the item with katanaTagKey.
        katanaTagKey = new NamespacedKey(this, "katana");
        katanaRecipeKey = new NamespacedKey(this, "katana_recipe");
        loadSettings();
        Bukkit.getPluginManager().registerEvents(this, this);
        // The task runs with no delay and then every 4 ticks, so picking up or putting away the
        // katana takes effect within 4 ticks.
        katanaBuffTask = Bukkit.getScheduler().runTaskTimer(this, this::tickKatanaBuffs, 0L, 4L);
        getLogger().info("HeadDrop включен.");
    }

    @Override
    public void onDisable() {
        if (katanaRecipeKey != null) {
            Bukkit.removeRecipe(katanaRecipeKey);
        }
        if (katanaBuffTask != null) {
            katanaBuffTask.cancel();
        }
        // Only online players can be reset here. Offline entries are simply cleared, and
        // onPlayerJoin restores their defaults when they next join.
        for (UUID uuid : new HashSet<>(katanaBuffed)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                resetKatanaAttributes(player);
            }
        }
        katanaBuffed.clear();
        getLogger().info("HeadDrop выключен.");
    }

    private void loadSettings() {
        // Reads the file again from disk, so both reload and craft toggling pick up the current
        // file contents.
        reloadConfig();
        onlyPvp = getConfig().getBoolean("only-pvp", true);
        dropChance = getConfig().getInt("drop-chance", 100);
        notifyKiller = getConfig().getBoolean("notify-killer", true);
        katanaItemModel = getConfig().getString("katana-item-model", "headdrop:katana");
        katanaName = getConfig().getString("katana-name", "&6Катана");
        // If the key is absent, this returns an empty list, and createKatana then sets no lore.
        katanaLore = getConfig().getStringList("katana-lore");
        harakiriMessage = getConfig().getString("harakiri-message", "&c{player} был замечен и исполнил долг");
        harakiriNoKatanaMessage = getConfig().getString("harakiri-no-katana-message", "&cНужно держать катану в руке!");
        craftEnabled = getConfig().getBoolean("craft-enabled", true);
        katanaAttackDamageBase = getConfig().getDouble("katana-attack-damage-base", 1.5);
        katanaAttackSpeedBase = getConfig().getDouble("katana-attack-speed-base", 4.4);
        defaultAttackDamageBase = getConfig().getDouble("default-attack-damage-base", 1.0);
        defaultAttackSpeedBase = getConfig().getDouble("default-attack-speed-base", 4.0);
        mobHeadDropChance = getConfig().getInt("mob-head-drop-chance", 3);
        // Runs on every load, so the recipe result always matches the current name, lore and
        // model, and craft-enabled takes effect without a restart.
        syncRecipeState();
    }

    private void tickKatanaBuffs() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only the main hand counts here, whereas killerHasKatana searches the whole
            // inventory.
            boolean holding = isKatana(player.getInventory().getItemInMainHand());
            boolean buffed = katanaBuffed.contains(player.getUniqueId());
            if (holding && !buffed) {
                applyKatanaAttributes(player);
                katanaBuffed.add(player.getUniqueId());
            } else if (!holding && buffed) {
                resetKatanaAttributes(player);
                katanaBuffed.remove(player.getUniqueId());
            }
        }
    }

    /**
     * Sets the base values, not modifiers. An attribute the player lacks is skipped.
     */
    private void applyKatanaAttributes(Player player) {
        AttributeInstance damage = player.getAttribute(Attribute.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(katanaAttackDamageBase);
        }
        AttributeInstance speed = player.getAttribute(Attribute.ATTACK_SPEED);
        if (speed != null) {
            speed.setBaseValue(katanaAttackSpeedBase);
        }
    }

    private void resetKatanaAttributes(Player player) {
        AttributeInstance damage = player.getAttribute(Attribute.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(defaultAttackDamageBase);
        }
        AttributeInstance speed = player.getAttribute(Attribute.ATTACK_SPEED);
        if (speed != null) {
            speed.setBaseValue(defaultAttackSpeedBase);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Joining always writes the default bases and clears any stale flag, so the next tick
        // starts from a known state.
        resetKatanaAttributes(event.getPlayer());
        katanaBuffed.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // remove returns true only when the player was buffed, so unbuffed players' attributes are
        // left untouched.
        if (katanaBuffed.remove(event.getPlayer().getUniqueId())) {
            resetKatanaAttributes(event.getPlayer());
        }
    }

    private void syncRecipeState() {
        // The old recipe is removed first, so a reload does not add the same key twice. When
        // crafting is disabled, the removal alone turns the recipe off.
        Bukkit.removeRecipe(katanaRecipeKey);
        if (craftEnabled) {
            Bukkit.addRecipe(buildKatanaRecipe());
        }
    }

    private ShapedRecipe buildKatanaRecipe() {
        ItemStack result = createKatana();
        ShapedRecipe recipe = new ShapedRecipe(katanaRecipeKey, result);
        // The grid has creeper head, diamond block, piglin head on top; diamond block, netherite
        // sword, diamond block in the middle; and skeleton skull, diamond block, wither skeleton
        // skull at the bottom.
        recipe.shape("CDP", "DSD", "KDX");
        recipe.setIngredient('C', Material.CREEPER_HEAD);
        recipe.setIngredient('D', Material.DIAMOND_BLOCK);
        recipe.setIngredient('P', Material.PIGLIN_HEAD);
        recipe.setIngredient('S', Material.NETHERITE_SWORD);
        recipe.setIngredient('K', Material.SKELETON_SKULL);
        recipe.setIngredient('X', Material.WITHER_SKELETON_SKULL);
        return recipe;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any command name other than harakiri or headdrop returns false, letting Bukkit show its
        // usage text.
        if (command.getName().equalsIgnoreCase("harakiri")) {
            return handleHarakiri(sender);
        }

        if (!command.getName().equalsIgnoreCase("headdrop")) {
            return false;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "Использование: /headdrop <reload|give <ник>|katana|craft <on|off>>");
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, and any unknown subcommand falls to the
        // usage message.
        switch (args[0].toLowerCase()) {
            case "reload":
                loadSettings();
                sender.sendMessage(ChatColor.GREEN + "[HeadDrop] Конфигурация перезагружена.");
                return true;
            case "craft":
                if (args.length < 2 || (!args[1].equalsIgnoreCase("on") && !args[1].equalsIgnoreCase("off"))) {
                    sender.sendMessage(ChatColor.YELLOW + "Использование: /headdrop craft <on|off>");
                    return true;
                }
                boolean enable = args[1].equalsIgnoreCase("on");
                // The value is saved to disk before loadSettings, because loadSettings re-reads
                // the file and would otherwise discard the change.
                getConfig().set("craft-enabled", enable);
                saveConfig();
                loadSettings();
                sender.sendMessage(ChatColor.GREEN + "[HeadDrop] Крафт катаны " + (enable ? "включён." : "выключен."));
                return true;
            case "give":
                // The head goes into the sender's own inventory, so console senders are refused.
                if (sender instanceof Player player) {
                    if (args.length < 2) {
                        sender.sendMessage(ChatColor.YELLOW + "Использование: /headdrop give <ник>");
                        return true;
                    }
                    giveHead(player, args[1]);
                } else {
                    sender.sendMessage(ChatColor.RED + "Эту команду может использовать только игрок.");
                }
                return true;
            case "katana":
                if (sender instanceof Player player) {
                    giveKatana(player);
                } else {
                    sender.sendMessage(ChatColor.RED + "Эту команду может использовать только игрок.");
                }
                return true;
            default:
                sender.sendMessage(ChatColor.YELLOW + "Использование: /headdrop <reload|give <ник>|katana|craft <on|off>>");
                return true;
        }
    }

    private boolean handleHarakiri(CommandSender sender) {
        if (sender instanceof Player player) {
            ItemStack mainHand = player.getInventory().getItemInMainHand();
            // Only the main hand is checked, the same as for the attribute buff.
            if (!isKatana(mainHand)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', harakiriNoKatanaMessage));
                return true;
            }
            // The flag is set before setHealth(0), so the death event raised by the kill finds it.
            harakiriPending.add(player.getUniqueId());
            player.setHealth(0.0);
            return true;
        }
        sender.sendMessage(ChatColor.RED + "Эту команду может использовать только игрок.");
        return true;
    }

    private void giveHead(Player receiver, String targetName) {
        // The profile is built from the typed name alone with no UUID, so any name is accepted.
        PlayerProfile profile = Bukkit.createProfile(null, targetName);
        ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwnerProfile(profile);
            meta.setDisplayName(ChatColor.YELLOW + "Голова игрока " + targetName);
            head.setItemMeta(meta);
        }
        receiver.getInventory().addItem(head);
        receiver.sendMessage(ChatColor.GREEN + "Вы получили голову игрока " + ChatColor.YELLOW + targetName + ChatColor.GREEN + ".");
    }

    private void giveKatana(Player receiver) {
        ItemStack katana = createKatana();
        receiver.getInventory().addItem(katana);
        receiver.sendMessage(ChatColor.GREEN + "Вы получили катану.");
    }

    /**
     * The name and each lore line are converted from & colour codes. The model key comes from
     * config, and the data tag is what makes isKatana accept the item.
     */
    private ItemStack createKatana() {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', katanaName));
            if (katanaLore != null && !katanaLore.isEmpty()) {
                List<String> coloredLore = new ArrayList<>();
                for (String line : katanaLore) {
                    coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
                meta.setLore(coloredLore);
            }
            NamespacedKey modelKey = parseKey(katanaItemModel);
            if (modelKey != null) {
                meta.setItemModel(modelKey);
            }
            // Only the presence of the key with BYTE type is checked, so the stored value 1 itself
            // is never read.
            meta.getPersistentDataContainer().set(katanaTagKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    // "namespace:key" is used as given; a bare key falls under this plugin's namespace
    private NamespacedKey parseKey(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // The limit of 2 splits only at the first colon: "a:b:c" gives namespace "a" and key
        // "b:c".
        String[] parts = raw.split(":", 2);
        if (parts.length == 2) {
            return new NamespacedKey(parts[0], parts[1]);
        }
        return new NamespacedKey(this, raw);
    }

    private boolean isKatana(ItemStack item) {
        // Empty slots and air are rejected before getItemMeta is read.
        if (item == null || item.getType() == Material.AIR) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        return meta.getPersistentDataContainer().has(katanaTagKey, PersistentDataType.BYTE);
    }

    private boolean killerHasKatana(Player killer) {
        PlayerInventory inv = killer.getInventory();
        if (isKatana(inv.getItemInMainHand()) || isKatana(inv.getItemInOffHand())) {
            return true;
        }
        // getContents can contain null slots, and isKatana returns false for those.
        for (ItemStack item : inv.getContents()) {
            if (isKatana(item)) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // remove both tests and clears the flag, so the custom message applies to one death only.
        if (harakiriPending.remove(victim.getUniqueId())) {
            String formatted = harakiriMessage.replace("{player}", victim.getName());
            // The ampersand serializer turns & colour codes in the configured message into a
            // component.
            Component component = LegacyComponentSerializer.legacyAmpersand().deserialize(formatted);
            event.deathMessage(component);
        }

        // A /harakiri death has no killer, so with only-pvp on it still gets the custom message
        // but drops no head.
        if (onlyPvp && killer == null) {
            return;
        }

        boolean forceDrop = killer != null && killerHasKatana(killer);
        // For example, with drop-chance 30, nextInt(100) yields 0 to 99 and only 0 to 29 pass. A
        // killer holding a katana skips the roll.
        if (!forceDrop && random.nextInt(100) >= dropChance) {
            return;
        }

        ItemStack head = createPlayerHead(victim);
        event.getDrops().add(head);

        // The katana message is shown only when the drop was forced, not when a katana holder also
        // passed the roll.
        if (notifyKiller && killer != null) {
            if (forceDrop) {
                killer.sendMessage(ChatColor.GOLD + "Катана в деле! Вы получили голову игрока " + ChatColor.YELLOW + victim.getName() + ChatColor.GOLD + "!");
            } else {
                killer.sendMessage(ChatColor.GOLD + "Вы получили голову игрока " + ChatColor.YELLOW + victim.getName() + ChatColor.GOLD + "!");
            }
        }
    }

    private ItemStack createPlayerHead(Player victim) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD, 1);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            // The owner is taken from the victim's own player object rather than looked up by name
            // as in giveHead.
            meta.setOwningPlayer(victim);
            meta.setDisplayName(ChatColor.YELLOW + "Голова игрока " + victim.getName());
            head.setItemMeta(meta);
        }
        return head;
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Only these three entity types map to a head. Every other death returns null and exits.
        Material headMaterial = switch (event.getEntityType()) {
            case ZOMBIE -> Material.ZOMBIE_HEAD;
            case PIGLIN -> Material.PIGLIN_HEAD;
            case CREEPER -> Material.CREEPER_HEAD;
            default -> null;
        };
        if (headMaterial == null) {
            return;
        }
        // With the default of 3, only results 0, 1 and 2 pass, which is a 3% chance. The roll
        // happens whatever caused the death.
        if (random.nextInt(100) >= mobHeadDropChance) {
            return;
        }
        event.getDrops().add(new ItemStack(headMaterial, 1));
    }
}
