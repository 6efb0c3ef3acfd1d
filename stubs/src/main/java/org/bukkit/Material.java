// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit;

public enum Material {
    AIR, BEDROCK, COPPER_NUGGET, DIAMOND, FLINT_AND_STEEL, GUNPOWDER, IRON_BLOCK, IRON_INGOT,
    IRON_NUGGET, STICK, STRIPPED_OAK_LOG
}
