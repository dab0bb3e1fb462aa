// Part of the stand-in host: a plain replacement for GeckoLib 4's GeckoLibCache, written from the mod's calls.
package software.bernie.geckolib.cache;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;

/**
 * Geo models and animation files, read once from assets/<namespace>/<path> on the class path.
 * A file that is not there gives an empty model (no bones) or no animations, so the mod's renderers
 * and controllers still run without the mod's assets.
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new ConcurrentHashMap<>();

    private GeckoLibCache() {
    }

    public static BakedGeoModel getBakedModel(ResourceLocation location) {
        // Each model is read on its first request and kept for the rest of the process, whereas
        // GeckoLib fills its cache on every resource reload.
        return MODELS.computeIfAbsent(location, GeckoLibCache::loadModel);
    }

    public static Map<String, Animation> getAnimations(ResourceLocation location) {
        return ANIMATIONS.computeIfAbsent(location, GeckoLibCache::loadAnimations);
    }

    private static JsonObject readJson(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        // Only the class path is searched here; GeckoLib loads these files through the game's
        // resource manager, so resource packs count there.
        try (InputStream in = GeckoLibCache.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement element = new JsonParser().parse(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static BakedGeoModel loadModel(ResourceLocation location) {
        JsonObject json = readJson(location);
        if (json == null || !json.has("minecraft:geometry")) {
            return new BakedGeoModel(List.of());
        }
        JsonArray geometries = json.getAsJsonArray("minecraft:geometry");
        if (geometries.size() == 0 || !geometries.get(0).getAsJsonObject().has("bones")) {
            return new BakedGeoModel(List.of());
        }
        // Bones name their parent; they are built parent first so each child can link to it.
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        for (JsonElement element : geometries.get(0).getAsJsonObject().getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            byName.put(bone.get("name").getAsString(), bone);
        }
        Map<String, GeoBone> built = new HashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (String name : byName.keySet()) {
            buildBone(name, byName, built, topLevel);
        }
        return new BakedGeoModel(Collections.unmodifiableList(topLevel));
    }

    private static GeoBone buildBone(String name, Map<String, JsonObject> byName, Map<String, GeoBone> built,
                                     List<GeoBone> topLevel) {
        GeoBone existing = built.get(name);
        if (existing != null) {
            return existing;
        }
        JsonObject json = byName.get(name);
        GeoBone parent = null;
        if (json.has("parent") && byName.containsKey(json.get("parent").getAsString())) {
            parent = buildBone(json.get("parent").getAsString(), byName, built, topLevel);
        }
        float[] pivot = new float[3];
        if (json.has("pivot")) {
            JsonArray array = json.getAsJsonArray("pivot");
            for (int i = 0; i < 3 && i < array.size(); i++) {
                pivot[i] = array.get(i).getAsFloat();
            }
        }
        GeoBone bone = new GeoBone(parent, name, pivot[0], pivot[1], pivot[2]);
        built.put(name, bone);
        if (parent == null) {
            topLevel.add(bone);
        } else {
            parent.getChildBones().add(bone);
        }
        return bone;
    }

    private static Map<String, Animation> loadAnimations(ResourceLocation location) {
        JsonObject json = readJson(location);
        if (json == null || !json.has("animations")) {
            return Map.of();
        }
        Map<String, Animation> animations = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            // Lengths are in seconds in the file; controllers count in ticks (20 a second).
            double seconds = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : 0;
            String loop = animation.has("loop") ? animation.get("loop").getAsString() : "false";
            // A missing animation_length gives 0 ticks here, whereas GeckoLib works the length out
            // from the animation's keyframes.
            animations.put(entry.getKey(), new Animation(entry.getKey(), seconds * 20, Animation.LoopType.fromString(loop)));
        }
        return animations;
    }
}
