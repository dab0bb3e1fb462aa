package chrono.mixin.client.access;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the passes of a post chain, so uniforms can be set on each pass's effect.
 */
@Mixin(PostChain.class)
public interface PostChainAccessor {

    /**
     * This returns the chain's own list, so uniforms set on these passes affect the chain itself.
     */
    @Accessor("passes")
    List<PostPass> getPasses();
}
