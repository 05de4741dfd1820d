/*
 * Handles the player-only /party command by routing the first argument to a subcommand, checking
 * membership or leadership for that player, and handing each state change to the plugin's shared
 * PartyManager. Results and errors go back as chat messages. Every path returns true, so Bukkit
 * never prints the command's registered usage text. Tab completion offers subcommand names by
 * prefix and online player names for invite.
 */
package com.pelsalio.plugins.party;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PartyCommand implements CommandExecutor, TabCompleter {
    private final PartyPlugin plugin;

    public PartyCommand(PartyPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away because every subcommand keys party state on
        // the sender's UUID; the pattern binds the cast player to p.
        if (!(sender instanceof Player p)) { sender.sendMessage("Only players can use party commands"); return true; }

        PartyManager manager = plugin.getManager();

        if (args.length == 0) {
            p.sendMessage("/party create|invite|accept|leave|disband|info|chat <message>");
            return true;
        }

        // Matching is case-insensitive; a name that matches no case drops out of the switch to the
        // unknown-subcommand reply.
        switch (args[0].toLowerCase()) {
            case "create" -> {
                // This check keeps a player who already belongs to a party from creating a second
                // one.
                if (manager.getParty(p.getUniqueId()) != null) { p.sendMessage("You are already in a party"); return true; }
                manager.createParty(p.getUniqueId());
                p.sendMessage("Party created. Invite players with /party invite <name>");
                return true;
            }
            case "invite" -> {
                if (args.length < 2) { p.sendMessage("Usage: /party invite <player>"); return true; }
                // Bukkit.getPlayer looks up online players by name, so a target who is offline
                // gives null here.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) { p.sendMessage("Player not found"); return true; }
                // The boolean from invite selects the message, and the failure text gives no exact
                // reason.
                if (manager.invite(p.getUniqueId(), target.getUniqueId())) p.sendMessage("Invitation sent to " + target.getName()); else p.sendMessage("Couldn't invite (maybe not in a party)");
                return true;
            }
            case "accept" -> {
                // hasInvite is checked first, so acceptInvite is only called when an invite
                // exists.
                if (!manager.hasInvite(p.getUniqueId())) { p.sendMessage("You have no invites"); return true; }
                manager.acceptInvite(p.getUniqueId());
                p.sendMessage("Joined the party");
                return true;
            }
            case "leave" -> {
                if (manager.getParty(p.getUniqueId()) == null) { p.sendMessage("You are not in a party"); return true; }
                manager.leaveParty(p.getUniqueId());
                p.sendMessage("You left the party");
                return true;
            }
            case "disband" -> {
                Party party = manager.getParty(p.getUniqueId());
                // The null test runs first so getLeader is never called on a missing party, and
                // both cases share one reply.
                if (party == null || !party.getLeader().equals(p.getUniqueId())) { p.sendMessage("You are not the leader"); return true; }
                manager.disband(party);
                p.sendMessage("Party disbanded");
                return true;
            }
            case "info" -> {
                Party info = manager.getParty(p.getUniqueId());
                if (info == null) { p.sendMessage("You are not in a party"); return true; }
                // Names are looked up by UUID among online players, and anyone offline, leader
                // included, is shown as the raw UUID string.
                StringBuilder sb = new StringBuilder("Party leader: ").append(plugin.getServer().getPlayer(info.getLeader()) != null ? plugin.getServer().getPlayer(info.getLeader()).getName() : info.getLeader().toString())
                        .append(" Members: ");
                // Each member gets a trailing separator, so two members give "Members: A, B, "
                // with a comma at the end.
                info.getMembers().forEach(u -> sb.append(plugin.getServer().getPlayer(u) != null ? plugin.getServer().getPlayer(u).getName() : u.toString()).append(", "));
                p.sendMessage(sb.toString());
                return true;
            }
            case "sethome" -> {
                Party setParty = manager.getParty(p.getUniqueId());
                // Only the leader may set the home, and it takes the caller's current location.
                if (setParty == null || !setParty.getLeader().equals(p.getUniqueId())) { p.sendMessage("You are not the leader or not in a party"); return true; }
                manager.setPartyHome(p.getUniqueId(), p.getLocation());
                p.sendMessage("Party home set to your current location");
                return true;
            }
            case "home" -> {
                Party homeParty = manager.getParty(p.getUniqueId());
                if (homeParty == null) { p.sendMessage("You are not in a party"); return true; }
                // An unset home is reported here, so the later message only covers a teleport that
                // returns false.
                if (!homeParty.hasHome()) { p.sendMessage("Party home is not set"); return true; }
                if (!manager.teleportToHome(p.getUniqueId())) p.sendMessage("Failed to teleport to party home");
                return true;
            }
            case "chat" -> {
                if (args.length < 2) { p.sendMessage("Usage: /party chat <message>"); return true; }
                Party chatParty = manager.getParty(p.getUniqueId());
                if (chatParty == null) { p.sendMessage("You are not in a party"); return true; }
                // The words after the subcommand are joined back with single spaces, e.g.
                // ["chat","hi","all"] gives "hi all".
                String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                manager.sendPartyMessage(chatParty, p.getUniqueId(), msg);
                return true;
            }
        }

        p.sendMessage("Unknown subcommand");
        return true;
    }

    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            java.util.List<String> subs = java.util.List.of("create","invite","accept","leave","disband","info","sethome","home","chat");
            java.util.List<String> out = new java.util.ArrayList<>();
            // The typed text is lower-cased before prefix matching, so "IN" suggests both "invite"
            // and "info".
            for (String s : subs) if (s.startsWith(args[0].toLowerCase())) out.add(s);
            return out;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("invite")) {
            java.util.List<String> names = new java.util.ArrayList<>();
            // All online names are returned without filtering by what has been typed so far.
            for (Player pl : Bukkit.getOnlinePlayers()) names.add(pl.getName());
            return names;
        }
        return Collections.emptyList();
    }
}
