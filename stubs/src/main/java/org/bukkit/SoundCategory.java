// Stand-in for the Bukkit server API: the sound category the plug-in plays in.
package org.bukkit;

public enum SoundCategory {
    MASTER
}
