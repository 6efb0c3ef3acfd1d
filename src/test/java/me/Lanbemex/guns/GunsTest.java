/*
 * Drives the Guns plugin end to end through StubServer: each test starts from a freshly loaded
 * plugin with two players, alice at the origin and bob ten blocks along +z. Both face +z, so
 * alice's shots travel towards bob. Tests act only through commands, clicks, slot changes, ticks
 * and raised events. They then read the results back from inventories, raw item tags, spawned
 * entities, potion effects and the printed log. Game time moves only through server.tick, and one
 * test also sleeps 250 ms of real time.
 */
package me.Lanbemex.guns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Snowball;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.server.StubItemMeta;
import stubs.server.StubPlayer;
import stubs.server.StubServer;

// Loads the plugin from plugin.yml on the stand-in server and plays it as players would.
class GunsTest {

    private static final Action RIGHT = Action.RIGHT_CLICK_AIR;
    private static final Action LEFT = Action.LEFT_CLICK_AIR;

    /**
     * Everything StubServer prints lands here; as a field initialiser it starts empty for every
     * test, since JUnit builds a new instance per test method.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StubServer server;
    private Guns plugin;
    private StubPlayer alice;
    private StubPlayer bob;

    @BeforeEach
    void start() throws Exception {
        server = new StubServer(new PrintStream(log, true));
        // The cast lets tests call createGunItem and buildHUD directly.
        plugin = (Guns) server.load(getClass().getClassLoader());
        // Yaw 0 faces +z, so alice at z 0 looks straight at bob at z 10 on the same height.
        alice = server.join("alice", new Location(server, 0, 64, 0, 0, 0));
        bob = server.join("bob", new Location(server, 0, 64, 10, 0, 0));
    }

    /**
     * Counts whole log lines equal to the text, so a message printed twice gives 2 and a line that
     * merely contains it gives 0.
     */
    private long said(String line) {
        return log.toString().lines().filter(line::equals).count();
    }

    /**
     * Drops colours, so text is compared as plain strings and colours are checked separately
     * through color().
     */
    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * A second gun goes into the next free slot while slot 0 stays held, as the aiming test relies
     * on.
     */
    private void give(StubPlayer player, String type) {
        server.dispatch(player, "givegun " + type);
    }

    /**
     * getItemMeta hands back a copy, which is fine for reading but would not change the item if
     * written to.
     */
    private static StubItemMeta meta(ItemStack stack) {
        return (StubItemMeta) stack.getItemMeta();
    }

    /**
     * The namespace guns is the plugin name Guns lower-cased, as NamespacedKey(Plugin, String)
     * builds it; flags read back as Byte and the ammo count as Integer.
     */
    private static Object tag(ItemStack stack, String key) {
        return meta(stack).data.values.get(new NamespacedKey("guns", key));
    }

    /**
     * Reads whatever is in the main hand, so after holdSlot it reads a different item.
     */
    private static Object ammo(StubPlayer player) {
        return tag(player.getInventory().getItemInMainHand(), "ammo_count");
    }

    private static List<String> lore(ItemStack stack) {
        return meta(stack).lore.stream().map(GunsTest::plain).toList();
    }

