// Stand-in for the game's cushion entity.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cushion extends BlockAttachedEntity {
    public Cushion(EntityType<? extends Cushion> type, Level level) {
        super(type, level);
    }
}
