/*
 * Controls a client-side gray post effect. setGray stores a target saturation and tint, remembers
 * the last non-white tint and loads the gray post chain when desaturation is wanted. Render ticks
 * at START and client ticks at END both move the current values toward the targets and push them
 * into the chain's Saturation and GlowColor uniforms, so fades advance in both handlers. The
 * target and remembered-tint getters feed the colour sync in ClientForgeBusEvents.
 */
package chrono.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", value = Dist.CLIENT)
public class ClientShaderHandler {

    private static final ResourceLocation GRAY_SHADER = ResourceLocation.fromNamespaceAndPath("chrono",
            "shaders/post/gray.json");

    /**
     * Each value keeps a current copy, which is written to the shader, and a target set by
     * setGray. A value of 1.0 is the resting state: full saturation and a white tint.
     */
    private static float currentSaturation = 1.0f;
    private static float targetSaturation = 1.0f;
    private static float currentR = 1.0f;
    private static float targetR = 1.0f;
    private static float currentG = 1.0f;
    private static float targetG = 1.0f;
    private static float currentB = 1.0f;
    private static float targetB = 1.0f;
    /**
     * Overwritten only by a non-white target, so it survives a later return to white and
     * hasAutoColor stays true.
     */
    private static float lastAutoR = 1.0f, lastAutoG = 1.0f, lastAutoB = 1.0f;

    /**
     * First argument of every Mth.m_14179_ step from current toward target.
     */
    private static final float FADE_SPEED = 0.2f;

    public static void setGray(float saturation, float r, float g, float b) {
        // Each argument passes through Mth.m_14036_ with bounds 0 and 1 before being stored.
        targetSaturation = net.minecraft.util.Mth.m_14036_(saturation, 0.0f, 1.0f);
        targetR = net.minecraft.util.Mth.m_14036_(r, 0.0f, 1.0f);
        targetG = net.minecraft.util.Mth.m_14036_(g, 0.0f, 1.0f);
        targetB = net.minecraft.util.Mth.m_14036_(b, 0.0f, 1.0f);

        // Uses the same 0.95 test as the client sync: (1, 0.9, 1) is recorded, while (1, 1, 1)
        // leaves the previous tint in place.
        if (targetR < 0.95f || targetG < 0.95f || targetB < 0.95f) {
            lastAutoR = targetR;
            lastAutoG = targetG;
            lastAutoB = targetB;
        }

        Minecraft mc = Minecraft.m_91087_();
        // The gray chain is loaded only when no chain is active. A different chain already in
        // place is left alone, and onRenderTick then skips updates because its name check fails.
        if (targetSaturation < 1.0f && mc.f_91063_.m_109149_() == null) {
            mc.f_91063_.m_109128_(GRAY_SHADER);
        }
    }

    public static float getCurrentSaturation() {
        return currentSaturation;
    }

    public static float getTargetSaturation() {
        return targetSaturation;
    }

    public static float getTargetR() {
        return targetR;
    }

    public static float getTargetG() {
        return targetG;
    }

    public static float getTargetB() {
        return targetB;
    }

    public static float getLastAutoR() {
        return lastAutoR;
    }

    public static float getLastAutoG() {
        return lastAutoG;
    }

    public static float getLastAutoB() {
        return lastAutoB;
    }

    public static boolean hasAutoColor() {
        return lastAutoR < 0.95f || lastAutoG < 0.95f || lastAutoB < 0.95f;
    }

    /**
     * True while either the current or the target saturation is below 0.999, so it stays true
     * through a fade back to full colour.
     */
    public static boolean hasActiveGrayEffect() {
        return currentSaturation < 0.999f || targetSaturation < 0.999f;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null)
                return;

            if (targetSaturation < 1.0f && mc.f_91063_.m_109149_() == null) {
                mc.f_91063_.m_109128_(GRAY_SHADER);
            }

            if (mc.f_91063_.m_109149_() != null) {
                PostChain effect = mc.f_91063_.m_109149_();
                // Updates run only when the active chain's name matches GRAY_SHADER, so other post
                // effects are not touched here.
                if (effect.m_110022_().equals(GRAY_SHADER.toString())) {
                    updateLerpLogic();
                    updateShaderUniforms(effect);
                }
            }
        }
    }

    private static void updateLerpLogic() {
        // Saturation snaps to its target once within 0.001 so it can settle exactly; the colour
        // channels have no snap and keep stepping.
        if (Math.abs(currentSaturation - targetSaturation) > 0.001f) {
            currentSaturation = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentSaturation, targetSaturation);
        } else {
            currentSaturation = targetSaturation;
        }

        currentR = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentR, targetR);
        currentG = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentG, targetG);
        currentB = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentB, targetB);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
            return;

        if (targetSaturation < 1.0f && mc.f_91063_.m_109149_() == null) {
            mc.f_91063_.m_109128_(GRAY_SHADER);
        }

        if (mc.f_91063_.m_109149_() == null)
            return;

        // A difference of more than 0.001 in any of the four values counts as a change.
        boolean changed = Math.abs(currentSaturation - targetSaturation) > 0.001f ||
                Math.abs(currentR - targetR) > 0.001f ||
                Math.abs(currentG - targetG) > 0.001f ||
                Math.abs(currentB - targetB) > 0.001f;

        if (changed) {
            currentSaturation = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentSaturation, targetSaturation);
            currentR = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentR, targetR);
            currentG = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentG, targetG);
            currentB = net.minecraft.util.Mth.m_14179_(FADE_SPEED, currentB, targetB);

            updateShaderUniforms(mc.f_91063_.m_109149_());
        } else {
            // Uniforms are pushed even when nothing changed, so a chain loaded after the values
            // settled still receives them.
            updateShaderUniforms(mc.f_91063_.m_109149_());
        }

        if (targetSaturation < 1.0f && mc.f_91063_.m_109149_() == null) {
            mc.f_91063_.m_109128_(GRAY_SHADER);
        }
    }

    private static void updateShaderUniforms(PostChain effect) {
        // Any exception inside, for example from a pass lacking one of these uniforms, stops the
        // loop and is ignored, so later passes keep their previous values.
        try {

            // Reads the passes through the PostChainAccessor mixin and sets Saturation and
            // GlowColor on every pass.
            for (PostPass pass : ((chrono.mixin.client.access.PostChainAccessor) effect).getPasses()) {
                net.minecraft.client.renderer.EffectInstance shader = pass.m_110074_();

                shader.m_108960_("Saturation").m_5985_(currentSaturation);

                shader.m_108960_("GlowColor");
                shader.m_108960_("GlowColor").m_5889_(currentR, currentG, currentB);
            }
        } catch (Exception e) {
        }
    }
}
