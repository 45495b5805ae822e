// Stand-in for the game's block-attached entity, with its server-side support check.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    public boolean supported = true;

    private int ticksSinceLastCheck;

    protected BlockAttachedEntity(EntityType<? extends BlockAttachedEntity> type, Level level) {
        super(level);
    }

    public void tick() {
        if (!level().isClientSide() && ticksSinceLastCheck++ == 100) {
            ticksSinceLastCheck = 0;
            // A flag replaces survives(); the game also drops an item.
            if (!supported) {
                discard();
            }
        }
    }
}
