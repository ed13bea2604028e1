// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block-entity renderer providers registered through EntityRenderersEvent.RegisterRenderers. */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        synchronized (PROVIDERS) { PROVIDERS.put(type, provider); }
    }

    /** The renderer for the type (built once with the given context), or null if none was registered. */
    public static BlockEntityRenderer<?, ?> standinGet(BlockEntityType<?> type, BlockEntityRendererProvider.Context context) {
        synchronized (PROVIDERS) {
            BlockEntityRendererProvider<?, ?> p = PROVIDERS.get(type);
            if (p == null) return null;
            return RENDERERS.computeIfAbsent(type, t -> p.create(context));
        }
    }
}
