// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit;

public enum Sound {
    ENTITY_GENERIC_EXPLODE, ENTITY_LIGHTNING_BOLT_THUNDER, ENTITY_PLAYER_HURT, ITEM_ARMOR_EQUIP_IRON,
    UI_BUTTON_CLICK
}
