// Part of the stand-in host: a plain replacement for Minecraft's BakedModel, written from the mod's calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A model ready to draw: its quads per face (null for the quads not tied to a face). */
public interface BakedModel {
    /** getQuads */
    List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);
}
