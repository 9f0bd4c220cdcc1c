// Stand-in for Paper's API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static StandInServer server;

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static void addRecipe(ShapedRecipe recipe) {
        server.recipes.put(recipe.getKey(), recipe);
    }

    public static void removeRecipe(NamespacedKey key) {
        server.recipes.remove(key);
    }

    /**
     * This returns the host's own mutable set, where Bukkit gives an unmodifiable view.
     */
    public static Collection<Player> getOnlinePlayers() {
        return server.online;
    }

    public static Player getPlayer(UUID uuid) {
        return server.online.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public static PlayerProfile createProfile(UUID uuid, String name) {
        return new PlayerProfile(uuid, name);
    }
}
