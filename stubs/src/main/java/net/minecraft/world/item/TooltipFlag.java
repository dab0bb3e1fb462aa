// Part of the stand-in host: a plain replacement for Minecraft's TooltipFlag, written from the mod's calls.
package net.minecraft.world.item;

/** Whether tooltips are shown in their advanced (F3+H) form. */
public interface TooltipFlag {
    TooltipFlag f_256752_ = new Default(false, false);
    TooltipFlag f_256730_ = new Default(true, false);

    boolean m_7050_();

    default boolean m_257552_() {
        return false;
    }

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean m_7050_() {
            return advanced;
        }

        @Override
        public boolean m_257552_() {
            return creative;
        }
    }
}
