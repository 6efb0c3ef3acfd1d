// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    Item dropItem(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
