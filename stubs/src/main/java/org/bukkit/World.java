// Stand-in for the Paper API's World: a flat world of stored blocks and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.bukkit.block.Block;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

public class World {
    private static final int GROUND = 64;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Material getType(int x, int y, int z) {
        Material ground = y > GROUND || y < getMinHeight() ? Material.AIR : y == GROUND ? Material.GRASS_BLOCK : Material.DIRT;
        return blocks.getOrDefault(List.of(x, y, z), ground);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getHighestBlockAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getType(x, y, z) == Material.AIR) {
            y--;
        }
        return getBlockAt(x, y, z);
    }

    /**
     * Completes at once, whatever generate is, while Paper may complete later and, with generate
     * false, completes with null for a chunk not yet generated.
     */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        return CompletableFuture.completedFuture(new Chunk(this, x, z));
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case AREA_EFFECT_CLOUD -> new AreaEffectCloud(location);
            case VILLAGER -> new Villager(location);
            case SILVERFISH, WOLF -> new Mob(type, location);
            case ARROW -> new Projectile(type, location);
            default -> new Entity(type, location);
        };
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = new Item(location, item);
        entities.add(drop);
        return drop;
    }

    public void strikeLightningEffect(Location location) {
        Bukkit.getServer().print("[" + name + "] lightning at " + location);
    }

    /**
     * setFire and breakBlocks are ignored and nothing is broken or hurt, while Paper's explosion
     * breaks blocks, starts fires and damages nearby entities.
     */
    public void createExplosion(Location location, float power, boolean setFire, boolean breakBlocks) {
        Bukkit.getServer().print("[" + name + "] explosion of power " + power + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        Bukkit.getServer().print("[" + name + "] " + count + " " + particle + " particle at " + location);
    }
}
