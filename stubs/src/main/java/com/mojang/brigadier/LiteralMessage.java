// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier;

public record LiteralMessage(String text) implements Message {
    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
