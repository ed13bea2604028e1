// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Finds the renderer for an entity: built (once per type) from the provider registered through
 * EntityRenderersEvent.RegisterRenderers; player-like entities get the avatar renderer; unknown types render nothing.
 */
public class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private AvatarRenderer<?> avatarRenderer;

    public EntityRenderDispatcher(Font font, ResourceManager resourceManager) {
        this.context = new EntityRendererProvider.Context(this, font, resourceManager);
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        synchronized (PROVIDERS) { PROVIDERS.put(type, provider); }
    }


    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Every Avatar shares one renderer here, built on first use, whereas the game keeps a
        // separate player renderer for each skin model.
        if (entity instanceof Avatar) {
            if (avatarRenderer == null) avatarRenderer = new AvatarRenderer<>(context);
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) avatarRenderer;
        }
        EntityType<?> type = entity.getType();
        EntityRenderer<?, ?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> p;
            synchronized (PROVIDERS) { p = PROVIDERS.get(type); }
            // A type with no provider quietly gets a NoopRenderer here, whereas the game builds
            // every renderer when resources reload and fails there on a type with none registered.
            r = p != null ? p.create(context) : new NoopRenderer<>(context);
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T, ?>) r;
    }

    /** Stand-in: renders the entity into the collector (extract, then submit) and returns its render state. */
    public EntityRenderState standinSubmit(Entity entity, float partialTick, SubmitNodeCollector collector, CameraRenderState camera) {
        return submit(getRenderer(entity), entity, partialTick, collector, camera);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Entity, S extends EntityRenderState> S submit(EntityRenderer<E, S> renderer, Entity entity, float pt,
                                                                            SubmitNodeCollector collector, CameraRenderState camera) {
        S state = renderer.createRenderState((E) entity, pt);
        renderer.submit(state, new PoseStack(), collector, camera);
        return state;
    }
}
