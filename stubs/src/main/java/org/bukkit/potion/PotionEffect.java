// Stand-in for the Paper API: only the members that the plugin calls, with their real signatures.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    // Ambient, particles and icon only change how the effect is shown.
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient,
            boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    // In ticks.
    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
