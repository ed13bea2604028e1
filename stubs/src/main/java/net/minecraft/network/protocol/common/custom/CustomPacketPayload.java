// Stand-in for Minecraft (net.minecraft.network.protocol.common.custom), not its code: written from bakeries_sim's calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod payload; its type's id picks the codec and handler registered for it. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
