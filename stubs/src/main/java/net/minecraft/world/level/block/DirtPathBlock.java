// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block;

public class DirtPathBlock extends Block {
    public DirtPathBlock(Properties properties) { super(properties); }
}
