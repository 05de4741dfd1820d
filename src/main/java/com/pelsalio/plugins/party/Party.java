/*
 * Holds one party's state: its leader, its members as UUIDs in join order, and a home that stays
 * null until set.
 */
package com.pelsalio.plugins.party;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

public class Party {
    private UUID leader;
    private final Set<UUID> members = new LinkedHashSet<>(); // in the order they joined, leader included
    private Location home;

    public Party(UUID leader) { this.leader = leader; members.add(leader); }

    public UUID getLeader() { return leader; }

    /**
     * Does not add the new leader to the members or drop the old one.
     */
    public void setLeader(UUID leader) { this.leader = leader; }

    /**
     * Returns the live set, not a copy.
     */
    public Set<UUID> getMembers() { return members; }

    public boolean isMember(UUID player) { return members.contains(player); }

    public void addMember(UUID player) { members.add(player); }

    public void removeMember(UUID player) { members.remove(player); }

    public int size() { return members.size(); }

    public Location getHome() { return home; }

    public void setHome(Location home) { this.home = home; }

    public boolean hasHome() { return home != null; }
}
