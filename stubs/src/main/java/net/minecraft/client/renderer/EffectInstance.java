// Part of the stand-in host: a plain replacement for Minecraft's EffectInstance, written from the mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.util.LinkedHashMap;
import java.util.Map;

/** The program of one post pass; its uniforms are created when first asked for and keep their values. */
public class EffectInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(String name) {
        this.name = name;
    }

    /** safeGetUniform */
    public AbstractUniform m_108960_(String uniformName) {
        // The game hands back an unstored dummy for unknown names; this stores a new one.
        return uniforms.computeIfAbsent(uniformName, Uniform::new);
    }

    /** getUniform: null when no value was ever set under that name. */
    public Uniform m_108952_(String uniformName) {
        return uniforms.get(uniformName);
    }
}
