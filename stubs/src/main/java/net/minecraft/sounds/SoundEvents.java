// Part of the stand-in host: a plain replacement for net.minecraft.sounds.SoundEvents, written from the mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names, registered under their vanilla ids. Note block sounds are holders, as in Minecraft. */
public final class SoundEvents {
    /**
     * This class registers only the sounds declared here, whereas Minecraft's SoundEvents
     * registers every vanilla sound.
     */
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerHolder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = registerHolder("block.note_block.chime");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent GENERIC_EXPLODE = register("entity.generic.explode");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent END_PORTAL_FRAME_FILL = register("block.end_portal_frame.fill");
    public static final SoundEvent HORSE_JUMP = register("entity.horse.jump");
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final SoundEvent RAVAGER_ROAR = register("entity.ravager.roar");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent STONE_STEP = register("block.stone.step");
    public static final SoundEvent RESPAWN_ANCHOR_DEPLETE = register("block.respawn_anchor.deplete");

    // The SRG names the mod uses (matched from where the mod plays them).
    public static final SoundEvent f_11738_ = BEACON_DEACTIVATE;
    public static final SoundEvent f_11913_ = GENERIC_EXPLODE;
    public static final SoundEvent f_12018_ = FIRE_EXTINGUISH;
    public static final SoundEvent f_12019_ = END_PORTAL_FRAME_FILL;
    public static final SoundEvent f_12057_ = HORSE_JUMP;
    public static final SoundEvent f_12334_ = ANVIL_LAND;
    public static final SoundEvent f_12363_ = RAVAGER_ROAR;
    public static final SoundEvent f_12447_ = STONE_BREAK;
    public static final Holder.Reference<SoundEvent> f_12490_ = NOTE_BLOCK_CHIME;
    public static final SoundEvent f_12614_ = STONE_STEP;
    public static final SoundEvent f_12616_ = RESPAWN_ANCHOR_DEPLETE;

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        return registerHolder(name).m_203334_();
    }

    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.m_262824_(id));
    }
}
