/*
 * Tests the /doji command and the plugin's lifecycle. It checks the enable message and config
 * file, and that a chest is announced about five seconds after startup. It covers help, give,
 * summon, the staged check report, remove with and without a name, and tab completion. The last
 * test restarts the server on the same directory to prove the buff holder, fruit holder and chest
 * position are read back from disk.
 */
package org.valnonex.dojidojinomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginHarness {
    @Test
    void enablingSavesTheConfigAndMaterializesTheChestAfterFiveSeconds() {
        assertTrue(said("[Dojidojinomi] Doji Doji no Mi plugin has been enabled!"));
        assertTrue(dir.resolve("plugins/Dojidojinomi/config.yml").toFile().isFile());
        // At 20 ticks a second, five seconds is 100 ticks. Nothing is announced after 99 ticks,
        // and the broadcast comes within the next two.
        assertFalse(after(() -> ticks(99)).contains("materialized"));
        assertTrue(after(() -> ticks(2)).contains("[broadcast] [Mythic] The Golden Doji Chest has materialized in the world..."));
        // savedChest reads the position from config.yml, so this also proves the position was
        // written.
        Block chest = savedChest();
        assertEquals(Material.YELLOW_SHULKER_BOX, chest.getType());
        assertEquals(65, chest.getLocation().getY());
        // The random spot keeps y at 65, with x and z each within 2500 of the origin.
        assertTrue(Math.abs(chest.getLocation().getX()) <= 2500 && Math.abs(chest.getLocation().getZ()) <= 2500);
        // Shutting down disables the plugin, which prints the disable line.
        server.shutdown();
        assertTrue(said("plugin has been disabled!"));
    }

    @Test
    void helpListsTheFourCommands() {
        String help = after(() -> run(steve, "doji"));
        // The help output has five lines: one for each of the four commands and one more.
        assertEquals(5, help.lines().count());
        assertTrue(help.contains("/doji give") && help.contains("/doji summon") && help.contains("/doji check") && help.contains("/doji remove <player>"));
    }

    @Test
    void giveHandsTheNamedFruitWithLore() {
        ItemStack fruit = fruit(steve);
        assertEquals(Material.ENCHANTED_GOLDEN_APPLE, fruit.getType());
        // The given fruit carries exactly two lore lines.
        assertEquals(2, fruit.getItemMeta().getLore().size());
        assertTrue(said("[to Steve] [Doji] Fruit spawned in your inventory."));
    }

    @Test
    void summonPlacesAndRemembersTheChest() {
        run(steve, "doji summon");
        assertEquals(Material.YELLOW_SHULKER_BOX, world.getType(0, 65, 0));
        assertEquals(world.getBlockAt(0, 65, 0).getLocation(), savedChest().getLocation());
        // Once a chest has been summoned, the startup timer doesn't announce another within 101
        // ticks.
        assertFalse(after(() -> ticks(101)).contains("materialized"));
    }

    @Test
    void checkNamesTheHolderThenTheFruitThenTheChest() {
        // check reports the most advanced state. With nothing set up, nothing is tracked.
        assertTrue(after(() -> run(steve, "doji check")).contains("not currently tracked"));
        run(steve, "doji summon");
        assertTrue(after(() -> run(steve, "doji check")).contains("located at: X:0 Y:65 Z:0"));
        // Right-clicking the chest hands Alex the fruit, so check now names Alex's inventory.
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(0, 65, 0), EquipmentSlot.HAND));
        assertTrue(after(() -> run(steve, "doji check")).contains("unconsumed fruit is in the inventory of: Alex"));
        buff(alex);
        // Eating the fruit moves Alex from holding the fruit to holding the buff.
        assertTrue(after(() -> run(steve, "doji check")).contains("active buff is held by: Alex"));
    }

    @Test
    void removeStripsBuffAndFruit() {
        fruit(alex);
        String removed = after(() -> run(steve, "doji remove Alex"));
        assertTrue(removed.contains("[to Steve] [Doji] The Doji Doji no Mi curse/item has been removed from Alex."));
        assertTrue(removed.contains("[to Alex] [Doji] Your Doji powers have been stripped by an admin."));
        // Slot 0, where the fruit was Alex's only item, is empty again.
        assertEquals(0, alex.getInventory().firstEmpty());
        assertTrue(after(() -> run(steve, "doji remove Nobody")).contains("Player not found."));
        buff(steve);
        // With no name given, remove acts on the sender.
        assertTrue(after(() -> run(steve, "doji remove")).contains("removed from Steve"));
        // A second removal finds nothing to take.
        assertTrue(after(() -> run(steve, "doji remove")).contains("Steve does not have the Doji fruit or buff."));
        // Eating a new fruit is allowed again, so the removal also cleared the buff record.
        assertFalse(fire(new PlayerItemConsumeEvent(steve, fruit(steve))).isCancelled());
    }

    @Test
    void tabCompletesSubCommandsAndPlayerNames() {
        PluginCommand doji = server.getPluginCommand("doji");
        // An empty argument lists every sub-command in alphabetical order.
        assertEquals(List.of("check", "give", "remove", "summon"), doji.tabComplete(steve, "doji", new String[] {""}));
        // Matching ignores case, so "S" still completes to summon, and "a" completes to Alex
        // below.
        assertEquals(List.of("summon"), doji.tabComplete(steve, "doji", new String[] {"S"}));
        assertEquals(List.of("Alex"), doji.tabComplete(steve, "doji", new String[] {"remove", "a"}));
        // give takes no further argument, so nothing is suggested.
        assertEquals(List.of(), doji.tabComplete(steve, "doji", new String[] {"give", ""}));
    }

    @Test
    void stateComesBackAfterARestart() throws Exception {
        buff(steve);
        run(steve, "doji summon");
        fruit(alex);
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, world.getBlockAt(0, 65, 0), EquipmentSlot.HAND));
        server.shutdown();
        // boot builds a new server on the same temporary directory and rebinds steve and alex, so
        // only what the plugin saved to disk survives.
        boot();
        assertTrue(after(() -> run(alex, "doji check")).contains("active buff is held by: Steve"));
        // The buff survived the restart, because a second fruit is still refused.
        assertTrue(fire(new PlayerItemConsumeEvent(steve, fruit(steve))).isCancelled());
        // The chest position survived too, because the chest is still protected.
        assertTrue(fire(new BlockBreakEvent(world.getBlockAt(0, 65, 0), alex)).isCancelled());
        run(steve, "doji remove Steve");
        // With the buff gone, check falls back to the fruit Alex claimed before the restart.
        assertTrue(after(() -> run(alex, "doji check")).contains("unconsumed fruit is in the inventory of: Alex"));
    }
}
