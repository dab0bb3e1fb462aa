// Part of the stand-in host: a plain replacement for Forge's CapabilityManager, written from the mod's calls.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

/** One Capability object per type name. */
public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) INSTANCE.get(type.getType());
    }

    synchronized Capability<?> get(String realName) {
        return providers.computeIfAbsent(realName.intern(), Capability::new);
    }
}
