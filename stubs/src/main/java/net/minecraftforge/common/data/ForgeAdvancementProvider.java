// Part of the stand-in host: a plain replacement for Forge's ForgeAdvancementProvider, written from the mod's calls.
package net.minecraftforge.common.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.data.advancements.AdvancementSubProvider;

/**
 * The vanilla advancement provider fed by generators that also get the ExistingFileHelper. The
 * vanilla provider runs each generator and writes one JSON file per saved advancement.
 */
public class ForgeAdvancementProvider extends AdvancementProvider {
    public ForgeAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                    ExistingFileHelper existingFileHelper, List<AdvancementGenerator> subProviders) {
        super(output, registries, subProviders.stream().map(generator -> generator.toSubProvider(existingFileHelper)).toList());
    }

    /** Builds advancements and hands each to the saver. */
    public interface AdvancementGenerator {
        void generate(HolderLookup.Provider registries, Consumer<Advancement> saver, ExistingFileHelper existingFileHelper);

        default AdvancementSubProvider toSubProvider(ExistingFileHelper existingFileHelper) {
            return (registries, saver) -> this.generate(registries, saver, existingFileHelper);
        }
    }
}
