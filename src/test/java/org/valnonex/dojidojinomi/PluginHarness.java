/*
 * Gives every test a fresh server in a JUnit temporary directory, with a world, the players Steve
 * and Alex, and the plugin loaded from the compiled classes, so the main code must be built first.
 * Tests drive it through run for commands, fire for events and ticks for the scheduler, and read
 * results back through after, said and the saved config. fruit and buff reach the plugin only
 * through its own command and eat event. rolls repeats a random action until every expected
 * outcome has been seen.
 */
package org.valnonex.dojidojinomi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the built plug-in, as the start does, and drives it the way the server does. */
abstract class PluginHarness {
    @TempDir
    Path dir;
    Server server;
    World world;
    Player steve;
    Player alex;

    @BeforeEach
    void boot() throws Exception {
        // Tests may call boot again to restart: a new server on the same directory, so only files
        // written there carry over, and the player fields point to new objects.
        server = new Server(dir);
        world = server.addWorld("world");
        steve = server.addPlayer("Steve");
        alex = server.addPlayer("Alex");
        // The path is relative to the working directory, so tests must run from the project root.
        server.loadPlugin(Path.of("target/classes"));
    }

    void run(Player sender, String command) {
        server.dispatchCommand(sender, command);
    }

    <T extends Event> T fire(T event) {
        // Listeners run before callEvent returns, so the returned event shows their changes, such
        // as cancellation or new damage.
        server.getPluginManager().callEvent(event);
        return event;
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    /** What the server printed while the action ran. */
    String after(Runnable action) {
        List<String> output = server.getOutput();
        // Only lines added after this point are joined, so earlier output never leaks into the
        // result.
        int before = output.size();
        action.run();
        return String.join("\n", output.subList(before, output.size()));
    }

    boolean said(String text) {
        // Unlike after, this searches everything printed since boot.
        return server.getOutput().stream().anyMatch(line -> line.contains(text));
    }

    FileConfiguration saved() {
        return FileConfiguration.load(dir.resolve("plugins/Dojidojinomi/config.yml").toFile());
    }

    Block savedChest() {
        // The stored coordinates are doubles, and the int cast truncates toward zero. The file is
        // loaded once for each coordinate.
        return world.getBlockAt((int) saved().getDouble("chestLoc.x"), (int) saved().getDouble("chestLoc.y"), (int) saved().getDouble("chestLoc.z"));
    }

    ItemStack fruit(Player player) {
        run(player, "doji give");
        for (ItemStack item : player.getInventory().getContents()) {
            // The first item whose display name contains the fruit's name is returned; if there is
            // none, the test fails.
            if (item != null && item.getItemMeta().getDisplayName().contains("Doji Doji no Mi")) {
                return item;
            }
        }
        throw new AssertionError("no fruit given");
    }

    /** Eats the fruit; the server takes an eaten item out of the inventory. */
    void buff(Player player) {
        ItemStack fruit = fruit(player);
        // A cancelled eat leaves the fruit in the inventory, as when the player already holds the
        // buff.
        if (!fire(new PlayerItemConsumeEvent(player, fruit)).isCancelled()) {
            player.getInventory().remove(fruit);
        }
    }

    /** Repeats a roll until every named outcome is seen, each result being one of them. */
    void rolls(Supplier<String> attempt, String... outcomes) {
        Set<String> allowed = Set.of(outcomes);
        Set<String> seen = new HashSet<>();
        // Stops early once every outcome has appeared, and gives up after 3000 tries. Any result
        // outside the list fails at once. For example, with "5.0", "10.0" and "15.0", a "7.5"
        // fails straight away, and never seeing "15.0" fails at the end.
        for (int i = 0; i < 3000 && seen.size() < allowed.size(); i++) {
            String outcome = attempt.get();
            assertTrue(allowed.contains(outcome), "outcome the code does not allow: " + outcome);
            seen.add(outcome);
        }
        assertEquals(allowed, seen);
    }
}
