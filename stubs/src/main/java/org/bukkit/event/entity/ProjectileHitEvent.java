// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {

    private final Projectile projectile;
    private final Entity hitEntity;

    public ProjectileHitEvent(Projectile projectile, Entity hitEntity) {
        this.projectile = projectile;
        this.hitEntity = hitEntity;
    }

    public Projectile getEntity() {
        return projectile;
    }

    // Null when the projectile hit no entity.
    public Entity getHitEntity() {
        return hitEntity;
    }
}
