/*
 * Lists the positions that make up one multi-block placement: the other half of a bed, door or
 * two-tall plant, or the partner of a double chest. The given position always comes first, at most
 * one partner is added, and any other block gives a one-element list.
 */
package chrono.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class BlockStructureHelper {

    /**
     * Returns a new mutable list on each call; the branches exclude one another, so a state
     * matches at most one block family.
     */
    public static List<BlockPos> getConnectedPositions(BlockPos pos, BlockState state) {
        List<BlockPos> result = new ArrayList<>();
        result.add(pos); // Always include primary pos

        if (state.m_60734_() instanceof BedBlock) {
            // Determine the other part based on facing and part
            Direction facing = state.m_61143_(BedBlock.f_54117_);
            BedPart part = state.m_61143_(BedBlock.f_49440_);
            // A HEAD part steps along the result of m_122424_ on facing; any other part steps
            // along facing itself.
            BlockPos other = (part == BedPart.HEAD) ? pos.m_121945_(facing.m_122424_()) : pos.m_121945_(facing);
            // The equality guard keeps the primary position from being listed twice if the
            // computed neighbour ever equals it.
            if (!other.equals(pos)) result.add(other);

        } else if (state.m_60734_() instanceof DoorBlock) {
            DoubleBlockHalf half = state.m_61143_(DoorBlock.f_52730_);
            // LOWER pairs with the position from m_7494_ and UPPER with the one from m_7495_; the
            // plant branch below repeats this rule.
            BlockPos other = (half == DoubleBlockHalf.LOWER) ? pos.m_7494_() : pos.m_7495_();
            if (!other.equals(pos)) result.add(other);

        } else if (state.m_60734_() instanceof DoublePlantBlock) {
            DoubleBlockHalf half = state.m_61143_(DoublePlantBlock.f_52858_);
            BlockPos other = (half == DoubleBlockHalf.LOWER) ? pos.m_7494_() : pos.m_7495_();
            if (!other.equals(pos)) result.add(other);

        } else if (state.m_60734_() instanceof ChestBlock) {
            ChestType type = state.m_61143_(ChestBlock.f_51479_);
            // A SINGLE chest has no partner, so the list keeps only the primary position.
            if (type != ChestType.SINGLE) {
                Direction facing = state.m_61143_(ChestBlock.f_51478_);
                // LEFT takes m_122427_ of the facing; any other non-single type takes m_122428_.
                Direction otherDir = (type == ChestType.LEFT) ? facing.m_122427_() : facing.m_122428_();
                BlockPos other = pos.m_121945_(otherDir);
                if (!other.equals(pos)) result.add(other);
            }
        }

        return result;
    }
}
