// Stand-in for the Paper API's LootContext: where loot is being generated.
package org.bukkit.loot;

import org.bukkit.Location;

public class LootContext {
    private final Location location;

    public LootContext(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
