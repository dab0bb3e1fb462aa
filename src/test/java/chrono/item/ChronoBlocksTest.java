/*
 * Checks the mod's placeable blocks by driving the game with TestGame commands, all at x 2100 to
 * 2399. The five fragment blocks must record their slot in the server's KeyWorldManager list and
 * in the client's KeyLocationManager copy, and must clear both when taken back. Murals must turn
 * their front toward the player who places them. Dropped block items must place themselves where
 * they land. Every test starts from TestGame.reset, run by the @BeforeEach hook.
 */
package chrono.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.block.AncientChronoMuralBlock;
import chrono.block.BlockRegistry;
import chrono.block.TimeBombEntity;
import chrono.world.KeyLocationManager;
import chrono.world.KeyWorldManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Fragment blocks, murals, ash and self-placing dropped blocks, at x 2100-2399. */
class ChronoBlocksTest {

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /** Each fragment registers its slot on placing, the client learns it, and taking it back undoes both. */
    @Test
    void fragmentBlocksRegisterTheirSlotAndAreTakenBack() {
        // The array index is the fragment's slot number, so order matters: part1 is slot 0 and hex
        // is slot 4, the same indexes used by getSlotsAsList and KeyLocationManager.getPosition.
        String[] ids = {"maltruant_part1_block", "maltruant_part2_block", "maltruant_key_block", "maltruant_gear_block", "maltruant_hex_block"};
        for (int slot = 0; slot < ids.length; slot++) {
            // Each fragment goes two blocks further east than the last, e.g. slot 3 at x 2106, so
            // no two share a column.
            int x = 2100 + 2 * slot;
            BlockPos pos = TestGame.pos(x, 64, 0);
            // The use aims at the block at y 63, so the fragment stands at y 64, which is pos.
            TestGame.run("hold chrono:" + ids[slot], "use " + x + " 63 0");
            // Each slot is checked on the server and then on the client, and the message names the
            // fragment so a failure shows which one.
            assertEquals(pos, KeyWorldManager.getSlotsAsList(TestGame.level()).get(slot), ids[slot]);
            assertEquals(pos, KeyLocationManager.getPosition(slot), ids[slot] + " reached the client");

            // This use aims at y 64, the fragment itself rather than the block under it, and that
            // takes it back.
            TestGame.run("use " + x + " 64 0");
            assertTrue(TestGame.level().m_8055_(pos).m_60795_());
            // The expected item comes from the same registry lookup by id, so it is the same Item
            // the hold command gave.
            assertEquals(ChronoItemsTest.item(ids[slot]), TestGame.player().m_21205_().m_41720_(), "back in the inventory");
            // Taking it back must return the slot to null in both the server list and the client
            // copy, not just remove the block.
            assertNull(KeyWorldManager.getSlotsAsList(TestGame.level()).get(slot));
            assertNull(KeyLocationManager.getPosition(slot));
        }
    }

    /** A mural turns its front to the player who places it. */
    @Test
    void muralFacesThePlacer() {
        // With yaw 0 the player looks south, so the mural's front must face north, back toward the
        // player.
        TestGame.player().m_146922_(0.0F); // looking south
        TestGame.run("hold chrono:ancient_chrono_mural_i_block", "use 2200 63 0");
        assertEquals(Direction.NORTH, TestGame.level().m_8055_(TestGame.pos(2200, 64, 0)).m_61143_(AncientChronoMuralBlock.FACING));
        // With yaw 90 the player looks west, so the front must face east.
        TestGame.player().m_146922_(90.0F); // looking west
        TestGame.run("hold chrono:ancient_chrono_mural_vii_block", "use 2202 63 0");
        assertEquals(Direction.EAST, TestGame.level().m_8055_(TestGame.pos(2202, 64, 0)).m_61143_(AncientChronoMuralBlock.FACING));
    }

    /** A dropped block item becomes its block where it lands; a dropped broken bomb lands broken. */
    @Test
    void droppedBlockItemsPlaceThemselves() {
        ItemStack brokenBomb = new ItemStack(BlockRegistry.TIME_BOMB_ITEM.get());
        // The broken flag is put under BlockEntityTag on the stack, so the bomb placed from it
        // must start broken.
        brokenBomb.m_41698_("BlockEntityTag").m_128379_("isBroken", true);
        // Each item entity starts in the middle of its column at y 66 with zero velocity, so it
        // falls straight onto the surface and lands at y 64.
        ItemEntity ash = new ItemEntity(TestGame.level(), 2350.5, 66, 0.5, new ItemStack(BlockRegistry.ASH_BLOCK_ITEM.get()), 0, 0, 0);
        // This stack of three tests that one entity does not place its whole stack at once.
        ItemEntity ashStack = new ItemEntity(TestGame.level(), 2354.5, 66, 0.5, new ItemStack(BlockRegistry.ASH_BLOCK_ITEM.get(), 3), 0, 0, 0);
        ItemEntity bomb = new ItemEntity(TestGame.level(), 2352.5, 66, 0.5, brokenBomb, 0, 0, 0);
        TestGame.level().m_7967_(ash);
        TestGame.level().m_7967_(bomb);
        TestGame.level().m_7967_(ashStack);
        TestGame.run("tick 30");
        assertEquals(BlockRegistry.ASH_BLOCK.get(), TestGame.level().m_8055_(TestGame.pos(2350, 64, 0)).m_60734_());
        assertTrue(((TimeBombEntity) TestGame.level().m_7702_(TestGame.pos(2352, 64, 0))).isBroken);
        assertTrue(ash.m_213877_() && bomb.m_213877_(), "the item entities are used up");
        // A stack places one block at a time and loses none of the rest.
        int placed = 0;
        for (int y = 64; y < 70; y++) {
            placed += TestGame.level().m_8055_(TestGame.pos(2354, y, 0)).m_60713_(BlockRegistry.ASH_BLOCK.get()) ? 1 : 0;
        }
        // Blocks placed plus items still in the entity must equal three. For example, two blocks
        // in the column and one item left in the entity pass, and so do three blocks with the
        // entity removed.
        assertEquals(3, placed + (ashStack.m_213877_() ? 0 : ashStack.m_32055_().m_41613_()));
    }
}
