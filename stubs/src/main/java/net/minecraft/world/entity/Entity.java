// Stand-in for the game's entity: an id, its level, and what the render distance check reads.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private static final double VANILLA_RENDER_DISTANCE = 64.0;
    private static int nextId;

    public boolean occupied;
    public boolean glowing;
    public String customName;

    private final int id = nextId++;
    private final Level level;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isVehicle() {
        return occupied;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    /**
     * A fixed 64 blocks here; the game scales the limit by bounding-box size and view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distanceSquared) {
        return distanceSquared < VANILLA_RENDER_DISTANCE * VANILLA_RENDER_DISTANCE;
    }
}
