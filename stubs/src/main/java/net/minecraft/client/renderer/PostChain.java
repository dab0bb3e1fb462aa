// Part of the stand-in host: a plain replacement for Minecraft's PostChain, written from the mod's calls.
package net.minecraft.client.renderer;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A post-processing chain read from {@code assets/<namespace>/<path>} on the class path: one pass
 * per entry of its "passes" array, each running the named program. Nothing is drawn.
 */
public class PostChain {
    /** passes */
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private final String name;

    public PostChain(ResourceLocation location) throws IOException {
        this.name = location.toString();
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = PostChain.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = new JsonParser().parse(reader);
            JsonObject object = root.getAsJsonObject();
            if (object.has("passes")) {
                JsonArray passes = object.getAsJsonArray("passes");
                for (JsonElement pass : passes) {
                    // Only each pass's name is read; the game also reads its targets and uniforms.
                    f_110009_.add(new PostPass(pass.getAsJsonObject().get("name").getAsString()));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid post chain " + path, e);
        }
    }

    /** getName */
    public String m_110022_() {
        return name;
    }
}
