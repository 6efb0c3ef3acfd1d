// Stand-in for the Minecraft server's item meta: the name, lore, model data, max stack size and
// tags of an item.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds only a name, lore, model data, max stack size and tags; enchantments, flags and other real
 * item meta are absent and never take part in equality.
 */
public class StubItemMeta implements ItemMeta {

    public Component displayName;
    public List<Component> lore = new ArrayList<>();
    public Integer customModelData;
    public Integer maxStackSize;
    public StubDataContainer data = new StubDataContainer();

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public void setMaxStackSize(Integer max) {
        maxStackSize = max;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StubItemMeta clone() {
        try {
            StubItemMeta copy = (StubItemMeta) super.clone();
            copy.lore = new ArrayList<>(lore);
            copy.data = new StubDataContainer();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubItemMeta other && Objects.equals(displayName, other.displayName)
            && lore.equals(other.lore) && Objects.equals(customModelData, other.customModelData)
            && Objects.equals(maxStackSize, other.maxStackSize) && data.values.equals(other.data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, maxStackSize, data.values);
    }
}
