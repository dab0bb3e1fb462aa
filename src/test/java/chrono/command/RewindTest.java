/*
 * Records a stretch of game at one spot, changes things, then rewinds with /chrono rewindTime or
 * the Time Reborn enchantment and checks that the earlier state came back. Entities, blocks,
 * inventories, projectiles, dropped items and day time are covered. The local standAt waits until
 * the player is old enough to be recorded, so every rewound frame was taken at the test's own
 * spot. Each test ends by polling TimeManager until no rewind is running, so no rewind carries
 * over into the next test.
 */
package chrono.command;

import static chrono.command.Here.cmd;
import static chrono.command.Here.level;
import static chrono.command.Here.set;
import static chrono.command.Here.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.event.ClientShaderHandler;
import chrono.item.ItemRegistry;
import chrono.time.TimeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.threetag.palladium.entity.CustomProjectile;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

import org.junit.jupiter.api.Test;

/**
 * /chrono rewindTime over what the history recorder kept, and the Time Reborn
 * enchantment. Each test first records long enough at its own spot that the frames it rewinds
 * were all made there.
 */
class RewindTest {

    @Test
    void rewindTimePutsBackWhatHappenedNearTheCaller() {
        // The local standAt also ages the player past 80 ticks so frames are recorded.
        ServerPlayer player = standAt(1500.5, 0.5);
        Villager moved = summon(1504, 0);
        Villager killed = summon(1506, 3);
        UUID killedId = killed.m_20148_();
        BlockPos broken = set(1502, 64, 4, "stone");
        BlockPos farBroken = set(1540, 64, 0, "stone");
        ItemEntity emeralds = new ItemEntity(level(), 1500.5, 64, 8.5, new ItemStack(Items.f_42616_, 3));
        level().m_7967_(emeralds);
        // Day time 6000 is recorded for 40 ticks; it later jumps to 18000, so any value below
        // 18000 after the rewind shows it went back.
        level().m_8615_(6000);
        TestGame.run("tick 40");

        // What the rewind must undo.
        moved.m_6021_(1520, 64, 0);
        killed.m_6469_(level().m_269111_().generic(), 1000);
        // The first break is within the recorded range; the second, 40 blocks off, falls outside
        // the 32-block range.
        TestGame.run("break 1502 64 4", "break 1540 64 0");
        // As the drop key does: the stack leaves the inventory and is thrown.
        ItemEntity thrown = player.m_36176_(new ItemStack(Items.f_42417_, 5), false);
        ThrownTrident trident = new ThrownTrident(EntityType.f_20503_, level());
        trident.m_5602_(player);
        trident.m_6027_(1501.5, 65, 0.5);
        level().m_7967_(trident);
        // Standing on the emeralds at 1500.5, 64, 8.5 lets the player pick them up during the next
        // ticks.
        player.m_6021_(1500.5, 64, 8.5);
        level().m_8615_(18000);
        TestGame.run("tick 24");
        assertTrue(killed.m_213877_(), "the body is gone after its death time");
        assertTrue(emeralds.m_213877_(), "picked up");
        assertEquals(3, count(player, Items.f_42616_));
        assertEquals(0, count(player, Items.f_42417_));
        // Step off, or the caller, who is not rewound, would pick the emeralds up again; it
        // stands where no frame saw it.
        player.m_6021_(1500.5, 64, -3.5);
        // The screen is greyed first so the rewind can be seen resetting it to 1.0.
        cmd("/chrono setGray 0.3");
        Vec3 casterPos = player.m_20182_();

        // One second: 20 frames of two ticks each, back into the first 40 ticks.
        assertEquals(1, cmd("/chrono rewindTime 1"));
        // Waits for the rewind to finish; the assertion below confirms nothing is still running.
        TestGame.run("tick 22");
        assertFalse(TimeManager.get().isRewinding());

        // The moved villager returns to its recorded x of 1504, within half a block.
        assertEquals(1504, moved.m_20185_(), 0.5);
        Entity back = level().m_8791_(killedId);
        assertTrue(back instanceof Villager && back.m_6084_(), "the killed villager is back under its UUID");
        assertEquals(1506, back.m_20185_(), 0.5);
        assertEquals("stone", Here.id(broken));
        assertTrue(items(broken, 2).isEmpty(), "the broken block's drop is gone");
        assertEquals(5, count(player, Items.f_42417_), "dropped gold is back in the inventory");
        assertTrue(thrown.m_213877_());
        assertTrue(trident.m_213877_(), "a projectile launched later is taken back");
        assertEquals(0, count(player, Items.f_42616_), "picked-up emeralds leave the inventory");
        // One emerald entity lies back within a block of where it was spawned.
        assertEquals(1, items(TestGame.pos(1500, 64, 8), 1).size(), "and lie on the ground again");
        assertTrue(level().m_46468_() < 18000, "day time went back");
        assertTrue(player.m_20182_().m_82554_(casterPos) < 1.0, "the caller stays where it is");
        assertEquals(1.0f, ClientShaderHandler.getTargetSaturation(), 1e-6, "the caller's screen is reset");

        // The history records only within 32 blocks of a player.
        assertTrue(level().m_8055_(farBroken).m_60795_(), "40 blocks away nothing was recorded");
    }

