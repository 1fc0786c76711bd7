// Stand-in for the Paper API's LootGenerateEvent: loot being generated for whoever opened a loot container.
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;

/**
 * Unlike Paper's event, it cannot be cancelled and has no setLoot.
 */
public class LootGenerateEvent extends Event {
    private final Entity entity;
    private final LootContext context;
    private final List<ItemStack> loot;

    public LootGenerateEvent(Entity entity, LootContext context, List<ItemStack> loot) {
        this.entity = entity;
        this.context = context;
        this.loot = loot;
    }

    public Entity getEntity() {
        return entity;
    }

    public LootContext getLootContext() {
        return context;
    }

    public List<ItemStack> getLoot() {
        return loot;
    }
}
