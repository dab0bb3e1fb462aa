/*
 * Tests the Maltruant fragment quest against the server's KeySavedData and the client's
 * KeyLocationManager. It covers generation of five fragments on login, saving and syncing their
 * slots, claiming a fragment, the ambush when a player nears an untriggered slot, the five-block
 * ritual that summons Maltruant, and the reset after Maltruant dies. Setup hosts the game, resets
 * it, ticks until every slot is filled, and then stores the five generated slots with their
 * triggered flags. A test that points a slot at a hand-placed block sets slotsPointedElsewhere,
 * and the after-each hook writes the stored values back only in that case. Helpers count inventory
 * items, place a block through a use on the block under it, and find live entities or ritual
 * offerings in a box.
 */
package chrono.world;

import static chrono.TestGame.level;
import static chrono.TestGame.player;
import static chrono.TestGame.pos;
import static chrono.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.block.BlockRegistry;
import chrono.entity.EntityRegistry;
import chrono.entity.MaltruantEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Maltruant fragment quest, from login to the reset after Maltruant dies. */
class QuestTest {

    /**
     * Indexed by slot 0 to 4, these are filled in setUp only after generation has settled.
     */
    private final BlockPos[] savedSlots = new BlockPos[5];
    /**
     * Each triggered flag is stored beside its slot so both can be restored together.
     */
    private final boolean[] savedTriggers = new boolean[5];

    /** Generation settled, and the generated slots remembered for those tests that point a slot elsewhere. */
    @BeforeEach
    void setUp() {
        // Hosting comes before the reset, and both come before settleGeneration, which needs the
        // level to read the slots.
        TestGame.host();
        TestGame.reset();
        // Without this step the stored slots could hold nulls from generation that is still
        // queued.
        settleGeneration();
        for (int i = 0; i < 5; i++) {
            savedSlots[i] = data().getSlot(i);
            savedTriggers[i] = data().isSlotTriggered(i);
        }
    }

    /**
     * Set to true by any test that overwrites a slot; restoreSlots reads it and then clears it.
     */
    private boolean slotsPointedElsewhere;

    /** Points the slots back at the generated fragments, which other tests of the game may look for. */
    @AfterEach
    void restoreSlots() {
        // Because the flag is part of the loop condition, nothing is written back when it is
        // false.
        for (int i = 0; i < 5 && slotsPointedElsewhere; i++) {
            data().setSlot(i, savedSlots[i]);
            data().setSlotTriggered(i, savedTriggers[i]);
        }
        slotsPointedElsewhere = false;
    }

    private static KeySavedData data() {
        return KeySavedData.get(level());
    }

    private static List<Entity> near(BlockPos at, double radius, EntityType<?> type) {
        // Only entities of exactly this type that are still alive, within radius of the block's
        // box in every direction, are returned.
        return level().m_6249_(null, new AABB(at).m_82400_(radius), e -> e.m_6095_() == type && e.m_6084_());
    }

