// One test a job of shared/JOBS.md, each through the MIDlet as MicroEmulator starts it.
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import static org.junit.Assert.*;

public class JobsTest
{
	Harness h;
	Game_Draw g;

	@Before public void start() throws Exception { h = new Harness(); g = h.game; }
	@After public void stop() { h.stop(); }

	/**
	 * Looks up the no-argument method declared on Displayable itself and makes it accessible, so
	 * the canvas's commands and listener can be read whatever access the emulator gives those
	 * methods.
	 */
	static Object call(Object o, String name) throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	@Test public void startShowsTheCanvasWithPauseAndRepaints() throws Exception
	{
		h.until("the canvas on screen", () -> Display.getDisplay(h.midlet).getCurrent() == g);
		assertTrue(((Vector) call(g, "getCommands")).contains(TankZoneT720.pauseCommand));
		assertSame(h.midlet, call(g, "getCommandListener"));
		// More than ten frames past this count shows that the repaint loop is running. Calling
		// startApp again afterwards must keep the same canvas on screen and not build a new one.
		int f = g.framecounter;
		h.until("frames", () -> g.framecounter > f + 10);
		h.midlet.startApp();
		assertSame(g, h.midlet.canvas);
		assertSame(g, Display.getDisplay(h.midlet).getCurrent());
	}

	@Test public void startUpScreensRunTheirFramesThenTheMenu() throws Exception
	{
		// Startup mode 9 passes to 10, then 11, then menu mode 5, as framecounter reaches about
		// 61, 141 and 221, which is 80 frames for each later screen.
		int[] next = {10, 11, 5}, at = {61, 141, 221};
		h.mode(9);
		for (int i = 0; i < 3; i++)
		{
			h.mode(next[i]);
			assertEquals(at[i], g.framecounter, 3);
		}
	}

	@Test public void menuWrapsRoundAndIdleOpensTheTable()
	{
		h.mode(5);
		// UP from the first item wraps to the last (4), and DOWN from 4 wraps to 0. After one more
		// DOWN, 100 idle frames on the menu open the score table (mode 4).
		h.press(Canvas.UP, () -> g.MainMenuPtr == 4);
		h.press(Canvas.DOWN, () -> g.MainMenuPtr == 0);
		h.press(Canvas.DOWN, () -> g.MainMenuPtr == 1);
		int f = g.framecounter;
		h.mode(4);
		assertEquals(100, g.framecounter - f, 4);
	}

	@Test public void controlsAboutAndHelpReturnOnFire()
	{
		int[] opens = {7, 12, 6};
		h.mode(5);
		for (int i = 0; i < 3; i++)
		{
			// The pointer stays on its item after each screen returns, so one DOWN reaches the
			// next item: items 1, 2 and 3 open modes 7, 12 and 6.
			int ptr = i + 1, m = opens[i];
			h.press(Canvas.DOWN, () -> g.MainMenuPtr == ptr);
			h.press(Canvas.FIRE, () -> g.LoopMode == m);
			h.press(Canvas.FIRE, () -> g.LoopMode == 5);
		}
	}

	@Test public void tableLeavesOnFireAfterTwentyFramesOrAfterThreeHundred()
	{
		h.mode(4);
		// Held FIRE only takes effect once the table has run about 20 frames; left alone, the
		// table gives way to the menu after about 300.
		int f = g.framecounter;
		h.press(Canvas.FIRE, () -> g.LoopMode == 5);
		assertEquals(20, g.framecounter - f, 3);
		h.mode(4);
		int f2 = g.framecounter;
		h.mode(5);
		assertEquals(300, g.framecounter - f2, 4);
	}

