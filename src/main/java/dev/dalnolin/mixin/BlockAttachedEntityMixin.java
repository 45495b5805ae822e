/*
 * On the logical server, each newly constructed cushion has its support-check tick counter seeded
 * from its entity id, so cushions created together reach their periodic check on different ticks
 * instead of all at once.
 */
package dev.dalnolin.mixin;

import dev.dalnolin.DalnoLin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockAttachedEntity.class)
abstract class BlockAttachedEntityMixin {
    /**
     * The 101-tick support check period named in the default config text.
     */
    private static final int SUPPORT_CHECK_PERIOD = 101;

    @Shadow
    private int ticksSinceLastCheck;

    @Inject(
            method = "<init>(Lnet/minecraft/world/entity/EntityType;"
                    + "Lnet/minecraft/world/level/Level;)V",
            at = @At("RETURN"))
    private void dalnoLin$staggerCushionSupportChecks(
            EntityType<? extends BlockAttachedEntity> type,
            Level level,
            CallbackInfo callback) {
        // The setting is read at construction, so it affects only cushions created after the
        // config has loaded.
        if (type != EntityTypes.CUSHION
                || level.isClientSide()
                || !DalnoLin.config().staggerSupportChecks()) {
            return;
        }

        Entity entity = (Entity) (Object) this;
        // floorMod keeps the seed within 0 to 100 even for a negative id; for example, id 205
        // starts at 3.
        this.ticksSinceLastCheck = Math.floorMod(
                entity.getId(),
                SUPPORT_CHECK_PERIOD);
    }
}
