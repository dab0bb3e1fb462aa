// Part of the stand-in host: a plain replacement for Minecraft's Options, written from the mod's calls.
package net.minecraft.client;

/** Client options: only the camera view is kept. */
public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void m_92157_(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
