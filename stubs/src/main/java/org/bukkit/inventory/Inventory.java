// Stand-in for the Paper API's Inventory: numbered slots of item stacks; a missing, air or zero-amount stack is empty.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    public ItemStack getItem(int slot) {
        return isEmpty(slots[slot]) ? null : slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /**
     * Unlike Paper, this never merges into similar stacks; each item takes an empty slot, or is
     * dropped silently.
     */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int slot = firstEmpty();
            if (slot >= 0) {
                slots[slot] = item;
            }
        }
    }

    public void remove(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (item.equals(slots[i])) {
                slots[i] = null;
            }
        }
    }

    /**
     * Unlike Paper, only the first matching slot shrinks; any shortfall is not taken from other
     * slots.
     */
    public void removeItem(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) != null && slots[i].getType() == item.getType() && slots[i].getItemMeta().equals(item.getItemMeta())) {
                ItemStack left = slots[i].clone();
                left.setAmount(left.getAmount() - item.getAmount());
                slots[i] = left;
                return;
            }
        }
    }

    public boolean contains(Material type) {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) != null && slots[i].getType() == type) {
                return true;
            }
        }
        return false;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }
}
