// Stand-in for Paper's API.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's ItemMeta is an interface; this class keeps values in plain fields.
 */
public class ItemMeta {

    private final PersistentDataContainer container = new PersistentDataContainer();
    private String displayName;
    private List<String> lore;
    private NamespacedKey itemModel;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public String toString() {
        return "name=" + displayName + " lore=" + lore + " model=" + itemModel + " tags=" + container;
    }
}