	@Test public void playDrivesShootsAndClearsTheZone()
	{
		h.play();
		// A new zone sets up 20 pillars (type 0) and one tank (type 2).
		assertEquals(20, h.count(0));
		assertEquals(1, h.count(2));
		h.calm();
		int a = g.mapxwanted;
		h.press(Canvas.LEFT, () -> g.mapxwanted != a);
		// mapxwanted counts 512 to a full turn, so masking the drop with 511 keeps it positive
		// across the wrap; LEFT must lower it by less than an eighth of a turn.
		assertTrue(((a - g.mapxwanted) & 511) < 64);
		int x = g.playerx, z = g.playerz;
		h.press(Canvas.UP, () -> g.playerx != x || g.playerz != z);
		double a2 = Harness.heading(g);
		// Each displacement is folded into -8192..8191 on the 16384-unit map before it is
		// projected onto the heading. For example, x going from 16380 to 4 gives ((4 - 16380 +
		// 8192) & 16383) - 8192 = 8.
		double fwd = Math.sin(a2) * (((g.playerx - x + 8192) & 16383) - 8192) + Math.cos(a2) * (((g.playerz - z + 8192) & 16383) - 8192);
		assertTrue(fwd > 0);
		h.onGame(() -> Harness.ahead(g, 2, 100));
		// A hit scores 100 and leaves one type 5 object. Once that object is gone, a replacement
		// brings the tanks to two, counting the still one.
		h.press(Canvas.FIRE, () -> g.Score == 100);
		assertEquals(1, h.count(5));
		h.until("a new tank", () -> Harness.count(g, 5) == 0);
		assertEquals(2, h.count(2));
		// With one tank left to kill, the hit ends the zone: the ZONE screen (mode 13) shows zone
		// 2, which starts with two tanks.
		h.onGame(() -> { Harness.calm(g); g.nmetanksleft = 1; Harness.ahead(g, 2, 100); });
		h.press(Canvas.FIRE, () -> g.LoopMode == 13);
		assertEquals(2, g.zone);
		h.press(Canvas.FIRE, () -> g.LoopMode == 1 && g.FirstFrame == 0);
		assertEquals(2, h.count(2));
	}

	@Test public void fifthTankBringsASaucerThatLandsLeavesAndScores()
	{
		h.play();
		h.calm();
		// tank5 at 4 makes the next kill bring a saucer (type 1).
		h.onGame(() -> { g.tank5 = 4; Harness.ahead(g, 2, 100); });
		h.press(Canvas.FIRE, () -> Harness.count(g, 1) == 1);
		h.until("landing", () -> g.shite == 0);
		// A count of 499 makes the landed saucer leave; the wait ends once no saucer is left and
		// shon is 0.
		h.onGame(() -> { for (int i = 0; i < g.maxaliens; i++) if (g.enemytype[i] == 1) g.enemyct[i] = 499; });
		h.until("leaving", () -> Harness.count(g, 1) == 0 && g.shon == 0);
		h.onGame(() -> { g.tank5 = 4; Harness.ahead(g, 2, 100); });
		h.press(Canvas.FIRE, () -> Harness.count(g, 1) == 1);
		h.until("landing", () -> g.shite == 0);
		h.onGame(() -> { for (int i = 0; i < g.maxaliens; i++) if (g.enemytype[i] == 1) Harness.place(g, i, 64); });
		h.press(Canvas.FIRE, () -> g.ships == 1);
		// Two tanks at 100 each plus the saucer make 700, so the saucer is worth 500.
		assertEquals(700, g.Score);
	}

	@Test public void enemyShotCostsATankAndTheLastEndsTheGame()
	{
		h.play();
		h.calm();
		h.onGame(() -> Harness.gunner(g, 100));
		// The tank set up by gunner fires at once: dead turns 1, mode 3 follows about 30 frames
		// later, and Lives drops to 2.
		h.until("the crack", () -> g.dead == 1);
		int f = g.framecounter;
		h.mode(3);
		assertEquals(30, g.framecounter - f, 3);
		h.until("a tank less", () -> g.Lives == 2);
		h.press(Canvas.FIRE, () -> g.LoopMode == 1 && g.FirstFrame == 0);
		assertEquals(20, h.count(0));
		h.calm();
		// With the last tank lost, the game goes to mode 8.
		h.onGame(() -> { g.Lives = 1; Harness.gunner(g, 100); });
		h.mode(8);
	}

