// Stand-in for Mojang's brigadier com.mojang.brigadier.Message: only what this mod's commands use.
package com.mojang.brigadier;

/** A text carried by a command error; Minecraft's Component implements it. */
public interface Message {
    String getString();
}
