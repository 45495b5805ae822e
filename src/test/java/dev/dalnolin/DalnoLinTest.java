/*
 * Starts the mod through the loader's main entrypoints with a chosen config file. It then checks
 * config parsing and defaults, when unsupported server cushions are removed, which client cushions
 * distance hides, and how many draw nodes a frame of cushions makes. start rewrites one shared
 * config file and reruns every entrypoint, so each test sets its own config first.
 */
package dev.dalnolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.object.cushion.CushionModel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.CushionRenderer;
import net.minecraft.client.renderer.entity.state.CushionRenderState;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DalnoLinTest {
    /**
     * Same relative folder that this project's FabricLoader.getConfigDir returns.
     */
    private static final Path CONFIG_FILE = Path.of("config", "better-seats.properties");

    @TempDir
    Path folder;

    private final List<String> vertices = new ArrayList<>();
    private int resets;
    /**
     * The model counts setupAnim calls in resets; this project's SubmitNodeStorage calls setupAnim
     * when it draws each plain model node.
     */
    private final CushionRenderer renderer = new CushionRenderer(new CushionModel() {
        @Override
        public void setupAnim(CushionRenderState state) {
            resets++;
        }
    });

    @Test
    void firstStartWritesDefaultsAndAnEditedFileAppliesAtTheNextStart() throws Exception {
        assertDefaults(start(null));
        // The replaces only take effect if the defaults file holds distance=0 and checks=true;
        // otherwise the asserts below fail.
        DalnoLinConfig edited = start(Files.readString(CONFIG_FILE)
                .replace("distance=0", "distance=64")
                .replace("checks=true", "checks=false"));
        assertEquals(4096.0, edited.maxRenderDistanceSquared());
        assertFalse(edited.staggerSupportChecks());
    }

    @Test
    void booleansIgnoreCaseAndSpacesAndOtherValuesFallBack() throws Exception {
        // " FALSE " is trimmed and read without case; "no" and an empty value are not booleans, so
        // those keys keep their default true.
        DalnoLinConfig config = load("batch-render-submissions= FALSE \n"
                + "skip-static-model-reset=no\nstagger-support-checks=\n");
        assertFalse(config.batchRenderSubmissions());
        assertTrue(config.skipStaticModelReset() && config.staggerSupportChecks());
    }

    @Test
    void renderDistanceTakesZeroOrSixteenToFiveHundredTwelve() throws Exception {
        // 16 and 512 are the inclusive bounds, " 512 " checks trimming, and 0 turns the limit off.
        for (String value : new String[] {"0", "16", " 512 "}) {
            assertEquals(Double.parseDouble(value),
                    load("max-render-distance=" + value).maxRenderDistance());
        }
        for (String value : new String[] {"15.9", "512.1", "NaN", "Infinity", "far"}) {
            // Any out-of-range, non-finite or non-numeric value gives all defaults, including no
            // distance limit.
            assertDefaults(load("max-render-distance=" + value));
        }
    }

    @Test
    void aFileThatCannotBeReadGivesAllDefaults() throws Exception {
        assertDefaults(load("batch-render-submissions=false\nmax-render-distance=64\nx=\\uZZZZ"));
    }

    @Test
    void serverCushionsMadeInOneTickAreCheckedOnTicksSpreadById() throws Exception {
        start("");
        for (int index = 0; index < 3; index++) {
            Cushion cushion = EntityTypes.CUSHION.create(new Level(false));
            // The mod must start each server cushion's counter at floorMod(id, 101). The check
            // fires on the tick where the counter reads 100, so a cushion with id 5 starts at 5
            // and goes on tick 96, while counter 0 gives tick 101.
            assertEquals(101 - Math.floorMod(cushion.getId(), 101), removalTick(cushion));
        }
        Field counter = BlockAttachedEntity.class.getDeclaredField("ticksSinceLastCheck");
        counter.setAccessible(true);
        // Client cushions never run the check, so their counter stays at 0.
        assertEquals(0, counter.getInt(EntityTypes.CUSHION.create(new Level(true))));

        start("stagger-support-checks=false");
        for (int index = 0; index < 3; index++) {
            assertEquals(101, removalTick(EntityTypes.CUSHION.create(new Level(false))));
        }
    }

    @Test
    void onlyPlainCushionsBeyondTheLimitAreHidden() throws Exception {
        Cushion[] cushions = new Cushion[4];
        for (int index = 0; index < 4; index++) {
            cushions[index] = EntityTypes.CUSHION.create(new Level(true));
        }
        cushions[1].occupied = true;
        cushions[2].glowing = true;
        cushions[3].customName = "Seat";
        start("max-render-distance=32");
        assertTrue(cushions[0].shouldRenderAtSqrDistance(31 * 31));
        for (Cushion cushion : cushions) {
            // At 48 blocks, past the 32-block limit but inside the 64-block vanilla range, only
            // the plain cushion 0 is hidden.
            assertEquals(cushion != cushions[0], cushion.shouldRenderAtSqrDistance(48 * 48));
        }

        start("max-render-distance=0");
        // 0 removes the limit, so 48 blocks renders and 100 blocks fails only the vanilla 64-block
        // range.
        assertTrue(cushions[0].shouldRenderAtSqrDistance(48 * 48));
        assertFalse(cushions[0].shouldRenderAtSqrDistance(100 * 100));
    }

    @Test
    void cushionsSharingATextureMergeIntoOneNodeEachFrame() throws Exception {
        start("batch-render-submissions=false");
        assertEquals(4, renderFrame(4));
        List<String> vanilla = vertices.stream().sorted().toList();
        start("");
        for (int frame = 0; frame < 2; frame++) {
            // Four cushions in two textures give two nodes. The second frame checks that nothing
            // carries over from the first, since the batcher outlives each storage.
            assertEquals(2, renderFrame(4));
            assertEquals(vanilla, vertices.stream().sorted().toList());
        }
    }

    @Test
    void aCushionRefusedByItsBatchIsSubmittedAsAPlainModel() throws Exception {
        start("");
        SubmitNodeStorage first = new SubmitNodeStorage();
        renderer.submit(state(0), new PoseStack(), first);
        // Both cushions are white, so only their storages differ. The frame's cushion draws once
        // (8 vertices, one box) and first keeps its single node.
        assertEquals(1, renderFrame(1));
        assertEquals(8, vertices.size());
        assertEquals(1, first.render((x, y, z, light, overlay) -> {}));
    }

    @Test
    void theStaticModelResetRunsForEachBatchedCushionOnlyWhenNotSkipped() throws Exception {
        start("skip-static-model-reset=false");
        renderFrame(4);
        start("");
        renderFrame(4);
        // The total 4 expects one setupAnim per batched cushion in the first frame and none in the
        // second, where the reset is skipped.
        assertEquals(4, resets);
    }

    /**
     * Starts the mod as the game does, with this config file or, for null, none.
     */
    private static DalnoLinConfig start(String properties) throws Exception {
        Files.createDirectories(CONFIG_FILE.getParent());
        Files.deleteIfExists(CONFIG_FILE);
        if (properties != null) {
            Files.writeString(CONFIG_FILE, properties);
        }
        // FabricLoader here builds new entrypoint instances on each call, so each start runs
        // onInitialize again.
        for (ModInitializer mod : FabricLoader.getInstance()
                .getEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        return DalnoLin.config();
    }

    private DalnoLinConfig load(String properties) throws Exception {
        return DalnoLinConfig.load(Files.writeString(folder.resolve("test.properties"), properties));
    }

    private static void assertDefaults(DalnoLinConfig config) {
        assertTrue(config.batchRenderSubmissions() && config.skipStaticModelReset());
        assertTrue(config.staggerSupportChecks());
        assertFalse(config.hasRenderDistanceLimit());
    }

    /**
     * Returns the tick, counting from 1, on which the cushion is removed. It is only used with
     * server cushions, since a client cushion never runs the check and the loop would not end.
     */
    private static int removalTick(Cushion cushion) {
        cushion.supported = false;
        int tick = 0;
        while (!cushion.isRemoved()) {
            tick++;
            cushion.tick();
        }
        return tick;
    }

    /**
     * Draws a frame of cushions in two textures and returns its number of draw nodes.
     */
    private int renderFrame(int cushions) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        PoseStack poseStack = new PoseStack();
        for (int index = 0; index < cushions; index++) {
            // One pose is reused and moved per cushion: x = 1, 2, 3, 4 and z = 0, 1, 3, 6, so
            // every cushion's vertices differ. The collector copies the pose at submit.
            poseStack.last().x++;
            poseStack.last().z += index;
            renderer.submit(state(index), poseStack, storage);
        }
        vertices.clear();
        return storage.render((x, y, z, light, overlay) ->
                vertices.add(x + " " + y + " " + z + " " + light + " " + overlay));
    }

    private static CushionRenderState state(int index) {
        CushionRenderState state = new CushionRenderState();
        // Even indexes are white and odd ones red, and each cushion's light is its index, so a
        // merged node must still keep every cushion's own light.
        state.texture = index % 2 == 0 ? "white" : "red";
        state.lightCoords = index;
        return state;
    }
}
