package com.pelsalio.plugins.party;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PartyListener implements Listener {
    private final PartyPlugin plugin;
    public PartyListener(PartyPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting counts as leaving: a leader hands over to another member, and a leader alone
        // disbands the party.
        plugin.getManager().leaveParty(event.getPlayer().getUniqueId());
    }

    /**
     * Only the format changes; Bukkit fills %1$s with the sender's display name and %2$s with the
     * message.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Allow players in party to be highlighted in normal chat (simple format)
        if (plugin.getManager().getParty(event.getPlayer().getUniqueId()) != null) {
            // color party members' name green in chat
            event.setFormat(ChatColor.GREEN + "%1$s" + ChatColor.RESET + ": %2$s");
        }
    }
}
