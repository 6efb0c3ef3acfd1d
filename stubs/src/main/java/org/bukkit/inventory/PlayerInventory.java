// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

    ItemStack getItemInMainHand();

    ItemStack getItem(int index);

    // Empty slots are null.
    ItemStack[] getContents();

    // Returns what did not fit, by the index of the argument it came from.
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
}
