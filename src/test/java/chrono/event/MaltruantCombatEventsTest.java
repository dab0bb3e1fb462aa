package chrono.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.entity.ExoSkullEntity;
import chrono.entity.SubdoraEntity;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P2: MaltruantCombatEvents — the faction friend/foe rule and Chronosapien beam hits. */
class MaltruantCombatEventsTest {

    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        TestGame.reset();
        level = TestGame.level();
        player = TestGame.player();
        player.m_6021_(3020.5, 64, 0.5);
    }

    private <T extends LivingEntity> T only(Class<T> type) {
        List<T> found = level.m_6443_(type, new AABB(3000, 0, -50, 3100, 200, 50), e -> true);
        assertEquals(1, found.size(), type.getSimpleName());
        return found.get(0);
    }

    /** A fresh hit on the target; true when its health fell. */
    private static boolean hits(LivingEntity target, DamageSource source) {
        target.f_19802_ = 0;
        float before = target.m_21223_();
        target.m_6469_(source, 3.0F);
        return target.m_21223_() < before;
    }

    @Test
    void factionMembersCannotHurtEachOtherButOthersCan() {
        TestGame.run("/summon chrono:exo_skull 3010 64 10", "/summon chrono:subdora 3030 64 10");
        ExoSkullEntity exo = only(ExoSkullEntity.class);
        SubdoraEntity subdora = only(SubdoraEntity.class);

        assertFalse(hits(exo, level.damageSources().mobAttack(subdora)), "Subdora and Exo Skull are allies");
        ThrownTrident shot = new ThrownTrident(EntityType.f_20503_, level);
        shot.m_5602_(subdora);
        assertFalse(hits(exo, level.damageSources().source(net.minecraft.world.damagesource.DamageTypes.ARROW, shot, null)),
                "a projectile counts as its owner");

        assertTrue(hits(exo, level.damageSources().playerAttack(player)), "a plain player is a foe");
        assertTrue(hits(exo, level.damageSources().mobAttack(exo)), "hurting oneself is not friendly fire");

        player.m_20049_("maltruant_friend");
        assertFalse(hits(exo, level.damageSources().playerAttack(player)), "a tagged player is an ally");
        assertFalse(hits(player, level.damageSources().mobAttack(subdora)), "and cannot be hurt by the faction");
    }

    @Test
    void aMaltruantBeamHitDebuffsTheTargetAndPulsesRed() {
        TestGame.run("/summon minecraft:villager 3020.5 64 10.5");
        Villager villager = only(Villager.class);
        ThrownTrident beam = new ThrownTrident(EntityType.f_20503_, level);
        beam.m_20049_("maltruant_beam");
        beam.m_6034_(3020.5, 65, 6.5);
        beam.m_20256_(new Vec3(0, 0, 1.5));
        level.m_7967_(beam);
        TestGame.run("tick 4");

        MobEffectInstance slowness = villager.m_21124_(MobEffects.f_19597_);
        assertNotNull(slowness, "the beam slows the target");
        assertEquals(3, slowness.m_19564_());
        assertNotNull(villager.m_21124_(MobEffects.f_19599_));
        assertNotNull(villager.m_21124_(MobEffects.f_19613_));

        // The impact pulse reached the client and was drawn in the faction's pure red.
        List<BufferBuilder.Vertex> pulse = Minecraft.m_91087_().m_91269_().m_110104_()
                .lastDrawn(RenderType.m_110473_(ResourceLocation.parse("minecraft:textures/misc/white.png")));
        assertFalse(pulse.isEmpty(), "an impact pulse was drawn");
        assertTrue(pulse.stream().allMatch(v -> v.red() == 255 && v.green() == 0 && v.blue() == 0), "red tint");
    }
}
