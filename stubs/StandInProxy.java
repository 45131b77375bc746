// Stands in for the BungeeCord proxy, which no registry serves: loads the plug-in jars in args[0],
// then reads lines: "ping" pings; any other line is a command of a player with motdchanger.admin.
import static org.mockito.Mockito.*;

import java.io.File;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {
    public static void main(String[] args) throws Exception {
	PrintStream out = new PrintStream(System.out, true, "UTF-8");
	ProxyServer proxy = mock(ProxyServer.class, RETURNS_DEEP_STUBS);
	when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
	PluginManager plugins = new PluginManager(proxy);
	when(proxy.getPluginManager()).thenReturn(plugins);
	ProxyServer.setInstance(proxy);
	plugins.detectPlugins(new File(args[0]));
	plugins.loadPlugins();
	plugins.enablePlugins();
	ProxiedPlayer player = mock(ProxiedPlayer.class);
	when(player.hasPermission("motdchanger.admin")).thenReturn(true);
	doAnswer(call -> { out.println(call.getArgument(0, String.class)); return null; }).when(player).sendMessage(anyString());
	for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
	    String line = in.nextLine();
	    if (line.equals("ping")) {
		// Unlike the real proxy, which passes the pinging client's connection, this passes a null
		// connection and a fixed ping, and the callback ignores the result.
		ServerPing answer = plugins.callEvent(new ProxyPingEvent(null, new ServerPing(new ServerPing.Protocol("1.21", 767),
			new ServerPing.Players(100, 7, null), "A proxy", (String) null), (event, error) -> {})).getResponse();
		out.println(answer.getDescription() + " | " + answer.getVersion() + " | " + answer.getPlayers());
	    } else plugins.dispatchCommand(player, line);
	}
    }
}
