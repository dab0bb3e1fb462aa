/*
 * Summons each small mob and the time portal by command, with the player a chosen distance away,
 * then runs server ticks and checks timers, targeting, damage caps and exits through portals. The
 * static helpers summon, all, tick and tickUntil are shared with MaltruantTest, which imports
 * them. Every search covers 64 blocks on each side of the summon x, and each test uses its own x.
 * A test moves from one stage to the next only when tickUntil sees the condition it is waiting
 * for.
 */
package chrono.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each of the smaller mobs and the portal, summoned as the example server summons them and
 * ticked next to the operator player.
 */
class EntityJobsTest {

    @BeforeEach
    void reset() {
        // Runs before every test, so one test's mobs and player state cannot carry into the next.
        TestGame.reset();
    }

    /** Puts the player at (x + dx, 64, 0.5), summons the entity at (x, 64, 0) and returns it. */
    static <T extends Entity> T summon(String id, int x, double dx, Class<T> type) {
        // The player goes dx blocks east of the centre of the summon block. For example, x=4700
        // and dx=30 put the player at 4730.5, which is outside the beast's 24-block wake range.
        TestGame.player().m_6021_(x + 0.5 + dx, 64, 0.5);
        TestGame.run("/summon chrono:" + id + " " + x + " 64 0");
        List<T> found = all(type, x);
        // The test fails here if the search box holds none, or more than one, of this type.
        assertEquals(1, found.size(), "one " + id + " summoned");
        return found.get(0);
    }

    static <T extends Entity> List<T> all(Class<T> type, int x) {
        // The box spans x-64 to x+64, y 0 to 200 and z -64 to 64; the predicate accepts every
        // entity in it.
        return TestGame.level().m_6443_(type, new AABB(x - 64, 0, -64, x + 64, 200, 64), e -> true);
    }

    static void tick(int n) {
        TestGame.host().tick(n);
    }

    /** Ticks one at a time until the condition holds; fails after max ticks. Returns the ticks used. */
    static int tickUntil(BooleanSupplier done, int max, String what) {
        // Counting starts at 1 and the condition is checked after each tick, so a condition that
        // already holds still costs one tick.
        for (int t = 1; t <= max; t++) {
            tick(1);
            if (done.getAsBoolean()) {
                return t;
            }
        }
        // The loop runs out without the condition holding, so the error names the awaited event
        // and the tick limit.
        throw new AssertionError(what + " did not happen within " + max + " ticks");
    }

    @Test
    void timePortalRemovesItselfOnTick63() {
        TimePortalEntity portal = summon("time_portal", 4900, 4, TimePortalEntity.class);
        // After 62 ticks the portal must still be there, and the very next tick must remove it:
        // this pins its lifetime to exactly 63.
        tick(62);
        assertFalse(portal.m_213877_(), "still open after 62 ticks");
        tick(1);
        assertTrue(portal.m_213877_());
        assertTrue(all(TimePortalEntity.class, 4900).isEmpty());
    }

    @Test
    void kiraraTradesAndLeavesThroughABluePortalWhenHit() {
        KiraraHoshiEntity kirara = summon("kirara_hoshi", 4800, 1.5, KiraraHoshiEntity.class);
        // Only the result item of each offer is kept, so the checks below ignore prices.
        List<Item> results = kirara.m_6616_().stream().map(o -> o.m_45368_().m_41720_()).toList();
        assertTrue(results.contains(ItemRegistry.TIMECLOCK_KEY.get()), results.toString());
        assertTrue(results.contains(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get()), results.toString());
        // This picks the first offer whose result is enchanted with Time Reborn; null means no
        // such book is for sale.
        MerchantOffer book = kirara.m_6616_().stream()
                .filter(o -> EnchantmentHelper.m_44831_(o.m_45368_()).containsKey(EnchantmentsRegistry.TIME_REBORN.get()))
                .findFirst().orElse(null);
        assertNotNull(book, "Time Reborn book offered");

        TestGame.run("attack");
        assertTrue(kirara.isAttacking(), "a hit starts her attack");
        float health = kirara.m_21223_();
        // The health read after the first hit is compared after a second hit, while she is
        // attacking.
        TestGame.run("attack");
        assertEquals(health, kirara.m_21223_(), "immune while attacking");

        // Her portal must appear within 130 ticks; only after that does the test wait up to 45
        // more for her to be removed.
        tickUntil(() -> !all(TimePortalEntity.class, 4800).isEmpty(), 130, "portal");
        TimePortalEntity portal = all(TimePortalEntity.class, 4800).get(0);
        assertTrue(portal.isBlue());
        assertFalse(kirara.m_213877_());
        tickUntil(kirara::m_213877_, 45, "Kirara leaving");
    }

    @Test
    void timeBeastSleepsUntilAPlayerComesWithin24BlocksThenAttacks() {
        ServerPlayer player = TestGame.player();
        TimeBeastEntity beast = summon("time_beast", 4700, 30, TimeBeastEntity.class);
        tick(60);
        assertTrue(beast.isDormant(), "dormant with the player 30 blocks away");
        assertEquals(20.0F, player.m_21223_());

        // At x 4708.5 the player is 8 blocks away, well inside 24, and the beast has at most 21
        // ticks to wake.
        player.m_6021_(4700.5 + 8, 64, 0.5);
        tickUntil(() -> !beast.isDormant(), 21, "waking");
        assertEquals(player, beast.m_5448_());
        tickUntil(() -> player.m_21223_() < 20.0F, 200, "the beast hurting the player");
    }

