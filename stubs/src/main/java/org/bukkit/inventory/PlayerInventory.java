// Stand-in for Paper's API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];
    private int heldItemSlot;

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        return slots[heldItemSlot] == null ? new ItemStack(Material.AIR, 0) : slots[heldItemSlot];
    }

    /**
     * Always air here.
     */
    public ItemStack getItemInOffHand() {
        return new ItemStack(Material.AIR, 0);
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * No stacking and no leftover map, unlike Bukkit.
     */
    public void addItem(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return;
            }
        }
    }
}
