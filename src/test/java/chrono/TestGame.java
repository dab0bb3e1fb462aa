package chrono;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.Host;

/**
 * One game for the whole test run, started the way the example server starts it: the mod is loaded
 * once per JVM, as registries and event buses are global.
 */
public final class TestGame {

    private static Host host;

    private TestGame() {
    }

    /**
     * Synchronized so concurrent callers start one game. host is set only after every step
     * succeeds, so a failed start is tried again on the next call.
     */
    public static synchronized Host host() {
        if (host == null) {
            try {
                Host h = new Host();
                h.load();
                h.startClient();
                h.startServer();
                h.joinPlayer();
                host = h;
            } catch (Exception e) {
                // Callers see one unchecked exception whichever step failed.
                throw new IllegalStateException("the example server did not start", e);
            }
        }
        return host;
    }

    /**
     * Puts the world back between tests: every entity but the player goes, and the player is
     * healed, emptied and put back at the start. Blocks stay, so each test works at its own
     * coordinates.
     */
    public static void reset() {
        ServerPlayer player = player();
        // Guardians that an earlier test's fragment ambush queued (30 ticks out) land first, so
        // they go with the rest.
        host().tick(31);
        // The box spans 3.0E7 blocks each way and 2048 up and down, so every entity is caught
        // wherever a test ran. The player, passed as the excluded entity, stays.
        for (Entity e : level().m_6249_(player, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7), e -> true)) {
            e.m_146870_();
        }
        // One tick between the removals and the player reset.
        host().tick(1);
        player.m_21219_();
        player.m_21153_(player.m_21233_());
        player.m_150109_().m_6211_();
        player.m_19880_().clear();
        player.m_20260_(false);
        player.m_20256_(Vec3.f_82478_);
        // A boss removed mid-grab leaves its catch without gravity or collision.
        player.m_20242_(false);
        player.f_19794_ = false;
        // (0.5, 64, 0.5) is the centre of the start block; Here.standAt moves the player from
        // here.
        player.m_6021_(0.5, 64, 0.5);
    }

    /** Runs input lines as the example server reads them. */
    public static void run(String... lines) {
        for (String line : lines) {
            // Lines run in the order given.
            host().run(line);
        }
    }

    public static ServerPlayer player() {
        return host().player();
    }

    public static ServerLevel level() {
        return host().server().m_129783_();
    }

    public static BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
