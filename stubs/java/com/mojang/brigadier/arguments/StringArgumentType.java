/* Stand-in for Brigadier's StringArgumentType (stubs/): here only the greedy kind, the rest of the line. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String text) {
        return text;
    }

    @Override
    public boolean takesRest() {
        return true;
    }
}
