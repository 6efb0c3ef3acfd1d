// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

// sendMessage(Component) and sendActionBar(Component) come from Audience.
public interface CommandSender extends Audience {
}
