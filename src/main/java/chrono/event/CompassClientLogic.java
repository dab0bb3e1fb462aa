package chrono.event;

import chrono.world.KeyLocationManager;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client side of the Galvan Compass: which fragment or altar it points at, and the needle angle.
 */
public class CompassClientLogic {

    /**
     * Slot indices run from 0 to 5.
     */
    private static final int TARGET_SLOTS = 6;

    /**
     * The minecraft:angle item property, 0..1 as a vanilla compass reads it: 0 when the target is
     * straight ahead of the holder, 0.25 on the right, 0.5 behind, 0.75 on the left. Without a
     * holder or target the needle rests at 0.
     */
    public static float calculateCompassAngle(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity) {
        BlockPos target = KeyLocationManager.getPosition(KeyLocationManager.getCurrentIndex());
        if (entity == null || target == null) {
            return 0f;
        }
        // Yaw in degrees as a fraction of a full turn.
        double facing = entity.m_146908_() / 360.0;
        double toTarget = Math.atan2(target.m_123343_() + 0.5 - entity.m_20189_(), target.m_123341_() + 0.5 - entity.m_20185_()) / (Math.PI * 2);
        // A holder facing south (yaw 0) with the target due south: toTarget is 0.25, angle 0.5 -
        // (0 - 0.25 - 0.25) = 1.0, wrapped to 0.
        double angle = 0.5 - (facing - 0.25 - toTarget);
        // Wraps into [0, 1), negative values included.
        return (float) (angle - Math.floor(angle));
    }

    /**
     * Sneak-use moves the selection to the next slot that has a position, wrapping around.
     */
    public static void onUseOnClient(Player player) {
        KeyLocationManager.setCurrentIndex(nextTarget(KeyLocationManager.getCurrentIndex()));
    }

    /**
     * Keeps the selection on a slot that still has a position as fragments are claimed or placed.
     */
    public static void handleInventoryTick(Player player, ItemStack stack, boolean isHolding) {
        int index = KeyLocationManager.getCurrentIndex();
        if (KeyLocationManager.getPosition(index) == null) {
            // A negative index means nothing is selected and stays -1. Otherwise the selection
            // moves on, or drops to -1 when no slot has a position.
            KeyLocationManager.setCurrentIndex(index < 0 ? -1 : nextTarget(index));
        }
    }

    private static int nextTarget(int from) {
        // The last step lands on the starting slot itself, so a lone slot with a position stays
        // selected.
        for (int step = 1; step <= TARGET_SLOTS; step++) {
            int candidate = Math.floorMod(from + step, TARGET_SLOTS);
            if (KeyLocationManager.getPosition(candidate) != null) {
                return candidate;
            }
        }
        return -1;
    }
}
