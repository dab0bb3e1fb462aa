/*
 * Registers a server command that takes a block position and transforms the block there through an
 * ordered chain of rules keyed on the block's registry path and type. handleHit tries the rules in
 * turn and returns after the first one that changes the world: a "dead_" variant swap, a sponge
 * swap, a powder-to-concrete swap, a swap that depends on the block above, repeated bonemeal
 * growth, and finally removal of a connected group of blocks. Replacement blocks are looked up
 * through findBlock, and a rule whose lookup yields null or Blocks.f_50016_ falls through to the
 * next rule.
 */
package chrono.command;

import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayscaleBlockPacket;
import chrono.util.BlockStructureHelper;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TallGrassBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Command /chrono upgradeBeamHit &lt;pos&gt;: applies the upgrade beam's hit effect
 * to the block at the given position.
 */
public class UpgradeBeamHitCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The tree is chrono, then upgradeBeamHit, then pos, and only the innermost node has an
        // executes handler, so typing a shorter prefix runs nothing.
        dispatcher.register(
            Commands.m_82127_("chrono")
                .then(Commands.m_82127_("upgradeBeamHit")
                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(ctx -> {
                            BlockPos pos = BlockPosArgument.m_118242_(ctx, "pos");
                            ServerLevel level = ctx.getSource().m_81372_();
                            BlockState state = level.m_8055_(pos);
                            handleHit(level, pos, state);
                            // Reports 1 as the result whether or not any rule changed the block.
                            return 1;
                        })))
        );
    }

    private static void handleHit(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.m_60734_();
        // A hit on Blocks.f_50016_ has nothing to transform, so every rule is skipped.
        if (block == Blocks.f_50016_) {
            return;
        }

        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // Without a registry id there is no path to match on, so no path-based rule could apply.
        if (id == null) return;

        String path = id.m_135815_();
        String namespace = id.m_135827_();

        // Coral -> dead coral
        if ((path.contains("coral") || path.contains("coral_block") || path.contains("coral_fan")) && !path.startsWith("dead_")) {
            // Example: "brain_coral_block" looks up "dead_brain_coral_block" in the same
            // namespace, and the startsWith check keeps an already dead block from looking up
            // "dead_dead_...".
            Block deadBlock = findBlock(namespace, "dead_" + path);
            if (deadBlock != null && deadBlock != Blocks.f_50016_) {
                // The replacement is placed with the state from m_49966_(), not one built from the
                // old state, so the old state's properties are not copied over.
                level.m_7731_(pos, deadBlock.m_49966_(), 3);
                spawnParticles(level, pos);
                return;
            }
        }

        // Wet sponge -> dry
        if (path.equals("wet_sponge")) {
            Block sponge = findBlock(namespace, "sponge");
            if (sponge != null && sponge != Blocks.f_50016_) {
                level.m_7731_(pos, sponge.m_49966_(), 3);
                spawnCloudParticles(level, pos);
                return;
            }
        }

        // Concrete powder -> concrete
        if (path.endsWith("_concrete_powder")) {
            // Example: "red_concrete_powder" loses its 16-character "_concrete_powder" suffix to
            // give "red", then becomes "red_concrete"; unlike the earlier rules, no particles are
            // spawned.
            String concretePath = path.substring(0, path.length() - "_concrete_powder".length()) + "_concrete";
            Block concrete = findBlock(namespace, concretePath);
            if (concrete != null && concrete != Blocks.f_50016_) {
                level.m_7731_(pos, concrete.m_49966_(), 3);
                return;
            }
        }

        // Covered dirt -> Mycelium
        if (block == Blocks.f_50493_ && !level.m_8055_(pos.m_7494_()).m_60795_()) {
            // Unlike the path-based rules, this one matches a single block and also depends on the
            // state at pos.m_7494_(), so the same block can fall through to later rules when that
            // check fails.
            level.m_7731_(pos, Blocks.f_50195_.m_49966_(), 3);
            spawnMyceliumParticles(level, pos);
            return;
        }

        // Growable blocks (except grass) get up to five bonemeal applications
        if (block instanceof BonemealableBlock growable && !(block instanceof GrassBlock)
                && block != Blocks.f_50440_ && growable.m_7370_(level, pos, state, false)) {
            // Each pass re-reads the block at pos, because a growth step can replace it with a
            // different block or a state that no longer accepts growth; the loop then breaks, so
            // at most five steps run.
            for (int i = 0; i < 5; ++i) {
                BlockState currentState = level.m_8055_(pos);
                Block currentBlock = currentState.m_60734_();
                if (currentBlock instanceof BonemealableBlock currentBonemealable
                        && currentBonemealable.m_7370_(level, pos, currentState, false)) {
                    currentBonemealable.m_214148_(level, level.f_46441_, pos, currentState);
                } else {
                    break;
                }
            }
            // Particles spawn once after the loop, even when it stopped before five steps.
            spawnGrowthParticles(level, pos);
            return;
        }

        // Reached only when no earlier rule returned, which includes a coral or sponge whose
        // counterpart lookup failed.
        if (isDecayingBlock(state, path)) {
            applyGrayBlock(level, pos, state);
        }
    }

    /**
     * ResourceLocation.fromNamespaceAndPath throws on characters not allowed in an id; the paths
     * built here always come from an existing registry path plus a lowercase prefix or suffix.
     */
    private static Block findBlock(String namespace, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        return ForgeRegistries.BLOCKS.getValue(id);
    }

    private static boolean isDecayingBlock(BlockState state, String path) {
        Block block = state.m_60734_();
        if (state.m_204336_(BlockTags.f_13106_)
            || state.m_204336_(BlockTags.f_13035_)
            || state.m_204336_(BlockTags.f_13090_)
            || state.m_204336_(BlockTags.f_13092_)
            || state.m_204336_(BlockTags.f_13095_)
            || state.m_204336_(BlockTags.f_13098_)
            || state.m_204336_(BlockTags.f_13100_)
            || state.m_204336_(BlockTags.f_13097_)
            || state.m_204336_(BlockTags.f_13096_)
            || state.m_204336_(BlockTags.f_13102_)
            || state.m_204336_(BlockTags.f_13041_)
            || state.m_204336_(BlockTags.f_13104_)
            || state.m_204336_(Tags.Blocks.BOOKSHELVES)
            || block instanceof BushBlock
            || block instanceof TallGrassBlock
            || block instanceof VineBlock
            || block instanceof LeavesBlock) {
            return true;
        }

        // Substring tests ignore the namespace and match anywhere in the path, so "oak_log"
        // matches through "log" and "spruce_planks" through "plank".
        return path.contains("branch")
            || path.contains("log")
            || path.contains("wood")
            || path.contains("plank")
            || path.contains("leaf")
            || path.contains("flower")
            || path.contains("sapling")
            || path.contains("mushroom")
            || path.contains("fungus")
            || path.contains("roots")
            || path.contains("rooty")
            || path.contains("foliage");
    }

    /**
     * Each connected position is handled in order: every player in the level is sent a
     * GrayscaleBlockPacket holding the position's current state, and only after that is the block
     * replaced with Blocks.f_50016_, so the packet carries the state as it was before removal.
     */
    private static void applyGrayBlock(ServerLevel level, BlockPos pos, BlockState state) {
        for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos, state)) {
            BlockState ts = level.m_8055_(target);
            // Positions that are already empty are skipped, so no packet is sent for them and they
            // are not replaced.
            if (ts.m_60795_()) continue;
            level.m_6907_().forEach(player ->
                ChronoNetwork.sendToPlayer(new GrayscaleBlockPacket(target, ts), player)
            );
            level.m_7731_(target, Blocks.f_50016_.m_49966_(), 19);
        }
    }

    /**
     * Every particle helper emits at the block's centre by adding 0.5 on each axis; they differ
     * only in particle type and in the count, spread and speed arguments.
     */
    private static void spawnParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
            ParticleTypes.f_123772_,
            pos.m_123341_() + 0.5,
            pos.m_123342_() + 0.5,
            pos.m_123343_() + 0.5,
            10,
            0.3,
            0.3,
            0.3,
            0.02
        );
    }

    private static void spawnCloudParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
            ParticleTypes.f_123796_,
            pos.m_123341_() + 0.5,
            pos.m_123342_() + 0.5,
            pos.m_123343_() + 0.5,
            10,
            0.3,
            0.3,
            0.3,
            0.02
        );
    }

    private static void spawnMyceliumParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
            ParticleTypes.f_123757_,
            pos.m_123341_() + 0.5,
            pos.m_123342_() + 0.5,
            pos.m_123343_() + 0.5,
            10,
            0.5,
            0.5,
            0.5,
            0.05
        );
    }

    private static void spawnGrowthParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
            ParticleTypes.f_123748_,
            pos.m_123341_() + 0.5,
            pos.m_123342_() + 0.5,
            pos.m_123343_() + 0.5,
            15,
            0.5,
            0.5,
            0.5,
            0.05
        );
    }
}
