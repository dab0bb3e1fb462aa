/*
 * Checks the mod's items through TestGame commands at x 2500 to 2799. The creative tab must list
 * the mod's items, and tooltip items must show a grey italic first line. The Galvan Compass must
 * highlight nearby ores behind a cooldown. The Galvan EMP's ripple must open a window of extra
 * damage on a mob. The spawn eggs must bring their mobs. Tooltips are read straight from each item
 * into a new list. Entities are found with a box search around a point that leaves out the player.
 */
package chrono.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.Chrono;
import chrono.TestGame;
import chrono.enchantment.EnchantmentsRegistry;
import chrono.entity.EntityRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tooltips and tab, Galvan Compass, Galvan EMP, spawn eggs, at x 2500-2799; the Time Reborn Device's tooltip is in RewindTest. */
class ChronoItemsTest {

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /**
     * Package-visible so ChronoBlocksTest can compare held items against it; the id is a path in
     * the chrono namespace.
     */
    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("chrono", id));
    }

    /**
     * Collects the tooltip lines the item adds for a fresh one-item stack into a new list.
     */
    private static List<Component> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        item.m_7373_(new ItemStack(item), Minecraft.m_91087_().f_91073_, lines, TooltipFlag.f_256752_);
        return lines;
    }

    /**
     * The box reaches 16 blocks each way in x and z and spans y 48 to 80; for example, x 2503
     * covers 2487 to 2519. The player is always left out.
     */
    private static <T extends Entity> List<T> near(Class<T> type, double x, double z) {
        return TestGame.level().m_6443_(type, new AABB(x - 16, 48, z - 16, x + 16, 80, z + 16), e -> e != TestGame.player());
    }

    /** The tab lists the mod's items, and tooltip items show their line first, grey and italic. */
    @Test
    void creativeTabAndTooltips() {
        // The tab's entries are copied into a list so they can be streamed twice.
        List<ItemStack> tab = new ArrayList<>(Chrono.CHRONOSAPIEN_TAB.get().m_261235_());
        List<Item> items = tab.stream().map(ItemStack::m_41720_).toList();
        for (String id : new String[]{"galvan_compass", "galvan_emp", "timeclock_gear", "time_reborn_device", "chronosapien_time_bomb_block",
                "ash_block", "maltruant_key_block", "disc_maltruant_p3", "disc_timebeast", "maltruant_spawn_egg", "kirara_hoshi_spawn_egg"}) {
            assertTrue(items.contains(item(id)), id);
        }
        // The icon item must not be one of the tab's entries.
        assertFalse(items.contains(item("chronosapien_icon")));
        // At least one entry must carry Time Reborn at level 1. Integer.valueOf(1).equals treats a
        // missing entry, which get returns as null, as a mismatch.
        assertTrue(tab.stream().anyMatch(s -> Integer.valueOf(1).equals(EnchantmentHelper.m_44831_(s).get(EnchantmentsRegistry.TIME_REBORN.get()))));

        // Each pair holds an item id and the translation key expected on that item's first tooltip
        // line.
        String[][] firstLines = {{"timeclock_gear", "item.chrono.timeclock_gear.tooltip"},
                {"chronosapien_time_bomb_block", "block.chrono.chronosapien_time_bomb_block.tooltip"},
                {"maltruant_spawn_egg", "item.chrono.maltruant_spawn_egg.description"}};
        for (String[] c : firstLines) {
            // The cast and getKey require the first line to be a mutable component that carries a
            // translation key.
            MutableComponent first = (MutableComponent) tooltip(item(c[0])).get(0);
            assertEquals(c[1], first.getKey());
            assertEquals(TextColor.m_131270_(ChatFormatting.GRAY), first.m_7383_().m_131135_(), c[0]);
            assertTrue(first.m_7383_().m_131161_(), c[0] + " italic");
        }
    }

    /** A plain use highlights nearby ores for 4 s; a use within the 4 s cooldown does nothing. */
    @Test
    void compassPingHighlightsOresWithACooldown() {
        // Game time is first run up to at least 80 ticks, the length of one 4 s cooldown, before
        // the first use.
        while (TestGame.level().m_46467_() < 80) {
            TestGame.run("tick");
        }
        TestGame.player().m_6021_(2500.5, 64, 0.5);
        // Three diamond ores at x 2503, y 63, z 0 to 2, about three blocks east of the player.
        for (int z = 0; z < 3; z++) {
            TestGame.level().m_46597_(TestGame.pos(2503, 63, z), ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse("minecraft:diamond_ore")).m_49966_());
        }
        TestGame.run("hold chrono:galvan_compass", "use");
        assertEquals(3, near(Display.BlockDisplay.class, 2503, 0).size());
        TestGame.run("tick 20");
        // After 20 more ticks there must still be three displays, so the compass does not add a
        // new set every tick.
        assertEquals(3, near(Display.BlockDisplay.class, 2503, 0).size(), "one highlight per ore, not one per tick");
        // Trace: the first use is at t. At t+40 a second use falls inside the 80-tick cooldown.
        // Then 41 more ticks reach t+81, past the 4 s highlight, so nothing is shown.
        TestGame.run("tick 20", "use", "tick 41");
        assertEquals(0, near(Display.BlockDisplay.class, 2503, 0).size(), "gone after 4 s; the second use was ignored");
        // By now the first use's cooldown has run out too, so this use highlights all three ores
        // again.
        TestGame.run("use");
        assertEquals(3, near(Display.BlockDisplay.class, 2503, 0).size());
    }

    /**
     * The enabled EMP's ripple hurts a nearby mob with chrono:emp damage on each tick it passes,
     * opening the mob's EMP window; within it a hit deals 3 extra EMP damage, and once it has run
     * out it does not.
     */
    @Test
    void empRippleOpensAWindowOfExtraDamage() {
        TestGame.player().m_6021_(2650.5, 64, 0.5);
        TestGame.run("/summon minecraft:villager 2653 64 0", "hold chrono:galvan_emp", "use", "tick 30");
        LivingEntity villager = near(LivingEntity.class, 2653, 0).get(0);
        // Two ring hits of 0.1 each leave max health minus 0.2; the 1.0E-4 delta absorbs float
        // rounding.
        assertEquals(villager.m_21233_() - 0.2F, villager.m_21223_(), 1.0E-4F, "0.1 on each of the two ticks the ring passes it");
        assertTrue(villager.getPersistentData().m_128471_("Chrono_IsEmpActive"));
        // A second use and 15 ticks pass before the hit, and the attack must then take 1 for the
        // fist plus 3 for the EMP, 4 in all.
        TestGame.run("use", "tick 15");
        float before = villager.m_21223_();
        TestGame.run("attack");
        assertEquals(4.0F, before - villager.m_21223_(), 1.0E-4F, "fist 1 plus the EMP hit's 3");
        // Another 61 ticks close the window, so the next hit deals only the fist's 1 and the flag
        // reads false.
        TestGame.run("tick 61");
        villager.m_6021_(2652.5, 64, 0.5); // back within reach after the knockback
        before = villager.m_21223_();
        TestGame.run("attack");
        assertEquals(1.0F, before - villager.m_21223_(), 1.0E-4F, "the fist alone");
        assertFalse(villager.getPersistentData().m_128471_("Chrono_IsEmpActive"));
    }

    /** The plain eggs spawn their mob at once; the Maltruant egg opens a portal and Maltruant steps out later. */
    @Test
    void spawnEggsBringTheirMobs() {
        TestGame.run("hold chrono:time_beast_spawn_egg", "use 2700 63 0");
        // The time beast egg's mob must be there at once, with no ticks run.
        assertEquals(1, near(Entity.class, 2700, 0).stream().filter(e -> e.m_6095_() == EntityRegistry.TIME_BEAST.get()).count());
        TestGame.run("hold chrono:maltruant_spawn_egg", "use 2750 63 0");
        assertTrue(TestGame.player().m_21205_().m_41619_(), "egg used up");
        // Right after the use, the only non-player entity nearby must be one time portal, with no
        // Maltruant yet.
        assertEquals(List.of(EntityRegistry.TIME_PORTAL.get()), near(Entity.class, 2750, 0).stream().map(Entity::m_6095_).toList());
        // Thirty ticks give Maltruant time to step out of the portal.
        TestGame.run("tick 30");
        assertEquals(1, near(Entity.class, 2750, 0).stream().filter(e -> e.m_6095_() == EntityRegistry.MALTRUANT.get()).count());
    }
}
