// Stand-in for the Paper API's EntityType: the kinds of entity the plug-in and its jobs meet.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ARROW, AREA_EFFECT_CLOUD, SILVERFISH, WOLF, VILLAGER
}
