// Stand-in for the Paper API's PlayerJumpEvent: a player about to jump.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJumpEvent extends Event {
    private final Player player;

    public PlayerJumpEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
