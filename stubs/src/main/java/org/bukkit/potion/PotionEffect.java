// Stand-in for the Paper API's PotionEffect: an effect type, how long it lasts in ticks and its amplifier.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
}
