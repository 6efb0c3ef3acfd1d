// Stand-in for the Minecraft server's entities: a snowball that flies and hits, a living entity
// with a box, health, hurt immunity and potion effects, a shulker, and a dropped item.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class StubEntity implements Entity {

    final StubServer server;
    final UUID uuid = UUID.randomUUID();
    final StubDataContainer data = new StubDataContainer();
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    boolean valid = true;
    boolean invulnerable;

    StubEntity(StubServer server, Location location) {
        this.server = server;
        this.location = location.clone();
    }

    String name() {
        return getClass().getSimpleName().replace("Entity", "");
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return server;
    }

    @Override
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void remove() {
        if (valid) {
            valid = false;
            server.entities.remove(this);
            server.out.println("removed " + name() + " at " + location);
        }
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    // Looks, sounds and saving: nothing here draws, plays or saves.
    @Override
    public void setInvisible(boolean invisible) {
    }

    @Override
    public void setSilent(boolean flag) {
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
    }

    public static class Living extends StubEntity implements LivingEntity {

        final double width;
        final double height;
        public double health = 20;
        int noDamageTicks;
        public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

        Living(StubServer server, Location location, double width, double height) {
            super(server, location);
            this.width = width;
            this.height = height;
        }

        // Where along the move (0 to 1) the segment enters this box from outside, or -1. A
        // snowball that starts inside a box, as a bullet starts inside its shooter's, passes out
        // of it.
        double entry(Location from, Vector move) {
            // The snowball is treated as a point, though a real one has a 0.25 block box, so a
            // path that only grazes the edge of a box does not hit.
            double[] start = {from.getX(), from.getY(), from.getZ()};
            double[] step = {move.getX(), move.getY(), move.getZ()};
            double[] low = {location.getX() - width / 2, location.getY(), location.getZ() - width / 2};
            double[] high = {location.getX() + width / 2, location.getY() + height, location.getZ() + width / 2};
            double enter = Double.NEGATIVE_INFINITY;
            double leave = Double.POSITIVE_INFINITY;
            for (int axis = 0; axis < 3; axis++) {
                if (step[axis] == 0) {
                    if (start[axis] < low[axis] || start[axis] > high[axis]) {
                        return -1;
                    }
                    continue;
                }
                double a = (low[axis] - start[axis]) / step[axis];
                double b = (high[axis] - start[axis]) / step[axis];
                enter = Math.max(enter, Math.min(a, b));
                leave = Math.min(leave, Math.max(a, b));
            }
            return enter <= leave && enter >= 0 && enter <= 1 ? enter : -1;
        }

        @Override
        public Location getEyeLocation() {
            Location eye = location.clone();
            // Nine tenths of the height gives a player's standing eye height of 1.62 blocks (1.8 x
            // 0.9); sneaking does not lower it here, as it does on a real server.
            eye.setY(location.getY() + height * 0.9);
            return eye;
        }

        // A hit starts 20 ticks of hurt immunity, and one in the first 10 of them is ignored (the
        // real server lets a stronger hit deal the difference).
        @Override
        public void damage(double amount, Entity source) {
            if (invulnerable || noDamageTicks > 10) {
                return;
            }
            // At 0 health the entity neither dies nor is removed, and no damage or death event
            // fires, unlike on a real server.
            health = Math.max(0, health - amount);
            noDamageTicks = 20;
            server.out.println(name() + " took " + amount + " damage"
                + (source instanceof StubEntity from ? " from " + from.name() : "") + ", health " + health);
        }

        @Override
        public void setNoDamageTicks(int ticks) {
            noDamageTicks = ticks;
        }

        @Override
        public void setAI(boolean ai) {
        }

        // A weaker effect of a type does not replace a stronger one, nor a shorter an equal one.
        @Override
        public boolean addPotionEffect(PotionEffect effect) {
            PotionEffect old = effects.get(effect.getType());
            if (old != null && (old.getAmplifier() > effect.getAmplifier()
                    || old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration())) {
                return false;
            }
            effects.put(effect.getType(), effect);
            return true;
        }

        @Override
        public boolean hasPotionEffect(PotionEffectType type) {
            return effects.containsKey(type);
        }

        @Override
        public void removePotionEffect(PotionEffectType type) {
            effects.remove(type);
        }

        /**
         * Only players get this call each tick, so a shulker keeps its effects and its hurt
         * immunity for good, unlike on a real server.
         */
        void tickEffects() {
            noDamageTicks = Math.max(0, noDamageTicks - 1);
            for (PotionEffect effect : effects.values().toArray(new PotionEffect[0])) {
                // An infinite duration (-1 on the real server) ends here on the next tick, as does
                // any duration of 1 or less.
                if (effect.getDuration() <= 1) {
                    effects.remove(effect.getType());
                } else {
                    effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1,
                        effect.getAmplifier(), false, false, true));
                }
            }
        }
    }

    static final class ShulkerEntity extends Living implements Shulker {

        ShulkerEntity(StubServer server, Location location) {
            super(server, location, 1, 1);
        }
    }

    static final class ItemEntity extends StubEntity implements Item {

        final ItemStack stack;

        ItemEntity(StubServer server, Location location, ItemStack stack) {
            super(server, location);
            this.stack = stack.clone();
        }

        @Override
        String name() {
            return "item " + stack.getType() + " x" + stack.getAmount();
        }
    }

    static final class SnowballEntity extends StubEntity implements Snowball {

        ProjectileSource shooter;
        double flown;

        SnowballEntity(StubServer server, Location location) {
            super(server, location);
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }

        @Override
        public void setShooter(ProjectileSource source) {
            shooter = source;
        }

        // Moves by the velocity; the first living box on the way is hit, and after 200 blocks
        // without one the snowball hits nothing. Either way it breaks.
        void fly() {
            Living hit = null;
            double nearest = 2;
            List<StubEntity> others = new ArrayList<>(server.entities);
            others.addAll(server.players);
            for (StubEntity other : others) {
                double entry = other instanceof Living living && living.isValid() ? living.entry(location, velocity) : -1;
                if (entry >= 0 && entry < nearest) {
                    hit = (Living) other;
                    nearest = entry;
                }
            }
            if (hit != null) {
                server.callEvent(new ProjectileHitEvent(this, hit));
                remove();
                return;
            }
            // Unlike a real snowball, the velocity never changes: no gravity pulls it down and no
            // drag slows it, whatever setGravity was given.
            location = new Location(server, location.getX() + velocity.getX(), location.getY() + velocity.getY(),
                location.getZ() + velocity.getZ(), location.getYaw(), location.getPitch());
            flown += velocity.length();
            if (flown >= 200) {
                server.callEvent(new ProjectileHitEvent(this, null));
                remove();
            }
        }
    }
}
