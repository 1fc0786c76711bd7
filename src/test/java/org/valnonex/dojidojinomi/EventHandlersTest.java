/*
 * Tests each event the plugin reacts to. Each test fires events built by hand through the harness
 * and checks cancellation, changed damage, printed lines, potion effects and entities spawned.
 * Most tests buff Steve first and wrap a random outcome in rolls, which requires every listed
 * result to appear and no other. drops reports which items appeared in the world during an action,
 * and spot gives a fixed place to spawn entities.
 */
package org.valnonex.dojidojinomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class EventHandlersTest extends PluginHarness {
    private Location spot() {
        // Every spawn and dropped item in these tests uses this fixed spot.
        return new Location(world, 10, 65, 10);
    }

    /** The item types that were dropped in the world while the action ran. */
    private List<Material> drops(Runnable action) {
        // Entities past the old count are taken as new. The method expects new entities to be
        // appended at the end and none to be removed while the action runs; otherwise the sublist
        // would be wrong.
        int before = world.getEntities().size();
        action.run();
        List<Material> dropped = new ArrayList<>();
        for (Entity entity : world.getEntities().subList(before, world.getEntities().size())) {
            if (entity instanceof Item item) {
                dropped.add(item.getItemStack().getType());
            }
        }
        return dropped;
    }

    @Test
    void theFruitCannotBeDropped() {
        // Dropping the fruit is cancelled with a message, while an ordinary item drops normally.
        assertTrue(fire(new PlayerDropItemEvent(steve, world.dropItemNaturally(spot(), fruit(steve)))).isCancelled());
        assertTrue(said("[to Steve] You cannot drop this artifact!"));
        assertFalse(fire(new PlayerDropItemEvent(steve, world.dropItemNaturally(spot(), new ItemStack(Material.BREAD)))).isCancelled());
    }

    @Test
    void eatingTheFruitGrantsTheBuffOnce() {
        assertTrue(after(() -> buff(steve)).contains("[title to Steve] DOJI DOJI NO MI | Your life is now a gamble."));
        // A second fruit is refused once the buff is held.
        assertTrue(fire(new PlayerItemConsumeEvent(steve, fruit(steve))).isCancelled());
        assertTrue(said("Your fate is already bound to the dice!"));
        // An enchanted golden apple that merely carries the fruit's display name doesn't grant the
        // buff. Alex is unbuffed, so a refusal can't explain the missing title.
        ItemStack renamed = new ItemStack(Material.ENCHANTED_GOLDEN_APPLE);
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("Doji Doji no Mi");
        renamed.setItemMeta(meta);
        assertFalse(after(() -> fire(new PlayerItemConsumeEvent(alex, renamed))).contains("Your life is now a gamble."));
    }

    @Test
    void deathReturnsTheFruitAndMovesTheBuff() {
        ItemStack bread = new ItemStack(Material.BREAD);
        List<ItemStack> items = new ArrayList<>(List.of(fruit(alex), bread));
        // Slot 0 is cleared to match a death in which the inventory has already moved into the
        // drop list.
        alex.getInventory().setItem(0, null);
        assertTrue(after(() -> fire(new PlayerDeathEvent(alex, items))).contains("returned to the Golden Chest!"));
        // The fruit is taken out of the death drops, and other items stay.
        assertEquals(List.of(bread), items);

        buff(steve);
        steve.setKiller(alex);
        // With a killer set, the buff moves to the killer.
        assertTrue(after(() -> fire(new PlayerDeathEvent(steve, new ArrayList<>()))).contains("[title to Alex] POWER STOLEN"));
        assertTrue(after(() -> run(steve, "doji check")).contains("held by: Alex"));

        Player far = server.addPlayer("Bob");
        far.teleport(new Location(world, 40, 65, 0));
        // Alex dies with no killer, so the fruit is handed to Steve and not to Bob, who was moved
        // 40 blocks away.
        assertTrue(after(() -> fire(new PlayerDeathEvent(alex, new ArrayList<>()))).contains("[to Steve] A mysterious fruit has appeared"));
        assertTrue(after(() -> run(far, "doji check")).contains("unconsumed fruit is in the inventory of: Steve"));

        // Clearing Steve and then filling his inventory with dirt leaves no room for the fruit, so
        // the next death sends it back to the chest.
        run(far, "doji remove Steve");
        buff(alex);
        while (steve.getInventory().firstEmpty() >= 0) {
            steve.getInventory().addItem(new ItemStack(Material.DIRT));
        }
        assertTrue(after(() -> fire(new PlayerDeathEvent(alex, new ArrayList<>()))).contains("returned to the Golden Chest!"));
        // No chest was summoned in this test, so nothing is tracked afterwards.
        assertTrue(after(() -> run(far, "doji check")).contains("not currently tracked"));
    }

    @Test
    void combatRollsScaleStrikesAndProjectiles() {
        buff(steve);
        // A melee hit of 10 is halved, kept or scaled by 1.5, giving 5, 10 or 15.
        rolls(() -> "" + fire(new EntityDamageByEntityEvent(steve, alex, DamageCause.ENTITY_ATTACK, 10)).getDamage(), "5.0", "10.0", "15.0");
        for (int i = 0; i < 100; i++) {
            // Sweep hits are never rolled; all 100 stay at 10.
            assertEquals(10, fire(new EntityDamageByEntityEvent(steve, alex, DamageCause.ENTITY_SWEEP_ATTACK, 10)).getDamage());
        }
        rolls(() -> {
            Entity arrow = world.spawnEntity(spot(), EntityType.ARROW);
            EntityDamageByEntityEvent hit = fire(new EntityDamageByEntityEvent(arrow, steve, DamageCause.PROJECTILE, 4));
            // A dodge cancels the hit and removes the arrow. Otherwise a 4-point hit stays at 4 or
            // doubles to 8.
            return hit.isCancelled() ? "dodged, arrow kept: " + world.getEntities().contains(arrow) : hit.getDamage() + "";
        }, "dodged, arrow kept: false", "4.0", "8.0");
        // At least one of the rolls above left Steve slowed.
        assertTrue(steve.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void fallDamageAndLethalBlowsRollTheDice() {
        buff(steve);
        // Fall damage of 4 becomes 2, 4 or 6.
        rolls(() -> "" + fire(new EntityDamageEvent(steve, DamageCause.FALL, 4)).getDamage(), "2.0", "4.0", "6.0");
        rolls(() -> {
            // Health is reset before each try, because 2 health against a 10-point hit is lethal.
            steve.setHealth(2);
            String said = after(() -> fire(new EntityDamageEvent(steve, DamageCause.ENTITY_ATTACK, 10)));
            // Only the last printed line is kept. Its leading bracketed tag, an optional "[Doji] "
            // and an optional "Rolled a N: " are stripped, so a line reading "Rolled a 12: Death
            // averted!" becomes "Death averted!".
            return steve.getHealth() + " " + said.substring(said.lastIndexOf('\n') + 1).replaceAll("^\\[[^]]*] (\\[Doji] )?(Rolled a \\d+: )?", "");
        }, "2.0 Fate has abandoned you.", "2.0 Death averted!", "2.0 Death averted! (+Regen)", "8.0 Death averted! (+3 Hearts)",
                "20.0 NATURAL 20! | Death averted! (Full Heal & Protection)");
        // The natural 20 also grants Resistance.
        assertTrue(steve.hasPotionEffect(PotionEffectType.RESISTANCE));
    }

    @Test
    void villagersAreCharmedOrInsulted() {
        Entity villager = world.spawnEntity(spot(), EntityType.VILLAGER);
        rolls(() -> {
            // Each try uses a new buffed player so that an earlier insult, which makes the
            // villager refuse that player afterwards, doesn't carry over.
            Player player = server.addPlayer("Trader" + server.getOnlinePlayers().size());
            buff(player);
            if (fire(new PlayerInteractEntityEvent(player, villager, EquipmentSlot.HAND)).isCancelled()) {
                return "insulted, then refused: " + fire(new PlayerInteractEntityEvent(player, villager, EquipmentSlot.HAND)).isCancelled();
            }
            // A charmed trade gives Hero of the Village; otherwise the trade just proceeds.
            return player.hasPotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE) ? "hero" : "trade";
        }, "insulted, then refused: true", "hero", "trade");
    }

    @Test
    void tamingCanBePerfectOrEnrage() {
        buff(steve);
        rolls(() -> {
            // Each try gets a new wolf, so a wolf enraged or already tamed never reappears.
            Mob wolf = (Mob) world.spawnEntity(spot(), EntityType.WOLF);
            if (fire(new EntityTameEvent(wolf, steve)).isCancelled()) {
                return "enraged at Steve: " + (wolf.getTarget() == steve);
            }
            // The colour codes, a section sign plus one character, are stripped from the shiny
            // wolf's name. The speed is compared as the exact double the code produces, so a
            // change in how it is computed can change the last digits.
            return wolf.isGlowing() ? wolf.getCustomName().replaceAll("\u00a7.", "") + " " + wolf.getHealth() + " "
                    + wolf.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue() : "tamed";
        }, "enraged at Steve: true", "Shiny WOLF 40.0 1.0499999999999998", "tamed");
    }

    @Test
    void bowsMisfireOrShootMagicArrows() {
        buff(steve);
        rolls(() -> {
            ItemStack bow = new ItemStack(Material.BOW);
            steve.getInventory().setItem(1, bow);
            Projectile arrow = (Projectile) world.spawnEntity(spot(), EntityType.ARROW);
            // A misfire drops the bow from slot 1 into the world and empties the slot.
            List<Material> dropped = drops(() -> fire(new EntityShootBowEvent(steve, bow, arrow)));
            if (!dropped.isEmpty()) {
                assertNull(steve.getInventory().getItem(1));
                return "dropped " + dropped;
            }
            String hit = after(() -> fire(new ProjectileHitEvent(arrow)));
            // A plain arrow stays in the world and prints nothing. A magic arrow is removed and
            // prints both a lightning strike and an explosion.
            return world.getEntities().contains(arrow) ? "plain " + hit : "magic " + hit.contains("lightning") + " " + hit.contains("explosion");
        }, "dropped [BOW]", "plain ", "magic true true");
    }

    @Test
    void lootIsDoubledOrTrapped() {
        buff(steve);
        rolls(() -> {
            List<ItemStack> loot = new ArrayList<>(List.of(new ItemStack(Material.DIAMOND)));
            int before = world.getEntities().size();
            // The roll may clear the loot and spawn a trap, or add a copy of the diamond.
            fire(new LootGenerateEvent(steve, new LootContext(spot()), loot));
            List<Entity> spawned = world.getEntities().subList(before, world.getEntities().size());
            // Area effect clouds are shown by their potion type, and other entities by entity
            // type. A trapped chest gives two silverfish and a poison cloud.
            return loot.size() + " " + spawned.stream().map(e -> e instanceof AreaEffectCloud c ? c.getBasePotionType().name() : e.getType().name()).toList();
        }, "0 [SILVERFISH, SILVERFISH, POISON]", "1 []", "2 []");
    }

    @Test
    void miningAndHarvestRollForDropsAndReplant() {
        buff(steve);
        rolls(() -> {
            ItemStack pickaxe = new ItemStack(Material.IRON_PICKAXE);
            steve.getInventory().setItemInMainHand(pickaxe);
            Block ore = world.getBlockAt(5, 60, 5);
            ore.setType(Material.DIAMOND_ORE);
            List<Material> dropped = drops(() -> fire(new BlockBreakEvent(ore, steve)));
            // The pickaxe either takes 5 damage with no drops, or stays undamaged and drops
            // nothing, the ore, or the ore plus a diamond.
            return ((Damageable) pickaxe.getItemMeta()).getDamage() + " " + dropped;
        }, "5 []", "0 []", "0 [DIAMOND_ORE]", "0 [DIAMOND_ORE, DIAMOND]");

        steve.getInventory().setItem(3, new ItemStack(Material.WHEAT_SEEDS, 64));
        Block crop = world.getBlockAt(6, 65, 6);
        rolls(() -> {
            int seeds = steve.getInventory().getItem(3).getAmount();
            crop.setType(Material.WHEAT);
            List<Material> dropped = drops(() -> fire(new BlockBreakEvent(crop, steve)));
            // Setting the block to air after the event lets the replant, which happens one tick
            // later, be seen.
            crop.setType(Material.AIR);
            ticks(1);
            // Every try replants the wheat and takes one seed from slot 3, and one outcome also
            // drops extra wheat.
            return dropped + " " + crop.getType() + " " + (seeds - steve.getInventory().getItem(3).getAmount());
        }, "[] WHEAT 1", "[WHEAT] WHEAT 1");
        steve.getInventory().setItem(3, null);
        crop.setType(Material.WHEAT);
        fire(new BlockBreakEvent(crop, steve));
        crop.setType(Material.AIR);
        ticks(1);
        // With no seeds in the inventory, the broken crop is not replanted.
        assertEquals(Material.AIR, crop.getType());
    }

    @Test
    void foodRollsCurseOrBlessTheMeal() {
        buff(steve);
        // The printed text is reduced to its keyword. An empty result means the meal printed
        // nothing.
        rolls(() -> after(() -> fire(new PlayerItemConsumeEvent(steve, new ItemStack(Material.BREAD)))).replaceAll(".*(Cursed|Blessed|Godly).*", "$1"),
                "", "Cursed", "Blessed", "Godly");
        // Between them, the rolls above must have applied each of these effects.
        for (PotionEffectType type : List.of(PotionEffectType.POISON, PotionEffectType.HUNGER, PotionEffectType.REGENERATION, PotionEffectType.ABSORPTION, PotionEffectType.HASTE)) {
            assertTrue(steve.hasPotionEffect(type), type.name());
        }
    }

    @Test
    void placedBlocksCanBeUpgradedLaterWithARelic() {
        buff(steve);
        Block block = world.getBlockAt(7, 65, 7);
        rolls(() -> {
            block.setType(Material.DIRT);
            fire(new BlockPlaceEvent(block, steve));
            ticks(1);
            return block.getType().name();
        }, "DIRT", "COPPER_BLOCK");
        ItemStack relic = new ItemStack(Material.DIAMOND);
        ItemMeta meta = relic.getItemMeta();
        meta.setDisplayName("Builder's Relic");
        relic.setItemMeta(meta);
        steve.getInventory().setItemInOffHand(relic);
        rolls(() -> {
            block.setType(Material.GOLD_BLOCK);
            fire(new BlockPlaceEvent(block, steve));
            ticks(1);
            // With the relic in the off hand, the upgrade shows only on the second tick. Checking
            // after one tick proves the wait.
            Material oneTickLater = block.getType();
            ticks(1);
            return oneTickLater + " " + block.getType();
        }, "GOLD_BLOCK GOLD_BLOCK", "GOLD_BLOCK DIAMOND_BLOCK");
    }

    @Test
    void fishingCanLandTreasure() {
        buff(steve);
        // The fish is dropped inside the action, so it is always listed. Treasure adds a golden
        // apple and a diamond after it.
        rolls(() -> drops(() -> fire(new PlayerFishEvent(steve, world.dropItemNaturally(spot(), new ItemStack(Material.TROPICAL_FISH)), PlayerFishEvent.State.CAUGHT_FISH))).toString(),
                "[TROPICAL_FISH]", "[TROPICAL_FISH, ENCHANTED_GOLDEN_APPLE, DIAMOND]");
        for (int i = 0; i < 100; i++) {
            Item bread = world.dropItemNaturally(spot(), new ItemStack(Material.BREAD));
            // Catching bread never brought treasure in 100 tries.
            assertEquals(List.of(), drops(() -> fire(new PlayerFishEvent(steve, bread, PlayerFishEvent.State.CAUGHT_FISH))));
        }
    }

    @Test
    void waterSinksTheBuffedAndStopsJumps() {
        buff(steve);
        // Seagrass counts as water for this check.
        world.getBlockAt(0, 66, 0).setType(Material.SEAGRASS);
        ticks(10);
        // Ten ticks in water leave buffed Steve sinking at -0.3 and slowed, while unbuffed Alex is
        // untouched.
        assertEquals(-0.3, steve.getVelocity().getY());
        assertTrue(steve.hasPotionEffect(PotionEffectType.SLOWNESS) && steve.hasPotionEffect(PotionEffectType.MINING_FATIGUE));
        assertFalse(alex.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertTrue(fire(new PlayerJumpEvent(steve)).isCancelled());
        world.getBlockAt(0, 66, 0).setType(Material.AIR);
        // Jumping is blocked only while the water block is there.
        assertFalse(fire(new PlayerJumpEvent(steve)).isCancelled());
    }

    @Test
    void buffedPlayersShowAWitchAura() {
        assertFalse(after(() -> ticks(40)).contains("WITCH"));
        buff(steve);
        String aura = after(() -> ticks(40));
        // No aura appears before the buff. After it, 40 ticks show exactly three witch particles.
        assertEquals(3, aura.lines().filter(line -> line.contains("1 WITCH particle at world")).count());
    }

    @Test
    void theFruitStaysInThePocket() {
        ItemStack fruit = fruit(steve);
        Inventory pocket = steve.getInventory();
        Inventory chest = new Inventory(27);
        // Shift-clicking the fruit within the player's own inventory is allowed.
        assertFalse(fire(new InventoryClickEvent(steve, pocket, pocket, 0, ClickType.SHIFT_LEFT, -1)).isCancelled());
        // With a chest open, shift-clicking the fruit out of the pocket, or swapping it in with
        // the number key for its hotbar slot 0, is cancelled.
        assertTrue(fire(new InventoryClickEvent(steve, chest, pocket, 0, ClickType.SHIFT_LEFT, -1)).isCancelled());
        assertTrue(fire(new InventoryClickEvent(steve, chest, chest, 5, ClickType.NUMBER_KEY, 0)).isCancelled());
        // An ordinary left click inside the chest is left alone.
        assertFalse(fire(new InventoryClickEvent(steve, chest, chest, 3, ClickType.LEFT, -1)).isCancelled());
        pocket.setItem(0, null);
        chest.setItem(3, fruit);
        ticks(1);
        assertNull(chest.getItem(3));
        // The fruit forced into the chest is moved back to pocket slot 0 within one tick.
        assertEquals(fruit, pocket.getItem(0));
    }

    @Test
    void theGoldenChestCannotBeBrokenDamagedOrBlownUp() {
        run(steve, "doji summon");
        Block chest = world.getBlockAt(0, 65, 0);
        Block beside = world.getBlockAt(1, 65, 0);
        assertTrue(fire(new BlockBreakEvent(chest, alex)).isCancelled());
        assertTrue(fire(new BlockDamageEvent(chest, alex)).isCancelled());
        assertFalse(fire(new BlockBreakEvent(beside, alex)).isCancelled());
        List<Block> blown = new ArrayList<>(List.of(chest, beside));
        fire(new EntityExplodeEvent(blown));
        // An explosion removes the chest from the list of blown-up blocks and keeps its neighbour.
        assertEquals(List.of(beside), blown);
    }

    @Test
    void claimingTheChestGivesTheFruitAndMovesIt() {
        run(steve, "doji summon");
        Block chest = world.getBlockAt(0, 65, 0);
        for (int i = 0; i < 36; i++) {
            alex.getInventory().setItem(i, new ItemStack(Material.STONE));
        }
        // With all 36 slots full, the claim is refused and the chest stays in place.
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND));
        assertEquals(Material.YELLOW_SHULKER_BOX, chest.getType());
        alex.getInventory().setItem(35, null);
        String claim = after(() -> fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND)));
        // Freeing one slot lets the claim succeed, with lightning striking the chest's position.
        assertTrue(claim.contains("[to Alex] [Doji] You have claimed the mythical fruit!") && claim.contains("lightning at world 0.0, 65.0, 0.0"));
        assertEquals(Material.AIR, chest.getType());
        // The chest disappears at once and reappears at a newly saved spot after one tick.
        ticks(1);
        Block moved = savedChest();
        assertEquals(Material.YELLOW_SHULKER_BOX, moved.getType());
        String empty = after(() -> fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, moved, EquipmentSlot.HAND)));
        // The moved chest is empty, so clicking it prints a message and plays the locked sound.
        assertTrue(empty.contains("The chest is empty") && empty.contains("BLOCK_CHEST_LOCKED"));
    }
}
