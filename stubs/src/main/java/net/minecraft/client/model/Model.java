// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected Model(ModelPart root) { this.root = root; this.allParts = root.getAllParts(); }

    public void resetPose() { for (ModelPart p : allParts) p.resetPose(); }

    /** Poses the parts for the state; the base resets every part to its initial pose. */
    public void setupAnim(S state) { resetPose(); }
}
