// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {

    ProjectileSource getShooter();

    void setShooter(ProjectileSource source);
}
