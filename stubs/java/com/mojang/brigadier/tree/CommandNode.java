/* Stand-in for Brigadier's CommandNode (stubs/): a literal or an argument, with its children. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A literal node when {@code type} is null, else an argument node. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    /** Adds a child; one of the same name is merged into. */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.name);
        if (existing == null) {
            children.put(child.name, child);
            return;
        }
        if (child.command != null) {
            existing.command = child.command;
        }
        child.children.values().forEach(existing::addChild);
    }

    public String name() {
        return name;
    }

    public ArgumentType<?> type() {
        return type;
    }

    public Predicate<S> requirement() {
        return requirement;
    }

    public Command<S> command() {
        return command;
    }

    public Collection<CommandNode<S>> children() {
        return children.values();
    }
}
