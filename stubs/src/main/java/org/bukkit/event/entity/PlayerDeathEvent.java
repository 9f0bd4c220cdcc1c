// Stand-in for Paper's API.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityDeathEvent {

    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(Player player) {
        super(EntityType.PLAYER);
        this.player = player;
        Player killer = player.getKiller();
        // This is plain text, unlike Bukkit's translatable death message.
        deathMessage = Component.text(player.getName() + (killer == null ? " died" : " was slain by " + killer.getName()));
    }

    public Player getEntity() {
        return player;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }
}
