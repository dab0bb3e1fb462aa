// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.ChestBlock, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A chest, single or one half of a double chest (no inventory is kept). */
public class ChestBlock extends Block {
    public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61394_;

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No waterlogged property, unlike vanilla chests.
        builder.m_61104_(f_51478_, f_51479_);
    }
}
