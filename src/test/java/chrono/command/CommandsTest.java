/*
 * Types each /chrono command as the operator player and checks what it leaves behind: the client
 * shader targets, block changes, entity effects, tags and chat lines. Client-side results are read
 * from private static stores through Here.privateStatic, and these persist across tests, so
 * assertions compare sizes or keys against a baseline taken first. Every test starts from a reset
 * world with the player at x 1000.5. Each test builds at its own x between 1000 and 1130, because
 * blocks are not cleared between tests. Delayed effects are checked by running tick lines and
 * asserting before and after the delay.
 */
package chrono.command;

import static chrono.command.Here.cmd;
import static chrono.command.Here.grayBlocks;
import static chrono.command.Here.id;
import static chrono.command.Here.level;
import static chrono.command.Here.messagesSince;
import static chrono.command.Here.set;
import static chrono.command.Here.standAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.block.BlockRegistry;
import chrono.entity.render.TimeFieldRenderer;
import chrono.event.ClientShaderHandler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.StringProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /chrono commands, typed as the operator player. */
class CommandsTest {

    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        // Nearby-player packets only reach this player if it stands near the test's coordinates,
        // so every test starts at x 1000.5, z 0.5.
        player = standAt(1000.5, 0.5);
    }

    @Test
    void setGraySendsTheTargetToTheClientShader() {
        // With one argument only the saturation changes; the three colour targets stay at 1.0, as
        // assertGray(0.3, 1, 1, 1) expects.
        assertEquals(1, cmd("/chrono setGray 0.3"));
        assertGray(0.3f, 1.0f, 1.0f, 1.0f);
        TestGame.run("tick 5");
        // The current saturation eases toward the target, so five ticks after setting 0.3 it must
        // already have dropped below 0.5.
        assertTrue(ClientShaderHandler.getCurrentSaturation() < 0.5f, "the screen fades towards it");
        cmd("/chrono setGray 0.4 0.5 0.2 0.1");
        assertGray(0.4f, 0.5f, 0.2f, 0.1f);

        // auto: the colour is the caller's chrono_r/g/b scores, in percent.
        Scoreboard board = player.m_36329_();
        // The auto mode reads these three objectives, so each one is fetched or created before the
        // score is set.
        String[] names = {"chrono_r", "chrono_g", "chrono_b"};
        for (int i = 0; i < 3; i++) {
            Objective o = board.m_83477_(names[i]) != null ? board.m_83477_(names[i]) : board.m_83436_(names[i],
                    ObjectiveCriteria.f_83588_, Component.m_237113_(names[i]), ObjectiveCriteria.RenderType.INTEGER);
            // Scores 30, 60 and 90 for i = 0, 1 and 2 become colour targets 0.3, 0.6 and 0.9 when
            // read as percent.
            board.m_83471_(player.m_6302_(), o).m_83402_(30 * (i + 1));
        }
        // The objectives are removed in finally even if the command throws, so they never stay on
        // the scoreboard of the shared game.
        try {
            cmd("/chrono setGray 0.6 auto");
        } finally {
            for (String n : names) {
                board.m_83502_(board.m_83477_(n));
            }
        }
        assertGray(0.6f, 0.3f, 0.6f, 0.9f);
        cmd("/chrono setGray 1");
        assertGray(1.0f, 1.0f, 1.0f, 1.0f);
        // Forty ticks at full target are long enough for the fade back to end, so no grey effect
        // is left active.
        TestGame.run("tick 40");
        assertFalse(ClientShaderHandler.hasActiveGrayEffect(), "faded back");
    }

    @Test
    void grayblockRemovesBothHalvesOfADoorAndShowsThemGrey() {
        // The lower half is at y 64 and the upper half at y 65.
        BlockPos lower = door(1010);
        int before = player.receivedMessages().size();

        // Targeting y 65, the upper half, must still remove the lower half and grey both.
        assertEquals(1, cmd("/chrono grayblock 1010 65 0"));

        assertEquals("air", id(lower));
        assertEquals("air", id(lower.m_7494_()));
        assertTrue(grayBlocks().containsKey(lower), "the client shows the other half grey too");
        assertTrue(grayBlocks().containsKey(lower.m_7494_()));
        // The chat line echoes the coordinates as given, here the upper half's.
        assertTrue(messagesSince(before).contains("Gray block effect at 1010, 65, 0"));
    }

    @Test
    void beamImpactSendsAPulseToNearbyPlayersOnceInFiveTicks() {
        // Only impacts on Maltruant's side draw the sphere pulse that the client keeps; the
        // sparks of the others are not kept by the stand-in.
        player.m_20049_("Maltruant");
        // The pulse list is static and outlives each test, so only the growth from start counts.
        List<?> pulses = Here.privateStatic(TimeFieldRenderer.class, "IMPACT_PULSES");
        int start = pulses.size();

        // The player is about 19.5 blocks away, within range, so exactly one pulse is added.
        assertEquals(1, cmd("/chrono beamImpact 1020 64 0"));
        assertEquals(start + 1, pulses.size());
        cmd("/chrono beamImpact 1020 64 0");
        assertEquals(start + 1, pulses.size(), "a second hit on the same block in the same tick is throttled");
        cmd("/chrono beamImpact explosive 1020 64 0");
        assertEquals(start + 2, pulses.size(), "the explosive impact has its own cooldown");
        // From x 1000.5 to 1070 is about 69.5 blocks, beyond 64, so no packet is sent and the
        // count stays at start + 2.
        cmd("/chrono beamImpact 1070 64 0");
        assertEquals(start + 2, pulses.size(), "nobody within 64 blocks, no packet");

        TestGame.run("tick 5");
        int later = pulses.size();
        cmd("/chrono beamImpact 1020 64 0");
        // Five ticks later the same block and kind yield a new pulse.
        assertEquals(later + 1, pulses.size(), "the cooldown is over after 5 ticks");
    }

    @Test
    void specialBeamImpactDebuffsNearbyMobsAndTurnsBlocksToAsh() {
        // The near villager stands 2 blocks from the impact at x 1040 and the far one 8 blocks
        // away, on either side of the range.
        Villager near = Here.summon(1042, 0);
        Villager far = Here.summon(1048, 0);
        float health = near.m_21223_();

        assertEquals(1, cmd("/chrono specialBeamImpact red 1040 64 0"));

        assertTrue(near.m_21023_(MobEffects.f_19597_) && near.m_21023_(MobEffects.f_19599_) && near.m_21023_(MobEffects.f_19613_));
        assertEquals(health - 6.0f, near.m_21223_(), 1e-4, "the caller's damage");
        // A positive x speed above 1.0 points away from x 1040 toward the villager at 1042.
        assertTrue(near.m_20184_().f_82479_ > 1.0, "knocked hard away from the impact, not just by the hit");
        assertFalse(far.m_21023_(MobEffects.f_19597_), "8 blocks away is out of range");
        assertFalse(player.m_21023_(MobEffects.f_19597_), "the caller is spared");

        // Ground is directly below the impact, edge is 5 blocks below it, side is 3 across and 2
        // down, and outside, 6 below, must not be touched.
        BlockPos ground = TestGame.pos(1040, 63, 0);
        BlockPos edge = TestGame.pos(1040, 59, 0);
        BlockPos side = TestGame.pos(1043, 62, 0);
        BlockPos outside = TestGame.pos(1040, 58, 0);
        assertTrue(grayBlocks().containsKey(edge) && grayBlocks().containsKey(side));
        assertFalse(grayBlocks().containsKey(outside));
        TestGame.run("tick 10");
        // After 10 ticks the ground is still stone but already grey, because the ash change waits
        // 20 to 50 ticks.
        assertTrue(grayBlocks().containsKey(ground), "the client holds it while it waits (20-50 ticks)");
        assertEquals("stone", id(ground));

        // Sixty ticks in total are past the longest wait, so every affected block is ash and the
        // client store has dropped the ground entry.
        TestGame.run("tick 50");
        for (BlockPos p : new BlockPos[]{ground, edge, side}) {
            assertEquals("ash_block", id(p));
        }
        assertEquals("stone", id(outside));
        assertFalse(grayBlocks().containsKey(ground), "the client store let it go");
    }

    @Test
    void upgradeBeamHitTransformsEachKindOfBlock() {
        // The two arrays are paired by index: before[i] placed at x 1080 + i must become after[i].
        String[] before = {"tube_coral_block", "wet_sponge", "red_concrete_powder", "dirt", "dirt", "grass", "oak_log", "stone"};
        String[] after = {"dead_tube_coral_block", "sponge", "red_concrete", "mycelium", "dirt", "tall_grass", "air", "stone"};
        BlockPos[] at = new BlockPos[before.length];
        for (int i = 0; i < at.length; i++) {
            at[i] = set(1080 + i, 64, 0, before[i]);
        }
        set(1083, 65, 0, "stone"); // the mycelium needs its dirt covered; 1084's stays open

        for (BlockPos p : at) {
            // Each hit targets y 64 in its own column and must return 1.
            assertEquals(1, cmd("/chrono upgradeBeamHit " + p.m_123341_() + " 64 0"));
        }

        for (int i = 0; i < at.length; i++) {
            assertEquals(after[i], id(at[i]), before[i]);
        }
        // The grass at index 5, x 1085, grows into tall grass with its upper half at y 65.
        assertEquals("tall_grass", id(at[5].m_7494_()), "bone meal grew both halves");
        // The oak log at index 6 ends as air yet is still held grey on the client.
        assertTrue(grayBlocks().containsKey(at[6]), "wood decays grey");
    }

    @Test
    void selfUpgradeAndDowngradeNeedTheirTags() {
        // Both glow properties are registered so the upgrade has a source colour to copy; the
        // target starts empty, so a match proves the copy.
        EntityPropertyHandler props = EntityPropertyHandler.getHandler(player).orElseThrow();
        StringProperty own = new StringProperty("uniform_glow_color_1");
        StringProperty upgraded = new StringProperty("uniform_glow_color_4");
        props.register(own, "#33ccff");
        props.register(upgraded, "");

        // Without Clockwork_Activate the command returns 0 and adds no tag.
        assertEquals(0, cmd("/chrono selfUpgrade"), "not a Chronosapien");
        assertFalse(player.m_19880_().contains("Clock_Upgrade"));

        player.m_20049_("Clockwork_Activate");
        assertEquals(1, cmd("/chrono selfUpgrade"));
        assertTrue(player.m_19880_().containsAll(List.of("Clock_Upgrade", "Clockwork_Technobubble", "Clockwork_SelfUpgrade")));
        assertEquals("#33ccff", props.get(upgraded), "glow colour copied to the upgrade form");

        // The stun tag is added so the downgrade can be seen clearing it along with the upgrade
        // tags.
        player.m_20049_("Clockwork_Stuned");
        assertEquals(1, cmd("/chrono selfDowngrade"));
        assertFalse(player.m_19880_().contains("Clock_Upgrade") || player.m_19880_().contains("Clockwork_SelfUpgrade")
                || player.m_19880_().contains("Clockwork_Stuned"));
        // A second downgrade has nothing left to remove and returns 0.
        assertEquals(0, cmd("/chrono selfDowngrade"), "nothing to take off");

        // Clockwork_10k blocks the upgrade even though Clockwork_Activate is still present.
        player.m_20049_("Clockwork_10k");
        assertEquals(0, cmd("/chrono selfUpgrade"), "the 10k form has no self upgrade");
    }

    @Test
    void clearDebuffsRemovesTheModsDebuffsOnly() {
        // Three effects the command should clear, plus a fourth that must survive.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 3));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0));
        player.m_20049_("Clockwork_Stuned");
        // The message count is taken first so messagesSince sees only this command's replies.
        int before = player.receivedMessages().size();

        assertEquals(1, cmd("/chrono clearDebuffs"));

        assertFalse(player.m_21023_(MobEffects.f_19597_) || player.m_21023_(MobEffects.f_19599_) || player.m_21023_(MobEffects.f_19613_));
        assertFalse(player.m_19880_().contains("Clockwork_Stuned"));
        assertTrue(player.m_21023_(MobEffects.f_19606_), "other effects stay");
        assertTrue(messagesSince(before).contains("Chrono debuffs cleared"));
    }

    @Test
    void locateListsWhereTheFragmentsStand() {
        // The login queued the fragments' generation (and a Maltruant death its rerun): let it land.
        TestGame.run("tick 400");
        int before = player.receivedMessages().size();
        // The result counts the listed positions: five fragments found, no altar.
        assertEquals(5, cmd("/chrono locate"), "five fragments, and no altar without its template");
        List<String> lines = messagesSince(before);

        // The block array and the name array share the slot order of the chat lines, so index i is
        // checked against both.
        Block[] blocks = {BlockRegistry.MALTRUANT_PARTI_BLOCK.get(), BlockRegistry.MALTRUANT_PARTII_BLOCK.get(),
                BlockRegistry.MALTRUANT_KEY_BLOCK.get(), BlockRegistry.MALTRUANT_GEAR_BLOCK.get(),
                BlockRegistry.MALTRUANT_HEX_BLOCK.get()};
        String[] names = {"Part I", "Part II", "Key", "Gear", "Hex"};
        for (int i = 0; i < 5; i++) {
            assertTrue(lines.get(i).startsWith(names[i] + ": "), lines.get(i));
            // A line such as "Key: 10, 64, -3 (triggered)" drops its "Key: " prefix and the
            // optional suffix, then splits into 10, 64 and -3.
            String[] xyz = lines.get(i).substring(names[i].length() + 2).replace(" (triggered)", "").split(", ");
            BlockPos at = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            // The listed position must actually hold that slot's fragment block.
            assertTrue(level().m_8055_(at).m_60713_(blocks[i]), lines.get(i));
        }
        assertEquals("Altar: none", lines.get(5));
    }

    @Test
    void grayFadeShowsGreyNowAndLeavesAshAfterTheDelay() {
        // Here the command targets y 64, the lower half, unlike the grayblock test, and both
        // halves must still go grey at once.
        BlockPos lower = door(1030);
        int before = player.receivedMessages().size();

        assertEquals(1, cmd("/chrono grayFade 1030 64 0 30"));
        assertTrue(messagesSince(before).contains("Gray fade at 1030, 64, 0 in 30 ticks"));
        assertTrue(grayBlocks().containsKey(lower) && grayBlocks().containsKey(lower.m_7494_()));

        // With a delay of 30, tick 29 still shows the door and the 30th tick turns both halves to
        // ash.
        TestGame.run("tick 29");
        assertEquals("oak_door", id(lower), "still standing before the delay");
        TestGame.run("tick 1");
        assertEquals("ash_block", id(lower));
        assertEquals("ash_block", id(lower.m_7494_()));
    }

    @Test
    void theNewCommandsRefuseCallersBelowLevelTwo() {
        BlockPos stone = set(1120, 64, 0, "stone");
        player.m_20049_("Clockwork_Stuned");
        // Permission level 0 is below the two these commands need, so each must return 0 and do
        // nothing.
        player.setPermissionLevel(0);
        try {
            assertEquals(0, cmd("/chrono clearDebuffs"));
            assertEquals(0, cmd("/chrono locate"));
            assertEquals(0, cmd("/chrono grayFade 1120 64 0 1"));
        } finally {
            // Restored in finally so later tests keep operator rights even if an assertion fails.
            player.setPermissionLevel(4);
        }
        // Two ticks are more than the 1-tick fade delay, so the stone staying stone and ungrey
        // proves nothing was scheduled.
        TestGame.run("tick 2");
        assertTrue(player.m_19880_().contains("Clockwork_Stuned"));
        assertEquals("stone", id(stone));
        assertFalse(grayBlocks().containsKey(stone));
    }

    /**
     * Compares all four client targets with a 1e-6 tolerance for float rounding.
     */
    private static void assertGray(float saturation, float r, float g, float b) {
        assertEquals(saturation, ClientShaderHandler.getTargetSaturation(), 1e-6);
        assertEquals(r, ClientShaderHandler.getTargetR(), 1e-6);
        assertEquals(g, ClientShaderHandler.getTargetG(), 1e-6);
        assertEquals(b, ClientShaderHandler.getTargetB(), 1e-6);
    }

    /**
     * Both halves reuse the door's placed state with only the half property changed, so they form
     * a matching pair; the lower half is written first.
     */
    private static BlockPos door(int x) {
        BlockPos lower = set(x, 64, 0, "oak_door");
        BlockState state = level().m_8055_(lower);
        level().m_7731_(lower, state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
        level().m_7731_(lower.m_7494_(), state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        return lower;
    }
}
