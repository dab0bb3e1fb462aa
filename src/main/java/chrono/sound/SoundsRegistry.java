/*
 * Declares every sound event of the "chrono" namespace through one Forge DeferredRegister. Each
 * field hands the register a name and a lazy supplier that builds the SoundEvent from a matching
 * location. The suppliers run only when the register itself is registered, and each RegistryObject
 * resolves only after that point. SOUND_EVENTS is the single shared register that all entries feed
 * into.
 */
package chrono.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundsRegistry {

    /**
     * The key passed to register and the path passed here are written identically in every entry,
     * so each registry key equals the location of the event it holds.
     */
    private static ResourceLocation soundId(String path) {
        return ResourceLocation.fromNamespaceAndPath("chrono", path);
    }

    /**
     * Static fields initialise in source order, so this field must stay above every register call
     * below; moving it lower would leave it null when those calls run.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "chrono");

    /**
     * Field names and keys differ here: the CUSTOM_* fields live under "time_beast_*" keys, and
     * code that loads or plays them goes by the key string, not the field name.
     */
    public static final RegistryObject<SoundEvent> CUSTOM_TELEPORT = SOUND_EVENTS.register("time_beast_tp", () -> SoundEvent.m_262824_(soundId("time_beast_tp")));
    public static final RegistryObject<SoundEvent> CUSTOM_HURT = SOUND_EVENTS.register("time_beast_hurt", () -> SoundEvent.m_262824_(soundId("time_beast_hurt")));
    public static final RegistryObject<SoundEvent> CUSTOM_ATTACK = SOUND_EVENTS.register("time_beast_attack", () -> SoundEvent.m_262824_(soundId("time_beast_attack")));
    public static final RegistryObject<SoundEvent> MALTRUANT_ATTACK = SOUND_EVENTS.register("maltruant_attack", () -> SoundEvent.m_262824_(soundId("maltruant_attack")));
    public static final RegistryObject<SoundEvent> MALTRUANT_HURT = SOUND_EVENTS.register("maltruant_hurt", () -> SoundEvent.m_262824_(soundId("maltruant_hurt")));
    public static final RegistryObject<SoundEvent> MALTRUANT_TP = SOUND_EVENTS.register("maltruant_tp", () -> SoundEvent.m_262824_(soundId("maltruant_tp")));
    /**
     * BEAM and SHOT_BEAM are separate keys, so each needs its own sound definition; they are not
     * variants of one event.
     */
    public static final RegistryObject<SoundEvent> BEAM = SOUND_EVENTS.register("beam", () -> SoundEvent.m_262824_(soundId("beam")));
    public static final RegistryObject<SoundEvent> SHOT_BEAM = SOUND_EVENTS.register("shot_beam", () -> SoundEvent.m_262824_(soundId("shot_beam")));
    /**
     * The two slow-time entries differ only by their trailing digit, and each is registered as a
     * separate event.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_SLOWTIME1 = SOUND_EVENTS.register("maltruant_slowtime1", () -> SoundEvent.m_262824_(soundId("maltruant_slowtime1")));
    public static final RegistryObject<SoundEvent> MALTRUANT_SLOWTIME2 = SOUND_EVENTS.register("maltruant_slowtime2", () -> SoundEvent.m_262824_(soundId("maltruant_slowtime2")));
    /**
     * The three background-music entries are registered under "maltruant_bgm1" to
     * "maltruant_bgm3", not under the P1 to P3 spelling of the fields.
     */
    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P1 = SOUND_EVENTS.register("maltruant_bgm1", () -> SoundEvent.m_262824_(soundId("maltruant_bgm1")));
    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P2 = SOUND_EVENTS.register("maltruant_bgm2", () -> SoundEvent.m_262824_(soundId("maltruant_bgm2")));
    public static final RegistryObject<SoundEvent> MALTRUANT_BGM_P3 = SOUND_EVENTS.register("maltruant_bgm3", () -> SoundEvent.m_262824_(soundId("maltruant_bgm3")));
    public static final RegistryObject<SoundEvent> MALTRUANT_DEAD = SOUND_EVENTS.register("maltruant_dead", () -> SoundEvent.m_262824_(soundId("maltruant_dead")));
    public static final RegistryObject<SoundEvent> TIME_PORTAL = SOUND_EVENTS.register("time_portal", () -> SoundEvent.m_262824_(soundId("time_portal")));
    public static final RegistryObject<SoundEvent> EXO_SKULL_HURT = SOUND_EVENTS.register("exo_skull_hurt", () -> SoundEvent.m_262824_(soundId("exo_skull_hurt")));
    public static final RegistryObject<SoundEvent> EXO_SKULL_HIT = SOUND_EVENTS.register("exo_skull_hit", () -> SoundEvent.m_262824_(soundId("exo_skull_hit")));
    public static final RegistryObject<SoundEvent> EXO_SKULL_CHARGE = SOUND_EVENTS.register("exo_skull_charge", () -> SoundEvent.m_262824_(soundId("exo_skull_charge")));
    public static final RegistryObject<SoundEvent> EXO_SKULL_WALK = SOUND_EVENTS.register("exo_skull_walk", () -> SoundEvent.m_262824_(soundId("exo_skull_walk")));
    public static final RegistryObject<SoundEvent> SUBDORA_KICK = SOUND_EVENTS.register("subdora_kick", () -> SoundEvent.m_262824_(soundId("subdora_kick")));
    public static final RegistryObject<SoundEvent> SUBDORA_HURT = SOUND_EVENTS.register("subdora_hurt", () -> SoundEvent.m_262824_(soundId("subdora_hurt")));
    public static final RegistryObject<SoundEvent> SUBDORA_JUMP = SOUND_EVENTS.register("subdora_jump", () -> SoundEvent.m_262824_(soundId("subdora_jump")));
    public static final RegistryObject<SoundEvent> CLOCKWORK_GEAR_INJECT = SOUND_EVENTS.register("clockwork_gear_inject", () -> SoundEvent.m_262824_(soundId("clockwork_gear_inject")));
    public static final RegistryObject<SoundEvent> EMP = SOUND_EVENTS.register("emp", () -> SoundEvent.m_262824_(soundId("emp")));
    public static final RegistryObject<SoundEvent> TURN_ON = SOUND_EVENTS.register("turn_on", () -> SoundEvent.m_262824_(soundId("turn_on")));
    public static final RegistryObject<SoundEvent> EMP_CHARGE = SOUND_EVENTS.register("emp_charge", () -> SoundEvent.m_262824_(soundId("emp_charge")));
    /**
     * The key is spelled "stuned" exactly as the field is, so any sound definition must use that
     * same spelling.
     */
    public static final RegistryObject<SoundEvent> STUNED = SOUND_EVENTS.register("stuned", () -> SoundEvent.m_262824_(soundId("stuned")));
    public static final RegistryObject<SoundEvent> SHAKE_ROCK = SOUND_EVENTS.register("shake_rock", () -> SoundEvent.m_262824_(soundId("shake_rock")));
    public static final RegistryObject<SoundEvent> BOMB_ACTIVATE = SOUND_EVENTS.register("bomb_activate", () -> SoundEvent.m_262824_(soundId("bomb_activate")));
    public static final RegistryObject<SoundEvent> BOMB_INTERACTION = SOUND_EVENTS.register("bomb_interaction", () -> SoundEvent.m_262824_(soundId("bomb_interaction")));
    /**
     * A new entry must repeat this pattern with a unique, lowercase key and the same string passed
     * to soundId; keys are checked as resource-location paths when the location is built.
     */
    public static final RegistryObject<SoundEvent> TIMEBEAST_BGM = SOUND_EVENTS.register("timebeast_bgm", () -> SoundEvent.m_262824_(soundId("timebeast_bgm")));
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_HURT = SOUND_EVENTS.register("kirara_hoshi_hurt", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_hurt")));
    /**
     * The two trade sounds are distinct events keyed "_1" and "_2".
     */
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_TRADE_1 = SOUND_EVENTS.register("kirara_hoshi_trade_1", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_trade_1")));
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_TRADE_2 = SOUND_EVENTS.register("kirara_hoshi_trade_2", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_trade_2")));
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_ATTACK = SOUND_EVENTS.register("kirara_hoshi_attack", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_attack")));
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_DIE = SOUND_EVENTS.register("kirara_hoshi_die", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_die")));
    public static final RegistryObject<SoundEvent> KIRARA_HOSHI_ABILITY = SOUND_EVENTS.register("kirara_hoshi_ability", () -> SoundEvent.m_262824_(soundId("kirara_hoshi_ability")));
    public static final RegistryObject<SoundEvent> PING = SOUND_EVENTS.register("ping", () -> SoundEvent.m_262824_(soundId("ping")));
    /**
     * Calling get on any of these RegistryObjects before the register has run fails, so they
     * should only be read after registration.
     */
    public static final RegistryObject<SoundEvent> TIME_REBORN_REWIND = SOUND_EVENTS.register("time_reborn_rewind", () -> SoundEvent.m_262824_(soundId("time_reborn_rewind")));


}
