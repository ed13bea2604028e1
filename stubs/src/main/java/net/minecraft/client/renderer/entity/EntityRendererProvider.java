// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is built with. */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final Font font;
        private final ResourceManager resourceManager;

        /**
         * Holds only these three; the game's context also carries its own model set, which its
         * bakeLayer reads instead of a static registry.
         */
        public Context(EntityRenderDispatcher dispatcher, Font font, ResourceManager resourceManager) {
            this.dispatcher = dispatcher; this.font = font; this.resourceManager = resourceManager;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public Font getFont() { return font; }
        public ResourceManager getResourceManager() { return resourceManager; }
        /** The parts of a layer registered through EntityRenderersEvent.RegisterLayerDefinitions. */
        public ModelPart bakeLayer(ModelLayerLocation layer) { return EntityModelSet.bakeLayer(layer); }
    }
}