    /**
     * Removed snowballs and shulkers drop out of this list, which is how the tests see hits and
     * despawns.
     */
    private <T> List<T> entities(Class<T> type) {
        return server.entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void enableRegistersEverythingAndDisableLogs() {
        assertEquals(1, said("[Guns] Registered gun recipes."));
        assertEquals(1, said("[Guns] Guns plugin has been enabled!"));
        assertEquals(7, server.recipes.size());
        assertNotNull(server.commands.get("givegun").getExecutor());
        assertNotNull(server.commands.get("giveammo").getExecutor());
        // Two repeating tasks are expected, one every 20 ticks and one every tick, registered in
        // that order.
        assertEquals(List.of(20L, 1L), server.tasks.stream().map(task -> task.period).toList());
        server.stop();
        assertEquals(1, said("[Guns] Guns Plugin Off"));
    }

    @Test
    void giveGunGivesTheNamedGun() {
        give(alice, "Large_Sniper");
        ItemStack gun = alice.getInventory().getItemInMainHand();
        assertEquals(Material.STICK, gun.getType());
        // The command argument matches regardless of case, and the shown name uses a space where
        // the argument has an underscore.
        assertEquals("Large Sniper", plain(meta(gun).displayName));
        assertEquals(NamedTextColor.DARK_PURPLE, meta(gun).displayName.color());
        assertEquals(List.of("Ammo: 1 / 1", "Damage: 28.0 per shot", "Sneak + Right-click to reload"), lore(gun));
        assertEquals(1004, meta(gun).customModelData);
        // A stack size of 1 keeps every gun a separate item carrying its own ammo tag.
        assertEquals(1, meta(gun).maxStackSize);
        assertEquals((byte) 1, tag(gun, "is_gun"));
        assertEquals("LARGE_SNIPER", tag(gun, "gun_type"));
        assertEquals(1, tag(gun, "ammo_count"));
        assertEquals(1, said("[alice] You received a Large Sniper!"));
    }

    @Test
    void giveAmmoGivesAnAmmoPack() {
        server.dispatch(alice, "giveammo");
        ItemStack ammo = alice.getInventory().getItemInMainHand();
        assertEquals(Material.GUNPOWDER, ammo.getType());
        assertEquals("Ammo Pack", plain(meta(ammo).displayName));
        assertEquals(List.of("Used to reload your gun."), lore(ammo));
        assertEquals(2001, meta(ammo).customModelData);
        assertEquals((byte) 1, tag(ammo, "is_ammo"));
        assertEquals(1, said("[alice] You received an Ammo Pack!"));
    }

    @Test
    void recipesGiveTheCommandsItems() {
        Material i = Material.IRON_INGOT;
        Material g = Material.GUNPOWDER;
        Material c = Material.COPPER_NUGGET;
        // The grid is read row by row with null for an empty cell: iron ingots across the top and
        // at the left of the middle row, gunpowder in the centre and a stripped oak log at the
        // bottom left.
        ItemStack pistol = server.craft(new Material[] {i, i, i, i, g, null, Material.STRIPPED_OAK_LOG, null, null});
        // isSimilar compares type and meta but not amount, so the crafted pistol must carry the
        // same name, lore, model data and tags as a fresh one, including a full ammo count.
        assertTrue(pistol.isSimilar(plugin.createGunItem(GunType.PISTOL)));
        server.dispatch(alice, "giveammo");
        // Copper nuggets around the edge, gunpowder in the centre and an iron nugget at the bottom
        // middle; the result must match the pack the command handed out.
        ItemStack ammo = server.craft(new Material[] {c, c, c, c, g, c, c, Material.IRON_NUGGET, c});
        assertTrue(ammo.isSimilar(alice.getInventory().getItemInMainHand()));
    }

    @Test
    void firingUsesARoundAndBulletsDealTheGunsDamage() {
        give(alice, "pistol");
        alice.click(RIGHT);
        assertEquals(5, ammo(alice));
        // Lore and action bar update on the shot itself, without waiting for a tick.
        assertEquals("Ammo: 5 / 6", lore(alice.getInventory().getItemInMainHand()).get(0));
        assertEquals("[Webley]  ● ● ● ● ● ○  5 / 6", alice.actionBar);
        assertEquals(1, entities(Snowball.class).size());
        // Three ticks carry the bullet the 10 blocks to bob; 7.5 damage takes him from 20 to 12.5
        // and removes the bullet.
        server.tick(3);
        assertEquals(12.5, bob.health);
        assertEquals(1, said("bob took 7.5 damage from alice, health 12.5"));
        assertEquals(0, entities(Snowball.class).size());

        give(bob, "shotgun");
        assertEquals("Pellets: 6", lore(bob.getInventory().getItemInMainHand()).get(2));
        bob.click(RIGHT);
        assertEquals(6, entities(Snowball.class).size());
        // Bob faces away from alice, so each pellet's hit is raised by hand; each of the six
        // pellets deals the full 14.0, and the lines are matched by prefix because the health
        // figure differs on each.
        entities(Snowball.class).forEach(pellet -> server.callEvent(new ProjectileHitEvent(pellet, alice)));
        assertEquals(6, log.toString().lines().filter(line -> line.startsWith("alice took 14.0 damage")).count());
    }

    @Test
    void reloadUsesAnAmmoPackAndFillsTheMagazine() {
        give(alice, "pistol");
        server.dispatch(alice, "giveammo");
        alice.click(RIGHT);
        alice.setSneaking(true);
        alice.click(RIGHT);
        // The pack in slot 1 is taken as soon as the reload starts, not when it ends.
        assertNull(alice.getInventory().getItem(1));
        assertEquals(1, said("[alice] Reloading Webley... (1s)"));
        // The reload lasts 20 ticks: after 19 the count is still the 5 left by the shot, and the
        // 20th tick fills it to 6.
        server.tick(19);
        assertEquals(5, ammo(alice));
        server.tick();
        assertEquals(6, ammo(alice));
        assertEquals(1, said("[alice] Reloaded! (6/6)"));
    }

    @Test
    void leftClickTogglesAiming() {
        give(alice, "sniper");
        give(alice, "pistol");
        // The sniper in slot 0 is held; a cancelled left-click raises its model data from 1003 to
        // 1013 and adds Slowness with amplifier 2, and a second left-click undoes both.
        assertTrue(alice.click(LEFT).isCancelled());
        assertEquals(1013, meta(alice.getInventory().getItemInMainHand()).customModelData);
        assertEquals(2, alice.effects.get(PotionEffectType.SLOWNESS).getAmplifier());
        alice.click(LEFT);
        assertEquals(1003, meta(alice.getInventory().getItemInMainHand()).customModelData);
        assertFalse(alice.hasPotionEffect(PotionEffectType.SLOWNESS));

        alice.click(LEFT);
        // Switching slots while aiming must restore the sniper's model and lift Slowness, leaving
        // no aimed item behind.
        alice.holdSlot(1);
        assertEquals(1003, meta(alice.getInventory().getItem(0)).customModelData);
        assertFalse(alice.hasPotionEffect(PotionEffectType.SLOWNESS));

        alice.click(LEFT);
        // Now aiming the pistol in slot 1, quitting must likewise restore its 1001 model and
        // remove Slowness.
        alice.quit();
        assertEquals(1001, meta(alice.getInventory().getItem(1)).customModelData);
        assertFalse(alice.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void hudShowsTheHeldGunOnceASecond() {
        give(alice, "assault_riffle");
        server.tick();
        // One tick draws the bar: 32 space-separated pips for a full 32-round magazine, while bob,
        // holding no gun, gets no bar.
        assertEquals("[Assault Riffle]  " + "● ".repeat(31) + "●  32 / 32", alice.actionBar);
        assertEquals("", bob.actionBar);
    }

    @Test
    void heavyGunsSlowAndTheLargeSniperCrawls() {
        give(alice, "large_sniper");
        bob.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 0, false, false, true));
        server.tick();
        // Holding the large sniper gives Slowness with amplifier 1 and a shulker 1.35 above
        // alice's y of 64; bob's own Slowness, with no gun in hand, is left in place.
        assertEquals(1, alice.effects.get(PotionEffectType.SLOWNESS).getAmplifier());
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
        Shulker shulker = entities(Shulker.class).get(0);
        assertEquals(65.35, shulker.getLocation().getY(), 1e-9);

        // Switching away removes the shulker; switching back and ticking spawns a new one, which a
        // teleport removes until the next tick places it at 70 + 1.35 = 71.35.
        alice.holdSlot(1);
        assertFalse(shulker.isValid());
        alice.holdSlot(0);
        server.tick();
        shulker = entities(Shulker.class).get(0);
        alice.teleport(new Location(server, 5, 70, 5, 0, 0));
        assertFalse(shulker.isValid());
        server.tick();
        assertEquals(71.35, entities(Shulker.class).get(0).getLocation().getY(), 1e-9);
        alice.quit();
        assertEquals(0, entities(Shulker.class).size());

        give(bob, "heavy");
        server.tick();
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
        // A stack emptied to amount 0 counts as no gun, so the next tick lifts Slowness.
        bob.getInventory().getItem(0).setAmount(0);
        server.tick();
        assertFalse(bob.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void commandsAnswerUsageUnknownTypeAndConsole() {
        // An empty argument gets the usage line, an unknown name gets the list of types, and the
        // console is refused for both commands.
        give(alice, "");
        assertEquals(1, said("[alice] Usage: /givegun <pistol|shotgun|sniper|large_sniper|heavy|assault_riffle>"));
        give(alice, "bazooka");
        assertEquals(1, said("[alice] Unknown type. Use: pistol, shotgun, sniper, large_sniper, heavy, assault_riffle"));
        server.dispatch(server.console, "givegun pistol");
        server.dispatch(server.console, "giveammo");
        assertEquals(2, said("[console] Only players can use this command."));
        // Every slot stays null, so none of these refused commands handed alice anything.
        assertTrue(Arrays.stream(alice.getInventory().getContents()).allMatch(stack -> stack == null));
    }

    @Test
    void cooldownReloadAndEmptyMagazineStopFiring() throws InterruptedException {
        give(alice, "pistol");
        alice.click(RIGHT);
        // The second click falls inside the pistol's cooldown, so only one round is used.
        alice.click(RIGHT);
        assertEquals(5, ammo(alice));

        give(bob, "sniper");
        bob.click(RIGHT);
        bob.click(RIGHT);
        // Two snowballs: alice's bullet, still in flight with no tick run, and bob's single shot;
        // his blocked second shot plays a click at his position with pitch 0.5.
        assertEquals(2, entities(Snowball.class).size());
        assertEquals(1, said("sound UI_BUTTON_CLICK at (0.00, 64.00, 10.00), pitch 0.5"));

        StubPlayer carol = server.join("carol", new Location(server, 0, 64, -10, 0, 0));
        give(carol, "heavy");
        server.dispatch(carol, "giveammo");
        carol.click(RIGHT);
        carol.setSneaking(true);
        carol.click(RIGHT);
        carol.setSneaking(false);
        // With no ticks run the reload never completes, so even after 250 ms of real time the next
        // shot is refused and the count stays at what the first shot left.
        Thread.sleep(250);
        carol.click(RIGHT);
        assertEquals(31, ammo(carol));
    }

    @Test
    void reloadAnswersFullAlreadyNoAmmoAndCancelled() {
        give(alice, "pistol");
        alice.setSneaking(true);
        alice.click(RIGHT);
        assertEquals(1, said("[alice] Magazine is full."));
        alice.setSneaking(false);
        // Still holding the pistol, one shot brings it below full so the sneaking reload reaches
        // the no-ammo case.
        alice.click(RIGHT);
        alice.setSneaking(true);
        alice.click(RIGHT);
        assertEquals(1, said("[alice] No ammo."));
        server.dispatch(alice, "giveammo");
        // With a pack available the first sneaking click starts a reload and the second is turned
        // away.
        alice.click(RIGHT);
        alice.click(RIGHT);
        assertEquals(1, said("[alice] Already reloading."));

        give(alice, "shotgun");
        // The shotgun took the free slot 1; switching to it cancels the reload, keeps the pistol
        // at 5 and puts the pack back in the first free slot, 2, and the 20 ticks show the reload
        // does not finish afterwards.
        alice.holdSlot(1);
        server.tick(20);
        assertEquals(1, said("[alice] Reload cancelled."));
        assertEquals(5, tag(alice.getInventory().getItem(0), "ammo_count"));
        assertEquals((byte) 1, tag(alice.getInventory().getItem(2), "is_ammo"));

        alice.holdSlot(0);
        alice.click(RIGHT);
        // Switching to an empty slot cancels the restarted reload the same way and refunds the
        // pack.
        alice.holdSlot(3);
        server.tick(20);
        assertEquals(2, said("[alice] Reload cancelled."));
        assertEquals((byte) 1, tag(alice.getInventory().getItem(2), "is_ammo"));
        alice.holdSlot(0);
        alice.click(RIGHT);
        assertNull(alice.getInventory().getItem(2));
        alice.quit();
        // Quitting mid-reload, after the pack left slot 2, also puts it back there.
        assertEquals((byte) 1, tag(alice.getInventory().getItem(2), "is_ammo"));
    }

    @Test
    void bulletsNeverHurtTheShooterAndPlainSnowballsAreLeftAlone() {
        give(alice, "pistol");
        alice.click(RIGHT);
        Snowball bullet = entities(Snowball.class).get(0);
        // A bullet hitting its own shooter does no damage but is still removed.
        server.callEvent(new ProjectileHitEvent(bullet, alice));
        assertEquals(20, alice.health);
        assertFalse(bullet.isValid());

        // A snowball spawned directly, even with alice as shooter, is not treated as a bullet: bob
        // takes no damage and it stays alive.
        Snowball snowball = server.spawn(alice.getEyeLocation(), Snowball.class);
        snowball.setShooter(alice);
        server.callEvent(new ProjectileHitEvent(snowball, bob));
        assertEquals(20, bob.health);
        assertTrue(snowball.isValid());
    }

    @Test
    void hudPipsColoursAndReloadBar() {
        // At 3 of 6 rounds three pips are filled and three empty; child 3's colour is green at 3,
        // yellow at 2 and red at 0.
        assertEquals("[Webley]  ● ● ● ○ ○ ○  3 / 6", plain(plugin.buildHUD(GunType.PISTOL, 3)));
        assertEquals(NamedTextColor.GREEN, plugin.buildHUD(GunType.PISTOL, 3).children().get(3).color());
        assertEquals(NamedTextColor.YELLOW, plugin.buildHUD(GunType.PISTOL, 2).children().get(3).color());
        assertEquals(NamedTextColor.RED, plugin.buildHUD(GunType.PISTOL, 0).children().get(3).color());
        // Given 500 ms, the reload bar fills 10 of its 20 segments and reads 0.5s.
        assertEquals("[Webley]  RELOADING  " + "▰".repeat(10) + "▱".repeat(10) + "  0.5s",
            plain(plugin.buildHUD(GunType.PISTOL, 0, 500)));
    }

    @Test
    void anUnknownStoredGunTypeIsReadAsAPistol() {
        give(alice, "shotgun");
        ItemStack gun = alice.getInventory().getItemInMainHand();
        ItemMeta meta = gun.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey("guns", "gun_type"), PersistentDataType.STRING, "BOGUS");
        // setItemMeta is needed because getItemMeta returns a copy.
        gun.setItemMeta(meta);
        server.tick();
        // A stored type matching no GunType falls back to the pistol: the HUD names the Webley and
        // one snowball is fired, not the shotgun's six pellets.
        assertTrue(alice.actionBar.startsWith("[Webley]"));
        alice.click(RIGHT);
        assertEquals(1, entities(Snowball.class).size());
    }
}
