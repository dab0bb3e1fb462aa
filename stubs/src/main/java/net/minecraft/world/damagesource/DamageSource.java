// Part of the stand-in host: a plain replacement for net.minecraft.world.damagesource.DamageSource, written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One instance of damage: its type, the entity that dealt it directly, the entity behind it, and where. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 pos) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = pos;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, Vec3 pos) {
        this(type, null, null, pos);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    public String m_19385_() {
        return type.m_203334_().msgId();
    }

    public String getMsgId() {
        return m_19385_();
    }

    /** The entity responsible (the shooter of an arrow, for instance). */
    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity getEntity() {
        return m_7639_();
    }

    /** The entity that touched the victim (the arrow itself, for instance). */
    public Entity m_7640_() {
        return directEntity;
    }

    public Entity getDirectEntity() {
        return m_7640_();
    }

    public boolean m_269014_() {
        return causingEntity != directEntity;
    }

    public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    public Vec3 m_269181_() {
        return damageSourcePosition;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203565_(key);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return m_276093_(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    public boolean is(TagKey<DamageType> tag) {
        return m_269533_(tag);
    }

    public DamageType m_269415_() {
        return type.m_203334_();
    }

    public DamageType type() {
        return m_269415_();
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    public float m_19377_() {
        return type.m_203334_().exhaustion();
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
