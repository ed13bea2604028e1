// Stand-in for Mojang's Brigadier (com.mojang.brigadier), not its code: written from bakeries_sim's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
