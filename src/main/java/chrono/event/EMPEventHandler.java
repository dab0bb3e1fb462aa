/*
 * Handles an EMP damage type on the server side. A hit of type chrono:emp marks the target's
 * persistent data with an active flag and an expiry 60 beyond level.m_46467_. While that mark is
 * live, every other hit on the target adds 3.0 extra EMP damage and sends particles. The first
 * such hit after expiry clears both keys instead.
 */
package chrono.event;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class EMPEventHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();

        if (level.f_46443_)
            return;

        // Worked example: an EMP hit at time 1000 sets the expiry to 1060. A later hit at 1060
        // still adds damage; one at 1061 removes the mark.
        long currentTime = level.m_46467_();
        DamageSource source = event.getSource();

        ResourceLocation empLocation = ResourceLocation.fromNamespaceAndPath("chrono", "emp");
        ResourceKey<DamageType> empKey = ResourceKey.m_135785_(Registries.f_268580_, empLocation);

        // EMP hits never trigger the bonus themselves; they only restart the window from the
        // current time.
        if (source.m_276093_(empKey)) {
            target.getPersistentData().m_128356_("Chrono_EmpExpiry", currentTime + 60);
            target.getPersistentData().m_128379_("Chrono_IsEmpActive", true);
            return;
        }

        if (target.getPersistentData().m_128471_("Chrono_IsEmpActive")) {
            long expiryTime = target.getPersistentData().m_128454_("Chrono_EmpExpiry");

            // Expiry is checked only here, so an expired mark stays in the data until the next
            // non-EMP hit.
            if (currentTime > expiryTime) {
                target.getPersistentData().m_128473_("Chrono_IsEmpActive");
                target.getPersistentData().m_128473_("Chrono_EmpExpiry");
                return;
            }

            // Built from the holder the level's registry returns for empKey, so the extra damage
            // carries the type tested above.
            DamageSource extraEmpDamage = new DamageSource(
                    level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(empKey));
            // This hurt call carries the EMP type, so it re-enters the handler and just extends
            // the window, without recursing. The hit being handled has just set the invulnerability
            // timer; clearing it lets the extra damage add in full instead of only what exceeds that hit.
            target.f_19802_ = 0;
            target.m_6469_(extraEmpDamage, 3.0F);

            // Particles are sent only when level is a ServerLevel, at the target's m_20185_,
            // m_20188_ and m_20189_ coordinates.
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_175830_,
                        target.m_20185_(),
                        target.m_20188_(),
                        target.m_20189_(),
                        10, 0.3D, 0.2D, 0.3D, 0.05D);
            }
        }
    }
}
