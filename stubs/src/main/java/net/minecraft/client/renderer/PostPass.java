// Part of the stand-in host: a plain replacement for Minecraft's PostPass, written from the mod's calls.
package net.minecraft.client.renderer;

/** One pass of a post chain: the program it runs. */
public class PostPass {
    private final EffectInstance effect;

    public PostPass(String programName) {
        // Reads no program file.
        this.effect = new EffectInstance(programName);
    }

    /** getEffect */
    public EffectInstance m_110074_() {
        return effect;
    }
}
