// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher: only what this mod's commands use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines: one walk down the tree, word by word (words are separated
 * by single spaces), trying at each step the literal named by the next word, else the argument children.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /**
     * Brigadier returns the freshly built node, but this stub returns the node held in the tree,
     * which after a merge is the older one.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        // a command of an already known name merges into the existing node
        return (LiteralCommandNode<S>) root.getChild(build.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /**
     * Parses the line from the reader's cursor and runs the command of the deepest node reached.
     * Throws if a word matches nothing, an argument does not parse, input is left over or the node has no command.
     */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), new LinkedHashMap<>(), source);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            if (parse.node == root) {
                throw UNKNOWN_COMMAND.createWithContext(parse.reader);
            }
            throw UNKNOWN_ARGUMENT.createWithContext(parse.reader);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw UNKNOWN_COMMAND.createWithContext(parse.reader);
        }
        CommandContext<S> context = new CommandContext<>(source, input.getString(), parse.arguments, command);
        return command.run(context);
    }

    /** Where a walk ended: the last node matched, the reader after it, the values read, the errors met there. */
    private static final class Parse<S> {
        final CommandNode<S> node;
        final StringReader reader;
        final Map<String, Object> arguments;
        final List<CommandSyntaxException> errors;

        Parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                List<CommandSyntaxException> errors) {
            this.node = node;
            this.reader = reader;
            this.arguments = arguments;
            this.errors = errors;
        }
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, Map<String, Object> arguments, S source) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> attempt;
            // A single trailing space is consumed here and the line is accepted. Brigadier skips
            // the separator only when more text follows it, so there the space is left over and
            // execute throws.
            if (reader.canRead()) {
                reader.skip(); // the separating space
            }
            if (reader.canRead()) {
                attempt = parseNodes(child, reader, childArguments, source);
            } else {
                attempt = new Parse<>(child, reader, childArguments, new ArrayList<>());
            }
            if (best == null || isBetter(attempt, best)) {
                best = attempt;
            }
        }
        if (best != null) {
            return best;
        }
        return new Parse<>(node, original, arguments, errors);
    }

    /** A walk that used the whole line beats one that did not; then one ending at a command; then the longer one. */
    private static <S> boolean isBetter(Parse<S> a, Parse<S> b) {
        if (a.reader.canRead() != b.reader.canRead()) {
            return !a.reader.canRead();
        }
        if ((a.node.getCommand() != null) != (b.node.getCommand() != null)) {
            return a.node.getCommand() != null;
        }
        return a.reader.getCursor() > b.reader.getCursor();
    }
}
