// Part of the stand-in host: a plain replacement for net.minecraft.world.level.block.state.properties.DirectionProperty, written from the mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;

import net.minecraft.core.Direction;

/** A block-state property over some of the six directions. */
public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty m_61549_(String name, Direction... values) {
        return new DirectionProperty(name, Arrays.asList(values));
    }
}
