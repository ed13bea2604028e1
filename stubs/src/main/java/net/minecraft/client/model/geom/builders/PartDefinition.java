// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A named part of a mesh: its pose and children (cubes are not kept: nothing is drawn). */
public final class PartDefinition {
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(PartPose pose) { this.pose = pose; }

    public PartDefinition addOrReplaceChild(String name, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((n, c) -> baked.put(n, c.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