    @Test
    void rewindRestoresEntityStateAndRemovesPlacedBlocks() {
        standAt(1600.5, 0.5);
        Villager villager = summon(1603, 0);
        villager.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1000, 2));
        // The effect and health 12 are set before the 40 recorded ticks, so that is the state the
        // frames hold.
        villager.m_21153_(12.0f);
        TestGame.run("tick 40");

        villager.m_21219_();
        villager.m_21153_(5.0f);
        villager.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 1000, 0));
        // Using the top face of 1601, 63, 2 places the ash block at y 64, after the recorded
        // ticks.
        TestGame.run("hold chrono:ash_block 1", "use 1601 63 2");
        BlockPos placed = TestGame.pos(1601, 64, 2);
        assertFalse(level().m_8055_(placed).m_60795_());
        TestGame.run("tick 4");

        // Half a second reaches back past these few ticks into the 40 recorded at the starting
        // state.
        cmd("/chrono rewindTime 0.5");
        TestGame.run("tick 12");

        assertEquals(12.0f, villager.m_21223_(), 1e-4, "health as recorded");
        assertTrue(villager.m_21023_(MobEffects.f_19606_), "the recorded effect is back");
        assertFalse(villager.m_21023_(MobEffects.f_19613_), "the later effect is gone");
        assertTrue(level().m_8055_(placed).m_60795_(), "a placed block goes away again");
    }

    @Test
    void rewindingPastALaunchGivesTheAmmoBackAndTakesAwayWhatDidNotExistYet() {
        // Three go into slot 20 and one is held; the shot then takes one from the hand.
        ServerPlayer player = standAt(1900.5, 0.5);
        player.m_150109_().m_6836_(20, new ItemStack(Items.f_42417_, 3));
        TestGame.run("hold minecraft:gold_ingot 1", "tick 40");
        // A projectile that shows no item of its own records the stack in its shooter's hand.
        CustomProjectile shot = new CustomProjectile(CustomProjectile.TYPE, level());
        shot.m_5602_(player);
        shot.m_6027_(1901.5, 70, 0.5);
        level().m_7967_(shot);
        player.m_21205_().m_41774_(1);
        // The stick appears only after recording began and is removed later, so the rewind must
        // not bring it back.
        ItemEntity stick = new ItemEntity(level(), 1905.5, 64, 10.5, new ItemStack(Items.f_42398_));
        level().m_7967_(stick);
        TestGame.run("tick 10");
        stick.m_146870_();
        TestGame.run("tick 10");

        cmd("/chrono rewindTime 1");
        TestGame.run("tick 22");
        assertFalse(TimeManager.get().isRewinding());
        assertTrue(shot.m_213877_(), "the projectile is taken back");
        // The 3 in slot 20 plus the held 1 make 4 after the refund; 5 would mean the ammo was
        // returned twice.
        assertEquals(4, count(player, Items.f_42417_), "and its ammo given back once");
        assertTrue(items(TestGame.pos(1905, 64, 10), 2).isEmpty(), "the item dropped after the first frame is gone");
    }

    @Test
    void timeRebornCancelsAFatalHitRewindsAndStartsItsCooldown() {
        ServerPlayer player = standAt(1700.5, 0.5);
        // Fill the whole history (200 frames) here, as Time Reborn rewinds all of it.
        TestGame.run("tick 402");
        // The stand-in has no vanilla chestplate; the handler reads only the enchantment in the
        // chest slot.
        ItemStack chest = new ItemStack(Items.f_42417_);
        // The handler reads only the enchantment in the chest slot, so any item carrying it there
        // works.
        chest.m_41663_(EnchantmentsRegistry.TIME_REBORN.get(), 1);
        player.m_8061_(EquipmentSlot.CHEST, chest);
        try {
            // The hit of 100 is fatal, so the enchantment should cancel it and start the full
            // rewind.
            player.m_6469_(level().m_269111_().generic(), 100.0f);

            assertEquals(20.0f, player.m_21223_(), 1e-4, "the fatal hit was cancelled");
            assertTrue(TimeManager.get().isRewinding());
            // The 3600-tick cooldown at 20 ticks per second shows as 180 seconds.
            assertEquals("180", cooldownSeconds(), "the client shows the 3600-tick cooldown");
            assertEquals(0.25f, ClientShaderHandler.getTargetSaturation(), 1e-6, "the screen greys while it rewinds");
            // Up to 210 ticks covers the 200 frames with some margin; the loop stops as soon as
            // the rewind ends.
            for (int i = 0; i < 210 && TimeManager.get().isRewinding(); i++) {
                TestGame.run("tick 1");
            }
            assertFalse(TimeManager.get().isRewinding(), "the rewind ran through the history");
            assertEquals(1.0f, ClientShaderHandler.getTargetSaturation(), 1e-6);

            // Checked after the rewind: during it every hit rolls the 10% dodge instead.
            LivingDamageEvent again = new LivingDamageEvent(player, level().m_269111_().generic(), 100.0f);
            MinecraftForge.EVENT_BUS.post(again);
            assertFalse(again.isCanceled(), "a second fatal hit during the cooldown goes through");
        } finally {
            // Taking the item off and draining any rewind in finally keeps the shared player clean
            // even when an assertion fails.
            player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
            for (int i = 0; i < 210 && TimeManager.get().isRewinding(); i++) {
                TestGame.run("tick 1");
            }
        }
    }

    private static ServerPlayer standAt(double x, double z) {
        ServerPlayer player = Here.standAt(x, z);
        // A player is recorded only after 80 ticks of age.
        if (player.f_19797_ < 80) {
            TestGame.run("tick 80");
        }
        return player;
    }

    /**
     * Only living item entities count, in the block's box widened by r on every side.
     */
    private static List<ItemEntity> items(BlockPos around, double r) {
        return level().m_6443_(ItemEntity.class, new AABB(around).m_82400_(r), Entity::m_6084_);
    }

    /**
     * Sums the stack sizes of that item over every inventory slot.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            n += s.m_150930_(item) ? s.m_41613_() : 0;
        }
        return n;
    }

    /** The seconds the Time Reborn Device's tooltip shows, from the expiry the client was sent. */
    private static String cooldownSeconds() {
        List<Component> lines = new ArrayList<>();
        ItemStack device = new ItemStack(ItemRegistry.TIME_REBORN_DEVICE.get());
        // The tooltip is built against the client level, where the expiry sent by the server is
        // kept.
        device.m_41720_().m_7373_(device, Minecraft.m_91087_().f_91073_, lines, TooltipFlag.f_256752_);
        for (Component line : lines) {
            // The cooldown line is the translatable one with this key; its first argument is the
            // seconds left, and no such line means ready.
            if (line instanceof MutableComponent m && "item.chrono.time_reborn_device.cooldown".equals(m.getKey())) {
                return String.valueOf(m.getArgs()[0]);
            }
        }
        return "ready";
    }
}
