/*
 * Registers one spawn egg item under the chrono namespace. Its anonymous ForgeSpawnEggItem
 * subclass adds a styled description line to the tooltip and, when used on a block, calls
 * TimePortalSummon for the Maltruant instead of placing the mob itself. The item list is built at
 * class load, but its entries only reach the game once register is handed the mod event bus.
 */
package chrono.item;

import chrono.entity.EntityRegistry;
import chrono.entity.util.TimePortalSummon;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MaltruantSpawnEggItem {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    /**
     * The supplier runs when Forge fires item registration, not at class load, so
     * EntityRegistry.MALTRUANT is passed as a holder and resolved later; both colour arguments are
     * -1.
     */
    public static final RegistryObject<Item> MALTRUANT_SPAWN_EGG =
            ITEMS.register("maltruant_spawn_egg", () ->
                    new ForgeSpawnEggItem(
                            EntityRegistry.MALTRUANT,
                            -1,
                            -1,
                            new Item.Properties()
                    ) {
                        @Override
                        public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level,
                                            @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
                            // The description line is added before the superclass call, so it sits
                            // above any lines the superclass appends; GRAY and then ITALIC are
                            // applied to the same component.
                            tooltip.add(Component.m_237115_("item.chrono.maltruant_spawn_egg.description")
                                    .m_130940_(ChatFormatting.GRAY)
                                    .m_130940_(ChatFormatting.ITALIC));
                            super.m_7373_(stack, level, tooltip, flag);
                        }

                        // Summons the Maltruant through a time portal above the clicked block instead of spawning it directly
                        @Override
                        @Nonnull
                        public InteractionResult m_6225_(@Nonnull UseOnContext context) {
                            // Only the branch where this check is false does any work. It casts
                            // the level to ServerLevel, so the other case must fall through to
                            // PASS without touching the world.
                            if (!context.m_43725_().m_5776_()) {
                                final ServerLevel level = (ServerLevel) context.m_43725_();
                                final BlockPos pos = context.m_8083_();
                                final Player player = context.m_43723_();
                                TimePortalSummon.summon(level, pos.m_7494_(), EntityRegistry.MALTRUANT.get());
                                // A null player leaves the stack alone, as does a player for whom
                                // m_7500_ is true; otherwise m_41774_(1) is applied to the used
                                // stack after the summon call.
                                if (player != null && !player.m_7500_()) {
                                    context.m_43722_().m_41774_(1);
                                }
                                return InteractionResult.SUCCESS;
                            }
                            return InteractionResult.PASS;
                        }
                    });

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
