// Stand-in for the Paper API's StringUtil: picks the strings that start with what was typed, ignoring case.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String original : originals) {
            if (original.regionMatches(true, 0, token, 0, token.length())) {
                collection.add(original);
            }
        }
        return collection;
    }
}
