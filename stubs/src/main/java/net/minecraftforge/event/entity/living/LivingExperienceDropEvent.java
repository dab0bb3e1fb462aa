// Part of the stand-in host: a plain replacement for Forge's LivingExperienceDropEvent, written from the mod's calls.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted with the experience a dying entity drops; the amount can be changed. */
@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
    private int droppedExperiencePoints;

    /**
     * Unlike Forge, attackingPlayer and original experience are discarded.
     */
    public LivingExperienceDropEvent(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        super(entity);
        this.droppedExperiencePoints = originalExperience;
    }

    public int getDroppedExperience() {
        return droppedExperiencePoints;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperiencePoints = droppedExperience;
    }
}
