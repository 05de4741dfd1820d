package com.pelsalio.plugins.party;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * playerParty maps each member to their party, and parties holds each party once; both must be
 * updated together. invites is keyed by target, so a player has at most one pending invite.
 */
public class PartyManager {
    private final Map<UUID, Party> playerParty = new HashMap<>();
    private final List<Party> parties = new ArrayList<>();
    private final Map<UUID, UUID> invites = new HashMap<>(); // target -> inviter
    private final PartyPlugin plugin;
    private final File dataFile;

    public PartyManager(PartyPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "parties.yml");
        // Parties are loaded here, so they exist before the plugin registers its commands and
        // listener.
        loadParties();
    }

    // Create a party where the creator is the leader
    public boolean createParty(UUID leader) {
        if (playerParty.containsKey(leader)) return false;
        Party p = new Party(leader);
        parties.add(p);
        playerParty.put(leader, p);
        return true;
    }

    public boolean invite(UUID inviter, UUID target) {
        Party party = playerParty.get(inviter);
        if (party == null) return false;
        if (party.isMember(target)) return false;
        // This replaces any earlier pending invite for the same target.
        invites.put(target, inviter);
        Player t = Bukkit.getPlayer(target);
        if (t != null) {
            // The text comes from messages.invited. {leader} becomes the inviter's name, or
            // "Leader" when the inviter is offline.
            t.sendMessage(ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("messages.invited", "&aYou have been invited to {leader}'s party. Type /party accept to join.")
                    .replace("{leader}", plugin.getServer().getPlayer(inviter) != null ? plugin.getServer().getPlayer(inviter).getName() : "Leader")));
        }
        return true;
    }

    public boolean hasInvite(UUID target) { return invites.containsKey(target); }

    public boolean acceptInvite(UUID target) {
        // The invite is removed before anything else, so each invite can be used at most once.
        UUID inviter = invites.remove(target);
        if (inviter == null) return false;
        Party party = playerParty.get(inviter);
        if (party == null) {
            // create if inviter no longer in a party
            party = new Party(inviter);
            parties.add(party);
            playerParty.put(inviter, party);
        }
        // The old party is left first so the player ends up mapped to one party only.
        if (getParty(target) != party) leaveParty(target);
        party.addMember(target);
        playerParty.put(target, party);
        Player t = Bukkit.getPlayer(target);
        if (t != null) {
            t.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.joined", "&aYou joined the party.")));
        }
        return true;
    }

    /**
     * Returns false when the player is in no party.
     */
    public boolean leaveParty(UUID player) {
        Party party = playerParty.get(player);
        if (party == null) return false;
        if (party.getLeader().equals(player)) {
            // disband if the leader is alone, otherwise transfer leadership
            if (party.size() <= 1) {
                disband(party);
                return true;
            }
            // transfer leadership to first other member
            UUID newLeader = party.getMembers().stream().filter(u -> !u.equals(player)).findFirst().orElse(null);
            if (newLeader != null) {
                party.removeMember(player);
                party.setLeader(newLeader);
                playerParty.remove(player);
                return true;
            }
            return false;
        } else {
            party.removeMember(player);
            playerParty.remove(player);
            return true;
        }
    }

    public void disband(Party party) {
        // Pending invites sent by these members stay. Accepting one later builds a new party led
        // by that inviter.
        for (UUID member : party.getMembers()) playerParty.remove(member);
        parties.remove(party);
    }

    public Party getParty(UUID player) { return playerParty.get(player); }

    public void sendPartyMessage(Party party, UUID from, String msg) {
        // An offline sender is shown as "Unknown".
        String name = plugin.getServer().getPlayer(from) != null ? plugin.getServer().getPlayer(from).getName() : "Unknown";
        for (UUID m : party.getMembers()) {
            Player p = Bukkit.getPlayer(m);
            if (p != null) {
                // msg goes through translateAlternateColorCodes too, so '&' codes in a player's
                // message become colors.
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&bParty&7] &b" + name + "&r: &f" + msg));
            }
        }
    }

    // Set the party's home to the given location. Only works if the player is the leader of the party.
    public boolean setPartyHome(UUID player, Location loc) {
        Party party = getParty(player);
        if (party == null) return false;
        if (!party.getLeader().equals(player)) return false;
        party.setHome(loc);
        return true;
    }

    // Teleport the player to the party's stored home, if set. Only works for members of a party that has a home.
    public boolean teleportToHome(UUID player) {
        Party party = getParty(player);
        if (party == null) return false;
        if (!party.hasHome()) return false;
        Player p = Bukkit.getPlayer(player);
        if (p == null) return false;
        p.teleport(party.getHome());
        return true;
    }

    /**
     * Rewrites the whole file. Parties are keyed 0..n-1 in list order, so keys can change between
     * saves. A home is written only when set.
     */
    public void saveParties() {
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        org.bukkit.configuration.file.YamlConfiguration cfg = new org.bukkit.configuration.file.YamlConfiguration();
        int i = 0;
        for (Party p : parties) {
            String path = "parties." + i;
            cfg.set(path + ".leader", p.getLeader().toString());
            List<String> members = new ArrayList<>();
            for (UUID m : p.getMembers()) members.add(m.toString());
            cfg.set(path + ".members", members);
            if (p.hasHome()) {
                Location h = p.getHome();
                // The world is stored by name and looked up by name on load.
                cfg.set(path + ".home.world", h.getWorld().getName());
                cfg.set(path + ".home.x", h.getX());
                cfg.set(path + ".home.y", h.getY());
                cfg.set(path + ".home.z", h.getZ());
                cfg.set(path + ".home.yaw", h.getYaw());
                cfg.set(path + ".home.pitch", h.getPitch());
            }
            i++;
        }
        // A failed save is only logged; the parties in memory are unaffected.
        try { cfg.save(dataFile); } catch (java.io.IOException e) {
            plugin.getLogger().severe("Failed to save parties.yml: " + e.getMessage());
        }
    }

    public void loadParties() {
        if (!dataFile.exists()) return;
        org.bukkit.configuration.file.YamlConfiguration cfg = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(dataFile);
        if (!cfg.isConfigurationSection("parties")) return;
        // Keys are the indexes written by saveParties; their values are not otherwise used.
        for (String key : cfg.getConfigurationSection("parties").getKeys(false)) {
            String base = "parties." + key;
            String leaderStr = cfg.getString(base + ".leader");
            // An entry without a leader is skipped entirely.
            if (leaderStr == null) continue;
            UUID leader = UUID.fromString(leaderStr);
            Party p = new Party(leader);
            List<String> members = cfg.getStringList(base + ".members");
            for (String m : members) {
                // An unparseable member UUID skips only that member.
                try {
                    UUID u = UUID.fromString(m);
                    p.addMember(u);
                    // Only listed members are mapped, so a leader appears in playerParty only if
                    // also in members.
                    playerParty.put(u, p);
                } catch (Exception e) { /* ignore */ }
            }
            // load home if present
            if (cfg.contains(base + ".home.world")) {
                String world = cfg.getString(base + ".home.world");
                double x = cfg.getDouble(base + ".home.x");
                double y = cfg.getDouble(base + ".home.y");
                double z = cfg.getDouble(base + ".home.z");
                // Yaw and pitch are floats in Location, so the stored doubles are narrowed back.
                float yaw = (float) cfg.getDouble(base + ".home.yaw");
                float pitch = (float) cfg.getDouble(base + ".home.pitch");
                // A home in a world not loaded at this point is dropped, and the next save omits
                // it.
                if (Bukkit.getWorld(world) != null) {
                    p.setHome(new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch));
                }
            }
            parties.add(p);
        }
    }
}
