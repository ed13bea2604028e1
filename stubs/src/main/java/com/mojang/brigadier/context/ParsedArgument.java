// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
    public T getResult() {
        return result;
    }
}
