// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.Block, written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block type: its state definition, default state and placement hooks. */
public class Block extends BlockBehaviour implements ItemLike {
    // Numeric ids of block states (air first), handed out in the order they are first asked for.
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public float m_7325_() {
        return this.f_60444_;
    }

    @Override
    public Item m_5456_() {
        return Item.m_41439_(this);
    }

    /** A shape in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** The numeric id of a state; air is 0, other states are numbered as they are first asked for. */
    public static synchronized int m_49956_(@Nullable BlockState state) {
        if (STATES_BY_ID.isEmpty()) {
            BlockState air = Blocks.f_50016_.m_49966_();
            STATES_BY_ID.add(air);
            IDS.put(air, 0);
        }
        if (state == null) {
            return 0;
        }
        // Unlike vanilla's fixed registry ids, these depend on the order states are first asked
        // for.
        Integer id = IDS.get(state);
        if (id == null) {
            id = STATES_BY_ID.size();
            STATES_BY_ID.add(state);
            IDS.put(state, id);
        }
        return id;
    }

    /** The state with that numeric id (air when there is none). */
    public static synchronized BlockState m_49803_(int id) {
        m_49956_(null);
        BlockState state = id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : null;
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    // Mojang names, called from ServerEvents.java.
    public final BlockState defaultBlockState() {
        return m_49966_();
    }

    public Item asItem() {
        return m_5456_();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.m_7981_(this) + "}";
    }
}
