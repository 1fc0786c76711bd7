// Stand-in for the Paper API's AreaEffectCloud: a lingering cloud of a potion.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionType;

public class AreaEffectCloud extends Entity {
    private PotionType basePotionType;

    public AreaEffectCloud(Location location) {
        super(EntityType.AREA_EFFECT_CLOUD, location);
    }

    public PotionType getBasePotionType() {
        return basePotionType;
    }

    public void setBasePotionType(PotionType type) {
        basePotionType = type;
    }

    public void setRadius(float radius) {
    }
}
