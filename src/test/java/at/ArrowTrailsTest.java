/*
 * Drives the plug-in through ConsoleServer by feeding it console lines that join players with
 * listed permissions, run their commands, shoot and advance ticks, then checks the printed chat
 * and particle lines. Each test gets a fresh server over its own temporary folder, and run clears
 * the shared buffer first, so every assertion sees only its own batch's output.
 */
package at;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.ConsoleServer;

/** Runs the plug-in in the stand-in server, as players typing commands, shooting and waiting. */
class ArrowTrailsTest {
	/**
	 * Whole-line pattern for a flame trail with no shape set: 15 particles, with offsets and speed
	 * of 0.3; the position is left open because it changes every tick.
	 */
	private static final String DEFAULT_FLAME = "particle FLAME x15 at .* offsets 0.3 0.3 0.3 speed 0.3";

	@TempDir
	File root;
	/**
	 * Kept across servers, so output after a restart in the same test lands in this buffer too.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private ConsoleServer server;

	@BeforeEach
	void start() throws Exception {
		server = new ConsoleServer(root, new PrintStream(output, true));
	}

	/** Runs console lines and returns what the server printed for them, line by line. */
	private List<String> run(String... lines) {
		output.reset();
		for (String line : lines) {
			server.run(line);
		}
		return output.toString().lines().toList();
	}

	/**
	 * String.matches needs the whole line to match, so a pattern must cover every word of the
	 * line.
	 */
	private static long count(List<String> printed, String regex) {
		return printed.stream().filter(line -> line.matches(regex)).count();
	}

	@Test
	void flameFollowsTheArrowEachTickUntilItLands() {
		run("join alice arrowtrails.flame", "alice /arrowtrail flame");
		List<String> flight = run("shoot alice", "tick 5");
		assertEquals(5, count(flight, DEFAULT_FLAME));
		// The arrow gains 2.5 in z each tick, and the trail task runs after arrows move, so the
		// first line shows z 2.50 and the fifth 12.50.
		assertTrue(flight.get(0).contains(" 2.50 ") && flight.get(4).contains(" 12.50 "), flight.toString());
		// Height after n ticks is 1.62 + 0.5n − 0.025n(n−1): 0.47 after 23 ticks, and −0.18 after
		// 24, which is clamped to the ground, so the arrow lands on tick 24 and 5 + 19 = 24 lines
		// appear.
		assertEquals(19, count(run("tick 30"), DEFAULT_FLAME));
		assertEquals(List.of(), run("tick 10"));
	}

	@Test
	void atInAnyCaseReachesTheCommand() {
		assertEquals(List.of("[alice] §aYour current arrow trail is now §cflame"), run("join alice arrowtrails.flame", "alice /AT Flame"));
	}

	@Test
	void noneRemovesTheTrail() {
		run("join alice arrowtrails.flame arrowtrails.none", "alice /at flame");
		assertEquals(List.of("[alice] §aYour arrow trail has been removed"), run("alice /at none"));
		assertEquals(List.of(), run("shoot alice", "tick 40"));
	}

	@Test
	void shapeSetsTheNextShotsParticlesAndDelay() {
		run("join alice arrowtrails.flame arrowtrails.shape", "alice /at flame");
		assertEquals(List.of("[alice] §aTrail shape updated"), run("alice /arrowtrail shape 1 2 3 0.5 4 3"));
		List<String> flight = run("shoot alice", "tick 9");
		// Arguments are the X, Y and Z offsets, speed, amount and delay; a delay of 3 gives 3
		// lines in 9 ticks.
		assertEquals(3, count(flight, "particle FLAME x4 at .* offsets 1.0 2.0 3.0 speed 0.5"));
		assertEquals(3, flight.size());
	}

	@Test
	void shapeOverALimitIsRefusedUnlessBypassed() {
		run("join admin arrowtrails.setlimit", "join alice arrowtrails.shape", "join bob arrowtrails.shape arrowtrails.bypass");
		assertEquals(List.of("[admin] §aLimit on §cX§a set to §c2.0"), run("admin /at setlimit x 2"));
		assertEquals(List.of("[alice] §cError: Your X Offset goes above the limit"), run("alice /at shape 5 0 0 0 1 1"));
		// A value equal to the limit of 2 passes; only values above it are refused.
		assertEquals(List.of("[alice] §aTrail shape updated"), run("alice /at shape 2 0 0 0 1 1"));
		assertEquals(List.of("[bob] §aTrail shape updated"), run("bob /at shape 5 0 0 0 1 1"));
		run("admin /at setlimit amount 10");
		assertEquals(List.of("[alice] §cError: Your Particle Amount goes above the limit"), run("alice /at shape 0 0 0 0 11 1"));
	}

	@Test
	void trailShapeAndLimitsAreKeptAcrossRestarts() throws Exception {
		run("join alice arrowtrails.flame arrowtrails.shape arrowtrails.setlimit", "alice /at flame", "alice /at shape 1 2 3 0.5 4 1",
				"alice /at setlimit speed 1");
		// Disabling, then building a new server over the same root, reloads the saved trail, shape
		// and limits from disk.
		server.stop();
		start();
		// Alice rejoins without the flame permission, yet her stored trail still draws, with a
		// delay of 1 giving one line per tick.
		List<String> flight = run("join alice arrowtrails.shape", "shoot alice", "tick 2");
		assertEquals(2, count(flight, "particle FLAME x4 at .* offsets 1.0 2.0 3.0 speed 0.5"));
		assertEquals(List.of("[alice] §cError: Your Particle Speed goes above the limit"), run("alice /at shape 1 2 3 2 4 1"));
	}

	@Test
	void consoleIsRefused() {
		assertEquals(List.of("[CONSOLE] Only players can use this command"), run("/arrowtrail flame"));
	}

	@Test
	void wrongInputIsExplainedAndChangesNothing() {
		run("join alice arrowtrails.shape arrowtrails.setlimit");
		assertEquals(List.of(
				"[alice] §cbogus§a is not a valid trail",
				"[alice] §cYou do not have permission for this trail type",
				"[alice] §cYou do not have permission to do this",
				"[alice] §cUsage: /arrowtrail <trail:none:shape>",
				"[alice] §cUsage: /arrowtrail shape <X offset> <Y offset> <Z offset> <Particle Speed> <Amount of Particles> <Trail Delay>",
				"[alice] §cUsage: /at setlimit <property> <limit>",
				"[alice] §cAn Error occured. Make sure the X offset,Y offset,Z offset and Particle Speed are formatted correctly",
				"[alice] §cAn Error occured. Make sure the Particle Amount and Trail Delay are formatted correctly",
				"[alice] §cx is not a valid number",
				"[alice] §cLimit must be above 0.0",
				"[alice] §cUnknown property 'width'"),
				run("alice /at bogus", "alice /at flame", "alice /at none", "alice /at flame now", "alice /at shape 1 2",
						"alice /at setlimit x", "alice /at shape 1 two 3 4 5 6", "alice /at shape 1 2 3 4 five 6",
						"alice /at setlimit z x", "alice /at setlimit y -1", "alice /at setlimit width 2"));
		// None of the lines above set a trail, so shooting draws nothing.
		assertEquals(List.of(), run("shoot alice", "tick 5"));
	}
}
