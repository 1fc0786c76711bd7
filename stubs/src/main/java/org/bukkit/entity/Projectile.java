// Stand-in for the Paper API's Projectile: an arrow or other shot entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    public Projectile(EntityType type, Location location) {
        super(type, location);
    }
}
