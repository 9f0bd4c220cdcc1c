// Stand-in for Paper's API.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {

    private PlayerProfile owner;

    public void setOwnerProfile(PlayerProfile owner) {
        this.owner = owner;
    }

    /**
     * Returns nothing here, unlike Paper, which returns a boolean.
     */
    public void setOwningPlayer(Player player) {
        owner = new PlayerProfile(player.getUniqueId(), player.getName());
    }

    @Override
    public String toString() {
        return super.toString() + " owner=" + (owner == null ? null : owner.name());
    }
}
