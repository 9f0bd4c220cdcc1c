// Stand-in for Paper's API.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, Material> ingredients = new HashMap<>();
    private String[] shape;

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result;
    }

    public void shape(String... shape) {
        this.shape = shape;
    }

    public void setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
    }

    /** True when the grid, row by row, holds this recipe's ingredients in its shape. */
    public boolean matches(Material[] grid) {
        // Fixed cells only, with none of the game's shifting or mirroring, and the shape needs
        // three rows of three.
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != ingredients.getOrDefault(shape[i / 3].charAt(i % 3), Material.AIR)) {
                return false;
            }
        }
        return true;
    }
}
