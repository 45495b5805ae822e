/*
 * Merges cushion model submissions that share a render type into one custom-geometry submission.
 * The first submit into an idle batch registers the batch's renderer with the collector, and later
 * submits only record a copied pose, render state, light and overlay. When the collector invokes
 * the renderer, every recorded entry is drawn into the one buffer and the batch is cleared, so the
 * next submit schedules it again. submit returns false when a batch cannot take the entry, which
 * leaves the caller to draw that cushion another way.
 */
package dev.dalnolin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dalnolin.DalnoLin;

import java.util.Arrays;
import java.util.IdentityHashMap;

import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class CushionSubmitBatcher {
    /**
     * Keyed by render type instance identity, so equal but distinct instances get separate
     * batches; batches are never removed and are reused across frames.
     */
    private final IdentityHashMap<RenderType, Batch> batches = new IdentityHashMap<>();

    public boolean submit(
            CushionModel model,
            CushionRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector output,
            RenderType renderType,
            int lightCoords,
            int overlayCoords) {
        Batch batch = batches.get(renderType);
        if (batch == null) {
            // A batch is bound to the first model seen for its render type, so submits with any
            // other model for that type always return false.
            batch = new Batch(model);
            batches.put(renderType, batch);
        }

        // Rejects a submit when the model differs or the batch is already scheduled on another
        // collector; otherwise the entry would be drawn through a submission owned by a different
        // collector.
        if (!batch.canAccept(model, output)) {
            return false;
        }

        boolean firstInBatch = batch.add(
                output,
                poseStack.last(),
                state,
                lightCoords,
                overlayCoords);
        // Only the first entry registers geometry; the pose stack passed here is ignored at render
        // time in favor of the stored per-entry poses.
        if (firstInBatch) {
            output.submitCustomGeometry(
                    poseStack,
                    renderType,
                    batch.renderer());
        }
        return true;
    }

    private static final class Batch {
        private static final int INITIAL_CAPACITY = 64;

        private final CushionModel model;
        private final PoseStack renderPoseStack = new PoseStack();
        private final SubmitNodeCollector.CustomGeometryRenderer renderer =
                this::render;

        /**
         * Parallel arrays, where indices 0 to size - 1 hold the pending entries; pose objects are
         * kept and overwritten on later frames to avoid allocating new ones.
         */
        private PoseStack.Pose[] poses = new PoseStack.Pose[INITIAL_CAPACITY];
        private CushionRenderState[] states =
                new CushionRenderState[INITIAL_CAPACITY];
        private int[] lightCoords = new int[INITIAL_CAPACITY];
        private int[] overlayCoords = new int[INITIAL_CAPACITY];
        private int size;
        /**
         * True from the first add until render runs, and it decides whether the next add must
         * schedule a submission.
         */
        private boolean scheduled;
        private SubmitNodeCollector scheduledOutput;

        private Batch(CushionModel model) {
            this.model = model;
        }

        private boolean canAccept(
                CushionModel submittedModel,
                SubmitNodeCollector output) {
            return this.model == submittedModel
                    && (!this.scheduled || this.scheduledOutput == output);
        }

        private boolean add(
                SubmitNodeCollector output,
                PoseStack.Pose pose,
                CushionRenderState state,
                int light,
                int overlay) {
            ensureCapacity(size + 1);
            // The pose is copied because the entry must keep the transform as it was at submit
            // time, after the caller's stack has moved on.
            if (poses[size] == null) {
                poses[size] = pose.copy();
            } else {
                poses[size].set(pose);
            }
            states[size] = state;
            lightCoords[size] = light;
            overlayCoords[size] = overlay;
            size++;

            if (this.scheduled) {
                return false;
            }

            this.scheduled = true;
            this.scheduledOutput = output;
            return true;
        }

        private void ensureCapacity(int requiredCapacity) {
            if (requiredCapacity <= poses.length) {
                return;
            }

            // Grows by doubling, so the 65th entry turns 64 slots into 128; all four arrays are
            // resized together to keep their indices aligned.
            int newCapacity = Math.max(requiredCapacity, poses.length * 2);
            poses = Arrays.copyOf(poses, newCapacity);
            states = Arrays.copyOf(states, newCapacity);
            lightCoords = Arrays.copyOf(lightCoords, newCapacity);
            overlayCoords = Arrays.copyOf(overlayCoords, newCapacity);
        }

        private SubmitNodeCollector.CustomGeometryRenderer renderer() {
            return renderer;
        }

        private void render(PoseStack.Pose ignoredSubmitPose, VertexConsumer buffer) {
            int submittedCount = size;
            // Read at render time; when skipping, setupAnim is not called, so the model keeps
            // whatever pose it was last given.
            boolean resetModelPose = !DalnoLin.config().skipStaticModelReset();
            try {
                for (int index = 0; index < submittedCount; index++) {
                    // Restore the pose captured at submit time.
                    renderPoseStack.last().set(poses[index]);
                    if (resetModelPose) {
                        model.setupAnim(states[index]);
                    }
                    model.renderToBuffer(
                            renderPoseStack,
                            buffer,
                            lightCoords[index],
                            overlayCoords[index],
                            -1);
                }
            } finally {
                // Runs even if drawing throws, so the batch always returns to idle and can be
                // scheduled again; states are nulled to drop references, while poses are kept for
                // reuse.
                Arrays.fill(states, 0, submittedCount, null);
                size = 0;
                scheduled = false;
                scheduledOutput = null;
            }
        }
    }
}
