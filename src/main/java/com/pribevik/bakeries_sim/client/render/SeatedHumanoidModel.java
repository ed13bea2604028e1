/*
 * Lowers the whole customer model while it rides something by shifting the root part's Y after the
 * normal humanoid animation runs.
 */
package com.pribevik.bakeries_sim.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * 顾客渲染专用 HumanoidModel：乘坐时下移模型以贴合座位表面。
 *
 * <p>通过下移 root part 的 Y 起点，让整个模型（含四肢）垂直下沉。</p>
 */
public final class SeatedHumanoidModel extends HumanoidModel<CustomerRenderer.CustomerRenderState> {
    /** 乘坐时 root part 的下沉量；想再下沉就调大。 */
    private static final float SIT_BODY_SINK = 7.0F;

    private final ModelPart sinkRoot;
    /**
     * NaN means the baseline is not yet captured: the first setupAnim records the root Y, and
     * later calls restore it first so the 7-unit sink is applied once rather than added every
     * frame.
     */
    private float baseRootY = Float.NaN;

    public SeatedHumanoidModel(ModelPart root) {
        super(root);
        this.sinkRoot = root;
    }

    @Override
    public void setupAnim(CustomerRenderer.CustomerRenderState state) {
        super.setupAnim(state);

        if (Float.isNaN(this.baseRootY)) {
            this.baseRootY = this.sinkRoot.y;
        } else {
            // 每次先恢复基线，避免下沉叠加
            this.sinkRoot.y = this.baseRootY;
        }

        if (state.isPassenger) {
            this.sinkRoot.y = this.baseRootY + SIT_BODY_SINK;
        }
    }
}
