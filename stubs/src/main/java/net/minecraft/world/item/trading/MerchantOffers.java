// Part of the stand-in host: a plain replacement for Minecraft's MerchantOffers, written from the mod's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A merchant's list of trades. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }
}
