// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
