// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {

    Location getEyeLocation();

    void damage(double amount, Entity source);

    void setNoDamageTicks(int ticks);

    void setAI(boolean ai);

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);
}
