/*
 * Runs a Bukkit plugin that hands out gun items, crafts them, and keeps per-player gun state on
 * screen and in effect. Guns are sticks tagged in their persistent data container with keys owned
 * by the GunListener, which also tracks reload end times and the crawl shulker for each player.
 * One repeating task shows each second an action-bar HUD read from those tags; another runs every
 * tick to apply slowness for carried heavy guns and to keep a crawl shulker above players holding
 * one. The listener must exist before any gun item or recipe is built, since every tag key comes
 * from it.
 */
package me.Lanbemex.guns;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Guns extends JavaPlugin {

    /**
     * Set first thing in onEnable and read by the tasks, both commands and createGunItem for its
     * tag keys, so none of them may run before it is assigned.
     */
    private GunListener gunListener;
    // Players the heavy-gun task has slowed, so that only its slowness is removed again
    private final Set<UUID> heavySlowed = new HashSet<>();

    @Override
    public void onEnable() {
        // Created before the tasks, commands and recipes below, because each of them asks it for
        // keys or per-player state.
        gunListener = new GunListener(this);
        getServer().getPluginManager().registerEvents(gunListener, this);

        // Action bar HUD — runs every second
        getServer().getScheduler().runTaskTimer(this, () -> {
            // The timer below starts at once (delay 0) and repeats every 20 ticks, so each online
            // player's bar is rebuilt about once a second.
            for (Player player : getServer().getOnlinePlayers()) {
                ItemStack held = player.getInventory().getItemInMainHand();
                // An empty hand or a plain item has no meta and cannot be a gun, so that player's
                // action bar is left alone this round.
                if (!held.hasItemMeta()) continue;

                ItemMeta meta = held.getItemMeta();
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                // Only items carrying the gun marker byte count as guns; any other item with meta
                // is skipped the same way.
                if (!pdc.has(gunListener.getGunKey(), PersistentDataType.BYTE)) continue;

                // A gun without a stored type name is shown as a pistol.
                String typeName = pdc.getOrDefault(
                    gunListener.getGunTypeKey(), PersistentDataType.STRING, "PISTOL");

                GunType gunType;
                // A stored name that matches no GunType constant makes valueOf throw, and the HUD
                // falls back to the pistol layout instead of failing the whole loop.
                try {
                    gunType = GunType.valueOf(typeName);
                } catch (IllegalArgumentException e) {
                    gunType = GunType.PISTOL;
                }

                // A gun with no stored count is shown with a full magazine, e.g. its type's max
                // ammo.
                int currentAmmo = pdc.getOrDefault(
                    gunListener.getAmmoCountKey(), PersistentDataType.INTEGER, gunType.getMaxAmmo());

                // Check if currently reloading and get remaining ms
                long reloadRemaining = -1;
                // A null end time means the listener has no reload running for this player, so
                // reloadRemaining stays -1 and the ammo view is shown.
                Long reloadEnd = gunListener.getReloadEndTime(player);
                if (reloadEnd != null) {
                    // For example, an end time 1500 ms ahead gives 1500; an end time already
                    // passed gives a negative value, which is clamped to -1 so a finished reload
                    // shows ammo again.
                    reloadRemaining = reloadEnd - System.currentTimeMillis();
                    if (reloadRemaining < 0) reloadRemaining = -1;
                }

                player.sendActionBar(buildHUD(gunType, currentAmmo, reloadRemaining));
            }
        }, 0L, 20L);

        // Every-tick loop to force crawl pose, move the shulker, and apply heavy slowness
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Runs every tick (period 1), so slowness and the shulker position follow the player
            // with no visible gap.
            for (Player player : getServer().getOnlinePlayers()) {
                
                // Apply slowness II continuously if large sniper or heavy is anywhere in inventory
                boolean hasHeavyGun = false;
                // Scans the whole inventory, not just the hand, and stops at the first large
                // sniper or heavy gun found.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item != null && item.hasItemMeta()) {
                        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
                        if (pdc.has(gunListener.getGunKey(), PersistentDataType.BYTE)) {
                            // The empty default matches neither heavy type name, so a gun with no
                            // stored type never slows its carrier.
                            String typeName = pdc.getOrDefault(gunListener.getGunTypeKey(), PersistentDataType.STRING, "");
                            if (typeName.equals("LARGE_SNIPER") || typeName.equals("HEAVY")) {
                                hasHeavyGun = true;
                                break;
                            }
                        }
                    }
                }

                // Unlike the scan above, only the main hand decides whether the crawl pose is
                // forced.
                ItemStack held = player.getInventory().getItemInMainHand();
                boolean isHoldingHeavyGun = false;
                if (held.hasItemMeta()) {
                    PersistentDataContainer pdc = held.getItemMeta().getPersistentDataContainer();
                    if (pdc.has(gunListener.getGunKey(), PersistentDataType.BYTE)) {
                        String typeName = pdc.getOrDefault(gunListener.getGunTypeKey(), PersistentDataType.STRING, "");
                        if (typeName.equals("LARGE_SNIPER") || typeName.equals("HEAVY")) {
                            isHoldingHeavyGun = true;
                        }
                    }
                }

                // The player is recorded before the effect is given, so the removal branch below
                // knows this slowness came from here.
                if (hasHeavyGun) {
                    heavySlowed.add(player.getUniqueId());
                    // A 20-tick duration refreshed every tick never runs out while a heavy gun is
                    // carried; amplifier 1 is Slowness II, shown with no particles but with its
                    // icon.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 20, 1, false, false, true));
                } else {
                    // Once the last heavy gun is gone, the slowness this task gave is removed;
                    // players it never slowed keep slowness from other sources.
                    if (heavySlowed.remove(player.getUniqueId()) && player.hasPotionEffect(PotionEffectType.SLOWNESS)) {
                        player.removePotionEffect(PotionEffectType.SLOWNESS);
                    }
                }

                // The crawl pose is driven each tick for as long as a heavy gun stays in the main
                // hand.
                if (isHoldingHeavyGun) {
                    // Start crawl if not already
                    gunListener.startCrawlIfNeeded(player);

                    Shulker shulker = gunListener.getCrawlShulker(player);
                    // The shulker can be null before one exists or invalid once it has been
                    // removed or killed; either way it is not moved this tick.
                    if (shulker != null && shulker.isValid()) {
                        Location targetLoc = player.getLocation().clone();
                        // Keep the shulker 1.35 blocks above the player's feet
                        targetLoc.setY(player.getLocation().getY() + 1.35);
                        // Teleporting every tick makes the shulker follow the player as they move.
                        shulker.teleport(targetLoc);
                    }
                } else {
                    // Runs each tick for every player not holding a heavy gun, so switching items
                    // ends the crawl setup on the next tick.
                    gunListener.removeCrawlShulker(player);
                }
            }
        }, 0L, 1L);

        // getCommand returns null when the command is not declared for this plugin, in which case
        // no executor is set and the command stays inert.
        PluginCommand giveGunCmd = getCommand("givegun");
        if (giveGunCmd != null) {
            giveGunCmd.setExecutor((sender, command, label, args) -> {
                // Console and command blocks fall through to the message at the end, since the gun
                // goes into a player's inventory.
                if (sender instanceof Player player) {
                    if (args.length == 0) {
                        player.sendMessage(Component.text(
                            "Usage: /givegun <pistol|shotgun|sniper|large_sniper|heavy|assault_riffle>")
                            .color(NamedTextColor.RED));
                        return true;
                    }
                    GunType gunType;
                    try {
                        // Upper-casing lets players type lower-case names, e.g. "large_sniper"
                        // becomes LARGE_SNIPER; anything else that matches no constant is reported
                        // as unknown.
                        gunType = GunType.valueOf(args[0].toUpperCase());
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(Component.text(
                            "Unknown type. Use: pistol, shotgun, sniper, large_sniper, heavy, assault_riffle")
                            .color(NamedTextColor.RED));
                        return true;
                    }
                    // addItem returns whatever did not fit, and that is dropped at the player's
                    // feet.
                    player.getInventory().addItem(createGunItem(gunType)).values()
                        .forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
                    // The confirmation is tinted in the gun type's own color.
                    player.sendMessage(Component.text(
                        "You received a " + gunType.getDisplayName() + "!")
                        .color(gunType.getColor()));
                    return true;
                }
                sender.sendMessage(Component.text("Only players can use this command."));
                return true;
            });
        }
        // Takes no arguments and always gives a single Ammo Pack.
        PluginCommand giveAmmoCmd = getCommand("giveammo");
        if (giveAmmoCmd != null) {
            giveAmmoCmd.setExecutor((sender, command, label, args) -> {
                if (sender instanceof Player player) {
                    // Built with the same name, lore, model data 2001 and ammo marker as the
                    // crafted pack in registerRecipes, so both kinds are treated alike; change
                    // both together.
                    ItemStack ammo = new ItemStack(Material.GUNPOWDER);
                    ItemMeta meta = ammo.getItemMeta();
                    if (meta != null) {
                        meta.displayName(Component.text("Ammo Pack")
                            .color(NamedTextColor.WHITE)
                            .decoration(TextDecoration.ITALIC, false));
                        List<Component> lore = new ArrayList<>();
                        lore.add(Component.text("Used to reload your gun.")
                            .color(NamedTextColor.GRAY)
                            .decoration(TextDecoration.ITALIC, false));
                        meta.lore(lore);
                        meta.setCustomModelData(2001);
                        meta.getPersistentDataContainer()
                            .set(gunListener.getIsAmmoKey(), PersistentDataType.BYTE, (byte) 1);
                        ammo.setItemMeta(meta);
                    }
                    player.getInventory().addItem(ammo).values()
                        .forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
                    player.sendMessage(Component.text("You received an Ammo Pack!")
                        .color(NamedTextColor.GREEN));
                    return true;
                }
                sender.sendMessage(Component.text("Only players can use this command."));
                return true;
            });
        }
        registerRecipes();

        getLogger().info("Guns plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // Only logs; the tasks and the heavySlowed set are left as they are here.
        getLogger().info("Guns Plugin Off");
    }

    // Creates an ItemStack for a given gun type
    public ItemStack createGunItem(GunType gunType) {
        // Every gun is a stick, told apart from a plain stick only by its tags and custom model
        // data.
        ItemStack item = new ItemStack(Material.STICK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(gunType.getDisplayName())
                .color(gunType.getColor())
                .decoration(TextDecoration.ITALIC, false));
            // A stack size of 1 keeps each gun a separate item, so each carries its own ammo
            // count.
            meta.setMaxStackSize(1);
            meta.setCustomModelData(gunType.getCustomModelData());
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // The marker byte is what the tasks test with has(); its value is not read back in
            // this class.
            pdc.set(gunListener.getGunKey(),     PersistentDataType.BYTE,    (byte) 1);
            // Stored as the enum name so the HUD can turn it back into a GunType with valueOf.
            pdc.set(gunListener.getGunTypeKey(), PersistentDataType.STRING,  gunType.name());
            // A new gun starts with a full magazine.
            pdc.set(gunListener.getAmmoCountKey(), PersistentDataType.INTEGER, gunType.getMaxAmmo());
            // Called after the tags are set, with the same full count, so the lore matches the
            // stored ammo.
            gunListener.updateGunLore(meta, gunType, gunType.getMaxAmmo());
            item.setItemMeta(meta);
        }
        return item;
    }
    /**
     * Each result item is built once here, so every crafted gun starts with full ammo; recipe keys
     * are distinct names under this plugin's namespace.
     */
    private void registerRecipes() {
        NamespacedKey pistolKey = new NamespacedKey(this, "pistol_recipe");
        ShapedRecipe pistolRecipe = new ShapedRecipe(pistolKey, createGunItem(GunType.PISTOL));

        // Each string is one grid row and a space is an empty slot, e.g. gunpowder sits in the
        // middle and the log in the bottom-left corner.
        pistolRecipe.shape(
        "NNN",
        "NG ",
        "S  "
        );

        pistolRecipe.setIngredient('S', Material.STRIPPED_OAK_LOG);
        pistolRecipe.setIngredient('N', Material.IRON_INGOT);
        pistolRecipe.setIngredient('G', Material.GUNPOWDER);

        getServer().addRecipe(pistolRecipe);

        NamespacedKey shotgunKey = new NamespacedKey(this, "shotgun_recipe");
        ShapedRecipe shotgunRecipe = new ShapedRecipe(shotgunKey, createGunItem(GunType.SHOTGUN));

        // Flint and steel goes top-left, a row of three logs fills the middle, and an iron block
        // sits bottom-left.
        shotgunRecipe.shape(
            "SNN",
            "OOO",
            "I  "
        );

        shotgunRecipe.setIngredient('N', Material.IRON_INGOT);
        shotgunRecipe.setIngredient('S', Material.FLINT_AND_STEEL);
        shotgunRecipe.setIngredient('I', Material.IRON_BLOCK);
        shotgunRecipe.setIngredient('O', Material.STRIPPED_OAK_LOG);

        getServer().addRecipe(shotgunRecipe);

        NamespacedKey sniperKey = new NamespacedKey(this, "sniper_recipe");
        ShapedRecipe sniperRecipe = new ShapedRecipe(sniperKey, createGunItem(GunType.SNIPER));

        // Three iron ingots over three logs, with an iron block and gunpowder on the bottom row.
        sniperRecipe.shape(
            "III",
            "OOO",
            "BG "
        );

        sniperRecipe.setIngredient('I', Material.IRON_INGOT);
        sniperRecipe.setIngredient('O', Material.STRIPPED_OAK_LOG);
        sniperRecipe.setIngredient('B', Material.IRON_BLOCK);
        sniperRecipe.setIngredient('G', Material.GUNPOWDER);

        getServer().addRecipe(sniperRecipe);

        NamespacedKey largeSniperKey = new NamespacedKey(this, "large_sniper_recipe");
        ShapedRecipe largeSniperRecipe = new ShapedRecipe(largeSniperKey, createGunItem(GunType.LARGE_SNIPER));

        // Six bedrock form the left and right columns around two diamonds and a stick in the
        // center.
        largeSniperRecipe.shape(
            "IDI",
            "ISI",
            "IDI"
        );

        largeSniperRecipe.setIngredient('I', Material.BEDROCK);
        largeSniperRecipe.setIngredient('D', Material.DIAMOND);
        largeSniperRecipe.setIngredient('S', Material.STICK);
        getServer().addRecipe(largeSniperRecipe);

        NamespacedKey heavyKey = new NamespacedKey(this, "heavy_recipe");
        ShapedRecipe heavyRecipe = new ShapedRecipe(heavyKey, createGunItem(GunType.HEAVY));

        // Same frame as the large sniper, with iron blocks in place of the diamonds.
        heavyRecipe.shape(
            "IBI",
            "ISI",
            "IBI"
        );

        heavyRecipe.setIngredient('I', Material.BEDROCK);
        heavyRecipe.setIngredient('B', Material.IRON_BLOCK);
        heavyRecipe.setIngredient('S', Material.STICK);
        getServer().addRecipe(heavyRecipe);

        NamespacedKey assaultKey = new NamespacedKey(this, "assault_recipe");
        ShapedRecipe assaultRecipe = new ShapedRecipe(assaultKey, createGunItem(GunType.ASSAULT_RIFFLE));

        // Keeps the heavy gun's top two rows but fills the whole bottom row with iron blocks, so
        // the two grids differ.
        assaultRecipe.shape(
            "IBI",
            "ISI",
            "BBB"
        );

        assaultRecipe.setIngredient('I', Material.BEDROCK);
        assaultRecipe.setIngredient('B', Material.IRON_BLOCK);
        assaultRecipe.setIngredient('S', Material.STICK);
        getServer().addRecipe(assaultRecipe);

        // The result matches the pack given by /giveammo, so both carry the ammo marker the
        // listener checks.
        NamespacedKey ammoKey = new NamespacedKey(this, "ammo_recipe");
        ItemStack ammoItem = new ItemStack(Material.GUNPOWDER);
        ItemMeta ammoMeta = ammoItem.getItemMeta();
        if (ammoMeta != null) {
            ammoMeta.displayName(Component.text("Ammo Pack")
                .color(NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
            List<Component> ammoLore = new ArrayList<>();
            ammoLore.add(Component.text("Used to reload your gun.")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
            ammoMeta.lore(ammoLore);
            ammoMeta.setCustomModelData(2001);
            ammoMeta.getPersistentDataContainer().set(gunListener.getIsAmmoKey(), PersistentDataType.BYTE, (byte) 1);
            ammoItem.setItemMeta(ammoMeta);
        }
        ShapedRecipe ammoRecipe = new ShapedRecipe(ammoKey, ammoItem);
        // Seven copper nuggets ring a gunpowder in the center, with an iron nugget bottom-center.
        ammoRecipe.shape("CCC", "CGC", "CIC");
        ammoRecipe.setIngredient('G', Material.GUNPOWDER);
        ammoRecipe.setIngredient('C', Material.COPPER_NUGGET);
        ammoRecipe.setIngredient('I', Material.IRON_NUGGET);
        getServer().addRecipe(ammoRecipe);


        getLogger().info("Registered gun recipes.");
    }

    // Builds the HUD with no reload in progress
    public Component buildHUD(GunType gunType, int currentAmmo) {
        // -1 is never above zero, so the ammo view is always chosen.
        return buildHUD(gunType, currentAmmo, -1);
    }

    /**
     * A positive remaining time selects the reload bar; zero or less shows the ammo pips.
     */
    public Component buildHUD(GunType gunType, int currentAmmo, long reloadRemainingMs) {
        // Reloading state — show progress bar
        if (reloadRemainingMs > 0) {
            int totalBars = 20;
            // For a 2000 ms reload with 500 ms left, progress is 0.75 and 15 of the 20 bars are
            // filled; a remaining time longer than the reload time gives a negative progress and
            // no filled bars.
            double progress = 1.0 - ((double) reloadRemainingMs / gunType.getReloadTimeMs());
            int filledBars = (int)(progress * totalBars);

            StringBuilder bar = new StringBuilder();
            for (int i = 0; i < totalBars; i++) {
                if (i < filledBars) {
                    bar.append("▰");
                } else {
                    bar.append("▱");
                }
            }

            // Shown to one decimal, e.g. 500 ms becomes "0.5".
            String seconds = String.format("%.1f", reloadRemainingMs / 1000.0);

            return Component.text("")
                .append(Component.text("[").color(NamedTextColor.DARK_GRAY))
                .append(Component.text(gunType.getDisplayName()).color(gunType.getColor()))
                .append(Component.text("]  ").color(NamedTextColor.DARK_GRAY))
                .append(Component.text("RELOADING  ").color(NamedTextColor.YELLOW))
                .append(Component.text(bar.toString()).color(NamedTextColor.GREEN))
                .append(Component.text("  " + seconds + "s").color(NamedTextColor.GRAY));
        }

        NamedTextColor ammoColor;
        // With a max of 6, integer division gives 2, so 0 is red, 1 or 2 is yellow and 3 or more
        // is green.
        if (currentAmmo <= 0) {
            ammoColor = NamedTextColor.RED;
        } else if (currentAmmo <= gunType.getMaxAmmo() / 3) {
            ammoColor = NamedTextColor.YELLOW;
        } else {
            ammoColor = NamedTextColor.GREEN;
        }

        // Build pip string
        StringBuilder pips = new StringBuilder();
        // One pip per magazine slot, filled for loaded rounds and spaced with no trailing space,
        // e.g. 2 of 4 gives "● ● ○ ○".
        for (int i = 0; i < gunType.getMaxAmmo(); i++) {
            if (i < currentAmmo) {
                pips.append("●");
            } else {
                pips.append("○");
            }
            if (i < gunType.getMaxAmmo() - 1) {
                pips.append(" ");
            }
        }

        // Ends with the count as numbers after the pips, e.g. "2 / 4".
        return Component.text("")
            .append(Component.text("[").color(NamedTextColor.DARK_GRAY))
            .append(Component.text(gunType.getDisplayName()).color(gunType.getColor()))
            .append(Component.text("]  ").color(NamedTextColor.DARK_GRAY))
            .append(Component.text(pips.toString()).color(ammoColor))
            .append(Component.text("  " + currentAmmo + " / " + gunType.getMaxAmmo()).color(NamedTextColor.GRAY));
    }
}
