package chrono.item;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Shows the local player's Time Reborn cooldown, which the server sends when the enchantment saves
 * the player.
 */
public class TimeRebornDevice extends ItemRegistry.TooltipItem {

    /**
     * Game tick at which the cooldown ends, as TimeRebornCooldownPacket delivers it; 0 = none.
     */
    private static long clientCooldownExpire;

    public TimeRebornDevice(Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    /**
     * Each packet replaces the earlier expiry. An expiry that is zero or already past reads as
     * ready.
     */
    public static void setClientCooldownExpire(long expireGameTick) {
        clientCooldownExpire = expireGameTick;
    }

    @Override
    public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // With no level, remaining is 0 and the tooltip reads ready. For example, 21 ticks left
        // shows as 2 seconds and 20 ticks as 1.
        long remaining = level == null ? 0 : clientCooldownExpire - level.m_46467_();
        // Ticks are shown as whole seconds, rounded up so the line never reads 0 while still on
        // cooldown.
        tooltip.add(remaining > 0
                ? Component.m_237110_("item.chrono.time_reborn_device.cooldown", (remaining + 19) / 20).m_130940_(ChatFormatting.RED)
                : Component.m_237115_("item.chrono.time_reborn_device.ready").m_130940_(ChatFormatting.GREEN));
    }
}
