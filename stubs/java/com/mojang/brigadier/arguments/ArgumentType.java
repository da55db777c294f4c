/* Stand-in for Brigadier's ArgumentType (stubs/): converts the text of one argument. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    T parse(String text) throws CommandSyntaxException;

    /** Whether the argument takes the rest of the line rather than one word. */
    default boolean takesRest() {
        return false;
    }
}
