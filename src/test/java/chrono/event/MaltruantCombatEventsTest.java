package chrono.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import chrono.TestGame;
import chrono.entity.ExoSkullEntity;
import chrono.entity.SubdoraEntity;
import chrono.entity.TimeBeastEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MaltruantCombatEvents — the faction friend/foe rule and Chronosapien beam hits. */
class MaltruantCombatEventsTest {

    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        TestGame.reset();
        level = TestGame.level();
        player = TestGame.player();
        // All spawns in this class lie inside the x 3000 to 3100 box that only() and the beam
        // search look in.
        player.m_6021_(3020.5, 64, 0.5);
    }

    private <T extends LivingEntity> T only(Class<T> type) {
        // Fails unless exactly one entity of the type is in the box, so each test summons at most
        // one of each.
        List<T> found = level.m_6443_(type, new AABB(3000, 0, -50, 3100, 200, 50), e -> true);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    /** Ticks until the condition holds, keeping the player at full health and open to hits. */
    private void tickUntil(BooleanSupplier done, int max, String what) {
        for (int t = 0; t < max && !done.getAsBoolean(); t++) {
            player.m_21153_(20.0F);
            player.f_19802_ = 0;
            TestGame.host().tick(1);
        }
        // Checked once more after the loop, because the loop also ends when max runs out.
        if (!done.getAsBoolean()) {
            fail(what + " did not happen within " + max + " ticks");
        }
    }

    private boolean slowed() {
        return player.m_21124_(MobEffects.f_19597_) != null;
    }

    /** A fresh hit on the target; true when its health fell. */
    private static boolean hits(LivingEntity target, DamageSource source) {
        // Cleared so that immunity left from an earlier hit cannot make an allowed hit look
        // blocked.
        target.f_19802_ = 0;
        float before = target.m_21223_();
        // The amount does not matter; only whether health drops does.
        target.m_6469_(source, 3.0F);
        return target.m_21223_() < before;
    }

    @Test
    void factionMembersCannotHurtEachOtherButOthersCan() {
        TestGame.run("/summon chrono:exo_skull 3010 64 10", "/summon chrono:subdora 3030 64 10");
        ExoSkullEntity exo = only(ExoSkullEntity.class);
        SubdoraEntity subdora = only(SubdoraEntity.class);

        assertFalse(hits(exo, level.damageSources().mobAttack(subdora)), "Subdora and Exo Skull are allies");
        // Beyond 26 blocks the skull shoots; its own beam counts as the skull.
        player.m_6021_(3045.5, 64, 10.5);
        AABB around = new AABB(3000, 0, -50, 3100, 200, 50);
        // Matched by owner, since the box may hold other projectiles.
        tickUntil(() -> !level.m_6443_(Projectile.class, around, p -> p.m_19749_() == exo).isEmpty(), 100, "a beam");
        Projectile beam = level.m_6443_(Projectile.class, around, p -> p.m_19749_() == exo).get(0);
        // The beam is the direct source and no attacker is given, so the friend check has to look
        // through the projectile to its owner.
        assertFalse(hits(subdora, level.damageSources().source(DamageTypes.ARROW, beam, null)), "a projectile counts as its owner");

        assertTrue(hits(exo, level.damageSources().playerAttack(player)), "a plain player is a foe");
        assertTrue(hits(exo, level.damageSources().mobAttack(exo)), "hurting oneself is not friendly fire");

        player.m_20049_("maltruant_friend");
        assertFalse(hits(exo, level.damageSources().playerAttack(player)), "a tagged player is an ally");
        assertFalse(hits(player, level.damageSources().mobAttack(subdora)), "and cannot be hurt by the faction");
    }

    @Test
    void aMaltruantBeamHitDebuffsTheTargetAndPulsesRed() {
        // It walks up to the player and casts its hand shot from 6 blocks.
        TestGame.run("/summon chrono:maltruant 3020 64 12");
        tickUntil(this::slowed, 400, "a hand shot beam hitting the player");

        MobEffectInstance slowness = player.m_21124_(MobEffects.f_19597_);
        assertEquals(3, slowness.m_19564_());
        assertNotNull(player.m_21124_(MobEffects.f_19599_));
        assertNotNull(player.m_21124_(MobEffects.f_19613_));

        // The impact pulse reached the client and was drawn in the faction's pure red.
        List<BufferBuilder.Vertex> pulse = Minecraft.m_91087_().m_91269_().m_110104_()
                .lastDrawn(RenderType.m_110473_(ResourceLocation.parse("minecraft:textures/misc/white.png")));
        assertFalse(pulse.isEmpty(), "an impact pulse was drawn");
        // Every vertex has to be pure red; a single vertex in any other colour fails.
        assertTrue(pulse.stream().allMatch(v -> v.red() == 255 && v.green() == 0 && v.blue() == 0), "red tint");
    }

    /**
     * The Time Beast's beam skips the projectile's own damage and deals exactly 2.0, credited to the beast;
     * where its special beam lands, the command it carries runs.
     */
    @Test
    void aTimeBeastBeamHitsForTwo() {
        TestGame.run("/summon chrono:time_beast 3020 64 12");
        TimeBeastEntity beast = only(TimeBeastEntity.class);
        tickUntil(() -> !beast.isDormant() && !beast.isAwakening(), 200, "waking");
        // Within the 16 blocks its special beam reaches; a hit of 50 or more starts that skill.
        player.m_6021_(beast.m_20185_() + 10, 64, beast.m_20189_());
        // 60 clears the threshold of 50 that starts the special beam.
        beast.m_6469_(beast.m_269291_().playerAttack(player), 60.0F);
        // The villager stands 3 blocks from the player, inside the 6 blocks around where the beam
        // lands past the player.
        TestGame.run("/summon minecraft:villager " + (int) player.m_20185_() + " 64 " + ((int) player.m_20189_() + 3));
        Villager villager = only(Villager.class);
        tickUntil(this::slowed, 200, "a special beam hitting the player");
        // tickUntil refills the player to 20 before each tick, so one beam hit of 2.0 leaves 18.
        assertEquals(18.0F, player.m_21223_());
        // The credited attacker has to be the beast itself, not its projectile.
        assertEquals(beast, player.m_21188_());
        // Past the player the beam lands, and the command it carries slows those within 6 blocks there.
        tickUntil(() -> villager.m_21023_(MobEffects.f_19597_), 60, "the landing slowing a villager off the beam's line");
    }
}
