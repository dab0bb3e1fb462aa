/*
 * Gives the player the Palladium power chrono_machina:chronosapien and checks how the server
 * handlers change damage, air, food, falls, sprinting and the upgrade tags. setUp moves the player
 * to x 3000.5 and runs two ticks. tearDown removes the power and turns sprinting off, so that
 * neither carries into the next test. Every damage check goes through hurt, which clears the hurt
 * cooldown first and reports only whether health fell.
 */
package chrono.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.threetag.palladium.power.SuperpowerUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ServerEvents' player handlers for a Chronosapien (the Palladium power chrono_machina:chronosapien). */
class ChronosapienPlayerTest {

    /**
     * The power id is parsed once and used both to add the power and to remove it.
     */
    private static final ResourceLocation CHRONOSAPIEN = ResourceLocation.parse("chrono_machina:chronosapien");

    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        TestGame.reset();
        player = TestGame.player();
        player.m_6021_(3000.5, 64, 0.5);
        TestGame.run("tick 2");
    }

    @AfterEach
    void tearDown() {
        SuperpowerUtil.removeSuperpower(player, CHRONOSAPIEN);
        player.m_6858_(false);
    }

    /** Hurts the player as a fresh hit (outside the invulnerability window); true when health fell. */
    private boolean hurt(DamageSource source, float amount) {
        // Without this, a second hit inside the cooldown could be absorbed, and hurt would return
        // false even when the power played no part.
        player.f_19802_ = 0;
        float before = player.m_21223_();
        player.m_6469_(source, amount);
        return player.m_21223_() < before;
    }

    @Test
    void chronosapienIgnoresHeatAndDrowningKeepsAirAndFood() {
        // These two checks, made before the power is added, show that generic and fire damage both
        // hurt an ordinary player.
        assertTrue(hurt(player.damageSources().generic(), 1.0F));
        assertTrue(hurt(player.damageSources().inFire(), 2.0F), "without the power fire hurts");

        SuperpowerUtil.addSuperpower(player, CHRONOSAPIEN);
        assertFalse(hurt(player.damageSources().inFire(), 2.0F));
        assertFalse(hurt(player.damageSources().lava(), 2.0F));
        assertFalse(hurt(player.damageSources().drown(), 2.0F));
        // Generic damage still lands with the power, so only some damage types are ignored.
        assertTrue(hurt(player.damageSources().generic(), 1.0F));

        // Air 3 and food 4 are set low, and a single tick must bring them back to the maximum air
        // and to food 20.
        player.setAirSupply(3);
        player.getFoodData().setFoodLevel(4);
        TestGame.run("tick");
        assertEquals(player.getMaxAirSupply(), player.getAirSupply());
        assertEquals(20, player.getFoodData().getFoodLevel());
    }

    @Test
    void aHardFallBecomesAGroundSlamThatHurtsNeighboursInsteadOfThePlayer() {
        SuperpowerUtil.addSuperpower(player, CHRONOSAPIEN);
        TestGame.run("/summon minecraft:villager 3002.5 64 0.5");
        // The box around x 3002.5 leaves out the player, so the first match is the summoned
        // villager.
        LivingEntity villager = TestGame.level().m_6443_(LivingEntity.class,
                new AABB(3001, 63, -1, 3004, 66, 2), e -> e != player).get(0);
        float villagerBefore = villager.m_21223_();
        float playerBefore = player.m_21223_();

        // Dropped from 12 blocks above the ground (a fall of about 11); the landing posts the fall damage.
        player.m_6021_(3000.5, 76, 0.5);
        // Nineteen ticks are enough for the drop from 76 to reach the ground at 64 exactly.
        TestGame.run("tick 19");
        assertEquals(64.0, player.m_20186_(), 1.0E-6, "the player landed");
        assertEquals(playerBefore, player.m_21223_(), "the fall damage was cancelled");
        // A fall of about 11, minus one, gives about 10; requiring at least 9 leaves some slack.
        assertTrue(villagerBefore - villager.m_21223_() >= 9.0F,
                "the slam deals fall distance minus one: " + villagerBefore + " -> " + villager.m_21223_());
        // The shake is read from the client-side helper; a nonzero value on either axis passes.
        Vec2 shake = CameraShakeClientHelper.getClientShakeOffset();
        assertTrue(shake.f_82470_ != 0.0F || shake.f_82471_ != 0.0F, "the slam shakes the lander's camera");

        // Without the power the same fall simply hurts.
        SuperpowerUtil.removeSuperpower(player, CHRONOSAPIEN);
        player.m_6021_(3000.5, 76, 0.5);
        TestGame.run("tick 19");
        assertTrue(player.m_21223_() < playerBefore);
    }

    @Test
    void sprintingWearsAChronosapienDownThenLocksAndRecovers() {
        SuperpowerUtil.addSuperpower(player, CHRONOSAPIEN);
        // The base speed is read before sprinting, so the fatigue checks can compare against it.
        double base = player.m_21133_(Attributes.f_22279_);
        player.m_6858_(true);
        TestGame.run("tick 150");
        double tired = player.m_21133_(Attributes.f_22279_);
        // After 150 ticks of sprinting, speed must lie between 40% and 60% of base.
        assertTrue(tired < base * 0.6 && tired > base * 0.4, "half way through the falloff: " + tired + " of " + base);

        // After 205 ticks of sprinting in all, the lockout must have applied slowness and ended
        // the sprint.
        TestGame.run("tick 55");
        assertTrue(player.m_21023_(MobEffects.f_19597_), "locked out with slowness");
        assertFalse(player.m_20142_(), "the lockout stops the sprint");

        TestGame.run("tick 120");
        // After 120 more ticks the speed must match base within 1e-9, so recovery has to be
        // complete.
        assertEquals(base, player.m_21133_(Attributes.f_22279_), 1.0E-9, "recovered to full speed");
        assertFalse(player.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void aNearFatalHitOnTheUpgradeFormRevertsIt() {
        SuperpowerUtil.addSuperpower(player, CHRONOSAPIEN);
        player.m_20049_("Clock_Upgrade");
        player.m_20049_("Clockwork_Technobubble");
        player.m_20049_("MCrestore");
        player.m_21153_(10.0F);
        // 10 minus 2 leaves 8, which must keep the upgrade tag.
        hurt(player.damageSources().generic(), 2.0F);
        assertTrue(player.m_19880_().contains("Clock_Upgrade"), "8 health left is above the revert line");

        // 8 minus 5 leaves about 3, which must strip all three upgrade tags.
        hurt(player.damageSources().generic(), 5.0F);
        assertFalse(player.m_19880_().contains("Clock_Upgrade"));
        assertFalse(player.m_19880_().contains("Clockwork_Technobubble"));
        assertFalse(player.m_19880_().contains("MCrestore"));
        // The test itself never added AlienEvo.MasterControl, so the handler must be the one that
        // puts it back.
        assertTrue(player.m_19880_().contains("AlienEvo.MasterControl"), "the flagged MasterControl tag comes back");
    }
}
