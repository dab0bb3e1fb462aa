// Part of the stand-in host: a plain replacement for GeckoLib 4's GeoBone, written from the mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One bone of a baked model: its name, place in the hierarchy, pivot (in model pixels) and the
 * pose animations would give it. No cubes are kept, since nothing is drawn.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    /**
     * Pivots are fixed when the bone is built here, whereas GeckoLib's GeoBone also has setters to
     * change them after baking.
     */
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private boolean hidden;

    /**
     * GeckoLib's constructor takes mirror, inflate, dontRender and reset settings instead of a
     * pivot.
     */
    public GeoBone(@Nullable GeoBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public String getName() {
        return this.name;
    }

    @Nullable
    public GeoBone getParent() {
        return this.parent;
    }

    public List<GeoBone> getChildBones() {
        return this.children;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getPivotZ() {
        return this.pivotZ;
    }

    public float getRotX() {
        return this.rotX;
    }

    public float getRotY() {
        return this.rotY;
    }

    public float getRotZ() {
        return this.rotZ;
    }

    public void setRotX(float value) {
        this.rotX = value;
    }

    public void setRotY(float value) {
        this.rotY = value;
    }

    public void setRotZ(float value) {
        this.rotZ = value;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    public float getPosZ() {
        return this.posZ;
    }

    public void setPosX(float value) {
        this.posX = value;
    }

    public void setPosY(float value) {
        this.posY = value;
    }

    public void setPosZ(float value) {
        this.posZ = value;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getScaleZ() {
        return this.scaleZ;
    }

    public void setScaleX(float value) {
        this.scaleX = value;
    }

    public void setScaleY(float value) {
        this.scaleY = value;
    }

    public void setScaleZ(float value) {
        this.scaleZ = value;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
