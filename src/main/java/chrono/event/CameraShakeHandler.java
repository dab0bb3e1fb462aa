package chrono.event;

/**
 * Client-side camera shake state. A shake runs for its duration and fades out linearly; a new shake
 * that overlaps a running one keeps the stronger strength and the longer remaining time, because
 * bosses call shake() every tick while their own counter runs down.
 */
public class CameraShakeHandler {

    private static int remainingTicks;
    private static int durationTicks;
    private static float strength;
    private static int age;

    public static void shake(int durationTicks, float strength) {
        // Zero or negative input is ignored, so it can never end or weaken a running shake.
        if (durationTicks <= 0 || strength <= 0) {
            return;
        }
        if (remainingTicks <= 0) {
            CameraShakeHandler.strength = strength;
            CameraShakeHandler.durationTicks = durationTicks;
            CameraShakeHandler.remainingTicks = durationTicks;
            return;
        }
        CameraShakeHandler.strength = Math.max(CameraShakeHandler.strength, strength);
        // A shorter shake only raises the strength; a longer one restarts the fade from full.
        if (durationTicks > remainingTicks) {
            CameraShakeHandler.durationTicks = durationTicks;
            CameraShakeHandler.remainingTicks = durationTicks;
        }
    }

    /**
     * Called at the end of every client tick.
     */
    public static void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
            // age never resets, so the oscillation phase carries on from one shake into the next.
            age++;
        }
    }

    /**
     * The current strength in degrees, already faded by the time left; 0 when no shake runs.
     */
    static float currentStrength() {
        // Strength 4 with 10 of 20 ticks left gives 2 degrees. durationTicks is positive whenever
        // remainingTicks is.
        return remainingTicks <= 0 ? 0f : strength * remainingTicks / durationTicks;
    }

    static int age() {
        return age;
    }
}
