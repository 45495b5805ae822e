/*
 * Adds a configurable distance cutoff to cushion rendering on the client: beyond the limit a
 * cushion is hidden unless it has a rider, is glowing or has a custom name, and every other case
 * falls back to the inherited check. Distances are compared squared, so a 64-block limit hides
 * cushions whose squared distance exceeds 4096.
 */
package dev.dalnolin.client.mixin;

import dev.dalnolin.DalnoLin;
import dev.dalnolin.DalnoLinConfig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Cushion.class)
abstract class CushionRenderDistanceMixin extends BlockAttachedEntity {
    protected CushionRenderDistanceMixin(
            EntityType<? extends BlockAttachedEntity> type,
            Level level) {
        super(type, level);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        DalnoLinConfig config = DalnoLin.config();
        if (config.hasRenderDistanceLimit()
                && distanceSquared > config.maxRenderDistanceSquared()
                && !isVehicle()
                && !isCurrentlyGlowing()
                && !hasCustomName()) {
            return false;
        }
        return super.shouldRenderAtSqrDistance(distanceSquared);
    }
}
