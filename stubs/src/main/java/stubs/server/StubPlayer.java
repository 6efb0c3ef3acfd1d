// Stand-in for the Minecraft server's player: what a player does fires the events that the
// server fires, and what the player is sent is printed.
package stubs.server;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class StubPlayer extends StubEntity.Living implements Player {

    public final String name;
    public final StubInventory inventory = new StubInventory();
    public String actionBar = "";
    boolean sneaking;
    boolean online = true;

    StubPlayer(StubServer server, String name, Location location) {
        super(server, location, 0.6, 1.8);
        this.name = name;
    }

    @Override
    String name() {
        return name;
    }

    @Override
    public void sendMessage(Component message) {
        server.out.println("[" + name + "] " + StubServer.plain(message));
    }

    // Printed only when it differs from the last one shown.
    @Override
    public void sendActionBar(Component message) {
        String text = StubServer.plain(message);
        if (!text.equals(actionBar)) {
            server.out.println("[" + name + " action bar] " + text);
        }
        actionBar = text;
    }

    @Override
    public StubInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.out.println("sound " + sound + " for " + name + ", pitch " + pitch);
    }

    public PlayerInteractEvent click(Action action) {
        return server.callEvent(new PlayerInteractEvent(this, action));
    }

    public void holdSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("slot " + slot);
        }
        // Neither this nor teleport checks cancellation: the slot changes and the player moves
        // even when a handler cancelled the event, unlike on a real server.
        server.callEvent(new PlayerItemHeldEvent(this, inventory.heldSlot, slot));
        inventory.heldSlot = slot;
    }

    @Override
    public boolean teleport(Location to) {
        server.callEvent(new PlayerTeleportEvent(this));
        return super.teleport(to);
    }

    public void quit() {
        server.callEvent(new PlayerQuitEvent(this));
        // isValid still answers true after quitting, unlike for a real player who has left.
        online = false;
        server.players.remove(this);
        server.out.println(name + " left");
    }
}
