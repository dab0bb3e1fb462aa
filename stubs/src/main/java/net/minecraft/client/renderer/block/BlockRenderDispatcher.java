// Part of the stand-in host: a plain replacement for Minecraft's BlockRenderDispatcher, written from the mod's calls.
package net.minecraft.client.renderer.block;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives each block state its model. There are no model files in the stand-in, so every block that
 * is not air is the plain unit cube (one untinted, shaded quad per face) and air has no quads.
 */
public class BlockRenderDispatcher {
    private static final BakedModel EMPTY = (state, side, random) -> List.of();
    private static final BakedModel CUBE = cube();

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) {
        return state.m_60795_() ? EMPTY : CUBE;
    }

    private static BakedModel cube() {
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) {
            faces.put(side, List.of(new BakedQuad(faceVertices(side), -1, side, true)));
        }
        return (state, side, random) -> side == null ? List.of() : faces.get(side);
    }

    /** The four corners of one face of the unit cube, counter-clockwise seen from outside. */
    private static int[] faceVertices(Direction side) {
        float[][] corners = switch (side) {
            case DOWN -> new float[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new float[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new float[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            case EAST -> new float[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        float[][] uvs = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int base = i * 8;
            data[base] = Float.floatToRawIntBits(corners[i][0]);
            data[base + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[base + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[base + 3] = -1;
            // UVs span 0 to 1, where the game's quads use their sprite's area in the block atlas.
            data[base + 4] = Float.floatToRawIntBits(uvs[i][0]);
            data[base + 5] = Float.floatToRawIntBits(uvs[i][1]);
            data[base + 6] = 0;
            data[base + 7] = 0;
        }
        return data;
    }
}
