// Part of the stand-in host: a plain replacement for net.minecraft.world.effect.MobEffectInstance, written from the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** An effect on an entity: duration in ticks (-1 = infinite), amplifier and display flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267577_() {
        return duration == INFINITE_DURATION;
    }

    public boolean m_267633_(int ticks) {
        return !m_267577_() && duration <= ticks;
    }

    public String m_19576_() {
        return effect.m_19481_();
    }

    /**
     * Takes over a newly applied instance of the same effect when it is stronger, or as strong and
     * longer. Returns whether anything changed.
     */
    public boolean m_19558_(MobEffectInstance other) {
        if (other.effect != effect) return false;
        boolean changed = false;
        // A stronger effect simply replaces this one. Vanilla instead keeps the weaker, longer
        // instance hidden underneath and restores it when the stronger one runs out, which this
        // stub never does.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (!other.ambient || changed)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b;
    }

    /**
     * One tick on its holder: applies the effect on its pulse ticks and counts down. Returns
     * false once the time is up (the holder then removes it).
     */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        if (duration == 0) return false;
        if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
        if (duration != INFINITE_DURATION) duration--;
        return duration != 0;
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(effect);
        tag.m_128405_("Id", BuiltInRegistries.MOB_EFFECT.m_7447_(effect));
        if (id != null) tag.m_128359_("forge:id", id.toString());
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    /** Reads what save wrote; null when the effect is unknown. */
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = null;
        if (tag.m_128441_("forge:id")) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("forge:id"));
            if (id != null) effect = BuiltInRegistries.MOB_EFFECT.m_7745_(id);
        }
        if (effect == null) effect = BuiltInRegistries.MOB_EFFECT.m_7942_(tag.m_128451_("Id"));
        if (effect == null) return null;
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        boolean icon = tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"),
                tag.m_128471_("Ambient"), visible, icon);
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // Vanilla sorts non-ambient before ambient and finite before infinite, then by duration
        // and effect. Here -1 just sorts below every positive duration, and ties go by amplifier.
        if (duration != o.duration) return Integer.compare(duration, o.duration);
        return Integer.compare(amplifier, o.amplifier);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof MobEffectInstance i && i.effect == effect && i.duration == duration && i.amplifier == amplifier
                && i.ambient == ambient && i.visible == visible && i.showIcon == showIcon;
    }

    @Override
    public int hashCode() {
        return ((effect.hashCode() * 31 + duration) * 31 + amplifier) * 31 + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
