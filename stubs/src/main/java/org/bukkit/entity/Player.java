// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity {

    PlayerInventory getInventory();

    boolean isSneaking();

    boolean isOnline();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
