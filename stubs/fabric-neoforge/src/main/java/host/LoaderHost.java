// The Fabric and NeoForge host, a stand-in for the game: loads the mod the way the chosen loader does, then plays a session read from standard input.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Arguments: {@code fabric|neoforge [server] [GAME_DIR]}. Without {@code server} it is a client whose own
 * player is the first to join; the config is read from GAME_DIR/config (the current directory by default).
 */
public final class LoaderHost {
    public static PrintStream out = System.out;
    public static Path gameDir = Path.of(".");
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    public static final MinecraftServer SERVER = new MinecraftServer();

    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<ByteBuf, CustomPacketPayload>> CODECS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> HANDLERS = new HashMap<>();

    private record Spot(double x, double y, double z, String level) {
    }

    private static final Map<String, Spot> SPOTS = new HashMap<>();
    private static final Map<String, Level> SERVER_LEVELS = new HashMap<>();
    /** This client's copies of the players, by name, and its levels. */
    private static final Map<String, Player> SEEN = new HashMap<>();
    private static final Map<String, Level> CLIENT_LEVELS = new HashMap<>();
    private static String ownName;

    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    /** What the loader fires when a player joins or leaves, each client tick, and when this client disconnects. */
    private static Consumer<ServerPlayer> joined;
    private static Consumer<ServerPlayer> left;
    private static Runnable ticked;
    private static Runnable disconnected;

