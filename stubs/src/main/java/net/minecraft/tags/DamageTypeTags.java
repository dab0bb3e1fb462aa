// Part of the stand-in host: a plain replacement for net.minecraft.tags.DamageTypeTags, written from the mod's calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags the mod checks, with the vanilla members they hold. */
public final class DamageTypeTags {
    /**
     * Members are fixed when the class loads; Minecraft fills tags from data packs.
     */
    public static final TagKey<DamageType> IS_FIRE = tag("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball");
    public static final TagKey<DamageType> IS_FALL = tag("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> IS_DROWNING = tag("is_drowning", "drown");
    public static final TagKey<DamageType> IS_FREEZING = tag("is_freezing", "freeze");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion", "explosion", "player_explosion", "bad_respawn_point", "fireworks");
    public static final TagKey<DamageType> IS_PROJECTILE = tag("is_projectile", "arrow", "trident", "mob_projectile", "fireball", "unattributed_fireball", "wither_skull", "thrown");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability", "out_of_world", "generic_kill");

    // The SRG names the mod uses (matched from the mod's immunity lists).
    public static final TagKey<DamageType> f_268745_ = IS_FIRE;
    public static final TagKey<DamageType> f_268549_ = IS_FALL;
    public static final TagKey<DamageType> f_268581_ = IS_DROWNING;
    public static final TagKey<DamageType> f_268419_ = IS_FREEZING;

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> tag(String name, String... members) {
        TagKey<DamageType> key = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name));
        List<ResourceLocation> ids = new ArrayList<>();
        for (String m : members) ids.add(new ResourceLocation(m));
        BuiltInRegistries.DAMAGE_TYPE.addToTag(key, ids);
        return key;
    }
}
