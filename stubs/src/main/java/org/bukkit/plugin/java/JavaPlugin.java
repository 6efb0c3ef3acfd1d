// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.plugin.java;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    // The server hands in what it read from plugin.yml before it calls onEnable.
    public final void init(Server server, String name, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.logger = logger;
        this.commands = commands;
    }

    public final Server getServer() {
        return server;
    }

    @Override
    public final String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    // Null for a command that plugin.yml does not declare.
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
