/*
 * A control panel for the time bomb at one block position. It offers six radial mode buttons, and
 * a text field with autocomplete for a custom entity filter. Picking modes 1 to 4 or 6 sends a
 * TimeBombActionPacket with that mode and an empty filter, then closes. Picking mode 5 hides the
 * radial buttons and shows the text field and CONFIRM button. CONFIRM, or Enter, sends mode 5 with
 * the typed id. Closing always clears the client block entity's isInteracting flag.
 */
package chrono.gui;

import chrono.block.TimeBombEntity;
import chrono.network.ChronoNetwork;
import chrono.network.packet.TimeBombActionPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class TimeBombScreen extends Screen {
    private final BlockPos pos;
    private EditBox filterInput;
    private Button confirmButton;
    private String currentSuggestion = "";
    /**
     * Full registry keys in "namespace:path" form, collected once when the screen is constructed.
     */
    private final List<String> allEntityIds;
    /**
     * Kept so toggleCustomModeUI can hide all six buttons when custom mode opens.
     */
    private final List<TimeBombButton> radialButtons = new ArrayList<>();

    private static final ResourceLocation BG_TEXTURE = ResourceLocation.fromNamespaceAndPath("chrono", "textures/gui/time_bomb_bg.png");

    public TimeBombScreen(BlockPos pos) {
        super(Component.m_237113_("Time Bomb Control Panel"));
        this.pos = pos;
        this.allEntityIds = ForgeRegistries.ENTITY_TYPES.getKeys().stream().map(ResourceLocation::toString).collect(Collectors.toList());
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        this.filterInput = new EditBox(this.f_96547_, centerX - 80, centerY - 10, 160, 20, Component.m_237119_());
        // The filter field starts hidden and only appears once the Custom Filter button is
        // pressed.
        this.filterInput.m_94194_(false);

        // Suggest the remainder of the first entity id matching the typed prefix
        this.filterInput.m_94151_(text -> {
            if (text.isEmpty()) {
                this.currentSuggestion = "";
            } else {
                // Matching is done against the whole namespaced id in registry order, so only the
                // remainder of the first match is shown, e.g. "minecraft:iron_g" gives "olem" if
                // minecraft:iron_golem comes first.
                this.currentSuggestion = allEntityIds.stream()
                        .filter(id -> id.startsWith(text))
                        .findFirst()
                        .map(id -> id.substring(text.length()))
                        .orElse("");
            }
            this.filterInput.m_94167_(this.currentSuggestion);
        });
        m_142416_(this.filterInput);

        this.confirmButton = Button.m_253074_(Component.m_237113_("CONFIRM"), b -> {
            String filterText = this.filterInput.m_94155_().trim();
            // Blank or all-space input does nothing, so the screen stays open and no packet is
            // sent.
            if (!filterText.isEmpty()) {
                ChronoNetwork.CHANNEL.sendToServer(new TimeBombActionPacket(this.pos, 5, filterText));
                this.m_7379_();
            }
        }).m_252987_(centerX - 40, centerY + 20, 80, 20).m_253136_();
        // CONFIRM starts hidden together with the filter field.
        this.confirmButton.f_93624_ = false;
        m_142416_(this.confirmButton);

        String[] tooltips = {"Friendly", "Hostile", "Neutral", "Players", "Custom Filter", "Everything"};
        int radius = 70;
        for (int i = 0; i < 6; i++) {
            // Buttons are placed every 60 degrees starting at -90, so i = 0 lands straight above
            // the centre and the rest follow clockwise on screen.
            double angle = Math.toRadians((i * 60) - 90);

            // The 24-pixel offset is half of the 48-pixel drawn icon, e.g. i = 0 gives x = centerX
            // - 24 and y = centerY - 94.
            int x = centerX + (int) (Math.cos(angle) * radius) - 24;
            int y = centerY + (int) (Math.sin(angle) * radius) - 24;

            // Modes run from 1 to 6 in the same order as the tooltips, so Custom Filter is mode 5
            // and Everything is mode 6.
            final int mode = i + 1;
            TimeBombButton btn = new TimeBombButton(x, y, i * 16, 0, Component.m_237119_(), b -> {
                if (mode == 5) {
                    toggleCustomModeUI();
                } else {
                    ChronoNetwork.CHANNEL.sendToServer(new TimeBombActionPacket(this.pos, mode, ""));
                    this.m_7379_();
                }
            }, Tooltip.m_257550_(Component.m_237113_(tooltips[i])));

            radialButtons.add(btn);
            m_142416_(btn);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These keys are handled only while the filter field is visible and focused; otherwise
        // keys pass to the base screen.
        if (this.filterInput.m_94213_() && this.filterInput.m_93696_()) {
            // Tab accepts the suggestion, Enter confirms
            if (keyCode == 258 && !this.currentSuggestion.isEmpty()) {
                // Appending the rest of the id fires the responder again, which recomputes the
                // suggestion for the now longer text.
                this.filterInput.m_94144_(this.filterInput.m_94155_() + this.currentSuggestion);
                return true;
            }
            if (keyCode == 257) {
                // Enter goes through the confirm button's own action, so the same empty-text check
                // applies.
                this.confirmButton.m_5691_();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * This switch only goes one way: nothing in this screen shows the radial buttons again.
     */
    private void toggleCustomModeUI() {
        this.filterInput.m_94194_(true);
        this.confirmButton.f_93624_ = true;
        // Focusing the field lets typing and the Tab and Enter keys reach it right away.
        this.filterInput.m_93692_(true);

        for (TimeBombButton btn : this.radialButtons) {
            btn.f_93624_ = false;
        }
    }

    @Override
    public void m_88315_(@Nonnull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int textureSize = 64;
        int renderSize = 72;
        int x = (this.f_96543_ - renderSize) / 2;
        // The 64-pixel background is scaled up to 72 and centred, then raised 3 pixels.
        int y = (this.f_96544_ - renderSize) / 2 - 3;

        graphics.m_280411_(BG_TEXTURE, x, y, renderSize, renderSize, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);

        // Widgets are drawn after the background so the buttons appear on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (this.filterInput.m_94213_()) {
            // The hint text is drawn only in custom mode, above and below the field.
            graphics.m_280137_(this.f_96547_, "§6Type Entity Registry Name:", this.f_96543_ / 2, this.f_96544_ / 2 - 30, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "§8(e.g. iron_golem)", this.f_96543_ / 2, this.f_96544_ / 2 + 45, 0xFFFFFF);
        }
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            // Looks up the block entity in the client's level; if it is missing or not a
            // TimeBombEntity, only the screen closes.
            BlockEntity be = this.f_96541_.f_91073_.m_7702_(this.pos);
            if (be instanceof TimeBombEntity timeBomb) {
                timeBomb.isInteracting = false;
            }
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
