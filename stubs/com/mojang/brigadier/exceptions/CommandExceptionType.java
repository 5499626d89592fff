// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandExceptionType: only what this mod's commands use.
package com.mojang.brigadier.exceptions;

/** Marker for the kinds of command error; a CommandSyntaxException names the type that made it. */
public interface CommandExceptionType {
}
