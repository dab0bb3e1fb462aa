/*
 * Decorative directional block with a single facing property. The state definition declares
 * FACING, the constructor makes north the default, and placement picks the facing from the
 * placement context, so each placed mural gets its direction at that moment.
 */
package chrono.block;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

@ParametersAreNonnullByDefault
public class AncientChronoMuralBlock extends Block {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public AncientChronoMuralBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(16f, 1200f).m_60918_(SoundType.f_154661_).m_60977_());
        this.m_49959_((BlockState)this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * FACING must be declared in the state definition here, or neither the default state set in
     * the constructor nor the placement state could hold it.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    // Faces the player who placed it
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return (BlockState)this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }
}
