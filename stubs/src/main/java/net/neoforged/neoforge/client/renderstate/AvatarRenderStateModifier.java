// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.client.renderstate;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Copies extra data from a player-like entity onto its render state. */
public interface AvatarRenderStateModifier {
    <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state);
}
