// Stand-in for Minecraft (net.minecraft.network), not its code: written from bakeries_sim's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;

/** FriendlyByteBuf that also knows the registries (for item stacks and holders in payloads). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    /** A fresh heap buffer over the built-in registries. */
    public RegistryFriendlyByteBuf() {
        this(Unpooled.buffer(), RegistryAccess.BUILT_IN);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
