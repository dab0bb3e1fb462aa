// Part of the stand-in host: a plain replacement for net.minecraft.world.damagesource.DamageTypes, written from the mod's calls.
package net.minecraft.world.damagesource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keys of the vanilla damage types, and the loading of damage types into the DAMAGE_TYPE registry:
 * vanilla ones from the table below, others from data/<namespace>/damage_type/<name>.json on the class path.
 * The SRG-named fields are the keys the mod names; which vanilla type each SRG field stands for was
 * matched from how the mod uses it (IN_WALL is documented by the mod's own comments).
 */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> HOT_FLOOR = key("hot_floor");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> CRAMMING = key("cramming");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> CACTUS = key("cactus");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FLY_INTO_WALL = key("fly_into_wall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> DRAGON_BREATH = key("dragon_breath");
    ResourceKey<DamageType> DRY_OUT = key("dry_out");
    ResourceKey<DamageType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> STALAGMITE = key("stalagmite");
    ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    ResourceKey<DamageType> FALLING_ANVIL = key("falling_anvil");
    ResourceKey<DamageType> FALLING_STALACTITE = key("falling_stalactite");
    ResourceKey<DamageType> STING = key("sting");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> FIREWORKS = key("fireworks");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> BAD_RESPAWN_POINT = key("bad_respawn_point");
    ResourceKey<DamageType> OUTSIDE_BORDER = key("outside_border");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");

    // The SRG names the mod uses.
    ResourceKey<DamageType> f_268612_ = IN_WALL;
    ResourceKey<DamageType> f_286979_ = GENERIC_KILL;
    ResourceKey<DamageType> f_268565_ = EXPLOSION;
    ResourceKey<DamageType> f_268448_ = PLAYER_EXPLOSION;
    ResourceKey<DamageType> f_268631_ = IN_FIRE;
    ResourceKey<DamageType> f_268468_ = ON_FIRE;
    ResourceKey<DamageType> f_268546_ = LAVA;
    ResourceKey<DamageType> f_268576_ = HOT_FLOOR;
    ResourceKey<DamageType> f_268671_ = FALL;
    ResourceKey<DamageType> f_268722_ = DROWN;
    ResourceKey<DamageType> f_268434_ = CACTUS;
    ResourceKey<DamageType> f_268534_ = CRAMMING;
    ResourceKey<DamageType> f_268739_ = FLY_INTO_WALL;
    ResourceKey<DamageType> f_268714_ = SWEET_BERRY_BUSH;

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
    }

    /** The damage type for the id: vanilla's, or the class path JSON; null when neither exists. */
    static DamageType load(ResourceLocation id) {
        // Vanilla damage types in the minecraft namespace come only from the table below, so a
        // class path JSON for one of them is never read. The game instead loads vanilla damage
        // types from data packs, which can override them.
        if (id.m_135827_().equals(ResourceLocation.f_179907_)) {
            DamageType v = Vanilla.TYPES.get(id.m_135815_());
            if (v != null) return v;
        }
        String path = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = DamageTypes.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) return null;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject o = new JsonParser().parse(r).getAsJsonObject();
                JsonElement scaling = o.get("scaling");
                JsonElement exhaustion = o.get("exhaustion");
                // A missing scaling falls back to WHEN_CAUSED_BY_LIVING_NON_PLAYER and a missing
                // exhaustion to 0. The game's own decoder requires both fields and rejects such a
                // file.
                return new DamageType(o.get("message_id").getAsString(),
                        scaling == null ? DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER : DamageScaling.byId(scaling.getAsString()),
                        exhaustion == null ? 0.0F : exhaustion.getAsFloat());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read damage type " + id + " from " + path, e);
        }
    }

    /** Vanilla's damage type definitions (message id, scaling, exhaustion). */
    final class Vanilla {
        static final Map<String, DamageType> TYPES = new HashMap<>();

        private Vanilla() {
        }

        private static void put(String name, String msgId, float exhaustion) {
            // Every entry gets WHEN_CAUSED_BY_LIVING_NON_PLAYER scaling from the two-argument
            // constructor. Vanilla gives explosion, player_explosion and bad_respawn_point the
            // scaling ALWAYS.
            TYPES.put(name, new DamageType(msgId, exhaustion));
        }

        static {
            put("in_fire", "inFire", 0.1F);
            put("lightning_bolt", "lightningBolt", 0.1F);
            put("on_fire", "onFire", 0.0F);
            put("lava", "lava", 0.1F);
            put("hot_floor", "hotFloor", 0.1F);
            put("in_wall", "inWall", 0.0F);
            put("cramming", "cramming", 0.0F);
            put("drown", "drown", 0.0F);
            put("starve", "starve", 0.0F);
            put("cactus", "cactus", 0.1F);
            put("fall", "fall", 0.0F);
            put("fly_into_wall", "flyIntoWall", 0.0F);
            put("out_of_world", "outOfWorld", 0.0F);
            put("generic", "generic", 0.0F);
            put("magic", "magic", 0.0F);
            put("wither", "wither", 0.0F);
            put("dragon_breath", "dragonBreath", 0.0F);
            put("dry_out", "dryout", 0.1F);
            put("sweet_berry_bush", "sweetBerryBush", 0.1F);
            put("freeze", "freeze", 0.0F);
            put("stalagmite", "stalagmite", 0.0F);
            put("falling_block", "fallingBlock", 0.1F);
            put("falling_anvil", "anvil", 0.1F);
            put("falling_stalactite", "fallingStalactite", 0.1F);
            put("sting", "sting", 0.1F);
            put("mob_attack", "mob", 0.1F);
            put("mob_attack_no_aggro", "mob", 0.1F);
            put("player_attack", "player", 0.1F);
            put("arrow", "arrow", 0.1F);
            put("trident", "trident", 0.1F);
            put("mob_projectile", "mob", 0.1F);
            put("fireworks", "fireworks", 0.1F);
            put("fireball", "fireball", 0.1F);
            put("unattributed_fireball", "onFire", 0.1F);
            put("wither_skull", "witherSkull", 0.1F);
            put("thrown", "thrown", 0.1F);
            put("indirect_magic", "indirectMagic", 0.0F);
            put("thorns", "thorns", 0.1F);
            put("explosion", "explosion", 0.1F);
            put("player_explosion", "explosion.player", 0.1F);
            put("sonic_boom", "sonic_boom", 0.0F);
            put("bad_respawn_point", "badRespawnPoint", 0.1F);
            put("outside_border", "outsideBorder", 0.0F);
            put("generic_kill", "genericKill", 0.0F);
        }
    }
}
