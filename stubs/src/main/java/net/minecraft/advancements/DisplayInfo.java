// Part of the stand-in host: a plain replacement for Minecraft's DisplayInfo, written from the mod's calls.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.data.JsonText;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** How an advancement is shown: icon, title, description, background, frame and flags. */
public class DisplayInfo {
    private final Component title;
    private final Component description;
    private final ItemStack icon;
    @Nullable
    private final ResourceLocation background;
    private final FrameType frame;
    private final boolean showToast;
    private final boolean announceChat;
    private final boolean hidden;

    /**
     * Minecraft's DisplayInfo also holds an x and y layout position; this stub keeps none.
     */
    public DisplayInfo(ItemStack icon, Component title, Component description, @Nullable ResourceLocation background,
                       FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.background = background;
        this.frame = frame;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.hidden = hidden;
    }

    public Component m_14977_() {
        return title;
    }

    public Component m_14985_() {
        return description;
    }

    public ItemStack m_14990_() {
        return icon;
    }

    @Nullable
    public ResourceLocation m_14991_() {
        return background;
    }

    public FrameType m_14992_() {
        return frame;
    }

    public boolean m_14995_() {
        return showToast;
    }

    public boolean m_14996_() {
        return announceChat;
    }

    public boolean m_14997_() {
        return hidden;
    }

    /** The "display" object, laid out as Minecraft writes it. */
    public Map<String, Object> serializeToJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("icon", serializeIcon());
        json.put("title", new JsonText.Raw(Component.Serializer.m_130703_(title)));
        json.put("description", new JsonText.Raw(Component.Serializer.m_130703_(description)));
        json.put("frame", frame.m_15548_());
        json.put("show_toast", showToast);
        json.put("announce_to_chat", announceChat);
        json.put("hidden", hidden);
        if (background != null) json.put("background", background.toString());
        return json;
    }

    private Map<String, Object> serializeIcon() {
        Map<String, Object> json = new LinkedHashMap<>();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(icon.m_41720_());
        json.put("item", String.valueOf(id));
        if (icon.m_41782_()) json.put("nbt", icon.m_41783_().toString());
        return json;
    }
}
