// Stand-in for the Fabric loader's API: the config folder, and the entrypoints named in each
// fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Relative to the working directory; the real loader uses the game directory's config folder.
     */
    public Path getConfigDir() {
        return Path.of("config");
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            for (JsonObject mod : getMods()) {
                JsonObject all = mod.getAsJsonObject("entrypoints");
                if (all != null && all.has(key)) {
                    for (JsonElement name : all.getAsJsonArray(key)) {
                        // Reads only string entries; fabric.mod.json also allows objects with a
                        // value and an adapter.
                        entrypoints.add(type.cast(Class.forName(name.getAsString())
                                .getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create the " + key + " entrypoints", exception);
        }
        return entrypoints;
    }

    public List<JsonObject> getMods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new JsonParser().parse(reader).getAsJsonObject());
            }
        }
        return mods;
    }
}
