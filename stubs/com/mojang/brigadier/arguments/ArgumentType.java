// Stand-in for Brigadier, the game's command library (not served by a registry).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses one space-free word of the input. */
    T parse(String word) throws CommandSyntaxException;
}
