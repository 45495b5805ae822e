// Stand-in for the game's vertex buffer.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int lightCoords, int overlayCoords);
}
