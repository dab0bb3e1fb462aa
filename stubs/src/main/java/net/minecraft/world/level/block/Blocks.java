// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.Blocks, written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * The vanilla blocks the mod and the flat world need, each registered in the block registry under
 * its vanilla id. Blocks reached only by id (coral, sponge, concrete, ores...) are registered
 * without a field.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(props().m_60910_().m_60996_().m_280170_()));
    public static final Block f_50069_ = register("stone", new Block(props().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = register("grass_block", new GrassBlock(props().m_60977_().m_60978_(0.6F)));
    public static final Block f_50493_ = register("dirt", new Block(props().m_60978_(0.5F)));
    public static final Block f_50752_ = register("bedrock", new Block(props().m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_49990_ = register("water",
            new LiquidBlock(Fluids.f_76193_, props().m_60910_().m_280170_().m_60978_(100.0F)));
    public static final Block f_49991_ = register("lava",
            new LiquidBlock(Fluids.f_76195_, props().m_60910_().m_280170_().m_60978_(100.0F)));
    public static final Block f_50034_ = register("grass", new TallGrassBlock(props().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50359_ = register("tall_grass",
            new DoublePlantBlock(props().m_60910_().m_60966_().m_280170_()));
    public static final Block f_50080_ = register("obsidian", new Block(props().m_60999_().m_60913_(50.0F, 1200.0F)));
    /**
     * A plain bush here, so it harms nothing, unlike vanilla's wither rose.
     */
    public static final Block f_50070_ = register("wither_rose", new BushBlock(props().m_60910_().m_60966_()));
    public static final Block f_50195_ = register("mycelium", new Block(props().m_60977_().m_60978_(0.6F)));
    public static final Block f_50723_ = register("crying_obsidian", new Block(props().m_60999_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_220863_ = register("reinforced_deepslate", new Block(props().m_60913_(55.0F, 1200.0F)));

    // Mojang names, called from ServerEvents.java.
    public static final Block AIR = f_50016_;
    public static final Block WATER = f_49990_;
    public static final Block OBSIDIAN = f_50080_;
    public static final Block CRYING_OBSIDIAN = f_50723_;

    static {
        for (String coral : new String[]{"tube", "brain", "bubble", "fire", "horn"}) {
            for (String dead : new String[]{"", "dead_"}) {
                // Plain blocks and bushes here, so coral never dies out of water as vanilla coral
                // does.
                register(dead + coral + "_coral_block", new Block(props().m_60999_().m_60913_(1.5F, 6.0F)));
                register(dead + coral + "_coral", new BushBlock(props().m_60910_().m_60966_()));
                register(dead + coral + "_coral_fan", new BushBlock(props().m_60910_().m_60966_()));
            }
        }
        register("sponge", new Block(props().m_60978_(0.6F)));
        register("wet_sponge", new Block(props().m_60978_(0.6F)));
        for (String colour : new String[]{"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            register(colour + "_concrete", new Block(props().m_60999_().m_60978_(1.8F)));
            // A plain falling block here; unlike vanilla, it never sets into concrete in water.
            register(colour + "_concrete_powder", new FallingBlock(props().m_60978_(0.5F)));
        }
        for (String ore : new String[]{"coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore",
                "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore", "nether_gold_ore", "redstone_ore",
                "deepslate_redstone_ore", "lapis_ore", "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore",
                "emerald_ore", "deepslate_emerald_ore", "nether_quartz_ore", "ancient_debris"}) {
            // All ores get 3 and 3 here; vanilla gives deepslate ores and ancient debris more.
            register(ore, new Block(props().m_60999_().m_60913_(3.0F, 3.0F)));
        }
        register("oak_log", new Block(props().m_60978_(2.0F)));
        register("oak_planks", new Block(props().m_60913_(2.0F, 3.0F)));
        register("oak_leaves", new LeavesBlock(props().m_60978_(0.2F).m_60977_().m_60955_()));
        register("vine", new VineBlock(props().m_60910_().m_60978_(0.2F).m_280170_()));
        register("bookshelf", new Block(props().m_60978_(1.5F)));
        register("oak_door", new DoorBlock(props().m_60978_(3.0F).m_60955_()));
        register("red_bed", new BedBlock(props().m_60978_(0.2F)));
        register("chest", new ChestBlock(props().m_60978_(2.5F)));
        register("sand", new FallingBlock(props().m_60978_(0.5F)));
    }

    private static BlockBehaviour.Properties props() {
        // Every block shares this one map colour, unlike vanilla, where it differs by block.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_);
    }

    private static Block register(String id, Block block) {
        BuiltInRegistries.BLOCK.register(new ResourceLocation(id), block);
        return block;
    }
}
