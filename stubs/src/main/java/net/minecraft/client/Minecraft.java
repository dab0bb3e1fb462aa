// Part of the stand-in host: a plain replacement for Minecraft's Minecraft (the client), written from the mod's calls.
package net.minecraft.client;


import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The client of the single-player game: its level and player (set by the host), options, screen,
 * sound, renderers and the integrated server. There is no window and nothing is drawn.
 */
public class Minecraft {
    private static Minecraft instance;

    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** options */
    public final Options f_91066_ = new Options();
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** gui */
    public final Gui f_91065_;
    /** font */
    public final Font f_91062_ = new Font();
    /** screen */
    @Nullable
    public Screen f_91080_;
    /** cameraEntity */
    @Nullable
    private Entity cameraEntity;

    private final Timer timer = new Timer(20.0F, 0L);
    private final Window window;
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final Thread gameThread;
    @Nullable
    private IntegratedServer singleplayerServer;
    private boolean pause;

    /** Creates the client with a window of the given GUI size; it becomes the instance. */
    public Minecraft(int width, int height) {
        instance = this;
        this.gameThread = Thread.currentThread();
        this.window = new Window(width, height);
        this.f_91063_ = new GameRenderer(this);
        this.f_91065_ = new Gui(this);
        this.musicManager = new MusicManager(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_(), itemRenderer, blockRenderer,
                f_91062_);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(blockRenderer, itemRenderer,
                entityRenderDispatcher, f_91062_);
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** Sets the integrated server this client plays on. */
    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** getSingleplayerServer */
    @Nullable
    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    /**
     * tick: one client tick. The client level's entity copies are first brought up to date with
     * the server (the game handles the server's packets before its tick). Then it posts Forge's
     * ClientTickEvent START, brings the local player up to date with its server-side self (the
     * game's packets do that), ticks its inventory, ticks the level's entity copies unless the
     * game is paused, ticks the sound manager and posts END.
     */
    public void m_91398_() {
        if (f_91073_ != null) {
            f_91073_.syncEntities();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null && singleplayerServer != null) {
            ServerPlayer serverSelf = singleplayerServer.m_6846_().m_11259_(f_91074_.m_20148_());
            if (serverSelf != null) {
                f_91074_.syncFrom(serverSelf);
            }
            // The game's LocalPlayer.aiStep ticks its inventory on the client too, so items'
            // client-side inventoryTick branches run against the client level.
            f_91074_.m_150109_().m_36068_();
        }
        if (f_91073_ != null && !pause) {
            f_91073_.m_104804_();
        }
        soundManager.m_120389_(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame at the given point between ticks: posts Forge's RenderTickEvent START, runs the
     * game renderer (level, HUD, screen) and posts END. The host calls this; it plays the part of
     * the frame half of the game loop, whose tick half is tick().
     */
    public void frame(float partialTick) {
        timer.f_92518_ = partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    /**
     * setScreen: the old screen is told it was removed; the new one is sized to the window and
     * built with its init. Null closes the screen.
     */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        // Null just clears the screen here; Minecraft puts up the title screen when no level is
        // loaded, or the death screen for a dead player.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
        // Pause is set only here; Minecraft works it out every tick and does not pause a game
        // opened to LAN.
        pause = screen != null && screen.m_7043_() && singleplayerServer != null;
    }

    /** isPaused: a pausing screen is open in single player. */
    public boolean m_91104_() {
        return pause;
    }

    /** getPartialTick: how far the current frame is between two ticks. */
    public float getPartialTick() {
        // Forge returns a partial tick frozen at pause time while paused; this stub always gives
        // the timer's value.
        return timer.f_92518_;
    }

    /** getFrameTime */
    public float getFrameTime() {
        return timer.f_92518_;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getBlockColors */
    public BlockColors m_91298_() {
        return blockColors;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** getCameraEntity: the entity the view follows, the player unless set otherwise. */
    @Nullable
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    /** setCameraEntity */
    public void m_91118_(@Nullable Entity entity) {
        // Unlike Minecraft's, this does not update the game renderer's post effect for the new
        // entity.
        this.cameraEntity = entity;
    }

    /** shouldEntityAppearGlowing */
    public boolean m_91314_(Entity entity) {
        // Minecraft also outlines players for a spectator holding the outline key; only the
        // entity's own glow counts here.
        return entity.m_142038_();
    }

    /** isSameThread: whether the caller runs on the client thread. */
    public boolean m_18695_() {
        return Thread.currentThread() == gameThread;
    }
}
