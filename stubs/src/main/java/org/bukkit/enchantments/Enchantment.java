// Stand-in for the Paper API's Enchantment: the enchantments the plug-in names, at the game's maximum levels.
package org.bukkit.enchantments;

public enum Enchantment {
    SHARPNESS(5), SWEEPING_EDGE(3), LOOTING(3), FIRE_ASPECT(2), KNOCKBACK(2), UNBREAKING(3), MENDING(1),
    EFFICIENCY(5), FORTUNE(3), SILK_TOUCH(1), PROTECTION(4), RESPIRATION(3), AQUA_AFFINITY(1), FEATHER_FALLING(4),
    DEPTH_STRIDER(3), SOUL_SPEED(3), THORNS(3), SWIFT_SNEAK(3), POWER(5), PUNCH(2), FLAME(1), INFINITY(1),
    PIERCING(4), MULTISHOT(1), QUICK_CHARGE(3), BREACH(4), DENSITY(5), WIND_BURST(3), IMPALING(5), RIPTIDE(3),
    LOYALTY(3), CHANNELING(1);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
