// Part of the stand-in host: a plain replacement for GeckoLib 4's Animation, written from the mod's calls.
package software.bernie.geckolib.core.animation;

/**
 * One named animation from an animation file: its length in ticks and how it loops. Bone
 * keyframes are not kept, since nothing is drawn.
 */
public record Animation(String name, double length, LoopType loopType) {

    /** How an animation behaves when it reaches its end. */
    public enum LoopType {
        /** Take the loop setting from the animation file. */
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP;

        /**
         * Here only LOOP answers true and DEFAULT answers false; in GeckoLib DEFAULT defers to the
         * animation's own loop type.
         */
        public boolean shouldPlayAgain() {
            return this == LOOP;
        }

        /** Reads the "loop" value of an animation file: true, false or "hold_on_last_frame". */
        public static LoopType fromString(String value) {
            if (value == null) {
                return PLAY_ONCE;
            }
            return switch (value) {
                case "true", "loop" -> LOOP;
                case "hold_on_last_frame" -> HOLD_ON_LAST_FRAME;
                default -> PLAY_ONCE;
            };
        }
    }
}
