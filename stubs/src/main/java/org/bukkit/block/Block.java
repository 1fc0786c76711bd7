// Stand-in for the Paper API's Block: one position of a world, read and written through the world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /**
     * Ignores the tool, so any non-air block drops one of itself, whereas Paper's drops depend on
     * the tool used.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getType() == Material.AIR ? List.of() : List.of(new ItemStack(getType()));
    }
}
