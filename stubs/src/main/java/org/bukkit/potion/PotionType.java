// Stand-in for the Paper API's PotionType: the potion a cloud carries.
package org.bukkit.potion;

public enum PotionType {
    POISON
}
