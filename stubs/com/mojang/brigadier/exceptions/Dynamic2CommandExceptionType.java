// Stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType: only what this mod's commands use.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

/** An error kind whose message is made from two values (e.g. a bound and the value found). */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
    /** Makes the message from the two values. */
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }

    private final Function function;

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(ImmutableStringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
