/*
 * Handles right-clicks, left-clicks, slot changes, teleports, quits and projectile hits for items
 * whose persistent data carries the is_gun tag. A right-click fires one or more tagged snowballs.
 * A sneaking right-click instead starts a timed reload that takes one is_ammo item. A left-click
 * toggles aiming, which swaps the item's custom model data and adds slowness, and onProjectileHit
 * reads the gun type stored on each bullet to deal damage. Per-player state sits in four
 * UUID-keyed collections (last shot times, reload finish times, the aiming set and spawned crawl
 * shulkers), which the slot, teleport and quit handlers clear.
 */
package me.Lanbemex.guns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class GunListener implements Listener {

    private final Guns plugin;
    private final NamespacedKey gunKey;
    private final NamespacedKey bulletKey;
    private final NamespacedKey ammoCountKey;
    private final NamespacedKey isAmmoKey;
    /**
     * At most one shulker per player UUID. An entry exists only between placeCrawlShulker and
     * removeCrawlShulker, so containsKey serves as the "has a shulker" test.
     */
    private final Map<UUID, Shulker> crawlShulkers = new HashMap<>();

    /**
     * Returns null when the player has no shulker recorded.
     */
    public Shulker getCrawlShulker(Player player) {
        return crawlShulkers.get(player.getUniqueId());
    }

    /**
     * When this event fires, the main hand still holds the item from the slot being left. So
     * stopADS restores that item's normal model data and drops the slowness. The shulker is only
     * ever removed here, never placed.
     */
    @EventHandler
    public void onItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();

        // Stop ADS if holding aimed model
        if (aimingPlayers.contains(player.getUniqueId())) {
            ItemStack currentItem = player.getInventory().getItemInMainHand();
            if (currentItem.hasItemMeta()) {
                ItemMeta meta = currentItem.getItemMeta();
                PersistentDataContainer data = meta.getPersistentDataContainer();
                // A missing type reads as "PISTOL", and a stored name that matches no GunType
                // constant also falls back to PISTOL through the catch.
                String typeName = data.getOrDefault(gunTypeKey, PersistentDataType.STRING, "PISTOL");
                GunType gunType;
                try {
                    gunType = GunType.valueOf(typeName);
                } catch (IllegalArgumentException e) {
                    gunType = GunType.PISTOL;
                }
                stopADS(player, currentItem, meta, gunType);
            }
        }

        // Check if new slot is NOT a large sniper then remove shulker
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        // isLargeSniperItem returns false for null and for items without meta, so switching to an
        // empty slot also removes the shulker.
        if (!isLargeSniperItem(newItem)) {
            removeCrawlShulker(player);
        }
    }

    /**
     * Returns at once if the player already has a shulker, so repeated calls never stack them. The
     * entity spawns 1.35 blocks above the player's feet, and its settings are applied in the spawn
     * callback before it appears. With AI and gravity off it stays where spawned.
     */
    public void placeCrawlShulker(Player player) {
        if (crawlShulkers.containsKey(player.getUniqueId())) return;

        Location spawnLoc = player.getLocation().clone();
        spawnLoc.setY(player.getLocation().getY() + 1.35);

        Shulker shulker = player.getWorld().spawn(spawnLoc, Shulker.class, s -> {
            s.setInvisible(true);
            s.setInvulnerable(true);
            s.setSilent(true);
            s.setAI(false);
            s.setGravity(false);
            s.setPersistent(false);
            s.setCustomNameVisible(false);
        });

        crawlShulkers.put(player.getUniqueId(), shulker);
    }

    /**
     * The map entry is removed first, so the player counts as shulker-free even when the entity is
     * already gone. remove() is only called on an entity still valid in the world.
     */
    public void removeCrawlShulker(Player player) {
        Shulker shulker = crawlShulkers.remove(player.getUniqueId());
        if (shulker == null) return;

        // Then remove if valid
        if (shulker.isValid()) {
            shulker.remove();
        }
    }

    /**
     * Only players with a shulker are handled. The old one is removed at once, and one tick later
     * a new one is placed if the main hand still holds a large sniper, so it appears at the
     * destination.
     */
    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (!crawlShulkers.containsKey(player.getUniqueId())) return;
        removeCrawlShulker(player);

        // Re-spawn at the new location if they're still holding sniper
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (isLargeSniperItem(player.getInventory().getItemInMainHand())) {
                placeCrawlShulker(player);
            }
        }, 1L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Aiming ends with the session: the held gun gets its normal model back and the aim
        // slowness goes, so neither is saved with the player.
        ItemStack held = player.getInventory().getItemInMainHand();
        if (aimingPlayers.contains(player.getUniqueId()) && held.hasItemMeta()) {
            ItemMeta meta = held.getItemMeta();
            String typeName = meta.getPersistentDataContainer().getOrDefault(gunTypeKey, PersistentDataType.STRING, "PISTOL");
            GunType gunType;
            try {
                gunType = GunType.valueOf(typeName);
            } catch (IllegalArgumentException e) {
                gunType = GunType.PISTOL;
            }
            stopADS(player, held, meta, gunType);
        }
        // Cleared again after stopADS so that a player whose held item has no meta, and so skipped
        // stopADS, is not left in the set.
        aimingPlayers.remove(player.getUniqueId());
        removeCrawlShulker(player);

        // A reload still running is refunded now, while the inventory is still saved.
        Long reloadEnd = reloadEndTimes.remove(player.getUniqueId());
        // A finish time already in the past means no reload is running, so nothing is refunded.
        // The scheduled finish returns early for offline players, so this is the only refund a
        // quitting player gets.
        if (reloadEnd != null && reloadEnd > System.currentTimeMillis()) {
            ItemStack refund = new ItemStack(Material.GUNPOWDER);
            ItemMeta refundMeta = refund.getItemMeta();
            if (refundMeta != null) {
                refundMeta.getPersistentDataContainer().set(isAmmoKey, PersistentDataType.BYTE, (byte) 1);
                refund.setItemMeta(refundMeta);
            }
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // feet so the refund is never lost.
            player.getInventory().addItem(refund).values()
                    .forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
        }
    }

    /**
     * True only for an is_gun item whose gun_type is exactly "LARGE_SNIPER". A missing type reads
     * as "" and fails, unlike the lookups that default to PISTOL.
     */
    private boolean isLargeSniperItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();

        if (!pdc.has(gunKey, PersistentDataType.BYTE)) return false;

        // Check specifically for LARGE_SNIPER
        return "LARGE_SNIPER".equals(pdc.getOrDefault(
                gunTypeKey, PersistentDataType.STRING, ""));
    }

    public void startCrawlIfNeeded(Player player) {
        if (!crawlShulkers.containsKey(player.getUniqueId())) {
            placeCrawlShulker(player);
        }
    }

    // Time of the last shot per player
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Holds a GunType constant name as a string, both on gun items and on fired bullets.
     */
    private final NamespacedKey gunTypeKey;
    private final Random random = new Random();

    // Time at which the current reload finishes, per player
    private final Map<UUID, Long> reloadEndTimes = new HashMap<>();

    /**
     * Returns null when no reload is recorded. Callers compare the value with
     * System.currentTimeMillis to see whether it is still running.
     */
    public Long getReloadEndTime(Player player) {
        return reloadEndTimes.get(player.getUniqueId());
    }

    // Tracks players currently aiming down sights
    private final Set<UUID> aimingPlayers = new HashSet<>();

    /**
     * The key strings are what is stored in item and entity data. Changing one leaves existing
     * guns, ammo and bullets unrecognised.
     */
    public GunListener(Guns plugin) {
        this.plugin = plugin;
        this.gunKey      = new NamespacedKey(plugin, "is_gun");
        this.bulletKey   = new NamespacedKey(plugin, "is_bullet");
        this.ammoCountKey = new NamespacedKey(plugin, "ammo_count");
        this.isAmmoKey   = new NamespacedKey(plugin, "is_ammo");
        this.gunTypeKey  = new NamespacedKey(plugin, "gun_type");
    }

    public NamespacedKey getGunKey() {
        return gunKey;
    }
    public NamespacedKey getIsAmmoKey() {
        return isAmmoKey;
    }
    public NamespacedKey getGunTypeKey() {
        return gunTypeKey;
    }
    public NamespacedKey getAmmoCountKey() {
        return ammoCountKey;
    }

    /**
     * Handles right-clicks only; onPlayerADS takes left-clicks from the same event type. The
     * checks run in this order: sneak-reload, empty magazine, running reload, cooldown. Only when
     * all of them pass is the shot recorded and a round taken.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack heldItem = player.getInventory().getItemInMainHand();

        if (!heldItem.hasItemMeta()) return;
        ItemMeta meta = heldItem.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        if (!data.has(gunKey, PersistentDataType.BYTE)) return;

        GunType gunType;
        String typeName = data.getOrDefault(gunTypeKey, PersistentDataType.STRING, "PISTOL");
        try {
            gunType = GunType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            gunType = GunType.PISTOL;
        }

        // Check for reload
        if (player.isSneaking()) {
            // Sneaking always routes to reload, whatever the magazine holds; tryReload reports why
            // nothing happens when it cannot reload.
            tryReload(player, data, gunType);
            return;
        }

        // Check if has enough ammo in gun
        int currentAmmo = data.getOrDefault(ammoCountKey, PersistentDataType.INTEGER, gunType.getMaxAmmo());

        // A gun with no stored count counts as full, so a newly made gun fires without reloading
        // first. An empty one plays a low-pitched click and fires nothing.
        if (currentAmmo <= 0) {
            player.getWorld().playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 0.5f);
            return;
        }

        // Check if magazine is reloading
        UUID playerId = player.getUniqueId();
        // A finish time still in the future silently blocks firing, while one already passed is
        // ignored.
        if (reloadEndTimes.containsKey(playerId)) {
            long remaining = reloadEndTimes.get(playerId) - System.currentTimeMillis();
            if (remaining > 0){
                return; // Keep reloading
            }
        }

        // Check if gun is on cooldown
        long now = System.currentTimeMillis();
        // Example: PISTOL waits 400 ms. Shots at 1000 and 1300 ms give timeSince 300, so the
        // second is dropped. SNIPER's 0 ms never blocks.
        if (cooldowns.containsKey(playerId)) {
            long timeSince = now - cooldowns.get(playerId);
            if (timeSince < gunType.getCooldownMs()) return;
        }

        // Recorded only once every check has passed, so blocked clicks do not push the next
        // allowed shot back.
        cooldowns.put(playerId, now);

        // Remove one bullet from gun
        int newAmmo = currentAmmo - 1;
        data.set(ammoCountKey, PersistentDataType.INTEGER, newAmmo);
        updateGunLore(meta, gunType, newAmmo);
        // setItemMeta is what stores the edited count and lore on the held stack; the HUD then
        // shows the new count.
        heldItem.setItemMeta(meta);
        player.sendActionBar(plugin.buildHUD(gunType, newAmmo));

        // Fire the bullet/s / spawn the snowball/s
        fireBullet(player, gunType, aimingPlayers.contains(player.getUniqueId()));
    }

    /**
     * Spawns one snowball per pellet at the eye location. Each direction is the eye direction plus
     * Gaussian noise on all three axes scaled by the spread, renormalised, then multiplied by
     * bulletSpeed, so every pellet travels at the same speed. Example: SHOTGUN's 0.14 spread
     * becomes 0.042 when aiming. One sound plays per shot, however many pellets.
     */
    private void fireBullet(Player player, GunType gunType, boolean isAiming) {
        Location eyeLocation = player.getEyeLocation();
        for (int i = 0; i < gunType.getPellets(); i++) {
            Vector direction = eyeLocation.getDirection().clone();

            // 70% less spread when aiming in
            double effectiveSpread = isAiming ? gunType.getSpread() * 0.3 : gunType.getSpread();
            // With zero spread the eye direction, already of length 1, is used unchanged.
            if (effectiveSpread > 0) {
                direction.add(new Vector(
                        random.nextGaussian() * effectiveSpread,
                        random.nextGaussian() * effectiveSpread,
                        random.nextGaussian() * effectiveSpread
                ));
                direction.normalize();
            }
            direction.multiply(gunType.getBulletSpeed());

            Snowball bullet = player.getWorld().spawn(eyeLocation, Snowball.class);
            bullet.setVelocity(direction);
            bullet.setShooter(player);
            bullet.setInvisible(true);
            // These two tags let onProjectileHit tell gun bullets from ordinary snowballs and look
            // up damage by the stored type name.
            bullet.getPersistentDataContainer().set(bulletKey, PersistentDataType.BYTE, (byte) 1);
            bullet.getPersistentDataContainer().set(
                    gunTypeKey, PersistentDataType.STRING, gunType.name());
        }

        // Weapon specific shot sounds, pitch
        Sound shotSound = switch (gunType) {
            case PISTOL -> Sound.ENTITY_GENERIC_EXPLODE;
            case SHOTGUN -> Sound.ENTITY_GENERIC_EXPLODE;
            case SNIPER -> Sound.ENTITY_LIGHTNING_BOLT_THUNDER;
            case LARGE_SNIPER -> Sound.ENTITY_LIGHTNING_BOLT_THUNDER;
            case HEAVY -> Sound.ENTITY_GENERIC_EXPLODE;
            case ASSAULT_RIFFLE -> Sound.ENTITY_GENERIC_EXPLODE;
        };

        float pitch = switch (gunType){
            case PISTOL -> 2.0f;
            case SHOTGUN -> 0.8f;
            case SNIPER -> 1.8f;
            case LARGE_SNIPER -> 0.5f;
            case HEAVY -> 0.7f;
            case ASSAULT_RIFFLE -> 1.5f;
        };

        player.getWorld().playSound(eyeLocation, shotSound, 1.0f, pitch);
    }

    // Rebuilds the gun item's lore
    public void updateGunLore(ItemMeta meta, GunType gunType, int currentAmmo) {
        // Ammo color depending on the ammo left
        NamedTextColor ammoColor;
        // Example: SNIPER holds 1 round, so a loaded sniper shows yellow and an empty one red.
        // Only 2 or more rounds show green.
        if (currentAmmo <= 0) ammoColor = NamedTextColor.RED;
        else if (currentAmmo <= 1) ammoColor = NamedTextColor.YELLOW;
        else ammoColor = NamedTextColor.GREEN;

        // The list is rebuilt from scratch on every call and replaces all existing lore lines.
        List<Component> lore = new ArrayList<>();

        // Italic is turned off explicitly because item lore is italic by default. A PISTOL with 5
        // rounds reads "Ammo: 5 / 6".
        lore.add(Component.text("Ammo: ").color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(currentAmmo + " / " + gunType.getMaxAmmo())
                        .color(ammoColor)
                        .decoration(TextDecoration.ITALIC, false)));

        lore.add(Component.text("Damage: ").color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(gunType.getDamage() + " per shot")
                        .color(NamedTextColor.WHITE)
                        .decoration(TextDecoration.ITALIC, false)));

        // Only multi-pellet guns get this line, e.g. SHOTGUN shows "Pellets: 6". The damage line
        // above is per pellet.
        if (gunType.getPellets() > 1) {
            lore.add(Component.text("Pellets: ").color(NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false)
                    .append(Component.text(String.valueOf(gunType.getPellets()))
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false)));
        }

        lore.add(Component.text("Sneak + Right-click to reload")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false));

        // Only the meta changes here; callers must store it on the item with setItemMeta.
        meta.lore(lore);
    }

    // Reloads gun if ammo item is in peoples inventory
    private void tryReload(Player player, PersistentDataContainer data, GunType gunType) {
        // The same full-by-default rule as firing applies: a gun with no stored count reports a
        // full magazine. The checks run full, then already reloading, then no ammo, and only then
        // is one ammo item taken.
        int currentAmmo = data.getOrDefault(ammoCountKey, PersistentDataType.INTEGER, gunType.getMaxAmmo());

        if (currentAmmo >= gunType.getMaxAmmo()) {
            player.sendMessage(Component.text("Magazine is full.").color(NamedTextColor.YELLOW));
            return;
        }

        // Don't start a second reload while one is running
        UUID playerId = player.getUniqueId();
        if (reloadEndTimes.containsKey(playerId)) {
            long remaining = reloadEndTimes.get(playerId) - System.currentTimeMillis();
            if (remaining > 0) {
                player.sendMessage(Component.text("Already reloading.").color(NamedTextColor.RED));
                return;
            }
        }

        // Check for ammo to reload with
        ItemStack ammoStack = findAmmoInInventory(player);
        // Null means no stack in the inventory carries the is_ammo tag.
        if (ammoStack == null) {
            player.sendMessage(Component.text("No ammo.").color(NamedTextColor.RED));
            return;
        }

        // Remove ammo item from inventory
        ammoStack.setAmount(ammoStack.getAmount() - 1);

        // Start reloading the gun
        long finishTime = System.currentTimeMillis() + gunType.getReloadTimeMs();
        // The ammo is taken at the start, so each later cancellation has to hand an item back. The
        // finish runs after reloadTimeMs / 50 ticks, at 50 ms per tick, e.g. SHOTGUN's 4000 ms
        // gives 80 ticks.
        reloadEndTimes.put(playerId, finishTime);

        // Seconds come from integer division, so SNIPER's 1500 ms shows "(1s)".
        player.sendMessage(Component.text("Reloading ").color(NamedTextColor.YELLOW)
                .append(Component.text(gunType.getDisplayName()).color(gunType.getColor()))
                .append(Component.text("... (" + gunType.getReloadTimeMs() / 1000 + "s)")
                        .color(NamedTextColor.GRAY)));

        player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1.0f, 1.5f);

        // Finish reload
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The quit handler has already refunded this reload and cleared its entry.
            if (!player.isOnline()) return;

            // Check if the player hasnt changed the gun; no gun in hand reads as no type
            ItemStack currentHeld = player.getInventory().getItemInMainHand();
            // Only the type is compared, so a different gun of the same type passes and is the one
            // that gets reloaded.
            String currentTypeName = "";
            if (currentHeld.hasItemMeta()) {
                PersistentDataContainer currentData = currentHeld.getItemMeta().getPersistentDataContainer();
                if (currentData.has(gunKey, PersistentDataType.BYTE)) {
                    currentTypeName = currentData.getOrDefault(gunTypeKey, PersistentDataType.STRING, "");
                }
            }

            // No gun or a different gun type is now held: the reload is dropped and a gunpowder
            // item carrying the ammo tag is given back, which the ammo search accepts.
            if (!currentTypeName.equals(gunType.name())) {
                reloadEndTimes.remove(playerId);
                // Re-add the ammo item
                ItemStack refund = new ItemStack(Material.GUNPOWDER);
                ItemMeta refundMeta = refund.getItemMeta();
                if (refundMeta != null) {
                    refundMeta.getPersistentDataContainer().set(isAmmoKey, PersistentDataType.BYTE, (byte) 1);
                    refund.setItemMeta(refundMeta);
                }
                player.getInventory().addItem(refund).values()
                        .forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
                player.sendMessage(Component.text("Reload cancelled.").color(NamedTextColor.RED));
                return;
            }

            // Re-read ammo count from the current item, not the captured data
            ItemMeta currentMeta = currentHeld.getItemMeta();
            PersistentDataContainer freshData = currentMeta.getPersistentDataContainer();
            // Here a missing count reads as 0 rather than full, so a matching gun without a stored
            // count is filled.
            int existingAmmo = freshData.getOrDefault(ammoCountKey, PersistentDataType.INTEGER, 0);
            // Reached when the gun now in hand is already full, e.g. another gun of the same type;
            // the reload ends without touching the item.
            if (existingAmmo >= gunType.getMaxAmmo()) {
                reloadEndTimes.remove(playerId);
                player.sendMessage(Component.text("Magazine is already full!").color(NamedTextColor.YELLOW));
                return;
            }

            // Reload into the correct item
            freshData.set(ammoCountKey, PersistentDataType.INTEGER, gunType.getMaxAmmo());
            updateGunLore(currentMeta, gunType, gunType.getMaxAmmo());
            currentHeld.setItemMeta(currentMeta);

            reloadEndTimes.remove(playerId);
            player.sendMessage(Component.text("Reloaded! (").color(NamedTextColor.GREEN)
                    .append(Component.text(gunType.getMaxAmmo() + "/" + gunType.getMaxAmmo())
                            .color(NamedTextColor.WHITE))
                    .append(Component.text(")").color(NamedTextColor.GREEN)));
            player.getWorld().playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_IRON, 1.0f, 0.8f);
            player.sendActionBar(plugin.buildHUD(gunType, gunType.getMaxAmmo()));
        }, gunType.getReloadTimeMs() / 50);
    }

    /**
     * Scans the contents in slot order and returns the first stack tagged is_ammo. Only the tag's
     * presence is checked, not its material, so refunded gunpowder qualifies.
     */
    private ItemStack findAmmoInInventory(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null || !item.hasItemMeta()) continue;
            PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
            if (pdc.has(isAmmoKey, PersistentDataType.BYTE)) return item;
        }
        return null;
    }

    // Detect when a bullet hits something
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Snowball bullet)) return;

        // Only care about our bullet snowballs, not regular snowballs
        PersistentDataContainer bulletData = bullet.getPersistentDataContainer();

        if (!bulletData.has(bulletKey, PersistentDataType.BYTE)) return;

        // Get what type of gun fired that bullet
        String typeName = bulletData.getOrDefault(
                gunTypeKey, PersistentDataType.STRING, "PISTOL");

        GunType gunType;
        try {
            // A bullet whose stored name matches no constant deals PISTOL damage.
            gunType = GunType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            gunType = GunType.PISTOL;
        }

        // What the bullet hit?
        if (event.getHitEntity() instanceof LivingEntity target) {
            // Only player-fired bullets deal damage. Bullets hitting blocks or non-living
            // entities, or fired by other shooters, are simply removed below.
            if (bullet.getShooter() instanceof Player shooter) {
                // Dont hurt yourself
                if (target.getUniqueId().equals(shooter.getUniqueId())) {
                    // A bullet hitting its own shooter is removed without damage.
                    bullet.remove();
                    return;
                }
                // Deal damage based on the specific gun type that fired it; no hurt immunity
                // from an earlier bullet, so each pellet of a shot counts
                target.setNoDamageTicks(0);
                // Example: six SHOTGUN pellets all hitting deal 6 × 14 = 84, with the shooter
                // passed as the damage source.
                target.damage(gunType.getDamage(), shooter);
                target.getWorld().playSound(target.getLocation(),
                        Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
            }
        }
        // Remove the snowball
        bullet.remove();
    }

    /**
     * Each left-click with a gun flips between startADS and stopADS, based on whether the player
     * is in the aiming set.
     */
    @EventHandler
    public void onPlayerADS(PlayerInteractEvent event) {
        Action action = event.getAction();
        if (action != Action.LEFT_CLICK_AIR && action != Action.LEFT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack heldItem = player.getInventory().getItemInMainHand();

        if (!heldItem.hasItemMeta()) return;
        ItemMeta meta = heldItem.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        if (!data.has(gunKey, PersistentDataType.BYTE)) return;

        // Left click with a gun toggles aiming instead of its normal action
        event.setCancelled(true);

        // Get gun type
        String typeName = data.getOrDefault(gunTypeKey, PersistentDataType.STRING, "PISTOL");
        GunType gunType;
        try {
            gunType = GunType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            gunType = GunType.PISTOL;
        }

        UUID playerId = player.getUniqueId();

        if (aimingPlayers.contains(playerId)) {
            stopADS(player, heldItem, meta, gunType);
        } else {
            startADS(player, heldItem, meta, gunType);
        }
    }

    /**
     * The slowness lasts Integer.MAX_VALUE ticks, so it stays until stopADS removes it. Examples:
     * SNIPER zoom 3 gives amplifier 2 (Slowness III), LARGE_SNIPER gives Slowness IV, and zoom-1
     * guns get Slowness I.
     */
    private void startADS(Player player, ItemStack heldItem, ItemMeta meta, GunType gunType) {
        aimingPlayers.add(player.getUniqueId());

        // Switch to aimed custom model data
        meta.setCustomModelData(gunType.getAimedModelData());
        heldItem.setItemMeta(meta);

        // Apply slowness based on zoom level: 1 = less intense
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.SLOWNESS,
                Integer.MAX_VALUE,
                gunType.getZoomLevel() - 1, // amplifier: 0=Slowness I, 1=Slowness II, etc.
                false, false, true  // not ambient, no particles, show icon
        ));

        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.8f);
    }

    /**
     * Public so that slot changes and quits can end aiming. It removes any slowness effect,
     * whatever gave it, and restores the type's normal model data on heldItem.
     */
    public void stopADS(Player player, ItemStack heldItem, ItemMeta meta, GunType gunType) {
        aimingPlayers.remove(player.getUniqueId());

        // Reset to normal custom model data
        meta.setCustomModelData(gunType.getCustomModelData());
        heldItem.setItemMeta(meta);

        // Remove slowness effect
        if (player.hasPotionEffect(PotionEffectType.SLOWNESS)) {
            player.removePotionEffect(PotionEffectType.SLOWNESS);
        }

        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
    }

    public boolean isAiming(Player player) {
        return aimingPlayers.contains(player.getUniqueId());
    }
}
