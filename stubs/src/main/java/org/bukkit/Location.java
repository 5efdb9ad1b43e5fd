// Stand-in for the Bukkit server API: a place in the world; the stand-in has no world.
package org.bukkit;

public class Location {
}