    /**
     * Adds up stack sizes over every inventory slot, so an item split across several stacks is
     * counted in full.
     */
    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < player().m_150109_().m_6643_(); i++) {
            ItemStack stack = player().m_150109_().m_8020_(i);
            n += stack.m_41720_() == item ? stack.m_41613_() : 0;
        }
        return n;
    }

    /** The player places a block item so that the block stands at {@code at}. */
    private static void place(String item, BlockPos at) {
        // The use aims one block lower; for example, a block meant for -1500 64 8 gives the
        // command use -1500 63 8.
        run("hold chrono:" + item, "use " + at.m_123341_() + " " + (at.m_123342_() - 1) + " " + at.m_123343_());
    }

    private static List<ItemEntity> offerings(BlockPos around) {
        // Only item entities marked chrono_altar_offering within 10 blocks count as ritual
        // offerings.
        return level().m_6443_(ItemEntity.class, new AABB(around).m_82400_(10), e -> e.m_19880_().contains("chrono_altar_offering"));
    }

    /** Ticks until every fragment slot is filled (the reset or the first login queued their generation). */
    private static void settleGeneration() {
        // Stops at the first empty slot and runs 400 ticks once; if all five slots are set, no
        // ticks run.
        for (int i = 0; i < 5; i++) {
            if (data().getSlot(i) == null) {
                run("tick 400");
                return;
            }
        }
    }

    @Test
    void loginGeneratesFiveFragmentsFarOutSavesAndSyncsThem() {
        // Start from a world where nothing has been generated yet.
        KeySavedData data = data();
        // Clearing all five generation flags and every slot makes the login below behave as in a
        // new world.
        data.partiGen = data.partiiGen = data.keyGen = data.gearGen = data.hexGen = false;
        for (int i = 0; i < 5; i++) {
            data.setSlot(i, null);
        }
        // The login event is posted straight to the Forge event bus.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player()));
        run("tick 400");

        Block[] blocks = {BlockRegistry.MALTRUANT_PARTI_BLOCK.get(), BlockRegistry.MALTRUANT_PARTII_BLOCK.get(),
                BlockRegistry.MALTRUANT_KEY_BLOCK.get(), BlockRegistry.MALTRUANT_GEAR_BLOCK.get(),
                BlockRegistry.MALTRUANT_HEX_BLOCK.get()};
        // reloaded is built with load from the tag written out of data, so it holds what a save
        // would keep.
        KeySavedData reloaded = KeySavedData.load(data.m_7176_(new CompoundTag()));
        for (int i = 0; i < 5; i++) {
            BlockPos slot = data.getSlot(i);
            assertNotNull(slot, "slot " + i);
            // The cast to double comes before each multiplication, so squaring coordinates in the
            // thousands cannot overflow int; for example, x 3000 and z 0 give 3000, which lies in
            // the range from 1998 up to 4000.
            double distance = Math.sqrt((double) slot.m_123341_() * slot.m_123341_() + (double) slot.m_123343_() * slot.m_123343_());
            assertTrue(distance >= 1998 && distance < 4000, "slot " + i + " at " + slot);
            assertTrue(level().m_8055_(slot).m_60713_(blocks[i]), "block at slot " + i);
            assertEquals(slot, KeyLocationManager.getPosition(i), "client copy of slot " + i);
            assertEquals(slot, reloaded.getSlot(i), "saved slot " + i);
        }
        // All five generation flags must be set once each fragment exists.
        assertTrue(data.partiGen && data.partiiGen && data.keyGen && data.gearGen && data.hexGen);
        // No maltruant_altar structure ships, so the altar stays pending without holding up the fragments.
        assertFalse(data.altarGen);
        // With the altar still pending, getSlot(5) must return null.
        assertNull(data.getSlot(5));

        // A later login regenerates nothing that is already there.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player()));
        // After a second login and 400 ticks, every slot must still match the saved copy.
        run("tick 400");
        for (int i = 0; i < 5; i++) {
            assertEquals(reloaded.getSlot(i), data.getSlot(i));
        }
    }

    @Test
    void claimingAFragmentAtItsSlotGivesItAndTriggersTheSlot() {
        KeySavedData data = data();
        // The flag is set before any slot changes, so restoreSlots puts back the generated
        // positions even if an assertion below fails.
        slotsPointedElsewhere = true;
        BlockPos key = pos(-1500, 64, 0);
        BlockPos gear = pos(-1500, 64, 4);
        level().m_46597_(key, BlockRegistry.MALTRUANT_KEY_BLOCK.get().m_49966_());
        level().m_46597_(gear, BlockRegistry.MALTRUANT_GEAR_BLOCK.get().m_49966_());
        data.setSlot(2, key);
        data.setSlot(3, gear);
        // Both slots are marked untriggered so that claiming them is what sets the flag.
        data.setSlotTriggered(2, false);
        data.setSlotTriggered(3, false);

        // A use on the key at its slot claims it: the block must be gone, one key must be in the
        // inventory, and the slot must be triggered and cleared on both server and client.
        run("use -1500 64 0");
        assertTrue(level().m_46859_(key));
        assertEquals(1, count(BlockRegistry.MALTRUANT_KEY_BLOCK.get().m_5456_()));
        assertTrue(data.isSlotTriggered(2));
        assertNull(data.getSlot(2));
        assertNull(KeyLocationManager.getPosition(2));

        // Breaking the gear claims it the same way a use does.
        run("break -1500 64 4");
        assertTrue(data.isSlotTriggered(3));
        assertNull(data.getSlot(3));

        // A Hex placed away from slot 4 is not the quest's: taking it back leaves the slot alone.
        BlockPos hex = pos(-1500, 64, 8);
        place("maltruant_hex_block", hex);
        // The empty hand means this use takes the block back instead of placing something.
        run("hold minecraft:air", "use -1500 64 8");
        assertTrue(level().m_46859_(hex));
        assertEquals(savedSlots[4], data.getSlot(4));
        assertEquals(savedTriggers[4], data.isSlotTriggered(4));
    }

    @Test
    void nearingAnUntriggeredFragmentOpensPortalsThenGuardiansTargetThePlayer() {
        KeySavedData data = data();
        slotsPointedElsewhere = true;
        BlockPos hex = pos(-1600, 64, 0);
        level().m_46597_(hex, BlockRegistry.MALTRUANT_HEX_BLOCK.get().m_49966_());
        data.setSlot(4, hex);
        data.setSlotTriggered(4, false);
        // A last trigger at time 0 together with the wait below puts the ambush outside its
        // 600-tick cooldown.
        data.setLastTriggerTime(0L);
        while (level().m_46467_() < 600) {
            run("tick 20");
        }
        // The player stands ten blocks east of the hex at surface height.
        player().m_6021_(-1590.5, 64, 0.5);
        run("tick 20");
        assertTrue(data.isSlotTriggered(4));
        // Exactly two portals must open within 10 blocks of the player.
        assertEquals(2, near(pos(-1590, 64, 0), 10, EntityRegistry.TIME_PORTAL.get()).size());
        // Thirty more ticks let one Subdora and one Exo Skull come out, and each must target the
        // player.
        run("tick 30");
        for (EntityType<?> guardian : List.of(EntityRegistry.SUBDORA.get(), EntityRegistry.EXO_SKULL.get())) {
            List<Entity> found = near(pos(-1590, 64, 0), 12, guardian);
            assertEquals(1, found.size(), guardian.toString());
            assertEquals(player(), ((Mob) found.get(0)).m_5448_());
        }
    }

    @Test
    void noAmbushUndergroundAtATriggeredSlotOrWithinTheCooldown() {
        KeySavedData data = data();
        slotsPointedElsewhere = true;
        BlockPos hex = pos(-1650, 64, 0);
        level().m_46597_(hex, BlockRegistry.MALTRUANT_HEX_BLOCK.get().m_49966_());
        data.setSlot(4, hex);
        data.setSlotTriggered(4, false);
        while (level().m_46467_() < 600) {
            run("tick 20");
        }
        // This is set after the wait, so the time since the last trigger is all elapsed game time,
        // at least 600.
        data.setLastTriggerTime(0L);

        // In the rock 14 blocks under the surface: within range, but a cave.
        player().m_6021_(-1645.5, 50, 0.5);
        run("tick 20");
        assertFalse(data.isSlotTriggered(4));

        // On the surface, the slot already triggered.
        player().m_6021_(-1645.5, 64, 0.5);
        // A slot already triggered must open no portal even with the player on the surface.
        data.setSlotTriggered(4, true);
        run("tick 20");
        assertTrue(near(hex, 16, EntityRegistry.TIME_PORTAL.get()).isEmpty());

        // Untriggered, 500 ticks after the last ambush: it waits until 600 have passed.
        data.setSlotTriggered(4, false);
        // Trace: the last trigger was 500 ticks ago, 100 short of 600. The next 20 ticks stay
        // inside the cooldown, and the following 100 cross it (500+20+100=620).
        data.setLastTriggerTime(level().m_46467_() - 500);
        run("tick 20");
        assertFalse(data.isSlotTriggered(4));
        run("tick 100");
        assertTrue(data.isSlotTriggered(4));
    }

    @Test
    void fiveFragmentsInPatternMakeOfferingsThenSummonMaltruant() {
        // Part II at p; Part I 4 south; Key 5 west of Part I; Gear and Hex 5 west of p and one north of that.
        BlockPos p = pos(-1700, 64, 0);
        // The offsets follow the layout in the comment above: Part II, Part I, Key, Gear, Hex.
        BlockPos[] pattern = {p, p.m_7918_(0, 0, 4), p.m_7918_(-5, 0, 4), p.m_7918_(-5, 0, 0), p.m_7918_(-5, 0, -1)};
        place("maltruant_part2_block", pattern[0]);
        place("maltruant_part1_block", pattern[1]);
        place("maltruant_key_block", pattern[2]);
        place("maltruant_gear_block", pattern[3]);
        // The gear is checked before the hex goes down, while the pattern is not yet complete.
        assertTrue(level().m_8055_(pattern[3]).m_60713_(BlockRegistry.MALTRUANT_GEAR_BLOCK.get()));
        place("maltruant_hex_block", pattern[4]);
        // Once the fifth piece is in, every pattern position must be cleared.
        for (BlockPos part : pattern) {
            assertTrue(level().m_46859_(part), part.toString());
        }
        List<ItemEntity> offerings = offerings(p);
        // One offering item per fragment.
        assertEquals(5, offerings.size());

        // The summon point lies 3 west and 6 north of p.
        BlockPos summon = pos(-1703, 64, -6);
        // After 85 ticks there is no Maltruant. On tick 86 exactly one appears, and every offering
        // is gone.
        run("tick 85");
        assertTrue(near(summon, 2, EntityRegistry.MALTRUANT.get()).isEmpty());
        run("tick 1");
        assertEquals(1, near(summon, 2, EntityRegistry.MALTRUANT.get()).size());
        assertTrue(offerings.stream().noneMatch(Entity::m_6084_));
    }

    @Test
    void ritualPatternCheckWantsEachPieceInPlaceButTakesGearAndHexEitherWay() {
        // Key and Gear swapped: no ritual, every piece stays.
        BlockPos p = pos(-1750, 64, 0);
        BlockPos[] wrong = {p, p.m_7918_(0, 0, 4), p.m_7918_(-5, 0, 4), p.m_7918_(-5, 0, 0), p.m_7918_(-5, 0, -1)};
        // Key and Gear are swapped relative to the valid pattern, so nothing must happen.
        String[] items = {"maltruant_part2_block", "maltruant_part1_block", "maltruant_gear_block", "maltruant_hex_block", "maltruant_key_block"};
        for (int i = 0; i < 5; i++) {
            place(items[i], wrong[i]);
        }
        for (BlockPos part : wrong) {
            assertFalse(level().m_46859_(part), part.toString());
        }
        assertTrue(offerings(p).isEmpty());

        // Hex and Gear the other way round, completed by Part I: the ritual starts.
        BlockPos q = pos(-1750, 64, 30);
        place("maltruant_part2_block", q);
        place("maltruant_key_block", q.m_7918_(-5, 0, 4));
        place("maltruant_hex_block", q.m_7918_(-5, 0, 0));
        place("maltruant_gear_block", q.m_7918_(-5, 0, -1));
        place("maltruant_part1_block", q.m_7918_(0, 0, 4));
        assertEquals(5, offerings(q).size());
        // Its summon, checked in the test above, is let land here rather than inside a later test.
        run("tick 86");
    }

    @Test
    void maltruantsDeathRemovesTheFragmentsAndQueuesRegeneration() {
        KeySavedData data = data();
        BlockPos[] old = new BlockPos[5];
        for (int i = 0; i < 5; i++) {
            old[i] = data.getSlot(i);
        }
        // Slot 1 is marked triggered so the reset can be seen to clear triggered flags too.
        data.setSlotTriggered(1, true);
        // A clone going away is part of the fight, not its end.
        run("/summon chrono:maltruant -1800 64 10");
        MaltruantEntity clone = (MaltruantEntity) near(pos(-1800, 64, 10), 2, EntityRegistry.MALTRUANT.get()).get(0);
        // The entity is marked as a clone and then removed; this must not count as the end of the
        // fight.
        clone.setClone(true);
        clone.m_146870_();
        // Nor is a living one unloading with its chunk.
        run("/summon chrono:maltruant -1800 64 20");
        // A living Maltruant unloading with its chunk must not count either.
        near(pos(-1800, 64, 20), 2, EntityRegistry.MALTRUANT.get()).get(0).m_146912_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        run("tick 1");
        // After both removals, the fragment slots must be unchanged.
        assertEquals(old[0], data.getSlot(0));

        run("/summon chrono:maltruant -1800 64 0");
        MaltruantEntity maltruant = (MaltruantEntity) near(pos(-1800, 64, 0), 2, EntityRegistry.MALTRUANT.get()).get(0);
        // Killed for good: its death animation runs, then it is removed.
        for (int t = 0; t < 200 && !maltruant.m_213877_(); t++) {
            maltruant.m_6469_(level().m_269111_().m_287172_(), 1000.0F);
            run("tick 1");
        }
        // The removal must have KILLED as its reason, unlike the clone and the unloaded one.
        assertEquals(Entity.RemovalReason.KILLED, maltruant.m_146911_());

        for (int i = 0; i < 5; i++) {
            assertTrue(level().m_46859_(old[i]), "fragment " + i + " left at " + old[i]);
            assertNull(data.getSlot(i));
            assertFalse(data.isSlotTriggered(i));
        }
        // Part I's shell is cleared too; it is checked one block up and one over on each axis.
        assertTrue(level().m_46859_(old[0].m_7918_(1, 1, 1)), "Part I's obsidian shell goes too");
        // The generation flags are cleared so that the next ticks regenerate the fragments.
        assertFalse(data.partiGen || data.keyGen);

        // After 400 ticks each slot must be set again, and each at a new position.
        run("tick 400");
        for (int i = 0; i < 5; i++) {
            assertNotNull(data.getSlot(i));
            assertNotEquals(old[i], data.getSlot(i));
        }
    }
}
