// Part of the stand-in host: the example start (plays Forge's launcher for single player), written from the mod's calls.
package net.minecraftforge.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The stand-in host's entry point. It loads the mods on the class path (see {@link Loader}) as
 * single player: the client dist with an integrated server, one overworld and one operator
 * player ("Dev", permission level 4), then reads lines from standard input:
 *
 * <pre>
 *   /&lt;command&gt;            run it as the player; feedback and chat are printed
 *   tick [n]               advance the server (and the client after it) n ticks, default 1
 *   hold &lt;item id&gt; [count] put that stack in the main hand
 *   use [x y z]            use the held item on that block (top face), or in the air
 *   break x y z            the player breaks that block
 *   attack                 the player attacks the nearest living entity within reach
 *   sneak on|off
 *   look                   the level's entities (type, position, health) and the player's state and effects
 *   quit
 * </pre>
 *
 * {@code Host --data DIR} instead posts GatherDataEvent and writes what the providers produce.
 */
public class Host {
    private static final String PLAYER_NAME = "Dev";
    /** Survival reach, as the game checks it for attacks. */
    private static final double ATTACK_REACH = 3.0D;

    private final Loader loader = new Loader(line -> System.out.println("[host] " + line));
    private Minecraft minecraft;
    private IntegratedServer server;
    private ServerPlayer player;
    private LocalPlayer localPlayer;

