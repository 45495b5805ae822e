// Stand-in for the game's static cushion model: a small box of vertices.
package net.minecraft.client.model.object.cushion;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.state.CushionRenderState;

public class CushionModel {
    public void setupAnim(CushionRenderState state) {}

    /**
     * color is ignored here; the game's Model.renderToBuffer tints each vertex with it.
     */
    public void renderToBuffer(
            PoseStack poseStack, VertexConsumer buffer, int lightCoords, int overlayCoords, int color) {
        PoseStack.Pose pose = poseStack.last();
        for (int corner = 0; corner < 8; corner++) {
            buffer.addVertex(
                    pose.x + (corner & 1),
                    pose.y + (corner >> 1 & 1) * 0.5f,
                    pose.z + (corner >> 2),
                    lightCoords,
                    overlayCoords);
        }
    }
}
