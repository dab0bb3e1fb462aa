package chrono.entity;

import static chrono.entity.EntityJobsTest.all;
import static chrono.entity.EntityJobsTest.summon;
import static chrono.entity.EntityJobsTest.tick;
import static chrono.entity.EntityJobsTest.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Maltruant boss, summoned and ticked next to the operator player. */
class MaltruantTest {

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    private static MaltruantEntity bossFacingPlayer(int x, double dx) {
        ServerPlayer player = TestGame.player();
        MaltruantEntity boss = summon("maltruant", x, dx, MaltruantEntity.class);
        // Waiting until she targets the player keeps the phase checks from racing target
        // acquisition.
        tickUntil(() -> boss.m_5448_() == player, 100, "targeting the player");
        return boss;
    }

    /** Sets the boss's health, keeps the player alive, and lets one tick work out the phase. */
    private static int phaseAt(MaltruantEntity boss, float health) {
        boss.m_21153_(health);
        // Refilling the player each time keeps the boss's swings from ending the test.
        TestGame.player().m_21153_(20.0F);
        // The phase is worked out on the tick, not when health is set.
        tick(1);
        return boss.getCurrentPhase();
    }

    @Test
    void maltruantTargetsThePlayerAndHurtsIt() {
        ServerPlayer player = TestGame.player();
        // Within reach of its swing (it starts at 2.8 blocks from its fist but only lands at 2.35).
        MaltruantEntity boss = bossFacingPlayer(4000, 3);
        assertEquals(1, boss.getCurrentPhase());
        assertTrue(boss.canRenderBossBar());
        tickUntil(() -> player.m_21223_() < 20.0F, 100, "a swing hurting the player");
        assertEquals(boss, player.m_21188_());
        // Its hits come from its own skill timing; the melee goal it chases with never swings.
        for (int t = 0; t < 300; t++) {
            player.m_21153_(20.0F);
            tick(1);
            assertFalse(boss.f_20911_, "a vanilla melee swing");
        }
    }

    @Test
    void phasesChangeAtTwoThirdsAndOneThirdOfMaxHealthAndPhaseThreeSummonsItsGuards() {
        MaltruantEntity boss = bossFacingPlayer(4100, 10);
        float max = boss.m_21233_();
        // Health 0.5 above two thirds stays in phase 1, and exactly two thirds is phase 2. Both
        // lines are inclusive.
        assertEquals(1, phaseAt(boss, max * 2 / 3 + 0.5F));
        assertEquals(2, phaseAt(boss, max * 2 / 3));
        assertEquals(2, phaseAt(boss, max / 3 + 0.5F));
        // Checked just above one third, so no guard portals appear before phase 3.
        assertTrue(all(TimePortalEntity.class, 4100).isEmpty(), "no summons before phase 3");
        assertEquals(3, phaseAt(boss, max / 3));
        assertEquals(2, all(TimePortalEntity.class, 4100).size(), "a portal for each guard");
        // 30 ticks gives both guards time to come through their portals.
        for (int i = 0; i < 30; i++) {
            TestGame.player().m_21153_(20.0F);
            tick(1);
        }
        List<ExoSkullEntity> skulls = all(ExoSkullEntity.class, 4100);
        List<SubdoraEntity> subdoras = all(SubdoraEntity.class, 4100);
        assertEquals(1, skulls.size());
        assertEquals(1, subdoras.size());
        assertEquals(boss.m_20148_(), skulls.get(0).getSummonerUUID());
        assertEquals(boss.m_20148_(), subdoras.get(0).getSummonerUUID());
        assertEquals(TestGame.player(), subdoras.get(0).m_5448_());
    }

    /**
     * The clone and Time Beast cooldowns run 500 and 800 ticks from the spawn; a boss reloaded
     * from a save where they have run out summons at once.
     */
    @Test
    void phaseTwoSummonsClonesAndPhaseOneATimeBeast() {
        MaltruantEntity boss = bossFacingPlayer(4200, 10);
        CompoundTag saved = boss.m_20240_(new CompoundTag());
        // Zeroing both cooldowns in the saved tag skips the 500 and 800-tick waits.
        saved.m_128405_("cloneSummonCd", 0);
        saved.m_128405_("timeBeastSummonCd", 0);
        boss.m_20258_(saved);

        float max = boss.m_21233_();
        assertEquals(2, phaseAt(boss, max / 2));
        List<MaltruantEntity> clones = all(MaltruantEntity.class, 4200).stream().filter(MaltruantEntity::isClone).toList();
        assertEquals(2, clones.size(), "two clones in phase 2");

        // Phase follows health both ways: refilled to max, the boss is back in phase 1.
        assertEquals(1, phaseAt(boss, max));
        assertTrue(clones.stream().allMatch(MaltruantEntity::m_213877_), "clones go when phase 2 ends");
        tickUntil(() -> !all(TimeBeastEntity.class, 4200).isEmpty(), 60, "a Time Beast through a portal");
        assertTrue(all(TimeBeastEntity.class, 4200).get(0).m_19880_().contains("maltruant_friend"));
    }

    @Test
    void deathTakes72TicksThenTheBossIsRemoved() {
        MaltruantEntity boss = summon("maltruant", 4300, 30, MaltruantEntity.class);
        // A first tick before the killing blow.
        tick(1);
        boss.m_6469_(boss.m_269291_().m_287172_(), Float.MAX_VALUE);
        // 71 ticks plus the 1 below make the 72 of the death sequence.
        tick(71);
        assertFalse(boss.m_213877_(), "still in its death sequence");
        assertFalse(boss.m_6469_(boss.m_269291_().m_287172_(), 1.0F), "no hits during the sequence");
        tick(1);
        assertTrue(boss.m_213877_());
        assertFalse(all(ExperienceOrb.class, 4300).isEmpty(), "experience dropped");
    }

    /** Its hurt handler: a hit from something moving fast is dodged sideways; a still attacker's hit lands. */
    @Test
    void aHitFromSomethingMovingFastIsDodged() {
        MaltruantEntity boss = summon("maltruant", 4400, 10, MaltruantEntity.class);
        tick(11); // past the dodge cooldown it spawns with
        ServerPlayer player = TestGame.player();
        float health = boss.m_21223_();
        Vec3 before = boss.m_20182_();
        // 1 block per tick along x counts as fast movement for the dodge.
        player.m_20256_(new Vec3(1.0, 0.0, 0.0));
        boss.m_6469_(boss.m_269291_().playerAttack(player), 5.0F);
        assertEquals(health, boss.m_21223_(), "dodged");
        assertTrue(boss.m_20182_().m_82554_(before) > 1.0, "it moved aside");

        // 20 ticks passes the dodge cooldown the first dodge started, so the second hit is not
        // stopped by that cooldown.
        tick(20);
        player.m_20256_(Vec3.f_82478_);
        boss.m_6469_(boss.m_269291_().playerAttack(player), 5.0F);
        assertTrue(boss.m_21223_() < health, "a still attacker's hit lands");
    }
}
