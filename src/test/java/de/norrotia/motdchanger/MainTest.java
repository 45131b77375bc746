/*
 * Tests the `main` plug-in end to end against a real BungeeCord `PluginManager` whose
 * `ProxyServer` is a deep-stubbed Mockito mock. Each test starts with the config file and its
 * folder deleted and the plug-in freshly enabled, so it begins from the written defaults. Commands
 * go in through `dispatchCommand` and their replies are read back from `sendMessage` by `run`.
 * Pings go through `callEvent` with a `ProxyPingEvent`, and `ping` returns the description the
 * plug-in put in. The plug-in manager stub is set before `enable`, so the plug-in's registrations
 * land on `plugins`, which `run` and `ping` then drive.
 */
package de.norrotia.motdchanger;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.yaml.snakeyaml.Yaml;

public class MainTest {
    static final String DELETE_HELP = "§3§lTo delete a MOTD type: /motdchanger delete number", GREAT = "§lGreat JOB :D";
    File file = new File("plugins/MotdChanger/config.yml");
    ProxyServer proxy = mock(ProxyServer.class, RETURNS_DEEP_STUBS);
    PluginManager plugins = new PluginManager(proxy);
    ProxiedPlayer admin = mock(ProxiedPlayer.class);

    @Before
    public void setUp() {
	file.delete();
	// Deleting the folder only works once it is empty, so the file has to go first.
	file.getParentFile().delete();
	when(proxy.getPluginManager()).thenReturn(plugins);
	when(admin.hasPermission("motdchanger.admin")).thenReturn(true);
	enable();
    }

    void enable() {
	// `CALLS_REAL_METHODS` builds a `main` without a loader, so `getProxy` and `getDescription`
	// are stubbed. `doReturn` is used because `when(plugin.getProxy())` would run the real method.
	main plugin = mock(main.class, CALLS_REAL_METHODS);
	doReturn(proxy).when(plugin).getProxy();
	doReturn(new Yaml().loadAs(getClass().getResourceAsStream("/plugin.yml"), PluginDescription.class)).when(plugin).getDescription();
	plugin.onEnable();
    }

    /**
     * `atLeast(0)` lets a command that sends nothing pass and yield an empty list.
     * `clearInvocations` makes each call see only its own messages.
     */
    List<String> run(CommandSender sender, String line) {
	plugins.dispatchCommand(sender, line);
	ArgumentCaptor<String> said = ArgumentCaptor.forClass(String.class);
	verify(sender, atLeast(0)).sendMessage(said.capture());
	clearInvocations(sender);
	return said.getAllValues();
    }

    /**
     * Builds the expected list reply, numbered from 1; for example, `list("§eOne")` gives the
     * header, "§6§l* §7[§6§l1§7] §r§eOne" and the delete help.
     */
    List<String> list(String... motds) {
	List<String> lines = new ArrayList<>(asList("§3§lList of MOTD's:"));
	for (int i = 0; i < motds.length; i++) lines.add("§6§l* §7[§6§l" + (i + 1) + "§7] §r" + motds[i]);
	lines.add(DELETE_HELP);
	return lines;
    }

    String ping() {
	ServerPing sent = new ServerPing(new ServerPing.Protocol("1.21", 767), new ServerPing.Players(100, 7, null), "x", (String) null);
	ServerPing answer = plugins.callEvent(new ProxyPingEvent(null, sent, (event, error) -> {})).getResponse();
	// The plug-in must change only the description and keep the version and player counts.
	assertEquals(sent.getVersion(), answer.getVersion());
	assertEquals(sent.getPlayers(), answer.getPlayers());
	return answer.getDescriptionComponent().toLegacyText().substring(2);
    }

    @Test
    public void enableWritesDefaultsThenReadsTheFile() throws Exception {
	// The file stores colour codes with '&', while list and ping replies show them with '§'.
	assertEquals(asList("# Your Message of the Day.", "motd:", "- '&3&lGreat JOB :D'", "- '&4&lGreat JOB :D'", "- '&a&lGreat JOB :D'"),
		Files.readAllLines(file.toPath()));
	Files.write(file.toPath(), "motd: ['&eOne']".getBytes());
	// Enabling again rereads the rewritten file instead of restoring the defaults.
	enable();
	assertEquals(list("§eOne"), run(admin, "motdchanger list"));
    }

    @Test
    public void pingsRotate() {
	// The three defaults come in file order, and the fourth ping wraps round to the first.
	assertEquals(asList("§3" + GREAT, "§4" + GREAT, "§a" + GREAT, "§3" + GREAT), asList(ping(), ping(), ping(), ping()));
    }

    @Test
    public void helpAndList() {
	assertEquals(asList("§3§lTo add a MOTD type: /motdchanger add text", DELETE_HELP, "§3§lTo list all MOTD's type: /motdchanger list",
		"§3§lTo reload the config type: /motdchanger reload"), run(admin, "motdchanger"));
	assertEquals(list("§3" + GREAT, "§4" + GREAT, "§a" + GREAT), run(admin, "motdchanger list"));
    }

    @Test
    public void addSavesTheEntry() throws Exception {
	assertEquals(asList("Motd geupdated. >> §bHello all"), run(admin, "motdchanger add &bHello all"));
	assertEquals(list("§3" + GREAT, "§4" + GREAT, "§a" + GREAT, "§bHello all"), run(admin, "motdchanger list"));
	assertTrue(Files.readAllLines(file.toPath()).contains("- '&bHello all'"));
    }

    @Test
    public void deleteTakesAListedNumber() {
	// After two pings the next ping would show the third entry, but once entry 1 is deleted it
	// shows the first remaining entry.
	ping();
	ping();
	// A missing or non-numeric argument only repeats the help; 4 is past the three entries.
	assertEquals(asList(DELETE_HELP), run(admin, "motdchanger delete"));
	assertEquals(asList(DELETE_HELP), run(admin, "motdchanger delete x"));
	assertEquals(asList("§3§lCant delete this MOTD..."), run(admin, "motdchanger delete 4"));
	assertEquals(asList("§3§lMOTD deleted..."), run(admin, "motdchanger delete 1"));
	assertEquals(list("§4" + GREAT, "§a" + GREAT), run(admin, "motdchanger list"));
	assertEquals("§4" + GREAT, ping());
	// Empties the list, then pings, which must log no exception.
	run(admin, "motdchanger delete 1");
	run(admin, "motdchanger delete 1");
	ping();
	verify(proxy.getLogger(), never()).log(any(), any(), any(Throwable.class));
	// The empty list survives a restart, so deletes were saved to the file.
	enable();
	assertEquals(list(), run(admin, "motdchanger list"));
    }

    @Test
    public void reloadReadsTheFile() throws Exception {
	Files.write(file.toPath(), "motd: ['&eOne', Two]".getBytes());
	assertEquals(asList("§3§lConfig reloaded."), run(admin, "motdchanger reload"));
	assertEquals(list("§eOne", "Two"), run(admin, "motdchanger list"));
    }

    @Test
    public void onlyAdminsAreAnswered() {
	// A mock sender's `hasPermission` defaults to false, so these senders get no reply and the
	// list is unchanged.
	assertEquals(asList(), run(mock(CommandSender.class), "motdchanger add &bConsole"));
	assertEquals(asList(), run(mock(ProxiedPlayer.class), "motdchanger delete 1"));
	assertEquals(list("§3" + GREAT, "§4" + GREAT, "§a" + GREAT), run(admin, "motdchanger list"));
    }
}
