// Stand-in for the Paper API's Registry: game content looked up by key.
package org.bukkit;

import java.util.Arrays;
import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {
    Registry<Enchantment> ENCHANTMENT = key -> !key.namespace().equals("minecraft") ? null
            : Arrays.stream(Enchantment.values()).filter(e -> e.name().equalsIgnoreCase(key.key())).findFirst().orElse(null);

    T get(NamespacedKey key);
}
