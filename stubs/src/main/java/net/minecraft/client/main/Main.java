// Stand-in for the game's start: runs the mods' main entrypoints, then places a few cushions on
// the integrated server and on the client and prints what the game does with them.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.CushionRenderer;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.level.Level;

public final class Main {
    private static final String[] KINDS = {"plain", "plain", "occupied", "glowing", "custom-named"};

    /**
     * args is ignored; the game's Main parses launch options from it.
     */
    public static void main(String[] args) {
        // Here the game class runs the main entrypoints; in a real launch the Fabric loader
        // invokes them.
        for (ModInitializer mod : FabricLoader.getInstance()
                .getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }

        // Cushions that lose their support go at their next support check.
        for (int index = 0; index < 4; index++) {
            Cushion cushion = EntityTypes.CUSHION.create(new Level(false));
            cushion.supported = false;
            int tick = 0;
            while (!cushion.isRemoved()) {
                tick++;
                cushion.tick();
            }
            System.out.println("Server cushion " + cushion.getId() + " removed on tick " + tick);
        }

        Cushion[] cushions = new Cushion[KINDS.length];
        for (int index = 0; index < KINDS.length; index++) {
            cushions[index] = EntityTypes.CUSHION.create(new Level(true));
        }
        cushions[2].occupied = true;
        cushions[3].glowing = true;
        cushions[4].customName = "Seat";
        CushionRenderer renderer = new CushionRenderer(new CushionModel());
        SubmitNodeStorage storage = new SubmitNodeStorage();
        for (int frame = 1; frame <= 2; frame++) {
            for (int index = 0; index < KINDS.length; index++) {
                int distance = index == 0 ? 8 : 48;
                boolean renders = cushions[index].shouldRenderAtSqrDistance(distance * distance);
                if (frame == 1) {
                    System.out.println("Client cushion " + index + " (" + KINDS[index] + ") at "
                            + distance + " blocks: " + (renders ? "renders" : "hidden"));
                }
                if (renders) {
                    CushionRenderState state = new CushionRenderState();
                    state.texture = index % 2 == 0 ? "white" : "red";
                    renderer.submit(state, new PoseStack(), storage);
                }
            }
            int[] vertices = {0};
            int nodes = storage.render((x, y, z, lightCoords, overlayCoords) -> vertices[0]++);
            System.out.println(
                    "Frame " + frame + ": " + nodes + " draw nodes, " + vertices[0] + " vertices");
        }
    }
}
