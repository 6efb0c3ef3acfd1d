// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
