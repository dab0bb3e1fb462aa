package chrono.event;

import net.minecraft.world.phys.Vec2;

/**
 * Turns the running CameraShakeHandler shake into a pitch/yaw offset for the camera.
 */
public class CameraShakeClientHelper {

    /**
     * x is added to the pitch and y to the yaw; (0, 0) when nothing shakes. The two axes oscillate
     * at different rates so the shake does not look like a straight line.
     */
    public static Vec2 getClientShakeOffset() {
        float strength = CameraShakeHandler.currentStrength();
        if (strength <= 0) {
            return new Vec2(0, 0);
        }
        int age = CameraShakeHandler.age();
        // Pitch turns 1.7 and yaw 2.3 radians per tick; each offset stays within plus or minus
        // strength.
        return new Vec2((float) Math.sin(age * 1.7) * strength, (float) Math.cos(age * 2.3) * strength);
    }
}
