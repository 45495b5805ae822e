// Stand-in for the game's pose stack: one pose, a translation.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() {
        return pose;
    }

    public static final class Pose {
        public float x;
        public float y;
        public float z;

        /**
         * The game's Pose copies its pose and normal matrices instead.
         */
        public Pose copy() {
            Pose copy = new Pose();
            copy.set(this);
            return copy;
        }

        public void set(Pose other) {
            x = other.x;
            y = other.y;
            z = other.z;
        }
    }
}
