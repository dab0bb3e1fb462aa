// Part of the stand-in host: a plain replacement for Palladium's BodyPart, written from the mod's calls.
package net.threetag.palladium.entity;

/** Parts of a humanoid body that beams and layers anchor to, with their height as a share of the body. */
public enum BodyPart {
    HEAD("head", 0.875),
    CHEST("chest", 0.625),
    RIGHT_ARM("right_arm", 0.625),
    LEFT_ARM("left_arm", 0.625),
    RIGHT_LEG("right_leg", 0.25),
    LEFT_LEG("left_leg", 0.25);

    private final String name;
    private final double heightFactor;

    BodyPart(String name, double heightFactor) {
        this.name = name;
        this.heightFactor = heightFactor;
    }

    public String getName() {
        return this.name;
    }

    /** How high the part sits, as a fraction of the entity's height. */
    public double getHeightFactor() {
        return this.heightFactor;
    }

    public static BodyPart byName(String name) {
        for (BodyPart part : values()) {
            if (part.name.equalsIgnoreCase(name)) {
                return part;
            }
        }
        return null;
    }
}
