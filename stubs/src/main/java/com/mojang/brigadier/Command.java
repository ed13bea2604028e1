// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
