package chrono.world;

import static chrono.TestGame.player;
import static chrono.TestGame.pos;
import static chrono.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.TestGame;
import chrono.item.ItemRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Galvan Compass on the client, fed by the fragment positions the server syncs. */
class CompassTest {

    @BeforeEach
    void setUp() {
        TestGame.host();
        TestGame.reset();
    }

    /** The needle as the item renderer reads it: the compass's minecraft:angle property. */
    private static float needle() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return ItemProperties.m_117829_(ItemRegistry.GALVAN_COMPASS.get(), ResourceLocation.parse("angle"))
                .m_141951_(local.m_21205_(), Minecraft.m_91087_().f_91073_, local, 0);
    }

    /** One HUD frame, as the game renderer posts it; the textures it drew. */
    private static List<GuiGraphics.Blit> hudFrame() {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), graphics, 0.0F));
        return graphics.blits();
    }

    @Test
    void sneakUseSelectsAPlacedFragmentTheNeedleFollowsItAndTheHudShowsItsIcon() {
        BlockPos key = pos(-1900, 64, 0);
        run("hold chrono:maltruant_key_block", "use -1900 63 0");
        // The key block fills slot 2, its place in the fragment order.
        assertEquals(key, KeyLocationManager.getPosition(2));

        player().m_6021_(-1890.5, 64, 0.5);
        run("hold chrono:galvan_compass", "sneak on", "tick 1");
        // Each sneak-use moves on to the next slot that has a position, until the key's slot is reached.
        for (int i = 0; i < 6 && KeyLocationManager.getCurrentIndex() != 2; i++) {
            int before = KeyLocationManager.getCurrentIndex();
            run("use");
            // Each press has to move on and land on a slot with a position, skipping empty slots.
            assertNotEquals(before, KeyLocationManager.getCurrentIndex());
            assertNotNull(KeyLocationManager.getPosition(KeyLocationManager.getCurrentIndex()));
        }
        assertEquals(2, KeyLocationManager.getCurrentIndex());

        // The key lies 10 blocks west: facing west (yaw 90) it is straight ahead, the needle up
        // (0, as a vanilla compass); facing north (yaw 180) it is on the left, a quarter turn back.
        player().m_146922_(90.0F);
        run("tick 1");
        float ahead = needle();
        // The angle wraps at 1, so straight ahead can read just above 0 or just below 1.
        assertTrue(ahead < 0.01F || ahead > 0.99F, "ahead " + ahead);
        player().m_146922_(180.0F);
        run("tick 1");
        // A quarter turn back from a full turn of 1.0 gives 0.75.
        assertEquals(0.75F, needle(), 0.01F);

        List<GuiGraphics.Blit> drawn = hudFrame();
        // Exactly one texture is drawn: the selected fragment's icon.
        assertEquals(1, drawn.size());
        assertEquals("chrono:textures/item/maltruant_key.png", drawn.get(0).texture().toString());
    }

    @Test
    void takingTheTargetBackMovesTheSelectionOnAndTheHudNeedsASneakingHolder() {
        BlockPos hex = pos(-1950, 64, 0);
        // The hex block fills slot 4.
        run("hold chrono:maltruant_hex_block", "use -1950 63 0", "hold chrono:galvan_compass", "sneak on", "tick 1");
        for (int i = 0; i < 6 && KeyLocationManager.getCurrentIndex() != 4; i++) {
            run("use");
        }
        assertEquals(4, KeyLocationManager.getCurrentIndex());

        // Taken back into the inventory: the slot empties on the client and the held compass
        // leaves it on its next inventory tick.
        run("sneak off", "tick 1", "hold chrono:ash_block", "use -1950 64 0");
        assertNull(KeyLocationManager.getPosition(4));
        run("hold chrono:galvan_compass", "tick 1");
        int index = KeyLocationManager.getCurrentIndex();
        // -1 when no slot has a position; otherwise the selection is any other slot that still has
        // one.
        assertTrue(index == -1 || (index != 4 && KeyLocationManager.getPosition(index) != null), "index " + index);

        // Not sneaking: no icon at all.
        assertTrue(hudFrame().isEmpty());
    }
}
