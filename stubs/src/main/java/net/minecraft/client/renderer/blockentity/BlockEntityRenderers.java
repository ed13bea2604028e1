// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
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

    /** Stand-in: renders the block entity into the collector (extract, then submit) through its type's renderer; false if none. */
    public static boolean standinSubmit(BlockEntity blockEntity, BlockEntityRendererProvider.Context context,
                                        SubmitNodeCollector collector, CameraRenderState camera) {
        BlockEntityRenderer<?, ?> renderer = standinGet(blockEntity.getType(), context);
        if (renderer == null) return false;
        submit(renderer, blockEntity, collector, camera);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <E extends BlockEntity, S extends BlockEntityRenderState> void submit(BlockEntityRenderer<E, S> renderer, BlockEntity blockEntity,
                                                                                       SubmitNodeCollector collector, CameraRenderState camera) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((E) blockEntity, state, 0.0F);
        renderer.submit(state, new PoseStack(), collector, camera);
    }
}
