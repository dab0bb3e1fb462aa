// Part of the stand-in host: a plain replacement for Palladium's EnergyBeam, written from the mod's calls.
package net.threetag.palladium.client.energybeam;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import net.threetag.palladium.entity.BodyPart;
import net.threetag.palladium.util.PerspectiveValue;

/**
 * An energy beam shot from a body part of a player. The origin is the part's height on the
 * player plus an offset (in blocks, turned with the player's yaw), with separate offsets for the
 * local player's first-person view and everyone else.
 */
public class EnergyBeam {
    private final BodyPart anchor;
    private final PerspectiveValue<Vector3f> offset;

    public EnergyBeam(BodyPart anchor, PerspectiveValue<Vector3f> offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BodyPart getAnchor() {
        return this.anchor;
    }

    public PerspectiveValue<Vector3f> getOffset() {
        return this.offset;
    }

    public Vec3 getOriginPosition(AbstractClientPlayer player, float partialTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean firstPerson = minecraft.f_91074_ == player && minecraft.f_91066_.m_92176_().m_90612_();
        Vector3f local = this.offset.get(firstPerson);
        Vec3 base = player.m_20318_(partialTicks).m_82520_(0, player.m_20206_() * this.anchor.getHeightFactor(), 0);
        if (local == null) {
            return base;
        }
        double yaw = Math.toRadians(player.m_146908_());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // Offset x is to the player's left, z forward, turned by the yaw about the vertical axis.
        double worldX = local.x() * cos - local.z() * sin;
        double worldZ = local.x() * sin + local.z() * cos;
        return base.m_82520_(worldX, local.y(), worldZ);
    }
}
