// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity.state;

/** A player-like entity's render state. */
public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public String name;
}
