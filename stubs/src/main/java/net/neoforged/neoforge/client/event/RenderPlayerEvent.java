// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Game bus: around the submitting of a player for rendering. */
public abstract class RenderPlayerEvent extends Event {
    private final AvatarRenderState renderState;
    private final AvatarRenderer<?> renderer;
    private final float partialTick;
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;

    protected RenderPlayerEvent(AvatarRenderState renderState, AvatarRenderer<?> renderer, float partialTick,
                                PoseStack poseStack, SubmitNodeCollector collector) {
        this.renderState = renderState;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.submitNodeCollector = collector;
    }

    /**
     * No getter exposes the renderer here, whereas NeoForge's event offers getRenderer().
     */
    public AvatarRenderState getRenderState() { return renderState; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }
    public SubmitNodeCollector getSubmitNodeCollector() { return submitNodeCollector; }

    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(AvatarRenderState s, AvatarRenderer<?> r, float pt, PoseStack p, SubmitNodeCollector c) { super(s, r, pt, p, c); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(AvatarRenderState s, AvatarRenderer<?> r, float pt, PoseStack p, SubmitNodeCollector c) { super(s, r, pt, p, c); }
    }
}
