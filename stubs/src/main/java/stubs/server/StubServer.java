// Stand-in for the Minecraft server: loads a plugin from its plugin.yml, runs its tasks tick by
// tick, passes events to its handlers, runs its commands, and holds one world with its players,
// entities and recipes. It draws, saves and sends nothing.
package stubs.server;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Snowball;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server, World, PluginManager, BukkitScheduler, ItemFactory {

    public final PrintStream out;
    public final List<StubPlayer> players = new ArrayList<>();
    public final List<StubEntity> entities = new ArrayList<>();
    public final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    public final List<Task> tasks = new ArrayList<>();
    private final List<Object[]> handlers = new ArrayList<>();
    public long currentTick;
    private JavaPlugin plugin;

    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            out.println("[console] " + plain(message));
        }
    };

    public StubServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    // Reads plugin.yml through the plugin's class loader, creates its main class and enables it.
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException, java.io.IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        // Only command names are read; aliases, permissions and usage from plugin.yml are ignored,
        // so dispatch finds a command only by its declared name.
        for (String command : declared.keySet()) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command));
        }
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        for (Handler old : logger.getHandlers()) {
            logger.removeHandler(old);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, logger, commands);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public StubPlayer join(String name, Location location) {
        StubPlayer player = new StubPlayer(this, name, location);
        players.add(player);
        out.println(name + " joined at " + location);
        return player;
    }

    public StubPlayer player(String name) {
        return players.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    // A command line without its slash, split on spaces.
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command."));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The result of the first recipe whose shape and ingredients match the 3x3 grid (null for an
    // empty slot), or null.
    public ItemStack craft(Material[] grid) {
        for (ShapedRecipe recipe : recipes.values()) {
            String[] shape = recipe.getShape();
            Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
            boolean matches = true;
            // The shape is matched only at the grid's top-left and unmirrored, whereas a real
            // crafting table takes a smaller shape anywhere in the grid and mirrored; an
            // ingredient matches by material alone. For example, shape {"AB"} needs A in slot 0, B
            // in slot 1 and the other seven slots empty, since a position past the end of a row
            // reads as a space with no ingredient.
            for (int i = 0; i < 9 && matches; i++) {
                int row = i / 3;
                int column = i % 3;
                char symbol = row < shape.length && column < shape[row].length() ? shape[row].charAt(column) : ' ';
                ItemStack wanted = ingredients.get(symbol);
                matches = (wanted == null ? null : wanted.getType()) == grid[i];
            }
            if (matches) {
                return recipe.getResult();
            }
        }
        return null;
    }

    // One tick: due tasks, then flying snowballs, then potion effects.
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextRun <= currentTick) {
                task.runnable.run();
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (StubEntity entity : new ArrayList<>(entities)) {
            if (entity instanceof StubEntity.SnowballEntity snowball && snowball.isValid()) {
                snowball.fly();
            }
        }
        for (StubPlayer player : players) {
            player.tickEffects();
        }
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick();
        }
    }

    // Every handler of the event's type runs; one that throws is logged and the rest still run.
    public <E extends Event> E callEvent(E event) {
        // Handlers run in the order they were registered; unlike the real server, EventHandler
        // priority and ignoreCancelled are not read, so a handler also sees events that others
        // have cancelled.
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    out.println("Could not pass " + event.getClass().getSimpleName() + ": "
                        + (e.getCause() != null ? e.getCause() : e));
                }
            }
        }
        return event;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here, while the real server also registers non-public
        // handlers declared in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    public static final class Task implements BukkitTask {
        final Runnable runnable;
        public final long period;
        long nextRun;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    // A delay of 0 runs on the next tick, as a delay of 1 does.
    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, currentTick + Math.max(delay, 1), Math.max(period, 1));
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        Task scheduled = new Task(task, currentTick + Math.max(delay, 1), 0);
        tasks.add(scheduled);
        return scheduled;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        StubEntity entity;
        if (clazz == Snowball.class) {
            entity = new StubEntity.SnowballEntity(this, location);
        } else if (clazz == Shulker.class) {
            entity = new StubEntity.ShulkerEntity(this, location);
        } else {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName());
        }
        T spawned = clazz.cast(entity);
        if (function != null) {
            function.accept(spawned);
        }
        entities.add(entity);
        out.println("spawned " + entity.name() + " at " + location);
        return spawned;
    }

    // The item lies where it was dropped; nobody picks it up.
    @Override
    public Item dropItem(Location location, ItemStack item) {
        StubEntity.ItemEntity dropped = new StubEntity.ItemEntity(this, location, item);
        entities.add(dropped);
        out.println("dropped " + dropped.name() + " at " + location);
        return dropped;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("sound " + sound + " at " + location + ", pitch " + pitch);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<StubPlayer> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are accepted; any other kind fails this cast, though the real server
        // takes them.
        ShapedRecipe shaped = (ShapedRecipe) recipe;
        return recipes.putIfAbsent(shaped.getKey(), shaped) == null;
    }

    @Override
    public ItemFactory getItemFactory() {
        return this;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        return material == Material.AIR ? null : new StubItemMeta();
    }
}
