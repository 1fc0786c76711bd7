// Stand-in for the Paper API's EquipmentSlot: the hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
