// Stand-in for the game's collector of draw nodes for a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    /**
     * Cushion model only; the game's submitModel accepts any model type.
     */
    void submitModel(CushionModel model, CushionRenderState state, PoseStack poseStack,
            RenderType renderType, int lightCoords, int overlayCoords);

    void submitCustomGeometry(
            PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
