// Stand-in for the Paper API's Chunk: which 16x16 column of a world was loaded.
package org.bukkit;

public record Chunk(World world, int x, int z) {
}
