/*
 * Acts as the plugin entry point: on enable it creates the shared PartyManager and wires the party
 * command, tab completer and listener to this plugin, and on disable it asks the manager to save
 * parties.
 */
package com.pelsalio.plugins.party;

import org.bukkit.plugin.java.JavaPlugin;

public class PartyPlugin extends JavaPlugin {
    private PartyManager manager;

    @Override
    public void onEnable() {
        manager = new PartyManager(this);
        // register commands
        getCommand("party").setExecutor(new PartyCommand(this));
        getCommand("party").setTabCompleter(new PartyCommand(this));
        // register listener
        getServer().getPluginManager().registerEvents(new PartyListener(this), this);
        // create default config
        saveDefaultConfig();
        getLogger().info("PartyPlugin enabled");
    }

    @Override
    public void onDisable() {
        // manager stays null if onEnable never reached its assignment, so the check avoids a
        // NullPointerException on shutdown.
        if (manager != null) manager.saveParties();
        getLogger().info("PartyPlugin disabled");
    }

    public PartyManager getManager() { return manager; }
}
