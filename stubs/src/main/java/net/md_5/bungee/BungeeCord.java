// Stand-in for the BungeeCord proxy, not the real one: it loads the plug-ins in plugins/ through the
// real API's PluginManager and lets console lines "PLAYER SERVER PERMISSIONS /command args" play players;
// a line "/command args" is run by the console, which has every permission.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final Map<String, Player> players = new LinkedHashMap<>();
    public final Player console = new Player("CONSOLE", CommandSender.class);

    public BungeeCord() {
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord();
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                proxy.run(line);
            }
        }
    }

    public void start() {
        getPluginsFolder().mkdirs();
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    // One console line: PLAYER SERVER PERMISSIONS /command args, or /command args for the console itself
    public void run(String line) {
        String[] parts = line.trim().split(" ", 4);
        if (parts[0].startsWith("/")) {
            dispatch(console.proxy, line.trim());
        } else if (parts.length < 4 || !parts[3].startsWith("/")) {
            logger.warning("Expected: PLAYER SERVER PERMISSIONS /command args, or /command args");
        } else {
            dispatch(connect(parts[0], parts[1], parts[2]).proxy, parts[3]);
        }
    }

    private void dispatch(CommandSender sender, String command) {
        if (!pluginManager.dispatchCommand(sender, command.substring(1))) {
            logger.warning("Unknown command: " + command);
        }
    }

    // Connects the player if new, and puts it on that server with those permissions ("-" for none)
    public Player connect(String name, String server, String permissions) {
        Player player = players.computeIfAbsent(name, n -> new Player(n, ProxiedPlayer.class));
        player.server = server;
        player.permissions = new HashSet<>(Arrays.asList(permissions.split(",")));
        return player;
    }

    public static class Player implements InvocationHandler {
        public final List<String> received = new ArrayList<>();
        private final String name;
        private final CommandSender proxy;
        private String server;
        private Set<String> permissions; // null for the console: every permission

        Player(String name, Class<? extends CommandSender> type) {
            this.name = name;
            this.proxy = proxy(type, this);
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "getServer":
                    ServerInfo info = proxy(ServerInfo.class, (i, m, a) -> m.getName().equals("getName") ? server : null);
                    return proxy(Server.class, (s, m, a) -> m.getName().equals("getInfo") ? info : null);
                case "sendMessage":
                    Object message = args[args.length - 1];
                    receive(message instanceof BaseComponent ? new BaseComponent[]{(BaseComponent) message}
                            : message instanceof BaseComponent[] ? (BaseComponent[]) message : TextComponent.fromLegacyText(String.valueOf(message)));
                    return null;
                default:
                    return null;
            }
        }

        private void receive(BaseComponent[] message) {
            StringBuilder text = new StringBuilder(BaseComponent.toLegacyText(message));
            links(Arrays.asList(message), text);
            received.add(text.toString());
            System.out.println("[" + name + "] " + text);
        }

        private static void links(List<BaseComponent> parts, StringBuilder text) {
            for (BaseComponent part : parts) {
                ClickEvent click = part.getClickEvent();
                if (click != null && click.getAction() == ClickEvent.Action.OPEN_URL) {
                    text.append(" (click: ").append(click.getValue()).append(')');
                }
                if (part.getExtra() != null) {
                    links(part.getExtra(), text);
                }
            }
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values().stream().map(p -> (ProxiedPlayer) p.proxy).collect(Collectors.toList()); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Logger getLogger() { return logger; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    /**
     * Always an empty list here, whereas the real proxy returns the disabled commands from its own
     * config.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() { return proxy(ProxyConfig.class, (c, m, a) -> m.getName().equals("isLogCommands") ? true : null); }
    /**
     * Returns the key unchanged and ignores the arguments, unlike the real proxy, which looks the
     * key up in its message bundle and formats the arguments into it.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public CommandSender getConsole() { return console.proxy; }

    // The rest of the proxy is not stood in for: these do nothing or return nothing.
    @Override public String getName() { return "BungeeCord stand-in"; }
    @Override public String getVersion() { return null; }
    /**
     * Always null here, while the real proxy finds a connected player by name, or by UUID in the
     * overload below.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return null; }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    @Override public void stop() { }
    @Override public void stop(String reason) { }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return null; }
    @Override public String getGameVersion() { return null; }
    @Override public int getProtocolVersion() { return 0; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    /**
     * Null here rather than the real proxy's task scheduler.
     */
    @Override public TaskScheduler getScheduler() { return null; }
    /**
     * Always zero, whereas the real proxy counts its connected players.
     */
    @Override public int getOnlineCount() { return 0; }
    /**
     * Sends nothing in this stub, unlike the real proxy, which sends the message to its connected
     * players.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<ProxiedPlayer> matchPlayer(String name) { return null; }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
