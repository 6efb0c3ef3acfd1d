// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.potion;

public abstract class PotionEffectType {

    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS") {
    };

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
