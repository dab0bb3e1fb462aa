/*
 * Checks the mod's client side against the TestGame harness: state set by commands or sent as
 * packets is read back from the client's world copy, its sound manager, the boss-bar overlay and
 * the renderer registries. Each test begins in setUp, which resets the game, positions the player
 * and runs one tick. Tests that change global client state (the grey tint, the client level, the
 * boss music helpers) undo it in finally blocks, so a failed assertion does not leak into the next
 * test.
 */
package chrono.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.block.render.ChronoFallingBlockRenderer;
import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.render.FrozenRenderTypes;
import chrono.entity.render.GrayBlockRenderType;
import chrono.gui.ChronoBossBarOverlay;
import chrono.item.ItemRegistry;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ExoSkullCollapsePacket;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client side — glow-colour sync, packet-driven effects, boss bars and music, registration. */
class ClientEffectsTest {

    /**
     * Assigned anew in setUp after TestGame.reset, so each test works with the objects of the
     * freshly reset game.
     */
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        TestGame.reset();
        mc = Minecraft.m_91087_();
        player = TestGame.player();
        // Every position used below is placed relative to this spot at x 3100.5, z 0.5: the blocks
        // at 3103 to 3106, the bosses and the search boxes around them.
        player.m_6021_(3100.5, 64, 0.5);
        TestGame.run("tick");
    }

    /**
     * Compares both axes exactly with zero, so any nonzero offset, however small, counts as
     * shaking.
     */
    private static boolean shaking() {
        Vec2 offset = CameraShakeClientHelper.getClientShakeOffset();
        return offset.f_82470_ != 0.0F || offset.f_82471_ != 0.0F;
    }

    @Test
    void theScreenTintReachesTheServerPlayerAsItsGlowColour() {
        try {
            // The first number of setGray is not checked here; the next three must arrive as the
            // R, G and B glow values, after five ticks for the sync to reach the server player.
            TestGame.run("/chrono setGray 0.5 0.2 0.4 0.6", "tick 5");
            assertEquals(0.2F, player.getPersistentData().m_128457_("ChronoGlowColorR"), 1.0E-6);
            assertEquals(0.4F, player.getPersistentData().m_128457_("ChronoGlowColorG"), 1.0E-6);
            assertEquals(0.6F, player.getPersistentData().m_128457_("ChronoGlowColorB"), 1.0E-6);
        } finally {
            // Sits in finally so the tint is turned off even when an assertion above fails.
            TestGame.run("/chrono setGray 1");
        }
    }

    @Test
    void serverPacketsDriveGreyBlocksGroundFractureAndCameraShake() {
        // Fetched before the packet so that lastDrawn reports what the following tick drew with
        // the grey block render type.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        ChronoNetwork.sendToPlayer(new GrayscaleBlockPacket(new BlockPos(3103, 64, 3), Blocks.f_50069_.m_49966_(), 10), player);
        // The block at 3103, 64, 3 lies 2.5 blocks off on x and z from the player, about 3.54
        // blocks in all, which is below the 6.0 limit checked next.
        TestGame.run("tick");
        // Drawn around the camera, which stands at the player: the block 3 to 5 blocks away is the one sent.
        assertTrue(buffers.lastDrawn(GrayBlockRenderType.grayBlock()).stream()
                .anyMatch(v -> Math.sqrt(v.x() * v.x() + v.y() * v.y() + v.z() * v.z()) < 6.0), "the grey copy of the block is drawn");

        BlockPos ground = new BlockPos(3106, 63, 6);
        ChronoNetwork.sendToPlayer(new ExoSkullCollapsePacket(ground, new Vec3(1, 0, 0),
                ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM), player);
        TestGame.run("tick");
        // Hiding is a client-only effect: the next assertion shows the server block stays solid.
        assertTrue(mc.f_91073_.m_8055_(ground).m_60795_(), "the slam hides the real block on the client");
        assertFalse(TestGame.level().m_8055_(ground).m_60795_(), "but not on the server");
        // One tick plus these five, six ticks after the packet, is enough for the block to
        // reappear.
        TestGame.run("tick 5");
        assertFalse(mc.f_91073_.m_8055_(ground).m_60795_(), "and puts it back a few ticks later");

        // A reconnect, or a change of dimension, brings a new client level while the block is
        // still hidden; where that world holds dirt, the old world's block must not come back.
        ChronoNetwork.sendToPlayer(new ExoSkullCollapsePacket(ground, new Vec3(1, 0, 0),
                ExoSkullCollapsePacket.CollapseEffectType.CHRONOSAPIEN_SLAM), player);
        TestGame.run("tick");
        // Kept so the finally block can put the server block back after it is swapped for dirt.
        BlockState hiddenState = TestGame.level().m_8055_(ground);
        assertTrue(mc.f_91073_.m_8055_(ground).m_60795_());
        ClientLevel oldLevel = mc.f_91073_;
        try {
            // Changes the block on the server first, so the new client level built from that world
            // starts with dirt at the hidden spot.
            TestGame.level().m_7731_(ground, Blocks.f_50493_.m_49966_(), 3);
            // Stands in the new level while the slam from the old one is still pending; the tick
            // that follows must not write the old block into it.
            mc.f_91073_ = new ClientLevel(TestGame.level());
            TestGame.run("tick");
            assertEquals(Blocks.f_50493_, mc.f_91073_.m_8055_(ground).m_60734_(), "the new level shows its own block");
        } finally {
            // Restores both the old client level and the server block whatever the assertion gave.
            mc.f_91073_ = oldLevel;
            TestGame.level().m_7731_(ground, hiddenState, 3);
        }

        // Forty ticks let the earlier effects end, so the shake check starts from a still camera.
        TestGame.run("tick 40");
        assertFalse(shaking());
        // No tick runs between sending and checking, so the shake starts at once; with a duration
        // of 10 it still shows after 8 ticks and is gone after 10.
        ChronoNetwork.sendToPlayer(new CameraShakePacket(10, 2.0F), player);
        assertTrue(shaking());
        TestGame.run("tick 8");
        assertTrue(shaking(), "still shaking within its 10 ticks");
        TestGame.run("tick 2");
        assertFalse(shaking(), "and still again after them");
    }

    @Test
    void aMaltruantInRangeGetsABossBarAndMusicThatKeepsVanillaMusicOut() {
        SoundEvent gameMusic = SoundEvent.m_262824_(ResourceLocation.parse("minecraft:music.game"));
        // Starts ordinary game music so the test can see the boss music stop it.
        mc.m_91397_().m_120184_(new Music(Holder.m_205709_(gameMusic), 12000, 24000, false));
        assertTrue(playingMusic().anyMatch(s -> !(s instanceof BossBgmSound)), "vanilla music plays before");

        TestGame.run("/summon chrono:maltruant 3110.5 64 0.5");
        MaltruantEntity boss = TestGame.level().m_6443_(MaltruantEntity.class,
                new AABB(3100, 0, -20, 3130, 200, 20), e -> true).get(0);
        // Halving health is what selects the phase-2 track and the half-width bar checked below.
        boss.m_21153_(boss.m_21233_() / 2);
        try {
            // The client's copy of the boss plays the music from its own tick.
            TestGame.run("tick");
            GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            // On a 320-pixel-wide screen the 184-pixel bar is centred at (320 − 184) / 2 = 68, the
            // x expected below.
            ChronoBossBarOverlay.render.render(new ForgeGui(mc), graphics, 0.0F, 320, 240);
            List<GuiGraphics.Blit> bars = graphics.blits().stream()
                    .filter(b -> b.texture().m_135815_().endsWith("maltruant_bossbar.png")).toList();
            assertEquals(1, bars.size(), "one bar for the one boss");
            assertEquals(68, bars.get(0).x());
            assertEquals(92, bars.get(0).width(), "half of the 184-pixel bar for half health");

            assertTrue(playingMusic().allMatch(s -> s instanceof BossBgmSound), "vanilla music was stopped");
            assertTrue(playingMusic().anyMatch(s -> s.m_7904_().equals(SoundsRegistry.MALTRUANT_BGM_P2.get().m_11660_())),
                    "the phase-2 track plays at half health");
            // Asks for vanilla music again while the boss track plays; the boss music must refuse
            // it.
            mc.m_91397_().m_120184_(new Music(Holder.m_205709_(gameMusic), 12000, 24000, false));
            assertTrue(playingMusic().allMatch(s -> s instanceof BossBgmSound), "new vanilla music is kept out");

            // At x 3300.5 the boss stands about 200 blocks from the player; sixty ticks give the
            // track time to fade out.
            boss.m_6021_(3300.5, 64, 0.5);
            TestGame.run("tick 60");
            assertEquals(0L, playingMusic().count(), "the boss track fades out once the boss is out of range");
        } finally {
            // Clears the helper's held music and boss state even if an assertion failed.
            MaltruantClientHelper.cleanup();
        }

        // The Time Beast's track, once the player within 24 blocks has woken it.
        boss.m_146870_();
        // The beast spawns about 15.5 blocks from the player, inside the 24-block waking range,
        // and 21 ticks give it time to wake and start its track.
        TestGame.run("/summon chrono:time_beast 3100.5 64 -15", "tick 21");
        TimeBeastEntity beast = TestGame.level().m_6443_(TimeBeastEntity.class,
                new AABB(3090, 0, -30, 3110, 200, 0), e -> true).get(0);
        try {
            assertFalse(beast.isDormant());
            assertTrue(playingMusic().anyMatch(s -> s.m_7904_().equals(SoundsRegistry.TIMEBEAST_BGM.get().m_11660_())));
        } finally {
            TimeBeastClientHandler.cleanup();
        }
    }

    /**
     * Only sounds in the MUSIC source count, so other playing sounds never affect the music
     * assertions.
     */
    private java.util.stream.Stream<SoundInstance> playingMusic() {
        return mc.m_91106_().playing().stream().filter(s -> s.m_8070_() == SoundSource.MUSIC);
    }

    @Test
    void everyModEntityAndBlockEntityHasARendererAndTheClientHooksAreRegistered() {
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Only entity types in the chrono namespace must have a renderer here.
            if (!id.m_135827_().equals("chrono")) {
                continue;
            }
            Entity entity = type.m_20615_(TestGame.level());
            EntityRenderer<?> renderer = mc.m_91290_().m_114382_(entity);
            assertNotNull(renderer, "renderer for " + id);
        }
        Entity falling = EntityType.f_20450_.m_20615_(TestGame.level());
        // The plain falling-block entity type must be drawn by the mod's own falling-block
        // renderer.
        assertTrue((Object) mc.m_91290_().m_114382_(falling) instanceof ChronoFallingBlockRenderer);

        int blockEntities = 0;
        // Counts the mod's entity blocks, creating a block entity for each so its renderer can be
        // looked up.
        for (Block block : ForgeRegistries.BLOCKS) {
            if (block instanceof EntityBlock entityBlock
                    && ForgeRegistries.BLOCKS.getKey(block).m_135827_().equals("chrono")) {
                var blockEntity = entityBlock.m_142194_(new BlockPos(3100, 70, 50), block.m_49966_());
                assertNotNull(mc.m_167982_().m_112265_(blockEntity), "renderer for " + ForgeRegistries.BLOCKS.getKey(block));
                blockEntities++;
            }
        }
        // Exactly six are expected, so adding or removing a block entity needs this count changed.
        assertEquals(6, blockEntities, "the time bomb and the five fragments");

        assertTrue(FrozenRenderTypes.isFrozenEntityGrayShaderReady());
        assertTrue(GrayBlockRenderType.isGrayBlockShaderReady());
        assertNotNull(ItemProperties.m_117829_(ItemRegistry.GALVAN_COMPASS.get(), ResourceLocation.parse("angle")));
        ItemStack emp = new ItemStack(ItemRegistry.GALVAN_EMP.get());
        // With the Enabled tag set to true, the chrono:on property of the EMP must read 1.0, even
        // when no level or entity is passed.
        emp.m_41784_().m_128379_("Enabled", true);
        assertEquals(1.0F, ItemProperties.m_117829_(ItemRegistry.GALVAN_EMP.get(), ResourceLocation.parse("chrono:on"))
                .m_141951_(emp, null, null, 0));
    }
}
