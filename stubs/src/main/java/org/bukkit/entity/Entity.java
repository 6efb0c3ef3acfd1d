// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/**
 * Lists the entity calls in use as bare signatures, with no default behaviour.
 */
public interface Entity extends CommandSender {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isValid();

    void remove();

    PersistentDataContainer getPersistentDataContainer();

    void setVelocity(Vector velocity);

    void setInvisible(boolean invisible);

    void setInvulnerable(boolean flag);

    void setSilent(boolean flag);

    void setGravity(boolean gravity);

    void setPersistent(boolean persistent);

    void setCustomNameVisible(boolean flag);
}
