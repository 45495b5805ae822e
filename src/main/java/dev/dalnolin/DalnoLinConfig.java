/*
 * Immutable mod settings, built either from constants or from a Java properties file. load creates
 * the file with commented defaults when it is missing, reads it as UTF-8, and parses each key on
 * its own, so one bad value falls back to its own default with a warning while the other keys
 * still apply. A file that cannot be read yields the full defaults instead. The squared render
 * distance is computed once in the constructor for callers that compare squared distances.
 */
package dev.dalnolin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

public final class DalnoLinConfig {
    private static final boolean DEFAULT_BATCH_RENDER_SUBMISSIONS = true;
    private static final boolean DEFAULT_SKIP_STATIC_MODEL_RESET = true;
    private static final boolean DEFAULT_STAGGER_SUPPORT_CHECKS = true;
    /**
     * Zero means no limit; hasRenderDistanceLimit treats only positive values as a cap.
     */
    private static final double DEFAULT_MAX_RENDER_DISTANCE = 0.0;

    /**
     * Any non-zero render distance must fall within 16 to 512 blocks inclusive, or it is replaced
     * by the default.
     */
    private static final double MIN_RENDER_DISTANCE = 16.0;
    private static final double MAX_RENDER_DISTANCE = 512.0;

    /**
     * The three boolean lines are filled from the constants, while the render distance line is
     * written as a fixed 0.
     */
    private static final String DEFAULT_FILE = """
            # Better Seats configuration
            # Changes take effect after restarting Minecraft or the server.

            # Merge ordinary cushion model submits by texture while preserving vanilla geometry.
            batch-render-submissions=%s

            # Within a batch, skip the no-op pose reset for the static cushion model.
            skip-static-model-reset=%s

            # Maximum cushion render distance in blocks. Set to 0 for vanilla behavior.
            # Occupied, glowing, and custom-named cushions always use vanilla distance.
            max-render-distance=0

            # Spread the vanilla 101-tick support checks across different server ticks.
            stagger-support-checks=%s
            """.formatted(
            DEFAULT_BATCH_RENDER_SUBMISSIONS,
            DEFAULT_SKIP_STATIC_MODEL_RESET,
            DEFAULT_STAGGER_SUPPORT_CHECKS);

    private final boolean batchRenderSubmissions;
    private final boolean skipStaticModelReset;
    private final boolean staggerSupportChecks;
    private final double maxRenderDistance;
    /**
     * Precomputed so that distance checks can compare against squared entity distances without a
     * square root; for example, 64 gives 4096.
     */
    private final double maxRenderDistanceSquared;

    private DalnoLinConfig(
            boolean batchRenderSubmissions,
            boolean skipStaticModelReset,
            boolean staggerSupportChecks,
            double maxRenderDistance) {
        this.batchRenderSubmissions = batchRenderSubmissions;
        this.skipStaticModelReset = skipStaticModelReset;
        this.staggerSupportChecks = staggerSupportChecks;
        this.maxRenderDistance = maxRenderDistance;
        this.maxRenderDistanceSquared = maxRenderDistance * maxRenderDistance;
    }

    public static DalnoLinConfig defaults() {
        return new DalnoLinConfig(
                DEFAULT_BATCH_RENDER_SUBMISSIONS,
                DEFAULT_SKIP_STATIC_MODEL_RESET,
                DEFAULT_STAGGER_SUPPORT_CHECKS,
                DEFAULT_MAX_RENDER_DISTANCE);
    }

    /**
     * Writes the default file first when none exists, so the same read path then parses either the
     * user's file or the freshly written one.
     */
    public static DalnoLinConfig load(Path path) {
        if (Files.notExists(path)) {
            writeDefaultFile(path);
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException exception) {
            DalnoLin.LOGGER.warn(
                    "Could not read {}; using Better Seats defaults",
                    path,
                    exception);
            return defaults();
        }

        return new DalnoLinConfig(
                readBoolean(properties, "batch-render-submissions", DEFAULT_BATCH_RENDER_SUBMISSIONS),
                readBoolean(properties, "skip-static-model-reset", DEFAULT_SKIP_STATIC_MODEL_RESET),
                readBoolean(properties, "stagger-support-checks", DEFAULT_STAGGER_SUPPORT_CHECKS),
                readRenderDistance(properties));
    }

    /**
     * Failures are only logged; load then fails to read the missing file and returns the defaults.
     */
    private static void writeDefaultFile(Path path) {
        try {
            Path parent = path.getParent();
            // A bare file name has no parent, so there is no directory to create.
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(path, DEFAULT_FILE, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            DalnoLin.LOGGER.warn(
                    "Could not create {}; Better Seats will use in-memory defaults",
                    path,
                    exception);
        }
    }

    private static boolean readBoolean(
            Properties properties,
            String key,
            boolean fallback) {
        String value = properties.getProperty(key);
        if (value == null) {
            return fallback;
        }

        // Matching ignores case and surrounding spaces, so " TRUE " reads as true, while "yes" or
        // "1" logs a warning and returns the fallback.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            default -> {
                DalnoLin.LOGGER.warn(
                        "Invalid value '{}' for {}; using {}",
                        value,
                        key,
                        fallback);
                yield fallback;
            }
        };
    }

    /**
     * Accepts 0 or a finite value from 16 to 512 and returns the default 0 for anything else; for
     * example, "8" is below the minimum and yields 0, and "NaN" parses but is rejected by the
     * finiteness check.
     */
    private static double readRenderDistance(Properties properties) {
        String value = properties.getProperty("max-render-distance");
        if (value == null) {
            return DEFAULT_MAX_RENDER_DISTANCE;
        }

        try {
            double distance = Double.parseDouble(value.trim());
            if (distance == 0.0
                    || (Double.isFinite(distance)
                            && distance >= MIN_RENDER_DISTANCE
                            && distance <= MAX_RENDER_DISTANCE)) {
                return distance;
            }
        } catch (NumberFormatException ignored) {
        }

        // The range bounds and default are logged as integers, so the message reads "use 0 or a
        // value from 16 to 512. Using 0".
        DalnoLin.LOGGER.warn(
                "Invalid max-render-distance '{}'; use 0 or a value from {} to {}. Using {}",
                value,
                (int) MIN_RENDER_DISTANCE,
                (int) MAX_RENDER_DISTANCE,
                (int) DEFAULT_MAX_RENDER_DISTANCE);
        return DEFAULT_MAX_RENDER_DISTANCE;
    }

    public boolean batchRenderSubmissions() {
        return batchRenderSubmissions;
    }

    public boolean skipStaticModelReset() {
        return skipStaticModelReset;
    }

    public boolean staggerSupportChecks() {
        return staggerSupportChecks;
    }

    /**
     * After validation the stored value is either 0 or within 16 to 512, so this is false exactly
     * when the file asks for vanilla behavior.
     */
    public boolean hasRenderDistanceLimit() {
        return maxRenderDistance > 0.0;
    }

    public double maxRenderDistance() {
        return maxRenderDistance;
    }

    public double maxRenderDistanceSquared() {
        return maxRenderDistanceSquared;
    }
}
