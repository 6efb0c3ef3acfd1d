// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    ItemMeta getItemMeta(Material material);
}
