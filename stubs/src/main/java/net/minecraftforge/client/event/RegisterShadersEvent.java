// Part of the stand-in host: a plain replacement for Forge's RegisterShadersEvent, written from the mod's calls.
package net.minecraftforge.client.event;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Mods register their shaders with a callback that receives the loaded shader. Forge keeps
 * DataFixerUpper pairs; the stand-in keeps map entries. The poster runs the callbacks once the
 * event is done (see {@link #runCallbacks()}).
 */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaderList;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaderList) {
        this.resourceProvider = resourceProvider;
        this.shaderList = shaderList;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaderList.add(new AbstractMap.SimpleImmutableEntry<>(shaderInstance, onLoaded));
    }

    /** Hands every registered shader to its callback. */
    public void runCallbacks() {
        for (Map.Entry<ShaderInstance, Consumer<ShaderInstance>> e : shaderList) {
            e.getValue().accept(e.getKey());
        }
    }
}
