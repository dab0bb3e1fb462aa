/*
 * Reworks two PropertyManager reads. Lookup by name goes through a cached name-to-property map
 * built from the keys of values. On the server, the values map of custom-projectile entities is
 * narrowed to entries that differ from their registered defaults. Both methods read the shadowed
 * values map; only values() also reads defaultProperties.
 */
package chrono.mixin.common.compat.palladium;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(value = PropertyManager.class, remap = false)
public abstract class PropertyManagerMixin {

    @Unique
    private static final ResourceLocation CHRONO_CUSTOM_PROJECTILE =
            ResourceLocation.fromNamespaceAndPath("palladium", "custom_projectile");

    @Unique
    private Map<String, PalladiumProperty<?>> chrono$propertyLookupCache;

    @Shadow
    private Map<PalladiumProperty<?>, Object> defaultProperties;

    @Shadow
    private Map<PalladiumProperty<?>, Object> values;

    /**
     * @reason Cache the name lookup table and rebuild it only if the property set changes size.
     */
    @Overwrite
    public PalladiumProperty<?> getPropertyByName(final String name) {
        // The cache is rebuilt when it is absent or when its size differs from values; for
        // example, three cached names plus a fourth registered property trigger a rebuild. If two
        // properties share a key, the last one in iteration order wins.
        if (this.chrono$propertyLookupCache == null || this.chrono$propertyLookupCache.size() != this.values.size()) {
            Map<String, PalladiumProperty<?>> rebuilt = new LinkedHashMap<>(this.values.size());
            for (PalladiumProperty<?> property : this.values.keySet()) {
                rebuilt.put(property.getKey(), property);
            }
            this.chrono$propertyLookupCache = rebuilt;
        }
        return this.chrono$propertyLookupCache.get(name);
    }

    /**
     * @reason On the server, custom-projectile entities return only the values that differ from
     * their registered defaults; all other entities get the full map.
     */
    @Overwrite
    public Map<PalladiumProperty<?>, Object> values() {
        if ((Object) this instanceof EntityPropertyHandler entityPropertyHandler
                && !entityPropertyHandler.getEntity().m_9236_().m_5776_()
                && CHRONO_CUSTOM_PROJECTILE.equals(EntityType.m_20613_(entityPropertyHandler.getEntity().m_6095_()))) {
            // A new map is built on every call, so callers on this branch never receive the live
            // values map. Defaults are compared with Objects.equals, so a value of 0 against a
            // default of 0 is dropped while 5 is kept.
            Map<PalladiumProperty<?>, Object> filtered = new LinkedHashMap<>();
            for (Map.Entry<PalladiumProperty<?>, Object> entry : this.values.entrySet()) {
                if (!Objects.equals(entry.getValue(), this.defaultProperties.get(entry.getKey()))) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
            return filtered;
        }

        return this.values;
    }
}
