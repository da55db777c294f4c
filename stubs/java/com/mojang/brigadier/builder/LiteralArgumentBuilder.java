/* Stand-in for Brigadier's LiteralArgumentBuilder (stubs/): a node matched by its own word. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

/**
 * Marks the node as a literal by passing a null type to CommandNode, where Brigadier builds a
 * LiteralCommandNode.
 */
public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    protected CommandNode<S> node(Predicate<S> requirement, Command<S> command) {
        return new CommandNode<>(literal, null, requirement, command);
    }
}
