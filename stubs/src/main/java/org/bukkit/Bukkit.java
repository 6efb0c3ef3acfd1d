// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit;

import org.bukkit.inventory.ItemFactory;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static ItemFactory getItemFactory() {
        return server.getItemFactory();
    }
}
