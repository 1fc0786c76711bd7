// Stand-in for the Paper API's EntityTameEvent: an animal being tamed by its new owner.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityTameEvent extends Event {
    private final LivingEntity entity;
    private final Entity owner;

    public EntityTameEvent(LivingEntity entity, Entity owner) {
        this.entity = entity;
        this.owner = owner;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Entity getOwner() {
        return owner;
    }
}
