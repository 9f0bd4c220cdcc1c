// Stand-in for Paper's API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final StandInServer server;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Attribute, AttributeInstance> attributes = Map.of(
            Attribute.ATTACK_DAMAGE, new AttributeInstance(1.0), Attribute.ATTACK_SPEED, new AttributeInstance(4.0));
    private Player killer;

    public Player(String name, StandInServer server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /**
     * Ignores health above zero. At zero or less it runs the death at once and then clears the
     * killer.
     */
    public void setHealth(double health) {
        if (health <= 0) {
            server.die(new PlayerDeathEvent(this));
            killer = null;
        }
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }
}
