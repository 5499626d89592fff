// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.RootCommandNode: only what this mod's commands use.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

/** The nameless top of a command tree; its children are the commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        // the root consumes nothing
    }
}
