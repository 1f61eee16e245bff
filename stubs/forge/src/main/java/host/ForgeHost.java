// The Forge host, a stand-in for the game: loads the mod the way Forge does, then plays a session read from standard input.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Arguments: {@code [server] [GAME_DIR]}. Without {@code server} it is a client whose own player is the
 * first to join; the config is read from GAME_DIR/config (the current directory by default).
 */
public final class ForgeHost {
    public static PrintStream out = System.out;

    private record Spot(double x, double y, double z, String level) {
    }

    private static final Map<String, ServerPlayer> ONLINE = new LinkedHashMap<>();
    private static final Map<String, Spot> SPOTS = new HashMap<>();
    private static final Map<String, Level> SERVER_LEVELS = new HashMap<>();
    /** This client's copies of the players, by name, and its levels. */
    private static final Map<String, Player> SEEN = new HashMap<>();
    private static final Map<String, Level> CLIENT_LEVELS = new HashMap<>();
    private static String ownName;

    private static IEventBus forgeBus;
    private static List<KeyMapping> keys = List.of();
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    public static void main(String[] args) throws Exception {
        run(args, System.in, new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    public static List<ServerPlayer> online() {
        return new ArrayList<>(ONLINE.values());
    }

    public static void run(String[] args, InputStream input, PrintStream output) throws Exception {
        out = output;
        // The served event bus logs through log4j's API: its plain logger, not a missing implementation.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        boolean client = !Arrays.asList(args).contains("server");
        Path gameDir = Path.of(Arrays.stream(args).filter(arg -> !arg.equals("server")).findFirst().orElse("."));
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        IEventBus modBus = IEventBus.create();
        forgeBus = IEventBus.create();

        List<Class<?>> classes = scan("META-INF/mods.toml");
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                subscribe(type, subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus);
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                for (ModConfig config : context.configs) {
                    config.getSpec().load(gameDir.resolve("config").resolve(mod.value() + "-common.toml"));
                    modBus.post(new ModConfigEvent(config));
                }
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        if (client) {
            keys = modBus.post(new RegisterKeyMappingsEvent()).mappings;
        }
        // Posted once, before the session starts, whereas Forge posts this event each time the
        // server builds its command tree, such as at server start and on reload.
        forgeBus.post(new RegisterCommandsEvent(DISPATCHER));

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

    private static void play(String[] words, String line, boolean client) {
        Minecraft minecraft = Minecraft.m_91087_();
        String name = words[1 % words.length];
        switch (words[0]) {
            case "join" -> {
                SPOTS.put(name, spot(words, "overworld"));
                ServerPlayer player = new ServerPlayer(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
                ONLINE.put(name, player);
                place(player, SPOTS.get(name), SERVER_LEVELS);
                if (client && ownName == null) {
                    ownName = name;
                    ONLINE.keySet().forEach(ForgeHost::see);
                    minecraft.f_91074_ = (LocalPlayer) SEEN.get(name);
                    minecraft.f_91073_ = minecraft.f_91074_.m_9236_();
                    minecraft.m_91118_(minecraft.f_91074_);
                } else if (ownName != null) {
                    see(name);
                }
                forgeBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "move" -> {
                ServerPlayer player = player(name);
                SPOTS.put(name, spot(words, SPOTS.get(name).level()));
                place(player, SPOTS.get(name), SERVER_LEVELS);
                if (SEEN.containsKey(name)) {
                    place(SEEN.get(name), SPOTS.get(name), CLIENT_LEVELS);
                }
                if (name.equals(ownName)) {
                    minecraft.f_91073_ = minecraft.f_91074_.m_9236_();
                }
            }
            case "leave" -> {
                ServerPlayer player = player(name);
                ONLINE.remove(name);
                player.m_9236_().m_6907_().remove(player);
                forgeBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                Player seen = SEEN.remove(name);
                if (seen != null) {
                    seen.m_9236_().m_6907_().remove(seen);
                }
                if (name.equals(ownName)) {
                    ownName = null;
                    SEEN.clear();
                    CLIENT_LEVELS.clear();
                    minecraft.f_91074_ = null;
                    minecraft.f_91073_ = null;
                    minecraft.m_91118_(null);
                }
            }
            case "cmd" -> command(player(name), line.split("\\s+", 3)[2]);
            case "console" -> command(null, line.split("\\s+", 2)[1]);
            case "press" -> {
                keys.stream().filter(key -> key.name.endsWith("." + name)).findFirst()
                        .orElseThrow(IllegalArgumentException::new).click();
                tick(1);
            }
            case "tick" -> {
                if (client) {
                    // Only client tick events are ever posted, and on a server this action does
                    // nothing, whereas the game also posts server and player tick events every
                    // tick.
                    tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                }
            }
            default -> throw new IllegalArgumentException(line);
        }
    }

    private static void tick(int count) {
        for (int i = 0; i < count; i++) {
            forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    private static void command(ServerPlayer player, String command) {
        try {
            // Runs the command straight through the dispatcher, whereas Forge first posts a
            // CommandEvent that listeners can cancel or change.
            DISPATCHER.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException exception) {
            out.println("command failed: " + exception.getMessage());
        }
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = ONLINE.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name);
        }
        return player;
    }

    private static Spot spot(String[] words, String level) {
        return new Spot(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                words.length > 5 ? words[5] : level);
    }

    /** This client makes its copy of an online player: its own player is a LocalPlayer. */
    private static void see(String name) {
        ServerPlayer player = ONLINE.get(name);
        Player copy = name.equals(ownName) ? new LocalPlayer(player.m_20148_(), name) : new Player(player.m_20148_(), name);
        SEEN.put(name, copy);
        place(copy, SPOTS.get(name), CLIENT_LEVELS);
    }

    private static void place(Player player, Spot spot, Map<String, Level> levels) {
        Level level = levels.computeIfAbsent(spot.level(), key -> new Level());
        if (player.m_9236_() != level) {
            if (player.m_9236_() != null) {
                player.m_9236_().m_6907_().remove(player);
            }
            level.m_6907_().add(player);
        }
        player.moveTo(spot.x(), spot.y(), spot.z(), level);
    }

    /** Every class under the classpath root (folder or jar) that holds the marker file. */
    private static List<Class<?>> scan(String marker) throws Exception {
        ClassLoader loader = ForgeHost.class.getClassLoader();
        URL url = Objects.requireNonNull(loader.getResource(marker), "no " + marker + " on the classpath");
        URI uri = url.toURI();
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

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus bus) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                bus.addListener((Class<Event>) method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(null, event);
                    } catch (IllegalAccessException | InvocationTargetException exception) {
                        throw new IllegalStateException(exception.getCause() != null ? exception.getCause() : exception);
                    }
                });
            }
        }
    }
}
