// Part of the stand-in host: a plain replacement for Minecraft's player abilities, written from the mod's calls.
package net.minecraft.world.entity.player;

/** What a player may do: take no damage, fly, build instantly (creative), build at all. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /** getFlyingSpeed */
    public float m_35942_() {
        return this.flyingSpeed;
    }

    /** setFlyingSpeed */
    public void m_35943_(float speed) {
        this.flyingSpeed = speed;
    }

    /** getWalkingSpeed */
    public float m_35947_() {
        return this.walkingSpeed;
    }

    /** setWalkingSpeed */
    public void m_35948_(float speed) {
        this.walkingSpeed = speed;
    }
}
