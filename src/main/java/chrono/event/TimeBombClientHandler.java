package chrono.event;

import chrono.gui.TimeBombScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client side of the Time Bomb's use: kept apart from the block so the common class never loads
 * screen classes on a server.
 */
public class TimeBombClientHandler {

    public static void openScreen(BlockPos pos) {
        // Client only; it replaces whatever screen is open.
        Minecraft.m_91087_().m_91152_(new TimeBombScreen(pos));
    }
}
