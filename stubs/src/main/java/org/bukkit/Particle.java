// Stand-in for the Paper API's Particle: the particles the plug-in shows.
package org.bukkit;

public enum Particle {
    WITCH
}
