package es.callefen.victuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.BungeeCord.Player;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs in target/: the plug-in jar is loaded from target/plugins/ by the stand-in proxy, as the proxy does
public class LiveIT {

    /**
     * Relative to the working directory, so it resolves to target/plugins/Live/config.yml when the
     * tests run in target/.
     */
    static final Path CONFIG = Paths.get("plugins", "Live", "config.yml");
    static BungeeCord proxy;
    static Player ana, ben;

    @BeforeClass
    public static void start() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // REPLACE_EXISTING lets a rerun overwrite a jar left by an earlier run.
        Files.copy(Paths.get("live-1.0.jar"), Paths.get("plugins", "live-1.0.jar"), StandardCopyOption.REPLACE_EXISTING);
        // With the old file gone, the existence check in the first test can only pass if the
        // plug-in writes config.yml itself.
        Files.deleteIfExists(CONFIG);
        proxy = new BungeeCord();
        proxy.start();
        // "-" splits to the set {"-"}, which holds no real permission, so both players start
        // without any.
        ana = proxy.connect("Ana", "survival", "-");
        ben = proxy.connect("Ben", "lobby", "-");
    }

    /**
     * The proxy and both players are shared across tests, so messages from one test would
     * otherwise shift the indexes the next test asserts on.
     */
    @Before
    public void clear() {
        ana.received.clear();
        ben.received.clear();
    }

    static List<String> texts(Player player) {
        // The regex drops each § together with the one character after it, so "§aLIVE" becomes
        // "LIVE".
        return player.received.stream().map(m -> m.replaceAll("§.", "")).collect(Collectors.toList());
    }

    @Test
    public void startCreatesConfigAndRegistersCommands() {
        assertTrue(Files.exists(CONFIG));
        List<String> commands = proxy.getPluginManager().getCommands().stream().map(c -> c.getKey()).collect(Collectors.toList());
        assertTrue(commands.containsAll(Arrays.asList("directo", "live", "stream", "directoadmin")));
    }

    @Test
    public void directoFromNamedServerAnnouncesLivePlayingToEveryone() {
        proxy.run("Ana survival live.directo /directo https://example.org/ana");
        List<String> expected = Arrays.asList("LIVE Ana is streaming from Survival!\n[Click to watch] (click: https://example.org/ana)");
        assertEquals(expected, texts(ana));
        assertEquals(expected, texts(ben));
    }

    @Test
    public void directoFromOtherServerAnnouncesLive() {
        proxy.run("Ben lobby live.directo /stream https://example.org/ben");
        assertEquals(Arrays.asList("LIVE Ben is streaming now!\n[Click to watch] (click: https://example.org/ben)"), texts(ana));
    }

    @Test
    public void directoErrorsReachTheSenderAlone() {
        // The three lines cover, in order, no live.directo permission, no URL argument, and an
        // argument without a scheme.
        proxy.run("Ana survival - /directo https://example.org/ana");
        proxy.run("Ana survival live.directo /directo");
        proxy.run("Ana survival live.directo /directo example.org");
        assertEquals(Arrays.asList("You do not have permission to do that.", "Usage: /directo <url>",
                "That is not a valid URL, e.g. https://example.org/me"),
                texts(ana));
        // Ben is still connected but must get none of these errors.
        assertTrue(ben.received.isEmpty());
    }

    @Test
    public void reloadUsesTheEditedConfig() throws Exception {
        String config = new String(Files.readAllBytes(CONFIG), "UTF-8");
        Files.write(CONFIG, config.replace("[Click to watch]", "[Watch Ana]").getBytes("UTF-8"));
        // A line starting with "/" runs as the console, so the reply is recorded in proxy.console
        // rather than in a player's list.
        proxy.run("/directoadmin reload");
        assertEquals(Arrays.asList("Live: config.yml reloaded."), texts(proxy.console));
        proxy.run("Ana survival live.directo /directo https://example.org/ana");
        assertTrue(ana.received.get(0).contains("[Watch Ana]"));
        // The original text is restored before the second reload, so tests that run afterwards see
        // "[Click to watch]" again.
        Files.write(CONFIG, config.getBytes("UTF-8"));
        proxy.run("Ben lobby live.admin /directoadmin reload");
        // Index 1 because Ana's /directo on the line above was also broadcast to Ben; his list is
        // the announcement at 0 and the reload reply at 1.
        assertEquals("Live: config.yml reloaded.", texts(ben).get(1));
    }

    @Test
    public void directoadminErrors() {
        // live.directo alone does not allow the admin command.
        proxy.run("Ben lobby live.directo /directoadmin reload");
        proxy.run("Ben lobby live.admin /directoadmin");
        assertEquals(Arrays.asList("You do not have permission to do that.", "Usage: /directoadmin reload"),
                texts(ben));
    }
}
