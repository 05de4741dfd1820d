/*
 * Runs the party plug-in end to end on StandInServer: each test feeds console lines that join,
 * quit, move or chat as players, run slash commands or ask for tab completion, then asserts on the
 * text printed back. The first expect call builds the server in a fresh temporary folder, where
 * the plug-in keeps its files. restart disables the plug-in and drops the server, so the next
 * expect reloads from the same folder. Output is cleared before each batch.
 */
package com.pelsalio.plugins.party;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartyPluginTest {
    /**
     * Shared setup: Alice leads a party and Bob has joined it; tests append more lines after it.
     */
    private static final String PARTY = "join Alice\njoin Bob\nAlice /party create\nAlice /party invite Bob\nBob /party accept\n";
    /**
     * Starts with a space so that "[Bob]" + NOT_IN matches the "[name] message" form players are
     * sent.
     */
    private static final String NOT_IN = " You are not in a party";

    @TempDir File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    // Feeds console lines to the server and checks that it printed each expected line
    private String expect(String input, String... said) throws Exception {
        // Lazy, so after restart the next call builds a server that reloads from the same folder.
        if (server == null) server = new StandInServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        out.reset();
        // An empty input still yields one empty line, which the server answers with an
        // unknown-player notice; expect("") is used only to start the server.
        for (String line : input.split("\n")) server.line(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        // Requiring the newline pins the line's end: "Members: Alice, " followed by a newline does
        // not occur in "Members: Alice, Bob, ".
        for (String s : said) assertTrue(printed.contains(s + "\n"), () -> "no \"" + s + "\" in:\n" + printed);
        return printed;
    }

    /**
     * stop runs the plug-in's onDisable, after which parties.yml exists.
     */
    private void restart() { server.stop(); server = null; }

    private File data(String name) { return new File(dir, "plugins/PartyPlugin/" + name); }

    @Test
    void usageAndUnknownSubcommand() throws Exception {
        expect("join Alice\nAlice /party\nAlice /party dance", "[Alice] /party create|invite|accept|leave|disband|info|chat <message>", "[Alice] Unknown subcommand");
    }

    @Test
    void create() throws Exception {
        expect("join Alice\nAlice /party create\nAlice /party create", "[Alice] Party created. Invite players with /party invite <name>", "[Alice] You are already in a party");
    }

    @Test
    void inviteAndAccept() throws Exception {
        // Bob, already in Alice's party, accepts Carl's invite; Alice's last info must end after
        // her own name, so Bob is no longer listed there.
        expect(PARTY + "Bob /party info\njoin Carl\nCarl /party create\nCarl /party invite Bob\nBob /party accept\nAlice /party info",
                "[Bob] §aYou have been invited to Alice's party. Type /party accept to join.", "[Alice] Invitation sent to Bob",
                "[Bob] §aYou joined the party.", "[Bob] Joined the party", "[Bob] Party leader: Alice Members: Alice, Bob, ", "[Alice] Party leader: Alice Members: Alice, ");
    }

    @Test
    void leave() throws Exception {
        expect(PARTY + "Bob /party leave\nAlice /party info\nBob /party info", "[Bob] You left the party", "[Alice] Party leader: Alice Members: Alice, ", "[Bob]" + NOT_IN);
    }

    @Test
    void disband() throws Exception {
        expect(PARTY + "Alice /party disband\nBob /party info", "[Alice] Party disbanded", "[Bob]" + NOT_IN);
    }

    @Test
    void sethomeAndHome() throws Exception {
        expect(PARTY + "tp Alice 10 70 5\nAlice /party sethome\nBob /party home", "[Alice] Party home set to your current location", "Bob is at world 10.0 70.0 5.0");
    }

    @Test
    void partyChatReachesOnlyMembers() throws Exception {
        expect(PARTY);
        // Carl joined after the party formed, and no line addressed to him may appear.
        assertFalse(expect("join Carl\nBob /party chat hi there", "[Alice] §7[§bParty§7] §bBob§r: §fhi there", "[Bob] §7[§bParty§7] §bBob§r: §fhi there").contains("[Carl]"));
    }

    @Test
    void tabCompletion() throws Exception {
        // The trailing space in "invite " keeps an empty last argument, so all online names are
        // offered.
        expect("join Alice\njoin Bob\ntab Alice /party in\ntab Alice /party invite \ntab Alice /party h", "[tab] invite, info", "[tab] Alice, Bob", "[tab] home");
    }

    @Test
    void consoleCannotUsePartyCommands() throws Exception {
        expect("/party create", "[console] Only players can use party commands");
    }

    @Test
    void quitPassesLeadershipOnAndALoneLeaderEndsTheParty() throws Exception {
        // After leader Alice quits, Bob leads and a rejoining Alice is outside the party; Bob then
        // leaving alone ends it.
        expect(PARTY + "quit Alice\njoin Alice\nAlice /party info\nBob /party info", "[Alice]" + NOT_IN, "[Bob] Party leader: Bob Members: Bob, ");
        expect("Bob /party leave\nBob /party info", "[Bob]" + NOT_IN);
    }

    @Test
    void membersNameShowsGreenInChat() throws Exception {
        expect(PARTY + "join Carl\nAlice hello all\nCarl hi", "[Carl] §aAlice§r: hello all", "[Alice] <Carl> hi");
    }

    @Test
    void partiesAndHomesComeBackAfterRestartAndInfoNamesOfflineMembersByUuid() throws Exception {
        expect(PARTY + "tp Alice 10 70 5\nAlice /party sethome");
        restart();
        // Bob is offline during Alice's info, so he appears as the UUID StandInServer derives from
        // his name.
        expect("join Alice\nAlice /party info\njoin Bob\nBob /party home",
                "[Alice] Party leader: Alice Members: Alice, " + UUID.nameUUIDFromBytes("Bob".getBytes()) + ", ", "Bob is at world 10.0 70.0 5.0");
    }

    @Test
    void loadSkipsBadMemberAndHomeInMissingWorld() throws Exception {
        data("").mkdirs();
        UUID alice = UUID.nameUUIDFromBytes("Alice".getBytes());
        // Party '0' lists Alice and an unparseable member, and a home in a world named nether,
        // which StandInServer does not know.
        Files.writeString(data("parties.yml").toPath(), "parties:\n  '0':\n    leader: " + alice + "\n    members: [" + alice
                + ", not-a-uuid]\n    home: {world: nether, x: 1, y: 2, z: 3}\n");
        expect("join Alice\nAlice /party info\nAlice /party home", "[Alice] Party leader: Alice Members: Alice, ", "[Alice] Party home is not set");
    }

    @Test
    void enableWritesConfigDisableSavesAndEditedMessagesApplyAfterRestart() throws Exception {
        expect("");
        assertTrue(data("config.yml").exists());
        restart();
        assertTrue(data("parties.yml").exists());
        // Only two messages are given; &e becomes the colour code and {leader} the inviter's name.
        Files.writeString(data("config.yml").toPath(), "messages:\n  invited: '&eJoin {leader}!'\n  joined: '&eWelcome'\n");
        expect(PARTY, "[Bob] §eJoin Alice!", "[Bob] §eWelcome");
    }

    @Test
    void commandErrors() throws Exception {
        expect("join Alice\njoin Bob\nAlice /party invite\nAlice /party invite Nobody\nAlice /party invite Bob\nBob /party accept\nAlice /party disband\n"
                        + "Alice /party sethome\nAlice /party chat",
                "[Alice] Usage: /party invite <player>", "[Alice] Player not found", "[Alice] Couldn't invite (maybe not in a party)",
                "[Bob] You have no invites", "[Alice] You are not the leader", "[Alice] You are not the leader or not in a party",
                "[Alice] Usage: /party chat <message>");
        for (String sub : new String[] {"leave", "info", "home", "chat hi"}) expect("Alice /party " + sub, "[Alice]" + NOT_IN);
        expect(PARTY + "Alice /party invite Bob\nBob /party disband\nBob /party sethome", "[Alice] Couldn't invite (maybe not in a party)",
                "[Bob] You are not the leader", "[Bob] You are not the leader or not in a party");
    }

    @Test
    void acceptAfterTheInviterLeftMakesTheInvitersParty() throws Exception {
        // Alice, alone in her party, leaves before Bob accepts; the accept still succeeds and she
        // leads a party with Bob.
        expect("join Alice\njoin Bob\nAlice /party create\nAlice /party invite Bob\nAlice /party leave\nBob /party accept\nAlice /party info",
                "[Bob] Joined the party", "[Alice] Party leader: Alice Members: Alice, Bob, ");
    }
}
