// Stand-in for Mojang's brigadier com.mojang.brigadier.arguments.ArgumentType: only what this mod's commands use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one value of type T at the reader's cursor, leaving the cursor after it. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
