// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.EntityType;

/** What a renderer needs of an entity for one frame (copied out of the entity by extractRenderState); GeckoLib makes it a GeoRenderState. */
public class EntityRenderState implements GeoRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public boolean isInvisible;
    public boolean isPassenger;
    public Component nameTag;
    public int lightCoords = 0xF000F0;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    /** NeoForge: extra data put on the state by render-state modifiers. */
    public <T> void setRenderData(ContextKey<T> key, T value) {
        if (value == null) renderData.remove(key); else renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRenderDataOrDefault(ContextKey<T> key, T defaultValue) {
        return renderData.containsKey(key) ? (T) renderData.get(key) : defaultValue;
    }
}
