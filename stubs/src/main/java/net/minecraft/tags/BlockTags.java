// Part of the stand-in host: a plain replacement for net.minecraft.tags.BlockTags, written from the mod's calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Block tags the mod checks, holding the vanilla block ids they contain. Membership is by id in
 * BuiltInRegistries.BLOCK, so a block counts once it is registered under one of these ids.
 */
public final class BlockTags {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};

    /**
     * Minecraft's logs tag also holds the crimson and warped stems and hyphae, and its wooden
     * button, door, stair, slab, fence, pressure plate and trapdoor tags also hold the bamboo,
     * crimson and warped kinds; these lists hold only the eight woods in WOODS.
     */
    public static final TagKey<Block> LOGS = tag("logs", woods("%s_log", "%s_wood", "stripped_%s_log", "stripped_%s_wood"));
    public static final TagKey<Block> LEAVES = tag("leaves", woods("%s_leaves"), "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> PLANKS = tag("planks", woods("%s_planks"), "bamboo_planks", "crimson_planks", "warped_planks");
    public static final TagKey<Block> WOODEN_BUTTONS = tag("wooden_buttons", woods("%s_button"));
    public static final TagKey<Block> WOODEN_DOORS = tag("wooden_doors", woods("%s_door"));
    public static final TagKey<Block> WOODEN_STAIRS = tag("wooden_stairs", woods("%s_stairs"));
    public static final TagKey<Block> WOODEN_SLABS = tag("wooden_slabs", woods("%s_slab"));
    public static final TagKey<Block> WOODEN_FENCES = tag("wooden_fences", woods("%s_fence"));
    public static final TagKey<Block> WOODEN_PRESSURE_PLATES = tag("wooden_pressure_plates", woods("%s_pressure_plate"));
    public static final TagKey<Block> WOODEN_TRAPDOORS = tag("wooden_trapdoors", woods("%s_trapdoor"));
    public static final TagKey<Block> SAPLINGS = tag("saplings", woods("%s_sapling"), "azalea", "flowering_azalea");
    public static final TagKey<Block> FLOWERS = tag("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "wither_rose", "sunflower", "lilac", "rose_bush", "peony", "torchflower", "pink_petals");
    public static final TagKey<Block> WITHER_IMMUNE = tag("wither_immune", "barrier", "bedrock", "end_portal", "end_portal_frame",
            "end_gateway", "command_block", "repeating_command_block", "chain_command_block", "structure_block", "jigsaw",
            "moving_piston", "light", "reinforced_deepslate");
    public static final TagKey<Block> DRAGON_IMMUNE = tag("dragon_immune", "barrier", "bedrock", "end_portal", "end_portal_frame",
            "end_gateway", "command_block", "repeating_command_block", "chain_command_block", "structure_block", "jigsaw",
            "moving_piston", "obsidian", "crying_obsidian", "end_stone", "iron_bars", "respawn_anchor", "reinforced_deepslate");

    // The SRG names the mod uses (matched from the mod's decaying-block and indestructible-block checks).
    public static final TagKey<Block> f_13106_ = LOGS;
    public static final TagKey<Block> f_13035_ = LEAVES;
    public static final TagKey<Block> f_13090_ = PLANKS;
    public static final TagKey<Block> f_13092_ = WOODEN_BUTTONS;
    public static final TagKey<Block> f_13095_ = WOODEN_DOORS;
    public static final TagKey<Block> f_13096_ = WOODEN_STAIRS;
    public static final TagKey<Block> f_13097_ = WOODEN_SLABS;
    public static final TagKey<Block> f_13098_ = WOODEN_FENCES;
    public static final TagKey<Block> f_13100_ = WOODEN_PRESSURE_PLATES;
    public static final TagKey<Block> f_13102_ = WOODEN_TRAPDOORS;
    public static final TagKey<Block> f_13104_ = SAPLINGS;
    public static final TagKey<Block> f_13041_ = FLOWERS;
    public static final TagKey<Block> f_13069_ = WITHER_IMMUNE;
    public static final TagKey<Block> f_13070_ = DRAGON_IMMUNE;

    private BlockTags() {
    }

    private static String[] woods(String... patterns) {
        List<String> out = new ArrayList<>();
        for (String p : patterns) for (String w : WOODS) out.add(String.format(p, w));
        return out.toArray(new String[0]);
    }

    private static TagKey<Block> tag(String name, String[] members, String... more) {
        List<String> all = new ArrayList<>(List.of(members));
        all.addAll(List.of(more));
        return tag(name, all.toArray(new String[0]));
    }

    /**
     * Members go into the block registry when this class loads, whereas Minecraft fills tags from
     * data pack files, so no data pack can change them here.
     */
    private static TagKey<Block> tag(String name, String... members) {
        TagKey<Block> key = TagKey.m_203882_(Registries.BLOCK, new ResourceLocation(name));
        List<ResourceLocation> ids = new ArrayList<>();
        for (String m : members) ids.add(new ResourceLocation(m));
        BuiltInRegistries.BLOCK.addToTag(key, ids);
        return key;
    }

    /** Creates a tag key for a block tag by id (e.g. Forge's own tags). */
    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.m_203882_(Registries.BLOCK, id);
    }
}
