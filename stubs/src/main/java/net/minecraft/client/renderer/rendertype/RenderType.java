// Stand-in for the game's render type, cached per texture as the game's are.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

public final class RenderType {
    private static final Map<String, RenderType> ENTITY_CUTOUT = new HashMap<>();

    private RenderType() {}

    public static RenderType entityCutout(String texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, ignored -> new RenderType());
    }
}
