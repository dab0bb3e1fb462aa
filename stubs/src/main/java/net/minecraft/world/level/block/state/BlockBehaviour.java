// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.BlockBehaviour, written from the mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block, and the properties it was made with. */
public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;
    protected final boolean f_60443_;
    protected final float f_60444_;
    protected final boolean f_60445_;
    protected final SoundType f_60446_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
        this.f_60444_ = properties.explosionResistance;
        this.f_60445_ = properties.isRandomlyTicking;
        this.f_60446_ = properties.soundType;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    /** By default a block entity goes when its block is replaced by another block. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    /** A scheduled block tick. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    /** The settings a block is built with; each setter keeps its value. */
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60977_() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        public Properties m_60996_() {
            this.isAir = true;
            return this;
        }

        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }
    }

    /** What every block state answers, mostly by asking its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState m_7160_();

        public Block m_60734_() {
            return this.f_61112_;
        }

        public boolean m_60713_(Block block) {
            return this.f_61112_ == block;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return BuiltInRegistries.BLOCK.isInTag(tag, this.f_61112_);
        }

        public boolean m_60795_() {
            return this.f_61112_.f_60439_.isAir;
        }

        public boolean m_247087_() {
            return this.f_61112_.f_60439_.replaceable;
        }

        public boolean m_155947_() {
            return this.f_61112_ instanceof EntityBlock;
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return this.f_61112_.f_60439_.destroyTime;
        }

        /** A number fixed by the position, for picking model variants. */
        public long m_60726_(BlockPos pos) {
            // The seed is this stub's own mix of the packed position and does not match the
            // game's, which mixes the x, y and z coordinates separately, so model variants picked
            // from it differ from the game's.
            long h = pos.m_121878_() * 0x9E3779B97F4A7C15L;
            return h ^ (h >>> 29);
        }

        public FluidState m_60819_() {
            return this.f_61112_.m_5888_(m_7160_());
        }

        public RenderShape m_60799_() {
            return this.f_61112_.m_7514_(m_7160_());
        }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return this.f_61112_.m_5940_(m_7160_(), level, pos, context);
        }

        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return m_60651_(level, pos, CollisionContext.m_82749_());
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return this.f_61112_.m_5939_(m_7160_(), level, pos, CollisionContext.m_82749_());
        }

        /** Solid for movement: it has collision and is neither air, liquid nor replaceable. */
        public boolean m_280555_() {
            // This stub treats any block with collision that is not air, replaceable or holding
            // fluid as blocking motion; the game instead judges solidity from the size of the
            // collision shape, so here a block with a thin shape counts as blocking too.
            return this.f_61112_.f_60443_ && !m_60795_() && !m_247087_() && m_60819_().m_76178_();
        }

        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
            this.f_61112_.m_6807_(m_7160_(), level, pos, oldState, isMoving);
        }

        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
            this.f_61112_.m_6810_(m_7160_(), level, pos, newState, isMoving);
        }

        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
            this.f_61112_.m_213897_(m_7160_(), level, pos, random);
        }

        // Mojang names, called from ServerEvents.java.
        public Block getBlock() {
            return m_60734_();
        }

        public boolean is(Block block) {
            return m_60713_(block);
        }

        public boolean is(TagKey<Block> tag) {
            return m_204336_(tag);
        }

        /** Whether the block fills its whole space and hides what is behind it. */
        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            // Only the bounding box of the shape is compared with a full cube here, so a shape
            // reaching every edge but with gaps counts as solid; the game compares the whole
            // occlusion shape.
            return this.f_61112_.f_60439_.canOcclude && !m_60795_()
                    && m_60808_(level, pos).m_83215_().equals(Shapes.m_83144_().m_83215_());
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return m_60800_(level, pos);
        }

        public boolean isAir() {
            return m_60795_();
        }

        public FluidState getFluidState() {
            return m_60819_();
        }
    }
}
