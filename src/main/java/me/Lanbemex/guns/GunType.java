/*
 * Fixed stats for each gun, read by the listener for ammo, cooldown, damage, bullet speed,
 * pellets, spread, reload time, item model data and aim slowness. The constant names are stored as
 * strings on gun items and bullets. Renaming one makes those fall back to PISTOL, or, for
 * LARGE_SNIPER, stop matching the crawl check.
 */
package me.Lanbemex.guns;

import net.kyori.adventure.text.format.NamedTextColor;

public enum GunType {

    /**
     * Arguments follow the constructor order, not the field order. Reading SHOTGUN: 13 rounds,
     * 1500 ms between shots, 14 damage per pellet, speed 2.5, 6 pellets, spread 0.14, 4000 ms
     * reload, model data 1002 normally and 1012 when aiming, zoom 1.
     */
    PISTOL          ("Webley", NamedTextColor.GOLD, 6, 400, 7.5, 5.0, 1, 0.00, 1_000, 1001, 1011, 1),
    SHOTGUN         ("Winchester M1873", NamedTextColor.RED, 13, 1500, 14, 2.5, 6, 0.14, 4_000, 1002, 1012, 1),
    /**
     * With one round and 0 ms cooldown, each shot empties the magazine, so the reload time sets
     * the firing rate.
     */
    SNIPER          ("Mauser M1871", NamedTextColor.GOLD, 1, 0, 20, 8, 1, 0.00, 1_500, 1003, 1013, 3),
    LARGE_SNIPER    ("Large Sniper", NamedTextColor.DARK_PURPLE, 1, 0, 28, 9.5, 1, 0.00, 6_000, 1004, 1014, 4),
    HEAVY           ("Machine Gun", NamedTextColor.DARK_RED, 32, 200, 9, 6, 1, 0.00, 6_000, 1005, 1015, 1),
    ASSAULT_RIFFLE  ("Assault Riffle", NamedTextColor.DARK_GREEN, 32, 200, 8, 6, 1, 0.00, 1_000, 1006, 1016, 1);

    private final String displayName;
    private final NamedTextColor color;
    private final int maxAmmo;
    private final long cooldownMs;
    private final double damage;
    private final double bulletSpeed;
    private final long reloadTimeMs;
    private final int customModelData;
    private final int aimedModelData;
    private final int zoomLevel;

    private final int pellets;
    private final double spread;

    GunType(String displayName, NamedTextColor color, int maxAmmo, long cooldownMs,
            double damage, double bulletSpeed, int pellets, double spread, long reloadTimeMs,
            int customModelData, int aimedModelData, int zoomLevel) {

        this.displayName = displayName;
        this.color = color;
        this.maxAmmo = maxAmmo;
        this.cooldownMs = cooldownMs;
        this.damage = damage;
        this.bulletSpeed = bulletSpeed;
        this.pellets = pellets;
        this.spread = spread;
        this.reloadTimeMs = reloadTimeMs;
        this.customModelData = customModelData;
        this.aimedModelData = aimedModelData;
        this.zoomLevel = zoomLevel;
    }

    public String       getDisplayName()    { return displayName; }
    public NamedTextColor getColor()        { return color; }
    public int          getMaxAmmo()        { return maxAmmo; }
    public long         getCooldownMs()     { return cooldownMs; }
    public double       getDamage()         { return damage; }
    public double       getBulletSpeed()    { return bulletSpeed; }
    public int          getPellets()        { return pellets; }
    public double       getSpread()         { return spread; }
    public long         getReloadTimeMs()   { return reloadTimeMs; }
    public int          getCustomModelData() { return customModelData; }
    public int          getAimedModelData()  { return aimedModelData; }
    public int          getZoomLevel()       { return zoomLevel; }
}
