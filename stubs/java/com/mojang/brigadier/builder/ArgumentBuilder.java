/* Stand-in for Brigadier's ArgumentBuilder (stubs/): builds one command node and its children. */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects children, a requirement (always true by default) and a command, then builds the node
 * and each child into it; Brigadier's redirects and forks are absent here.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected abstract T getThis();

    protected abstract CommandNode<S> node(Predicate<S> requirement, Command<S> command);

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public CommandNode<S> build() {
        CommandNode<S> node = node(requirement, command);
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