    @Test
    void exoSkullHuntsChargesAndLeavesThroughAPortalAtTenPercent() {
        ServerPlayer player = TestGame.player();
        ExoSkullEntity skull = summon("exo_skull", 4600, 8, ExoSkullEntity.class);
        tickUntil(() -> skull.m_5448_() == player, 100, "hunting the player");
        // Its movement speed is 0: only a charge carries it across the 8 blocks to the player.
        tickUntil(() -> skull.m_20185_() > 4604 && player.m_21223_() < 20.0F, 200, "a charge that hits the player");

        // With health set to 26, a 12-point hit leaves at most 14; the next tick should then open
        // the exit portal.
        skull.m_21153_(26.0F);
        skull.m_6469_(skull.m_269291_().playerAttack(player), 12.0F);
        tick(1);
        assertEquals(1, all(TimePortalEntity.class, 4600).size(), "exit portal at 10% health");
        assertTrue(skull.m_20147_(), "invulnerable while leaving");
        tickUntil(skull::m_213877_, 31, "the skull leaving");
    }

    /** Beyond 26 blocks it shoots instead of charging: its beam hurts the player from there. */
    @Test
    void exoSkullShootsAPlayerBeyond26Blocks() {
        ServerPlayer player = TestGame.player();
        ExoSkullEntity skull = summon("exo_skull", 5000, 35, ExoSkullEntity.class);
        tickUntil(() -> player.m_21223_() < 20.0F, 100, "a beam hitting the player");
        // Distance is measured after the hit, so the skull was still more than 26 blocks away when
        // its beam landed.
        assertTrue(skull.m_20270_(player) > 26.0F, "hit from afar: " + skull.m_20270_(player));
        assertEquals(skull, player.m_21188_());
    }

    @Test
    void subdoraFightsInAFadeAndTeleportCycle() {
        ServerPlayer player = TestGame.player();
        SubdoraEntity subdora = summon("subdora", 4500, 3, SubdoraEntity.class);
        TestGame.run("attack");
        assertEquals(player, subdora.m_5448_(), "a hit makes her fight back");
        tickUntil(() -> player.m_21223_() < 20.0F, 200, "a kick landing");
        tickUntil(subdora::m_20145_, 100, "fading out");
        // The position is taken once she has faded. A teleport counts when x and z together shift
        // by more than 2 blocks.
        double x = subdora.m_20185_();
        double z = subdora.m_20189_();
        tickUntil(() -> Math.abs(subdora.m_20185_() - x) + Math.abs(subdora.m_20189_() - z) > 2.0, 60, "teleport while faded");
        double d = subdora.m_20270_(player);
        // The bounds 3.5 to 8.5 leave half a block of slack around the 4 to 8 blocks the message
        // names.
        assertTrue(d >= 3.5 && d <= 8.5, "reappears 4 to 8 blocks around the player: " + d);
    }

    @Test
    void subdoraHealsOverHerSpellsOfInvisibility() {
        // With the player 30 blocks away she stays out of the fight, so 600 idle ticks must raise
        // her health above the 30 it was set to.
        SubdoraEntity subdora = summon("subdora", 4600, 30, SubdoraEntity.class);
        subdora.m_21153_(30.0F);
        tick(600);
        assertTrue(subdora.m_21223_() > 30.0F, "health " + subdora.m_21223_());
    }

    @Test
    void subdoraTakesAtMost2_5PerHitAndEscapesThroughAPortalAtTenPercent() {
        ServerPlayer player = TestGame.player();
        SubdoraEntity subdora = summon("subdora", 4400, 3, SubdoraEntity.class);
        subdora.m_6469_(subdora.m_269291_().playerAttack(player), 100.0F);
        // These bounds only hold if she started at 60 and this 100-point hit took off no more than
        // 2.5.
        assertTrue(subdora.m_21223_() >= 57.5F && subdora.m_21223_() < 60.0F, "capped: " + subdora.m_21223_());

        // This clears the hurt cooldown, as in TimeFreezeTest, so the next hit is not blocked by
        // the first.
        subdora.f_19802_ = 0;
        subdora.m_21153_(6.3F);
        subdora.m_6469_(subdora.m_269291_().playerAttack(player), 100.0F);
        // 6.3 minus at most 2.5 leaves 3.8 to 6.0, so the check only sets an upper bound.
        assertTrue(subdora.m_21223_() <= 6.0F);
        tick(1);
        assertEquals(1, all(TimePortalEntity.class, 4400).size(), "escape portal");
        float health = subdora.m_21223_();
        subdora.f_19802_ = 0;
        // A false result, with health unchanged, shows that every hit is refused once the escape
        // has begun.
        assertFalse(subdora.m_6469_(subdora.m_269291_().playerAttack(player), 5.0F));
        assertEquals(health, subdora.m_21223_(), "no more damage once at 10%");
        tickUntil(subdora::m_213877_, 12, "Subdora leaving");
    }
}
