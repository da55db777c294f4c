/*
 * Stand-in for Brigadier's CommandDispatcher (stubs/): holds the registered command tree and runs
 * a line through it: words matched, requirements checked, arguments converted, the command run.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public final class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            CommandNode<S> next = null;
            CommandSyntaxException refused = null;
            String word = null;
            // The first child that fits, in registration order, wins with no backtracking;
            // Brigadier instead tries every child that could match and keeps the best parse.
            for (CommandNode<S> child : node.children()) {
                if (!child.requirement().test(source)) {
                    continue;
                }
                word = child.type() != null && child.type().takesRest() ? rest : rest.split(" ", 2)[0];
                if (child.type() == null) {
                    if (!word.equals(child.name())) {
                        continue;
                    }
                } else {
                    try {
                        arguments.put(child.name(), child.type().parse(word));
                    } catch (CommandSyntaxException e) {
                        refused = e;
                        continue;
                    }
                }
                next = child;
                break;
            }
            if (next == null) {
                throw refused != null ? refused : unknown(input);
            }
            node = next;
            // Trimming accepts runs of spaces, which Brigadier refuses.
            rest = rest.substring(word.length()).trim();
        }
        if (node.command() == null) {
            throw unknown(input);
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
