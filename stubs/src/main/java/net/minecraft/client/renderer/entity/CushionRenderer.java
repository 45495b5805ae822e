// Stand-in for the game's cushion renderer: submits the cushion model in its texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public class CushionRenderer {
    /**
     * Zero here; the game's OverlayTexture.NO_OVERLAY is a packed nonzero value.
     */
    private static final int NO_OVERLAY = 0;

    private final CushionModel model;

    public CushionRenderer(CushionModel model) {
        this.model = model;
    }

    public void submit(CushionRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        collector.submitModel(
                model,
                state,
                poseStack,
                RenderType.entityCutout(state.texture),
                state.lightCoords,
                NO_OVERLAY);
    }
}
