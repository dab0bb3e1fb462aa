/*
 * Client-side Forge bus handlers that clear two client helpers on logout, drive camera shake, sync
 * a glow colour to the server, request stencil after screen setup and pass world render stages to
 * three renderers. The glow sync picks one colour per run from these sources in order: the
 * ClientShaderHandler target, its remembered colour, three scoreboard objectives, then
 * MaltruantFactionHelper. It sends nothing if all of them fail. The nested CommonEvents class has
 * its own subscriber annotation with no Dist limit and replaces some wandering trader spawns.
 */
package chrono.event;

import chrono.entity.KiraraHoshiEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.SyncGlowColorPacket;
import chrono.sound.VanillaMusicSuppressor;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientForgeBusEvents {

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        MaltruantClientHelper.cleanup();
        TimeBeastClientHandler.cleanup();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // START only deactivates the music suppressor and returns, so the shake and colour work
        // below runs at END.
        if (event.phase == TickEvent.Phase.START) {
            VanillaMusicSuppressor.deactivate();
            return;
        }

        if (event.phase == TickEvent.Phase.END) {
            CameraShakeHandler.tick();

            Minecraft mc = Minecraft.m_91087_();

            // Sync runs only when mc.f_91074_ exists and its f_19797_ counter is a multiple of 5,
            // e.g. at 0, 5 and 10, which limits packets to one per five counts.
            if (mc.f_91074_ != null && mc.f_91074_.f_19797_ % 5 == 0) {
                float r = ClientShaderHandler.getTargetR();
                float g = ClientShaderHandler.getTargetG();
                float b = ClientShaderHandler.getTargetB();

                // A channel below 0.95 marks a real colour: (0.9, 1, 1) is sent as is, while (1,
                // 1, 1) or (0.96, 1, 1) count as white and fall through.
                boolean hasTargetColor = r < 0.95f || g < 0.95f || b < 0.95f;

                if (hasTargetColor) {
                    ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(r, g, b));
                } else if (ClientShaderHandler.hasAutoColor()) {
                    ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(
                            ClientShaderHandler.getLastAutoR(),
                            ClientShaderHandler.getLastAutoG(),
                            ClientShaderHandler.getLastAutoB()));
                } else {
                    float[] color = null;

                    Scoreboard scoreboard = mc.f_91074_.m_36329_();
                    Objective redObj = scoreboard.m_83477_("chrono_r");
                    Objective greenObj = scoreboard.m_83477_("chrono_g");
                    Objective blueObj = scoreboard.m_83477_("chrono_b");

                    // All three objectives must exist. Each score is divided by 100 before the
                    // Mth.m_14036_ call with bounds 0 and 1, so scores of 50, 100 and 100 give
                    // (0.5, 1, 1), which passes the 0.95 test.
                    if (redObj != null && greenObj != null && blueObj != null) {
                        float sr = Mth.m_14036_(scoreboard.m_83471_(mc.f_91074_.m_6302_(), redObj)
                                .m_83400_() / 100.0f, 0.0f, 1.0f);
                        float sg = Mth.m_14036_(scoreboard.m_83471_(mc.f_91074_.m_6302_(), greenObj)
                                .m_83400_() / 100.0f, 0.0f, 1.0f);
                        float sb = Mth.m_14036_(scoreboard.m_83471_(mc.f_91074_.m_6302_(), blueObj)
                                .m_83400_() / 100.0f, 0.0f, 1.0f);

                        if (sr < 0.95f || sg < 0.95f || sb < 0.95f) {
                            color = new float[] { sr, sg, sb };
                        }
                    }

                    // Scores that are all at or above 0.95 leave color null and defer to the
                    // faction helper. If that also yields null, no packet goes out this time.
                    if (color == null) {
                        color = MaltruantFactionHelper.resolveChronosapienGlowColor(mc.f_91074_);
                    }

                    if (color != null) {
                        ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(color[0], color[1], color[2]));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        net.minecraft.world.phys.Vec2 offset = CameraShakeClientHelper.getClientShakeOffset();
        // The first offset component adds to pitch and the second to yaw; a zero offset leaves
        // both angles untouched.
        if (offset.f_82470_ != 0 || offset.f_82471_ != 0) {
            event.setPitch(event.getPitch() + offset.f_82470_);
            event.setYaw(event.getYaw() + offset.f_82471_);
        }
    }

    @SubscribeEvent
    public static void onFramebufferResize(ScreenEvent.Init.Post event) {
        // Runs on every ScreenEvent.Init.Post, not only on resizes, so stencil is requested again
        // each time a screen is set up.
        Minecraft.m_91087_().m_91385_().enableStencil();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        // No stage filtering happens here, so each renderer receives every stage event, in this
        // order.
        chrono.entity.render.TimeFieldRenderer.render(event);
        chrono.entity.render.ExoSkullGroundFractureRenderer.render(event);
        chrono.entity.render.GrayBlockEffect.render(event);
    }

    @Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class CommonEvents {

        @SubscribeEvent
        public static void onLivingSpawn(net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event) {
            // KiraraHoshiEntity is excluded so its own spawns are never replaced; only other
            // WanderingTrader spawns on a ServerLevel qualify.
            if (event.getEntity() instanceof net.minecraft.world.entity.npc.WanderingTrader
                    && !(event.getEntity() instanceof KiraraHoshiEntity)) {

                if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel) {

                    // A replacement is tried only when the draw from
                    // serverLevel.f_46441_.m_188501_() is below 0.25.
                    if (serverLevel.f_46441_.m_188501_() < 0.25f) {

                        net.minecraft.world.entity.Mob replacement = chrono.entity.EntityRegistry.KIRARA_HOSHI.get()
                                .m_20615_(serverLevel);
                        // If creation returns null, the original spawn goes ahead unchanged.
                        if (replacement != null) {

                            replacement.m_7678_(event.getX(), event.getY(), event.getZ(),
                                    event.getEntity().m_146908_(), event.getEntity().m_146909_());

                            serverLevel.m_7967_(replacement);

                            // The spawn is cancelled only after the replacement is added, so the
                            // trader is never dropped without a substitute.
                            event.setSpawnCancelled(true);
                        }
                    }
                }
            }
        }
    }
}
