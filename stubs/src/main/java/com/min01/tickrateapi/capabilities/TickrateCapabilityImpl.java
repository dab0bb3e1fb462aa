// Part of the stand-in host: a plain replacement for TickrateAPI's TickrateCapabilityImpl, written from the mod's calls.
package com.min01.tickrateapi.capabilities;

import net.minecraft.Util;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

import com.min01.tickrateapi.TickrateAPI;
import com.min01.tickrateapi.util.CustomTimer;
import com.min01.tickrateapi.util.TickrateUtil;

/** The tick-rate state of one entity, held by TickrateUtil and offered as a Forge capability. */
public class TickrateCapabilityImpl implements ITickrateCapability {
    public static final Capability<ITickrateCapability> TICKRATE = CapabilityManager.get(new CapabilityToken<>() {
    });

    private final Entity entity;
    private CustomTimer baseTimer;
    private CustomTimer currentTimer;

    public TickrateCapabilityImpl(Entity entity) {
        this.entity = entity;
        long now = Util.m_137550_();
        this.baseTimer = new CustomTimer(TickrateAPI.DEFAULT_TICKRATE, now);
        this.currentTimer = new CustomTimer(TickrateAPI.DEFAULT_TICKRATE, now);
    }

    public Entity getEntity() {
        return this.entity;
    }

    @Override
    public void setBaseTickrate(float tickrate) {
        this.baseTimer = new CustomTimer(tickrate, Util.m_137550_());
    }

    @Override
    public void setTickrate(float tickrate) {
        this.currentTimer = new CustomTimer(tickrate, Util.m_137550_());
    }

    @Override
    public float getBaseTickrate() {
        return this.baseTimer.tickrate;
    }

    @Override
    public float getTickrate() {
        return this.currentTimer.tickrate;
    }

    @Override
    public CustomTimer getBaseTimer() {
        return this.baseTimer;
    }

    @Override
    public CustomTimer getTimer() {
        return this.currentTimer;
    }

    /**
     * Brings the current rate in line with its sources: a non-default base rate first, then an
     * area the entity is in, then its dimension's rate unless the entity is excluded from it.
     */
    @Override
    public void tick() {
        float desired = this.baseTimer.tickrate;
        if (desired == TickrateAPI.DEFAULT_TICKRATE && this.entity != null && this.entity.m_9236_() != null) {
            float area = TickrateUtil.getArea(this.entity.m_9236_().m_46472_(), this.entity.m_20191_(), this.entity.m_20182_());
            if (area != TickrateAPI.DEFAULT_TICKRATE) {
                desired = area;
            } else if (!TickrateUtil.isExcluded(this.entity) && TickrateUtil.hasDimensionTimer(this.entity.m_9236_().m_46472_())) {
                desired = TickrateUtil.getDimensionTimer(this.entity.m_9236_().m_46472_()).tickrate;
            }
        }
        if (this.currentTimer.tickrate != desired) {
            setTickrate(desired);
        }
    }
}
