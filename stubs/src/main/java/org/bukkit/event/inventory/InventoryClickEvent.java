// Stand-in for the Paper API's InventoryClickEvent: a click in an open inventory view (the top inventory and the player's own).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Paper's event, this one has no cancelled state, so a handler cannot stop the click here.
 */
public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final Inventory top;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final int hotbarButton;

    public InventoryClickEvent(Player whoClicked, Inventory top, Inventory clicked, int slot, ClickType click, int hotbarButton) {
        this.whoClicked = whoClicked;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }
}