    public static void main(String[] args) throws Exception {
        Path dataDir = null;
        for (int i = 0; i < args.length; i++) {
            if ((args[i].equals("--data") || args[i].equals("data")) && i + 1 < args.length) {
                dataDir = Path.of(args[++i]);
            }
        }
        Host host = new Host();
        host.load();
        if (dataDir != null) {
            host.runData(dataDir);
            return;
        }
        host.startClient();
        host.startServer();
        host.joinPlayer();
        host.repl(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        host.stop();
    }

    /** Construction, registration, attributes and common setup. */
    public void load() throws IOException, ReflectiveOperationException {
        loader.constructMods();
        loader.commonStages();
    }

    /** The client: Minecraft, client setup and client registration events, creative tabs. */
    public void startClient() {
        minecraft = new Minecraft(427, 240);
        loader.clientStages(new ResourceProvider() {
        });
        loader.buildCreativeTabs();
    }

    /** The integrated server: commands (RegisterCommandsEvent), then ServerStartingEvent. */
    public void startServer() {
        Commands commands = new Commands();
        // Forge posts RegisterCommandsEvent while the server's command tree is built, before the
        // server starts.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        server = new IntegratedServer(commands);
        minecraft.setSingleplayerServer(server);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLifecycleHooks.handleServerStarting(server);
        System.out.println("[host] server started; " + commands.m_82094_().getRoot().getChildren().size() + " root commands");
    }

    /** The operator player joins the server; the client gets its level and local player. */
    public void joinPlayer() {
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, PLAYER_NAME);
        player.setPermissionLevel(4);
        Connection connection = new Connection();
        server.m_6846_().m_11261_(connection, player);
        ClientLevel clientLevel = new ClientLevel(overworld);
        minecraft.f_91073_ = clientLevel;
        localPlayer = new LocalPlayer(minecraft, clientLevel, PLAYER_NAME);
        localPlayer.syncFrom(player);
        minecraft.f_91074_ = localPlayer;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer, connection));
        System.out.println("[host] " + PLAYER_NAME + " joined at " + pos(player) + "; type a command, 'tick [n]', or 'quit'");
    }

    /** The operator player on the server side, for tests that read back what a job changed. */
    public ServerPlayer player() {
        return player;
    }

    public IntegratedServer server() {
        return server;
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer, null));
        ServerLifecycleHooks.handleServerStopped(server);
        System.out.println("[host] stopped");
    }

    /** Reads and runs lines until quit or end of input; a failing line is reported and the loop goes on. */
    public void repl(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                return;
            }
            try {
                run(line);
            } catch (RuntimeException | Error e) {
                System.out.println("[host] error: " + e);
                StackTraceElement[] st = e.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) {
                    System.out.println("[host]     at " + st[i]);
                }
            }
        }
    }

    /** One input line, as the loop runs it. */
    public void run(String line) {
        if (line.startsWith("/")) {
            int result = server.m_129892_().performPrefixedCommand(player.m_20203_(), line);
            System.out.println("[host] command result " + result);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "hold" -> hold(a);
            case "use" -> use(a);
            case "break" -> breakBlock(a);
            case "attack" -> attack();
            case "sneak" -> {
                player.m_20260_(a.length > 1 && a[1].equalsIgnoreCase("on"));
                System.out.println("[host] sneaking: " + player.m_6144_());
            }
            case "look" -> look();
            default -> System.out.println("[host] unknown input; try /<command>, tick [n], hold, use, break, attack, sneak, look, quit");
        }
    }

    /** Server tick (ServerTickEvent, level and entity ticks), then the client's tick and one frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.m_5705_(() -> true);
            localPlayer.syncFrom(player);
            minecraft.m_91398_();
            minecraft.frame(0.0F);
        }
        System.out.println("[host] ticked " + n + "; game time " + server.m_129783_().m_46467_());
    }

    private void hold(String[] a) {
        if (a.length < 2) {
            System.out.println("[host] usage: hold <item id> [count]");
            return;
        }
        ResourceLocation id = ResourceLocation.parse(a[1]);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            System.out.println("[host] no item " + id);
            return;
        }
        int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
        ItemStack stack = new ItemStack(item, count);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        System.out.println("[host] holding " + count + " " + id);
    }

    /**
     * On a block: RightClickBlock, then the block's use unless the player sneaks with an item in
     * hand, then the item's useOn if the block did not consume the click. In the air:
     * RightClickItem and the item's use, or RightClickEmpty with an empty hand. As in the game,
     * the client runs its own half first (against its level, with the local player), then the
     * server runs the whole use on its side.
     */
    private void use(String[] a) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ServerLevel level = player.m_284548_();
        ItemStack held = player.m_21120_(hand);
        // The client acts on what it knows of its player: bring it up to date first.
        localPlayer.syncFrom(player);
        if (a.length >= 4) {
            BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            // The hit is always the top face at the block's centre, not where the player looks as
            // in the game.
            BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5),
                    Direction.UP, pos, false);
            useOnBlockClientSide(hand, pos, hit);
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                System.out.println("[host] use cancelled by a listener");
                return;
            }
            InteractionResult result = InteractionResult.PASS;
            boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
            boolean bypass = player.m_6144_() && holding;
            if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !bypass)) {
                BlockState state = level.m_8055_(pos);
                result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            }
            // The game's server side also checks the item's cooldown, calls onItemUseFirst, and
            // restores the stack count for a creative player; this does none of those.
            if (!result.m_19077_() && event.getUseItem() != Event.Result.DENY && !held.m_41619_()) {
                result = held.m_41661_(new UseOnContext(player, hand, hit));
            }
            System.out.println("[host] use on " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + result);
            return;
        }
        useInAirClientSide(hand);
        if (held.m_41619_()) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(player, hand));
            System.out.println("[host] use in the air with an empty hand");
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            System.out.println("[host] use cancelled by a listener");
            return;
        }
        // Unlike the game's server side, there is no cooldown check and no count restore for a
        // creative player.
        InteractionResultHolder<ItemStack> r = held.m_41682_(level, player, hand);
        if (r.m_19095_() != held) {
            player.m_21008_(hand, r.m_19095_());
        }
        System.out.println("[host] use in the air: " + r.m_19089_());
    }

    /**
     * The client's half of a use on a block (the game's client game mode): RightClickBlock with
     * the local player, the block's use against the client level, then the item's useOn if the
     * block did not consume the click. Its result stays on the client; the server decides alone.
     */
    private void useOnBlockClientSide(InteractionHand hand, BlockPos pos, BlockHitResult hit) {
        ClientLevel clientLevel = minecraft.f_91073_;
        ItemStack held = localPlayer.m_21120_(hand);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(localPlayer, hand, pos, hit);
        if (clientLevel == null || MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        InteractionResult result = InteractionResult.PASS;
        boolean holding = !localPlayer.m_21205_().m_41619_() || !localPlayer.m_21206_().m_41619_();
        boolean bypass = localPlayer.m_6144_() && holding;
        if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !bypass)) {
            BlockState state = clientLevel.m_8055_(pos);
            result = state.m_60734_().m_6227_(state, clientLevel, pos, localPlayer, hand, hit);
        }
        if (!result.m_19077_() && event.getUseItem() != Event.Result.DENY && !held.m_41619_()) {
            held.m_41661_(new UseOnContext(localPlayer, hand, hit));
        }
    }

    /** The client's half of a use in the air: RightClickItem with the local player, then the item's use. */
    private void useInAirClientSide(InteractionHand hand) {
        ClientLevel clientLevel = minecraft.f_91073_;
        ItemStack held = localPlayer.m_21120_(hand);
        if (clientLevel == null || held.m_41619_()) {
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(localPlayer, hand))) {
            held.m_41682_(clientLevel, localPlayer, hand);
        }
    }

    /** BreakEvent, then the block is destroyed (dropping its item unless the player is creative). */
    private void breakBlock(String[] a) {
        if (a.length < 4) {
            System.out.println("[host] usage: break x y z");
            return;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            System.out.println("[host] nothing to break there");
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            System.out.println("[host] break cancelled by a listener");
            return;
        }
        // The game breaks through the player's game mode, where the block's playerDestroy makes
        // the drops and the held tool takes damage; here that path is not taken.
        boolean removed = level.m_7740_(pos, !player.m_7500_(), player, 512);
        System.out.println("[host] broke " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + ": " + removed);
    }

    /** The player attacks the nearest other living entity within reach. */
    private void attack() {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(ATTACK_REACH);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_());
        LivingEntity target = targets.stream().min(Comparator.comparingDouble(e -> e.m_20270_(player))).orElse(null);
        if (target == null || target.m_20270_(player) > ATTACK_REACH + target.m_20205_()) {
            System.out.println("[host] nothing to attack within reach");
            return;
        }
        float before = target.m_21223_();
        player.m_5706_(target);
        System.out.println("[host] attacked " + typeId(target) + ": health " + before + " -> " + target.m_21223_());
    }

    private void look() {
        ServerLevel level = player.m_284548_();
        AABB everywhere = new AABB(-3.0E7D, -2048.0D, -3.0E7D, 3.0E7D, 2048.0D, 3.0E7D);
        for (Entity e : level.m_6249_(null, everywhere, x -> true)) {
            String health = e instanceof LivingEntity le ? " health " + le.m_21223_() + "/" + le.m_21233_() : "";
            System.out.println("[host]   " + typeId(e) + " at " + pos(e) + health + (e == player ? " (you)" : ""));
        }
        ItemStack held = player.m_21205_();
        System.out.println("[host] you: " + pos(player) + " health " + player.m_21223_() + "/" + player.m_21233_()
                + ", holding " + (held.m_41619_() ? "nothing" : held.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(held.m_41720_()))
                + ", creative " + player.m_7500_() + ", sneaking " + player.m_6144_() + ", tags " + player.m_19880_()
                + ", effects " + player.m_21220_());
    }

    private static String typeId(Entity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id == null ? e.getClass().getSimpleName() : id.toString();
    }

    private static String pos(Entity e) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    /** Data run: GatherDataEvent on every mod bus, then the generator writes into dir. */
    public void runData(Path dir) throws IOException {
        DataGenerator generator = new DataGenerator(dir);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(HolderLookup.Provider.builtIn());
        List<ModContainer> mods = loader.mods();
        Set<String> modIds = new LinkedHashSet<>();
        for (ModContainer m : mods) {
            modIds.add(m.getModId());
        }
        GatherDataEvent.DataGeneratorConfig config = new GatherDataEvent.DataGeneratorConfig(modIds, dir, List.of(), lookup,
                true, true, true, true, false, false);
        ExistingFileHelper files = new ExistingFileHelper(List.of(), modIds, false, null, null);
        for (ModContainer mod : mods) {
            loader.post(mod, new GatherDataEvent(mod, generator, config, files));
        }
        generator.run();
        System.out.println("[host] data written to " + dir.toAbsolutePath());
    }
}
