package chrono;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.standin.Host;

/**
 * One game for the whole test run, started the way the example server starts it: the mod is loaded
 * once per JVM, as registries and event buses are global.
 */
public final class TestGame {

    private static Host host;

    private TestGame() {
    }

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
                throw new IllegalStateException("the example server did not start", e);
            }
        }
        return host;
    }

    /** Runs input lines as the example server reads them. */
    public static void run(String... lines) {
        for (String line : lines) {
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
