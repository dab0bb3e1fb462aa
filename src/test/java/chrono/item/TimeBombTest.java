package chrono.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.block.BlockRegistry;
import chrono.block.TimeBombEntity;
import chrono.gui.TimeBombButton;
import chrono.gui.TimeBombScreen;
import chrono.network.ChronoNetwork;
import chrono.network.packet.TimeBombActionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Time Bomb and its mode filters, at x 2000-2099. */
class TimeBombTest {

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    private static TimeBombEntity bomb(BlockPos pos) {
        return (TimeBombEntity) TestGame.level().m_7702_(pos);
    }

    /** Ids of the living entities other than the player within 64 blocks, sorted. */
    private static List<String> mobsNear(BlockPos pos) {
        return TestGame.level().m_6443_(LivingEntity.class, new AABB(pos).m_82400_(64), e -> e != TestGame.player())
                .stream().map(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString()).sorted().toList();
    }

    /** Using the bomb opens its screen; pressing "Hostile" activates it; the wave kills hostiles only and breaks the bomb. */
    @Test
    void buttonPressStartsAWaveThatKillsHostilesAndBreaksTheBomb() {
        BlockPos pos = TestGame.pos(2000, 64, 0);
        // The server takes the screen's choice only from a player within reach of the bomb.
        TestGame.player().m_6021_(2002.5, 64, -2.5);
        TestGame.run("hold chrono:chronosapien_time_bomb_block", "use 2000 63 0",
                "/summon minecraft:creeper 2003 64 0", "/summon minecraft:villager 2000 64 3", "use 2000 64 0");
        TimeBombScreen screen = assertInstanceOf(TimeBombScreen.class, Minecraft.m_91087_().f_91080_);
        // The second bomb button is the "Hostile" one, so changing the button order breaks this.
        TimeBombButton hostile = (TimeBombButton) screen.m_6702_().stream().filter(TimeBombButton.class::isInstance).toList().get(1);
        // The click lands 16 pixels in from the button's top-left corner, inside it.
        assertTrue(screen.m_6375_(hostile.m_252754_() + 16, hostile.m_252907_() + 16, 0));
        // A choice closes the screen.
        assertNull(Minecraft.m_91087_().f_91080_);
        assertTrue(bomb(pos).isActive);
        TestGame.run("tick 20");
        // After 20 ticks nothing has died yet; the wave has struck by tick 70.
        assertEquals(List.of("minecraft:creeper", "minecraft:villager"), mobsNear(pos), "still warming up");
        TestGame.run("tick 50");
        assertEquals(List.of("minecraft:villager"), mobsNear(pos));
        assertTrue(bomb(pos).isBroken);
        assertFalse(bomb(pos).isActive);
        TestGame.run("use 2000 64 0");
        assertNull(Minecraft.m_91087_().f_91080_, "a broken bomb opens no screen");
    }

    /** Each mode (sent as the screen sends it) removes only its kind of mob. */
    @Test
    void eachModeRemovesOnlyItsKindOfMob() {
        BlockPos pos = TestGame.pos(2050, 64, 0);
        String creeper = "minecraft:creeper", golem = "minecraft:iron_golem", villager = "minecraft:villager";
        // Each row holds a mode, a filter text and the mobs expected to survive. Mode 5 removes
        // only mobs matching the filter, so an empty filter removes none. Mode 6 removes all.
        Object[][] cases = {
                {0, "", List.of(creeper, golem, villager)},
                {1, "", List.of(creeper)},
                {2, "", List.of(golem, villager)},
                {3, "", List.of(creeper, villager)},
                {5, "CREEP", List.of(golem, villager)},
                {5, "", List.of(creeper, golem, villager)},
                {6, "", List.of()},
        };
        for (Object[] c : cases) {
            // Air first, then the bomb, so each case starts from a newly placed bomb rather than
            // the one the last wave broke.
            TestGame.level().m_46597_(pos, Blocks.f_50016_.m_49966_());
            TestGame.level().m_46597_(pos, BlockRegistry.TIME_BOMB_BLOCK.get().m_49966_());
            // The golem stands far from the creeper so it does not hunt it down meanwhile.
            TestGame.run("/summon minecraft:creeper 2053 64 0", "/summon minecraft:villager 2050 64 3",
                    "/summon minecraft:iron_golem 2050 64 -30");
            // The choice is sent from within reach; the player then steps away from the creeper.
            TestGame.player().m_6021_(2052.5, 64, -2.5);
            ChronoNetwork.CHANNEL.sendToServer(new TimeBombActionPacket(pos, (int) c[0], (String) c[1]));
            // One tick lets the server take the packet while the player is still within reach.
            TestGame.run("tick 1");
            TestGame.player().m_6021_(0.5, 64, 0.5);
            TestGame.run("tick 70");
            assertEquals(c[2], mobsNear(pos), "mode " + c[0] + " filter '" + c[1] + "'");
            assertTrue(bomb(pos).isBroken);
            // The reset clears the mobs and the broken bomb before the next case.
            TestGame.reset();
        }
    }

    /** A broken bomb wants a key; sneaking picks it up still broken; the key repairs it and is used up. */
    @Test
    void brokenBombIsPickedUpBrokenAndRepairedWithAKey() {
        BlockPos pos = TestGame.pos(2010, 64, 0);
        TestGame.run("hold chrono:chronosapien_time_bomb_block", "use 2010 63 0");
        bomb(pos).isBroken = true; // as a finished wave leaves it
        TestGame.run("use 2010 64 0");
        assertTrue(bomb(pos).isBroken, "an empty hand does not repair it");

        // A tick between sneaking and using, so the server sees the sneak before the use.
        TestGame.run("sneak on", "tick", "use 2010 64 0", "sneak off");
        assertTrue(TestGame.level().m_8055_(pos).m_60795_());
        ItemStack picked = TestGame.player().m_21205_();
        assertEquals(BlockRegistry.TIME_BOMB_ITEM.get(), picked.m_41720_());
        CompoundTag blockEntityTag = picked.m_41737_("BlockEntityTag");
        assertTrue(blockEntityTag != null && blockEntityTag.m_128471_("isBroken"));

        TestGame.run("use 2010 63 0");
        assertTrue(bomb(pos).isBroken, "placed again, it is still broken");
        // Two keys are held, so the count below shows that exactly one was used.
        TestGame.run("hold chrono:timeclock_key 2", "use 2010 64 0");
        assertFalse(bomb(pos).isBroken);
        assertEquals(1, TestGame.player().m_21205_().m_41613_());
    }

    /** A broken bomb with nothing under it falls and lands still broken. */
    @Test
    void fallingBombStaysBroken() {
        BlockPos high = TestGame.pos(2020, 70, 0);
        TestGame.level().m_46597_(high, BlockRegistry.TIME_BOMB_BLOCK.get().m_49966_());
        bomb(high).isBroken = true;
        // 40 ticks cover the fall of 6 blocks from y 70 to y 64.
        TestGame.run("tick 40");
        assertTrue(TestGame.level().m_8055_(high).m_60795_());
        assertTrue(bomb(TestGame.pos(2020, 64, 0)).isBroken);
    }
}
