// Stand-in for the game's node storage: queues a frame's nodes and draws them in order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<Consumer<VertexConsumer>> nodes = new ArrayList<>();

    @Override
    public void submitModel(CushionModel model, CushionRenderState state, PoseStack poseStack,
            RenderType renderType, int lightCoords, int overlayCoords) {
        submitCustomGeometry(poseStack, renderType, (pose, buffer) -> {
            PoseStack modelPoseStack = new PoseStack();
            modelPoseStack.last().set(pose);
            model.setupAnim(state);
            model.renderToBuffer(modelPoseStack, buffer, lightCoords, overlayCoords, -1);
        });
    }

    @Override
    public void submitCustomGeometry(
            PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        // renderType is ignored, and all nodes draw into the one buffer given to render; the game
        // keeps a buffer per render type.
        PoseStack.Pose pose = poseStack.last().copy();
        nodes.add(buffer -> renderer.render(pose, buffer));
    }

    /**
     * Draws the frame's nodes in order and returns how many there were.
     */
    public int render(VertexConsumer buffer) {
        int count = nodes.size();
        nodes.forEach(node -> node.accept(buffer));
        nodes.clear();
        return count;
    }
}
