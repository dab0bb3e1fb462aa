/*
 * A hand-held item with two uses, chosen by player.m_6047_(). In that state it runs client-side
 * compass logic and a sound. Otherwise the server runs an ore scan, limited by an 80-tick cooldown
 * kept in the player's persistent data. While the stack sits in an inventory on the client, each
 * tick tells CompassClientLogic whether it is held in the selected slot or the other hand.
 */
package chrono.item;

import chrono.event.CompassClientLogic;
import chrono.event.ServerEvents;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class GalvanCompassItem extends ItemRegistry.TooltipItem {
    /**
     * Public key for the tick of the last scan, written together with the cooldown tick.
     */
    public static final String COMPASS_ORE_HIGHLIGHT_TICK_KEY = "chrono_machina:compass_ore_highlight_tick";

    public GalvanCompassItem(Item.Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    @Nonnull
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level, @Nonnull Player player, @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Sound and client logic run only where level.f_46443_ is set, yet both sides return here,
        // so neither falls through to the scan below.
        if (player.m_6047_()) {
            if (level.f_46443_) {
                CompassClientLogic.onUseOnClient(player);
                player.m_5496_(SoundEvents.f_12490_.get(), 0.25F, 1.2F);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            long currentTick = serverPlayer.m_284548_().m_46467_();
            long lastTick = serverPlayer.getPersistentData().m_128454_("chrono_machina:compass_ore_cooldown");
            // With a stored 950, a use at tick 1000 gives a gap of 50 and does nothing; at tick
            // 1030 the gap reaches 80, so both keys become 1030 and a scan runs.
            if (currentTick - lastTick >= 80) {
                serverPlayer.getPersistentData().m_128356_("chrono_machina:compass_ore_cooldown", currentTick);
                serverPlayer.getPersistentData().m_128356_(COMPASS_ORE_HIGHLIGHT_TICK_KEY, currentTick);
                SoundEvent ping = SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("chrono_machina", "ping"));
                serverPlayer.m_6330_(ping, SoundSource.PLAYERS, 0.5F, 1.0F);
                ServerEvents.handleOreDetection(serverPlayer, 0);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_6883_(@Nonnull ItemStack stack, @Nonnull Level level, @Nonnull Entity entity, int slot, boolean isSelected) {
        if (level.f_46443_ && entity instanceof Player player) {
            // Counts as held when the stack is in the selected slot or is the very stack returned
            // by m_21206_, compared by reference.
            boolean isHolding = isSelected || player.m_21206_() == stack;
            CompassClientLogic.handleInventoryTick(player, stack, isHolding);
        }
    }
}
