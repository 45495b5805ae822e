/*
 * Redirects the submitModel call inside the cushion renderer's submit. While the config enables
 * batching, each cushion is first offered to a batcher owned by this renderer. The call reaches
 * the collector with its original arguments only when the batcher returns false or batching is
 * off.
 */
package dev.dalnolin.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dalnolin.DalnoLin;
import dev.dalnolin.client.CushionSubmitBatcher;

import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.CushionRenderer;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(CushionRenderer.class)
abstract class CushionRendererMixin {
    /**
     * An instance field of every patched renderer, so all cushions this renderer submits, in every
     * frame, share one batcher.
     */
    @Unique
    private final CushionSubmitBatcher dalnoLin$batcher = new CushionSubmitBatcher();

    /**
     * Batches the cushion's model submit when configured; vanilla submits it otherwise.
     */
    @Redirect(
            method = "submit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel"))
    private void dalnoLin$batchCushionSubmit(
            SubmitNodeCollector output,
            CushionModel model,
            CushionRenderState state,
            PoseStack poseStack,
            RenderType renderType,
            int lightCoords,
            int overlayCoords) {
        // The config is read on each call, so a reloaded config applies at the next submit; with
        // batching off the batcher is never called.
        if (!DalnoLin.config().batchRenderSubmissions()
                || !this.dalnoLin$batcher.submit(
                        model, state, poseStack, output, renderType, lightCoords, overlayCoords)) {
            output.submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords);
        }
    }
}