	@Test public void topFiveScoreTakesInitialsAndIsSaved() throws Exception
	{
		h.play();
		h.calm();
		// With Lives at 1, the shot ends the game, and a score of 250 ranks first in the table.
		h.onGame(() -> { g.Lives = 1; g.Score = 250; Harness.gunner(g, 100); });
		h.mode(8);
		h.press(Canvas.FIRE, () -> g.LoopMode == 2);
		// An initial starts at '?': UP steps it to A and then B, while DOWN from '?' gives Z.
		h.press(Canvas.UP, () -> g.highscores[4] == 'A');
		h.press(Canvas.UP, () -> g.highscores[4] == 'B');
		h.press(Canvas.RIGHT, () -> g.HSTedit == 1);
		h.press(Canvas.DOWN, () -> g.highscores[5] == 'Z');
		h.press(Canvas.FIRE, () -> g.HSTedit == 2);
		h.press(Canvas.FIRE, () -> g.LoopMode == 4);
		// Slot 0 holds the score in four bytes, low byte first, each less 128. A score of 250
		// gives 122 (0x7a) and three 0x80 bytes, followed by the initials B, Z and the untouched
		// '?'.
		assertArrayEquals(new byte[] {(byte) 0x7a, (byte) 0x80, (byte) 0x80, (byte) 0x80, 'B', 'Z', '?', (byte) 0xe4}, Arrays.copyOf(g.highscores, 8));
		assertArrayEquals(g.highscores, Harness.savedRecord());
	}

	@Test public void scoresAreSavedAndLoadedWhenTheCanvasIsMade() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("Pre40HS", false);
		byte[] saved = rs.getRecord(1);
		assertEquals(177, saved.length);
		assertArrayEquals(g.highscores, saved);
		// The record holds 177 bytes. After the first score byte, the first initial and byte 176
		// are changed and written back, a canvas built anew must load those bytes, and byte 176 at
		// 0 sets VibraOnOff to 0.
		saved[0] = 5; saved[4] = 'K'; saved[176] = 0;
		rs.setRecord(1, saved, 0, 177);
		rs.closeRecordStore();
		h.stop();
		Game_Draw again = new Game_Draw();
		assertArrayEquals(saved, again.highscores);
		assertEquals(0, again.VibraOnOff);
	}

	@Test public void pauseTogglesResumesAbandonsAndFollowsTheHost() throws Exception
	{
		h.mode(9);
		// The pause key is ignored during the startup screens.
		h.pauseKey();
		assertEquals(0, g.pausedwanted);
		h.play();
		h.calm();
		h.pauseKey();
		h.until("paused", () -> g.paused == 1);
		int f = g.framecounter;
		// A paused game paints no frames, so framecounter stays put.
		Thread.sleep(100);
		assertEquals(f, g.framecounter);
		h.press(Canvas.FIRE, () -> g.paused == 0);
		h.pauseKey();
		h.until("paused", () -> g.paused == 1);
		// The second pause option abandons play for the menu and unpauses.
		h.press(Canvas.DOWN, () -> g.pauseopt == 1);
		h.press(Canvas.FIRE, () -> g.LoopMode == 5);
		assertEquals(0, g.paused);
		// The host's pauseApp pauses the game as well.
		h.midlet.pauseApp();
		h.until("paused by the host", () -> g.paused == 1);
	}

	@Test public void exitFromTheMenuEndsTheMidlet() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream was = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			h.mode(5);
			h.press(Canvas.UP, () -> g.MainMenuPtr == 4);
			// FIRE is pressed with no release, because the MIDlet ends on it. The sleep after the
			// wait lets any later printing arrive before the count.
			int fire = g.getKeyCode(Canvas.FIRE);
			h.onGame(() -> g.keyPressed(fire));
			Harness.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != h.midlet);
			Thread.sleep(100);
		}
		finally { System.setOut(was); }
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count less one is how
		// often the message was printed, which must be exactly once.
		assertEquals(1, out.toString().split("And relax\\.\\.\\.", -1).length - 1);
	}

	@Test public void gameAlertIsShownOnceForFiveSeconds()
	{
		h.mode(5);
		Alert alert = new Alert("no man");
		h.onGame(() -> g.gamealert = alert);
		// The canvas hands a waiting alert to the display once, clears the field and sets a
		// five-second timeout; afterwards the canvas is current again.
		h.until("the alert, taken once", () -> Display.getDisplay(h.midlet).getCurrent() == alert && g.gamealert == null);
		assertEquals(5000, alert.getTimeout());
		h.until("the game again", () -> Display.getDisplay(h.midlet).getCurrent() == g);
	}
}
