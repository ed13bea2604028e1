// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the mod and the stand-in name, registered under minecraft: ids. */
public final class Blocks {
    /**
     * AIR is a plain Block in this stub, while the game registers it as an AirBlock.
     */
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air().noCollision());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, BlockBehaviour.Properties.of().strength(30.0F, 1200.0F));
    public static final Block DIRT_PATH = register("dirt_path", DirtPathBlock::new, BlockBehaviour.Properties.of().strength(0.65F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of().strength(2.0F, 3.0F));

    private Blocks() {}

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
