// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public interface World {

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
