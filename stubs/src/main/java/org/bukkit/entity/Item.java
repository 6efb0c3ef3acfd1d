// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.entity;

public interface Item extends Entity {
}
