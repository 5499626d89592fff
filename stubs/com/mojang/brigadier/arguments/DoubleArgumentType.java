// Stand-in for Mojang's brigadier com.mojang.brigadier.arguments.DoubleArgumentType: only what this mod's commands use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An unbounded number argument (double). */
public class DoubleArgumentType implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType();
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        return reader.readDouble();
    }
}
