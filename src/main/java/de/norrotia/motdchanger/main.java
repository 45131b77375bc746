/*
 * Rotates the server-list MOTD of a BungeeCord proxy through a configured list, and lets players
 * with an admin permission manage that list by command. On enable it registers itself as the ping
 * listener, loads MainConfig and registers the motdchanger command. The command reads and changes
 * config.motd and saves it, while onPing reads the same list and advances a shared index, so each
 * ping shows the next entry and wraps back to the first.
 */
package de.norrotia.motdchanger;

import net.craftminecraft.bungee.bungeeyaml.bukkitapi.InvalidConfigurationException;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class main extends Plugin implements Listener {
	private MainConfig config;

	public void onEnable() {

		getProxy().getPluginManager().registerListener(this, this);
		this.config = new MainConfig(this);
		// Seeds lastMotd from the entry at index (0 at startup) only when the list has entries,
		// because get on an empty list would throw.
		if(!config.motd.isEmpty())lastMotd = config.motd.get(index).replace("?", "§");
		
		
		getProxy().getPluginManager().registerCommand(this, new Command("motdchanger") {
		    @Override
		    public void execute(CommandSender sender, String[] args) {
			// Console and other non-player senders get no reply, and players without the
			// permission are silently ignored too.
			if(!(sender instanceof ProxiedPlayer))return;
			ProxiedPlayer p = (ProxiedPlayer) sender;
			if(!p.hasPermission("motdchanger.admin"))return;
			if(args.length >= 1)
			{
			    if(args[0].equalsIgnoreCase("reload"))
			    {
				try {
				    config.reload();
				} catch (InvalidConfigurationException e) {
				    e.printStackTrace();
				    return;
				}
				p.sendMessage("§3§lConfig reloaded.");
				return;
			    }
			    else if(args[0].equalsIgnoreCase("list"))
			    {
				p.sendMessage("§3§lList of MOTD's:");
				for(int i = 0; i < config.motd.size(); i++)
				{
				    // Numbers are shown 1-based so they match the argument that delete expects.
				    p.sendMessage("§6§l* §7[§6§l" + (i+1) + "§7] §r" + config.motd.get(i).replaceAll("&", "§"));
				}
				p.sendMessage("§3§lTo delete a MOTD type: /motdchanger delete number");
				return;
			    }
			    else if(args[0].equalsIgnoreCase("delete"))
			    {
				if(args.length > 1)
				{
				    if(args[1].matches("[0-9]+"))
				    {
					// Example: "delete 2" targets position 1 and is accepted only if the list has
					// at least 2 entries, while "0" gives -1 and is rejected.
					if(Integer.valueOf(args[1])-1 >= 0 && (Integer.valueOf(args[1])-1) < config.motd.size())
					{
					    // The argument is an int expression, so remove(int) deletes by position
					    // rather than by matching an object.
					    config.motd.remove(Integer.valueOf(args[1])-1);
					    try {
						config.save();
					    } catch (InvalidConfigurationException e) {
						e.printStackTrace();
						return;
					    }
					    p.sendMessage("§3§lMOTD deleted...");
					}
					else
					{
					    p.sendMessage("§3§lCant delete this MOTD...");
					}
				    }
				    else
				    {
					p.sendMessage("§3§lTo delete a MOTD type: /motdchanger delete number");
				    }
				}
				else
				{
				    p.sendMessage("§3§lTo delete a MOTD type: /motdchanger delete number");
				}
			    }
			    else if(args[0].equalsIgnoreCase("add"))
			    {
				if(args.length > 1)
				{
				    String motd = "";
				    // Joins the words with single spaces, e.g. "add Hi &aall" stores "Hi &aall",
				    // keeping & codes raw until display.
				    for(int i = 1; i < args.length; i++)
				    {
					if(i != args.length-1)
					{
					    motd = motd + args[i] + " ";
					}
					else
					{
					    motd = motd + args[i];
					}
				    }
				    lastMotd = motd;
				
				    config.motd.add(lastMotd);
				    try {
					config.save();
				    } catch (InvalidConfigurationException e) {
					e.printStackTrace();
					return;
				    }
				    // A failed reload here is only logged, and the confirmation is still sent.
				    try {
					config.reload();
				    } catch (InvalidConfigurationException e) {
					e.printStackTrace();
				    }
				    p.sendMessage("Motd geupdated. >> " + lastMotd.replaceAll("&", "§"));
				}
				else
				{
				    p.sendMessage("§3§lTo add a MOTD type: /motdchanger add text");
				}
			    }
			}
			else
			{
			    p.sendMessage("§3§lTo add a MOTD type: /motdchanger add text");
			    p.sendMessage("§3§lTo delete a MOTD type: /motdchanger delete number");
			    p.sendMessage("§3§lTo list all MOTD's type: /motdchanger list");
			    p.sendMessage("§3§lTo reload the config type: /motdchanger reload");
			}
		    }
		});
	}

	public String lastMotd;
	/**
	 * Position of the entry the next ping will show, shared with the command through config.motd's
	 * size.
	 */
	public int index = 0;

	@EventHandler
	public synchronized void onPing(ProxyPingEvent ev) {

	    if(config.motd.isEmpty())return;
	    // the list may have shrunk since the last ping (delete or reload)
	    if(index >= config.motd.size())
	    {
		index = 0;
	    }

	    // Keeps the version, players and favicon of the original response and swaps only the
	    // description text.
	    ServerPing sp = new ServerPing(ev.getResponse().getVersion(), ev.getResponse().getPlayers(),
		    config.motd.get(index).replaceAll("&","§"), ev.getResponse().getFaviconObject());

	    ev.setResponse(sp);

	    // With 3 entries, successive pings show positions 0, 1, 2, 0.
	    index++;
	    if(index >= config.motd.size())
	    {
		index = 0;
	    }
	    
	}

}
