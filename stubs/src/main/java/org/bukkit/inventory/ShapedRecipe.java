// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Stores shape and ingredients unchecked; Bukkit instead rejects bad shapes and symbols missing
 * from the shape.
 */
public class ShapedRecipe implements Recipe {

    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows = new String[0];
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, ItemStack> getIngredientMap() {
        return new HashMap<>(ingredients);
    }

    @Override
    public ItemStack getResult() {
        return output.clone();
    }
}
