// Part of the stand-in host: a plain replacement for Forge's EntityRenderersEvent, written from the mod's calls.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Client registration events for entity renderers, posted on the mod buses. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /**
     * Mods register one renderer provider per entity type and block entity type; they go to
     * vanilla's EntityRenderers and BlockEntityRenderers.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /**
         * Only this stub counts registrations; Forge's event has no such count.
         */
        private int registered;

        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> entityRendererProvider) {
            EntityRenderers.m_174036_(entityType, entityRendererProvider);
            registered++;
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> blockEntityRendererProvider) {
            BlockEntityRenderers.m_173590_(blockEntityType, blockEntityRendererProvider);
            registered++;
        }

        /** How many providers were registered through this event. */
        public int registeredCount() {
            return registered;
        }
    }
}
