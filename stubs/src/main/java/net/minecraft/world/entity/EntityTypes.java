// Stand-in for the game's registry of entity types: the cushion only.
package net.minecraft.world.entity;

import net.minecraft.world.entity.decoration.Cushion;

public final class EntityTypes {
    public static final EntityType<Cushion> CUSHION = new EntityType<>(Cushion::new);
}
