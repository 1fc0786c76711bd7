// Stand-in for the Paper API's PotionEffectType: the effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, HASTE, HERO_OF_THE_VILLAGE, HUNGER, MINING_FATIGUE, POISON, REGENERATION, RESISTANCE, SLOWNESS
}
