// Part of the stand-in host: a plain replacement for Minecraft's ShaderInstance, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A core shader program: its name and vertex format. Nothing is compiled. */
public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    /** Forge's constructor taking a namespaced shader name. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat vertexFormat)
            throws IOException {
        // The provider is never read, unlike the game.
        this.name = shaderLocation.toString();
        this.vertexFormat = vertexFormat;
    }

    @Override
    public String toString() {
        return "ShaderInstance[" + name + "]";
    }
}
