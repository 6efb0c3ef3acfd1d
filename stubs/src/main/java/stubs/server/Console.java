// Stand-in for the Minecraft server's console: loads the plugin jar given as the argument, runs
// 20 ticks a second, and reads one action a line from standard input (see the README).
package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public final class Console {

    private final StubServer server = new StubServer(System.out);
    private long waitUntil;

    public static void main(String[] args) throws Exception {
        new Console().run(args[0]);
    }

    private void run(String jar) throws Exception {
        server.load(new URLClassLoader(new URL[] {Path.of(jar).toUri().toURL()}, Console.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (java.io.IOException e) {
                System.out.println("input: " + e.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            while (server.currentTick >= waitUntil && !lines.isEmpty()) {
                String line = lines.poll().trim();
                if (line.equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    perform(line, line.split(" +"));
                } catch (RuntimeException e) {
                    System.out.println("cannot read: " + line + " (" + e.getMessage() + ")");
                }
            }
            server.tick();
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    private void perform(String line, String[] words) {
        if (line.isEmpty()) {
            return;
        }
        if (words[0].equals("wait")) {
            waitUntil = server.currentTick + Long.parseLong(words[1]);
        } else if (words[0].startsWith("/")) {
            server.dispatch(server.console, line.substring(1));
        } else if (words[0].equals("join")) {
            server.join(words[1], words.length > 2 ? location(words, 2) : new Location(server, 0, 64, 0, 0, 0));
        } else {
            StubPlayer player = server.player(words[0]);
            if (player == null) {
                throw new IllegalArgumentException("no player " + words[0]);
            }
            act(player, line.substring(words[0].length()).trim(), words);
        }
    }

    private void act(StubPlayer player, String rest, String[] words) {
        switch (words[1]) {
            case "right" -> player.click(Action.RIGHT_CLICK_AIR);
            case "left" -> player.click(Action.LEFT_CLICK_AIR);
            case "sneak" -> player.setSneaking(true);
            case "stand" -> player.setSneaking(false);
            case "slot" -> player.holdSlot(Integer.parseInt(words[2]));
            case "tp" -> {
                Location at = player.getLocation();
                player.teleport(new Location(server, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), at.getYaw(), at.getPitch()));
            }
            case "quit" -> player.quit();
            case "craft" -> {
                Material[] grid = new Material[9];
                for (int i = 0; i < 9; i++) {
                    grid[i] = words[2 + i].equals("-") ? null : Material.valueOf(words[2 + i].toUpperCase());
                }
                // Unlike a real server, crafting here fires no craft events, uses up no
                // ingredients and puts the result straight into the inventory.
                ItemStack result = server.craft(grid);
                if (result == null) {
                    System.out.println(player.name + " crafted nothing: no recipe matches");
                } else {
                    player.getInventory().addItem(result);
                    System.out.println(player.name + " crafted " + describe(result));
                }
            }
            case "status" -> status(player);
            default -> {
                if (!words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown action " + words[1]);
                }
                server.dispatch(player, rest.substring(1));
            }
        }
    }

    private Location location(String[] words, int from) {
        float yaw = words.length > from + 4 ? Float.parseFloat(words[from + 3]) : 0;
        float pitch = words.length > from + 4 ? Float.parseFloat(words[from + 4]) : 0;
        return new Location(server, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
            Double.parseDouble(words[from + 2]), yaw, pitch);
    }

    private void status(StubPlayer player) {
        System.out.println(player.name + " holds slot " + player.inventory.getHeldItemSlot() + ", health "
            + player.health + ", at " + player.getLocation());
        ItemStack[] contents = player.inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                System.out.println("  slot " + slot + ": " + describe(contents[slot]));
            }
        }
        for (PotionEffect effect : player.effects.values()) {
            System.out.println("  effect " + effect.getType() + " amplifier " + effect.getAmplifier() + ", "
                + effect.getDuration() + " ticks");
        }
    }

    private static String describe(ItemStack stack) {
        String text = stack.getType() + " x" + stack.getAmount();
        if (stack.hasItemMeta() && stack.getItemMeta() instanceof StubItemMeta meta) {
            text = (meta.displayName == null ? stack.getType() : StubServer.plain(meta.displayName)) + " x"
                + stack.getAmount() + ", model " + meta.customModelData + ", tags " + meta.data.values
                + ", lore: " + meta.lore.stream().map(StubServer::plain).collect(Collectors.joining(" | "));
        }
        return text;
    }
}