    public static void main(String[] args) throws Exception {
        run(args, System.in, new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerCodec(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        CODECS.put(type, (StreamCodec<ByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerHandler(CustomPacketPayload.Type<T> type, Consumer<T> handler) {
        HANDLERS.put(type, payload -> handler.accept((T) payload));
    }

    /** Encodes the payload with its type's codec; to this client's own player it is decoded and handled. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = CODECS.get(payload.type());
        if (codec == null) {
            throw new IllegalStateException("Unregistered payload type " + payload.type().id());
        }
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        out.println("packet " + payload.type().id() + " -> " + player.getName().getString() + " (" + buffer.readableBytes() + " bytes)");
        LocalPlayer own = Minecraft.getInstance().player;
        Consumer<CustomPacketPayload> handler = HANDLERS.get(payload.type());
        // The own player's handler gets the decoded payload at once, inside send, whereas in the
        // game the client receives it over the connection after send returns; so the client's
        // reaction prints before any later packet.
        if (own != null && own.getUUID().equals(player.getUUID()) && handler != null) {
            handler.accept(codec.decode(buffer));
        }
    }

    public static void run(String[] args, InputStream input, PrintStream output) throws Exception {
        out = output;
        // The served event bus logs through log4j's API: its plain logger, not a missing implementation.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        boolean client = !Arrays.asList(args).contains("server");
        gameDir = Path.of(Arrays.stream(args).skip(1).filter(arg -> !arg.equals("server")).findFirst().orElse("."));
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        switch (args[0]) {
            case "fabric" -> loadFabric(client);
            case "neoforge" -> loadNeoForge(client);
            default -> throw new IllegalArgumentException("Loader fabric or neoforge, not " + args[0]);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    play(line.split("\\s+"), line, client);
                } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
                    out.println("bad action: " + line);
                }
            }
        }
    }

    private static void loadFabric(boolean client) throws Exception {
        ClassLoader loader = LoaderHost.class.getClassLoader();
        String text = new String(Objects.requireNonNull(loader.getResourceAsStream("fabric.mod.json"),
                "no fabric.mod.json on the classpath").readAllBytes(), StandardCharsets.UTF_8);
        JsonObject entrypoints = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("entrypoints");
        // Each entrypoint is read as a class name string, but Fabric also accepts object entries
        // naming an adapter, which getAsString cannot read; entrypoint kinds other than main and
        // client, such as server, are never run here.
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        if (client && entrypoints.has("client")) {
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
        }
        // The command build context is passed as null here, where Fabric passes a real one.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null,
                client ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED);
        // The packet sender argument is null here; Fabric passes one.
        joined = player -> ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), null, SERVER);
        left = player -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), SERVER);
        // Only the end of a client tick is fired; Fabric's START_CLIENT_TICK never runs here.
        ticked = () -> ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        // The network handler is null here, where Fabric passes the disconnecting one.
        disconnected = () -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, Minecraft.getInstance());
    }

    private static void loadNeoForge(boolean client) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> type : scan("META-INF/neoforge.mods.toml")) {
            if (type.isAnnotationPresent(Mod.class)) {
                // Only the first public constructor is used, and each parameter that is not a Dist
                // gets the mod bus, whereas NeoForge also supplies other types such as the mod's
                // container.
                Constructor<?> constructor = type.getConstructors()[0];
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(parameter -> parameter == Dist.class ? FMLEnvironment.dist : modBus).toArray());
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        if (client) {
            modBus.post(new RegisterKeyMappingsEvent());
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
        joined = player -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        left = player -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Only ClientTickEvent.Post is posted here; NeoForge also fires ClientTickEvent.Pre each
        // tick.
        ticked = () -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        disconnected = () -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    private static void play(String[] words, String line, boolean client) {
        Minecraft minecraft = Minecraft.getInstance();
        String name = words[1 % words.length];
        switch (words[0]) {
            case "join" -> {
                SPOTS.put(name, spot(words, "overworld"));
                ServerPlayer player = new ServerPlayer(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
                SERVER.players.add(player);
                place(player, SPOTS.get(name), SERVER_LEVELS);
                if (client && ownName == null) {
                    ownName = name;
                    SERVER.players.forEach(LoaderHost::see);
                    minecraft.player = (LocalPlayer) SEEN.get(name);
                    minecraft.level = (ClientLevel) minecraft.player.level();
                    minecraft.setCameraEntity(minecraft.player);
                } else if (ownName != null) {
                    see(player);
                }
                joined.accept(player);
            }
            case "move" -> {
                ServerPlayer player = player(name);
                SPOTS.put(name, spot(words, SPOTS.get(name).level()));
                place(player, SPOTS.get(name), SERVER_LEVELS);
                if (SEEN.containsKey(name)) {
                    place(SEEN.get(name), SPOTS.get(name), CLIENT_LEVELS);
                }
                if (name.equals(ownName)) {
                    minecraft.level = (ClientLevel) minecraft.player.level();
                }
            }
            case "leave" -> {
                ServerPlayer player = player(name);
                SERVER.players.remove(player);
                player.level().players().remove(player);
                left.accept(player);
                Player seen = SEEN.remove(name);
                if (seen != null) {
                    seen.level().players().remove(seen);
                }
                if (name.equals(ownName)) {
                    ownName = null;
                    SEEN.clear();
                    CLIENT_LEVELS.clear();
                    minecraft.player = null;
                    minecraft.level = null;
                    minecraft.setCameraEntity(null);
                    disconnected.run();
                }
            }
            case "cmd" -> command(player(name), line.split("\\s+", 3)[2]);
            case "console" -> command(null, line.split("\\s+", 2)[1]);
            case "press" -> {
                KEYS.stream().filter(key -> key.name.endsWith("." + name)).findFirst()
                        .orElseThrow(IllegalArgumentException::new).click();
                ticked.run();
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; client && i > 0; i--) {
                    ticked.run();
                }
            }
            default -> throw new IllegalArgumentException(line);
        }
    }

    private static void command(ServerPlayer player, String command) {
        try {
            DISPATCHER.execute(command, new CommandSourceStack(player, SERVER));
        } catch (CommandSyntaxException exception) {
            out.println("command failed: " + exception.getMessage());
        }
    }

    private static ServerPlayer player(String name) {
        return SERVER.players.stream().filter(player -> player.getName().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name));
    }

    private static Spot spot(String[] words, String level) {
        return new Spot(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                words.length > 5 ? words[5] : level);
    }

    /** This client makes its copy of an online player: its own player is a LocalPlayer. */
    private static void see(ServerPlayer player) {
        String name = player.getName().getString();
        Player copy = name.equals(ownName) ? new LocalPlayer(player.getUUID(), name) : new Player(player.getUUID(), name);
        SEEN.put(name, copy);
        place(copy, SPOTS.get(name), CLIENT_LEVELS);
    }

    private static void place(Player player, Spot spot, Map<String, Level> levels) {
        Level level = levels.computeIfAbsent(spot.level(), key -> levels == CLIENT_LEVELS ? new ClientLevel() : new Level());
        if (player.level() != level) {
            if (player.level() != null) {
                player.level().players().remove(player);
            }
            level.players().add(player);
        }
        player.moveTo(spot.x(), spot.y(), spot.z(), level);
    }

    /** Every class under the classpath root (folder or jar) that holds the marker file. */
    private static List<Class<?>> scan(String marker) throws Exception {
        ClassLoader loader = LoaderHost.class.getClassLoader();
        URI uri = Objects.requireNonNull(loader.getResource(marker), "no " + marker + " on the classpath").toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened by an earlier scan
            }
        }
        Path root = Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }
}
