/*
 * Tests what a sneaking, buffed player gets by right-clicking an anvil with gear: it is randomly
 * broken, repaired or moved up a tier, and at the top tier it is moved down a tier or awakened
 * with a new enchantment. gear builds damaged, enchanted test items, use fires the click and
 * returns what ends up in the hand, and describe turns the result into a short string for rolls to
 * compare. natural20 retries on fresh copies until a "NATURAL 20!" line is printed, and awakened
 * gathers over many natural 20s which enchantments can be added to a given item.
 */
package org.valnonex.dojidojinomi;

import static org.bukkit.enchantments.Enchantment.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnvilRulesTest extends PluginHarness {
    private Block anvil;

    @BeforeEach
    void sneakAtAnAnvil() {
        // Every test starts with Steve buffed and sneaking; the first test clears sneaking to show
        // that a plain click is left alone.
        buff(steve);
        steve.setSneaking(true);
        anvil = world.getBlockAt(9, 65, 9);
        anvil.setType(Material.ANVIL);
    }

    private ItemStack gear(Material type, Enchantment... enchantments) {
        ItemStack gear = new ItemStack(type);
        Damageable meta = (Damageable) gear.getItemMeta();
        // Damage 30 lets describe tell a repair (damage 0) from an untouched or upgraded item
        // (damage still 30).
        meta.setDamage(30);
        gear.setItemMeta(meta);
        for (Enchantment enchantment : enchantments) {
            // Sharpness goes in at level 2, below its maximum, so an untouched sword sums to 2 and
            // any added enchantment pushes the sum past 2. Every other enchantment goes in at its
            // maximum, so it can never rise further.
            gear.addUnsafeEnchantment(enchantment, enchantment == SHARPNESS ? 2 : enchantment.getMaxLevel());
        }
        return gear;
    }

    /** Right-clicks the anvil holding the gear; what is in the hand afterwards. */
    private ItemStack use(ItemStack gear) {
        steve.getInventory().setItemInMainHand(gear);
        // The click must be cancelled or the test fails. The hand is read back afterwards because
        // the handler may replace the item, for example with AIR when it breaks.
        assertTrue(fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, anvil, EquipmentSlot.HAND)).isCancelled());
        return steve.getInventory().getItemInMainHand();
    }

    private String describe(ItemStack gear) {
        // AIR is checked first because it has no meta to read. Levels are summed across all
        // enchantments.
        int levels = gear.getType() == Material.AIR ? 0 : gear.getItemMeta().getEnchants().values().stream().mapToInt(Integer::intValue).sum();
        // Example: a netherite sword with damage 30 and only Sharpness 2 gives "NETHERITE_SWORD 30
        // 2". If a level-5 enchantment is added, the sum is 7, which prints as "awakened".
        return gear.getType() == Material.AIR ? "AIR" : gear.getType() + " " + ((Damageable) gear.getItemMeta()).getDamage() + " " + (levels > 2 ? "awakened" : levels);
    }

    /** What a natural 20 turns a copy of the gear into. */
    private ItemStack natural20(ItemStack gear) {
        // Each attempt starts from a clone so earlier breaks or upgrades never compound. Failing
        // to roll a natural 20 within 2000 attempts fails the test.
        for (int i = 0; i < 2000; i++) {
            ItemStack copy = gear.clone();
            if (after(() -> use(copy)).contains("NATURAL 20!")) {
                // The hand now holds the item the winning roll produced.
                return steve.getInventory().getItemInMainHand();
            }
        }
        throw new AssertionError("no natural 20");
    }

    /** The enchantments that natural 20s add to the gear, each at its maximum level. */
    private Set<Enchantment> awakened(ItemStack gear) {
        Set<Enchantment> added = new HashSet<>();
        // Each of the 150 natural 20s starts from the unchanged gear, so the set gathers every
        // enchantment a single awakening can add, not a stack of them.
        for (int i = 0; i < 150; i++) {
            for (Map.Entry<Enchantment, Integer> entry : natural20(gear).getItemMeta().getEnchants().entrySet()) {
                // getEnchantmentLevel gives 0 for an absent enchantment, so new ones count. Ones
                // already at their maximum can't rise and are never counted.
                if (entry.getValue() > gear.getEnchantmentLevel(entry.getKey())) {
                    // An added or raised enchantment must land exactly at its maximum level.
                    assertEquals(entry.getKey().getMaxLevel(), entry.getValue());
                    added.add(entry.getKey());
                }
            }
        }
        return added;
    }

    @Test
    void anvilBreaksRepairsOrUpgradesGear() {
        steve.setSneaking(false);
        steve.getInventory().setItemInMainHand(gear(Material.DIAMOND_SWORD));
        // Without sneaking the click stays uncancelled, so the anvil's normal use goes ahead.
        assertFalse(fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, anvil, EquipmentSlot.HAND)).isCancelled());
        steve.setSneaking(true);
        // A diamond sword either breaks to AIR, is repaired to damage 0, or climbs to netherite
        // keeping its damage and Sharpness 2. rolls requires all three and nothing else.
        rolls(() -> describe(use(gear(Material.DIAMOND_SWORD, SHARPNESS))), "AIR", "DIAMOND_SWORD 0 2", "NETHERITE_SWORD 30 2");
        // At netherite the bad roll drops the sword a tier instead of destroying it, and the best
        // roll awakens it instead of upgrading.
        rolls(() -> describe(use(gear(Material.NETHERITE_SWORD, SHARPNESS))), "DIAMOND_SWORD 30 2", "NETHERITE_SWORD 0 2", "NETHERITE_SWORD 30 awakened");
    }

    @Test
    void upgradesClimbOneTier() {
        // Gold sits below diamond here, so a golden chestplate climbs straight to diamond, not to
        // iron.
        Map<Material, Material> tiers = Map.of(Material.WOODEN_HOE, Material.STONE_HOE, Material.STONE_AXE, Material.IRON_AXE,
                Material.LEATHER_BOOTS, Material.CHAINMAIL_BOOTS, Material.CHAINMAIL_HELMET, Material.IRON_HELMET,
                Material.IRON_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.GOLDEN_CHESTPLATE, Material.DIAMOND_CHESTPLATE);
        // The source type is passed as the failure message, so a failure shows which item climbed
        // wrongly.
        tiers.forEach((from, to) -> assertEquals(to, natural20(gear(from)).getType(), from.name()));
    }

    @Test
    void maxTierGearAwakensAnEnchantmentOfItsKind() {
        // Fortune and Silk Touch both appear because each awakening starts from a bare pickaxe.
        assertEquals(Set.of(EFFICIENCY, FORTUNE, SILK_TOUCH, UNBREAKING, MENDING), awakened(gear(Material.NETHERITE_PICKAXE)));
        assertEquals(Set.of(SHARPNESS, SWEEPING_EDGE, LOOTING, FIRE_ASPECT, KNOCKBACK, UNBREAKING, MENDING), awakened(gear(Material.NETHERITE_AXE)));
    }

    @Test
    void awakeningSkipsConflictingAndMaxedEnchantments() {
        // With Fortune already maxed, neither Fortune nor Silk Touch is offered.
        assertEquals(Set.of(EFFICIENCY, UNBREAKING, MENDING), awakened(gear(Material.NETHERITE_PICKAXE, FORTUNE)));
        // Mending maxed on a bow shuts out Infinity, and the next line shows the reverse.
        assertEquals(Set.of(POWER, PUNCH, FLAME, UNBREAKING), awakened(gear(Material.BOW, MENDING)));
        assertEquals(Set.of(POWER, PUNCH, FLAME, UNBREAKING), awakened(gear(Material.BOW, INFINITY)));
        assertEquals(Set.of(QUICK_CHARGE, UNBREAKING, MENDING), awakened(gear(Material.CROSSBOW, PIERCING)));
        // Loyalty and Channeling are maxed here, and Riptide never appears, so only Impaling
        // remains besides the general two.
        assertEquals(Set.of(IMPALING, UNBREAKING, MENDING), awakened(gear(Material.TRIDENT, LOYALTY, CHANNELING)));
        assertEquals(Set.of(WIND_BURST, UNBREAKING, MENDING, FIRE_ASPECT), awakened(gear(Material.MACE, BREACH)));
        // An elytra with both its enchantments maxed gains nothing, and the player is told so.
        assertEquals(Set.of(), awakened(gear(Material.ELYTRA, UNBREAKING, MENDING)));
        assertTrue(said("Gear is perfectly maxed out!"));
    }
}
