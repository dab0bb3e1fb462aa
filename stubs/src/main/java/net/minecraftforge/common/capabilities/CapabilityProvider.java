// Part of the stand-in host: a plain replacement for Forge's CapabilityProvider, written from the mod's calls.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Base of objects carrying capabilities (Forge makes Entity, BlockEntity, ItemStack... extend it).
 * Capability instances are attached by their owner; lookups return them, else empty.
 */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    /**
     * Forge fills this through AttachCapabilitiesEvent; here only attachCapability adds entries.
     */
    private final Map<Capability<?>, LazyOptional<?>> capabilities = new LinkedHashMap<>();
    /** Forge passes the base class (Entity.class...) that capabilities are attached for. */
    protected CapabilityProvider(Class<B> baseClass) {
    }

    /** Attaches an instance of a capability to this object. */
    public <T> void attachCapability(Capability<T> cap, T instance) {
        capabilities.put(cap, LazyOptional.of(() -> instance));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        LazyOptional<?> found = capabilities.get(cap);
        return found == null ? LazyOptional.empty() : found.cast();
    }
}
