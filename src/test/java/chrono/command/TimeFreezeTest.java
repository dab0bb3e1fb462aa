/*
 * Checks that a frozen villager, frozen either by the FreezeTime tag or by a TickrateAPI rate of
 * 0.05, blocks damage in both directions and joins the white outline team, and that removing the
 * tag, a rate repair or leaving the level undoes this. Attacks and ticks go through TestGame.run
 * commands, so team and outline state is only read after at least one tick has run. The second
 * test first lines up the level clock, so that its "tick 10" step is sure to pass the next tick
 * that is a multiple of ten.
 */
package chrono.command;

import static chrono.command.Here.level;
import static chrono.command.Here.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;

import com.min01.tickrateapi.util.TickrateUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Frozen entities (tag FreezeTime, or a TickrateAPI rate of 0.1 or less) neither hit nor are hit. */
class TimeFreezeTest {

    /**
     * Both tests compare the team found for each villager by this exact name.
     */
    private static final String OUTLINE_TEAM = "chrono_single_freeze_white";

    @BeforeEach
    void setUp() {
        Here.standAt(1800.5, 0.5);
    }

    @Test
    void aFrozenEntityNeitherHitsNorIsHitAndWearsTheWhiteOutline() {
        ServerPlayer player = TestGame.player();
        Villager villager = summon(1802, 0);
        villager.m_20049_("FreezeTime");
        // The tag is set between ticks, so one tick must pass before the test checks for the team
        // and the outline.
        TestGame.run("tick 1");

        PlayerTeam team = level().m_6188_().m_83500_(villager.m_6302_());
        assertTrue(team != null && OUTLINE_TEAM.equals(team.m_5758_()), "on the outline team");
        assertEquals(ChatFormatting.WHITE, team.m_7414_());
        assertTrue(villager.m_142038_(), "glowing");

        // Health is read before the attack so that the next check can prove no damage landed,
        // within 1e-4.
        float health = villager.m_21223_();
        TestGame.run("attack");
        assertEquals(health, villager.m_21223_(), 1e-4, "a frozen target takes no hit");
        player.f_19802_ = 0; // no hurt cooldown left from earlier tests
        // The villager is the source and the player is the target: a false result, with the player
        // still at 20 health, shows the frozen side deals nothing.
        assertFalse(player.m_6469_(level().m_269111_().m_269333_(villager), 4.0f), "a frozen attacker deals none");
        assertEquals(20.0f, player.m_21223_(), 1e-4);

        villager.m_20137_("FreezeTime");
        TestGame.run("tick 1");
        // A null team lookup means the villager was taken off the outline team, not just given
        // another colour.
        assertNull(level().m_6188_().m_83500_(villager.m_6302_()), "thawed: off the team");
        assertFalse(villager.m_142038_());
        TestGame.run("attack");
        // This compares against the health from before the first attack, so any loss at all counts
        // as a hit landing.
        assertTrue(villager.m_21223_() < health, "and can be hit again");
        assertTrue(player.m_6469_(level().m_269111_().m_269333_(villager), 4.0f), "and hits again");
    }

    @Test
    void aTickRateOfAtMostATenthFreezesUntilTheRepairOrTheEntityLeaves() {
        Villager slow = summon(1810, 0);
        Villager tagged = summon(1812, 0);
        // The stale-rate repair runs on level ticks at multiples of 10, near players aged 80+:
        // start right after one.
        if (TestGame.player().f_19797_ < 80) {
            TestGame.run("tick 80");
        }
        // This stops when the game time modulo 10 is 2. For example, from 1237 it ticks to 1242;
        // the "tick 1" below then reaches 1243, and "tick 10" crosses 1250.
        while (level().m_46467_() % 10 != 2) {
            TestGame.run("tick 1");
        }
        // Both rates are 0.05, below the 0.1 limit, so each villager counts as frozen without the
        // tag.
        TickrateUtil.setTickrate(slow, 0.05f);
        TickrateUtil.setTickrate(tagged, 0.05f);
        tagged.m_20049_("FreezeTime");

        // The hit is refused at once, before any tick; only the team check needs the tick that
        // follows.
        assertFalse(slow.m_6469_(level().m_269111_().m_269333_(TestGame.player()), 2.0f), "rate 0.05 counts as frozen");
        TestGame.run("tick 1");
        assertEquals(OUTLINE_TEAM, level().m_6188_().m_83500_(slow.m_6302_()).m_5758_());

        // The level tick repairs a stale low rate, but not on a FreezeTime entity.
        TestGame.run("tick 10");
        // After the repair tick the rate is back at 20, and the villager has left the team.
        assertEquals(20.0f, TickrateUtil.getTickrate(slow), 1e-4);
        assertNull(level().m_6188_().m_83500_(slow.m_6302_()));
        // The tagged villager keeps its low rate, so the repair is skipped for it.
        assertEquals(0.05f, TickrateUtil.getTickrate(tagged), 1e-4);
        assertEquals(OUTLINE_TEAM, level().m_6188_().m_83500_(tagged.m_6302_()).m_5758_());

        // Leaving the level takes the outline off the one still frozen.
        tagged.m_146870_();
        // Removal only clears the team entry once a tick has run after it.
        TestGame.run("tick 1");
        assertNull(level().m_6188_().m_83500_(tagged.m_6302_()));
    }
}
