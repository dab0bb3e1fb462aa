/*
 * Checks two things: traders summoned by command are sometimes replaced by Kirara Hoshi at the
 * same spot, and the data run writes the advancement JSON files.
 */
package chrono.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.entity.KiraraHoshiEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kirara Hoshi takes the place of some wandering traders; the data run writes the advancements. */
class KiraraAndDataTest {

    @BeforeEach
    void setUp() {
        TestGame.reset();
    }

    @Test
    void aQuarterOfWanderingTraderSpawnsBecomeKiraraHoshi() {
        // The level random is given a fixed seed, so the number of replacements repeats from run
        // to run.
        TestGame.level().f_46441_.m_188584_(20261212L);
        for (int i = 0; i < 40; i++) {
            // Traders are summoned at x 3300, 3302, up to 3378, two blocks apart, along z 0.
            TestGame.run("/summon minecraft:wandering_trader " + (3300 + i * 2) + " 64 0");
        }
        List<WanderingTrader> spawned = TestGame.level().m_6443_(WanderingTrader.class,
                new AABB(3290, 60, -5, 3400, 70, 5), e -> true);
        long kirara = spawned.stream().filter(e -> e instanceof KiraraHoshiEntity).count();
        // Kirara is counted among the WanderingTrader results, so 40 means no summon was lost or
        // doubled.
        assertEquals(40, spawned.size(), "every summon leaves exactly one trader or Kirara");
        assertTrue(kirara >= 3 && kirara <= 20, "about a quarter became Kirara Hoshi: " + kirara);
        for (WanderingTrader k : spawned) {
            if (k instanceof KiraraHoshiEntity) {
                // For example, x 3306.5 gives 6 modulo 2 = 0, so she stands on one of the summon
                // points.
                assertEquals(0.0, (k.m_20185_() - 3300.5) % 2.0, 1.0E-9, "Kirara stands where the trader would have");
            }
        }
    }

    @Test
    void theDataRunWritesTheAdvancementTree(@TempDir Path out) throws Exception {
        // The data run writes into a temporary directory that JUnit provides.
        TestGame.host().runData(out);
        Path main = out.resolve("data/chrono/advancements/main");
        try (Stream<Path> files = Files.list(main)) {
            // At least ten files must be written to the main advancement folder.
            assertTrue(files.count() >= 10, "one file per advancement");
        }
        String root = Files.readString(main.resolve("root.json"));
        assertTrue(root.contains("minecraft:tick") && root.contains("advancement.chrono.root.title"), root);
        String killMaltruant = Files.readString(main.resolve("kill_maltruant.json"));
        // Kill Maltruant must name a parent and refer to chrono:maltruant.
        assertTrue(killMaltruant.contains("\"parent\"") && killMaltruant.contains("chrono:maltruant"), killMaltruant);
    }
}
