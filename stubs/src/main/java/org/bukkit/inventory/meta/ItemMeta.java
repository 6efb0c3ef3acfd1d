// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {

    void displayName(Component displayName);

    void lore(List<? extends Component> lore);

    void setCustomModelData(Integer data);

    void setMaxStackSize(Integer max);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
