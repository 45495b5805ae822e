// Stand-in for the game's cushion render state.
package net.minecraft.client.renderer.entity.state;

public class CushionRenderState {
    public String texture;
    public int lightCoords;
}
