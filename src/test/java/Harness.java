// Test helper: starts TankZoneT720 in MicroEmulator with no window, as the phone does, and acts on
// its Game_Draw canvas on the emulator's event thread, between two paint calls.
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import static org.junit.Assert.assertTrue;

class Harness
{
	final TankZoneT720 midlet;
	final Game_Draw game;

	Harness() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TankZoneT720"});
		midlet = (TankZoneT720) MIDletBridge.getCurrentMIDlet();
		waitFor("the canvas", () -> midlet.canvas != null);
		game = midlet.canvas;
		still(game);
	}

	/**
	 * randomtank picks its mode as nextInt() % 6, so with multiples of 6 every tank, each
	 * replacement too, only ever waits; tests set the one they mean to act.
	 */
	static void still(Game_Draw g) throws Exception
	{
		Field f = Game_Draw.class.getDeclaredField("random");
		f.setAccessible(true);
		f.set(g, new Random() { public int nextInt() { return super.nextInt() / 6 * 6; } });
	}

	/** Ends this run, so that the next Harness starts the MIDlet afresh. */
	void stop()
	{
		midlet.destroyApp(true);
		VservManager.startMainApp = false;
		TankZoneT720.isStartInstanceRunning = false;
	}

	static void waitFor(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Waits for a state as seen between two paint calls, never halfway through one. */
	void until(String what, BooleanSupplier done) { waitFor(what, () -> on(() -> done.getAsBoolean() ? 1 : 0) == 1); }

	int on(IntSupplier f)
	{
		int[] r = new int[1];
		onGame(() -> r[0] = f.getAsInt());
		return r[0];
	}

	int count(int type) { return on(() -> count(game, type)); }

	void mode(int m) { until("LoopMode " + m, () -> game.LoopMode == m); }

	void onGame(Runnable r)
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> { try { r.run(); } finally { done.countDown(); } });
		waitFor("the event thread", () -> done.getCount() == 0);
	}

	/** Holds the key of a game action until the game reaches the state wanted. */
	void press(int action, BooleanSupplier until)
	{
		int code = game.getKeyCode(action);
		onGame(() -> game.keyPressed(code));
		until("the game to answer key " + action, until);
		onGame(() -> game.keyReleased(code));
	}

	/** The right soft key: the host hands the canvas's command to its listener. */
	void pauseKey() { onGame(() -> midlet.commandAction(TankZoneT720.pauseCommand, game)); }

	/** From the main menu, START GAME and fire on the ZONE screen. */
	void play()
	{
		mode(5);
		press(Canvas.FIRE, () -> game.LoopMode == 13);
		press(Canvas.FIRE, () -> game.LoopMode == 1 && game.FirstFrame == 0);
	}

	/** Holds the enemy tanks still and clears pillars near the player, so tests decide what happens. */
	void calm() { onGame(() -> calm(game)); }

	static void calm(Game_Draw g)
	{
		for (int i = 0; i < g.maxaliens; i++)
		{
			if (g.enemytype[i] == 2) { g.enemymode[i] = 0; g.enemyct[i] = 100000; }
			if (g.enemytype[i] == 0 && Math.abs(g.enemyx[i] - g.playerx) < 300 && Math.abs(g.enemyz[i] - g.playerz) < 300) g.enemytype[i] = -1;
		}
	}

	/** The player's heading in radians; the game turns 256 angle units a full turn. */
	static double heading(Game_Draw g) { return (g.mapxwanted >> 1) * Math.PI / 128; }

	/** Moves object s to dist units straight ahead of the player. */
	static void place(Game_Draw g, int s, int dist)
	{
		double a = heading(g);
		g.enemyx[s] = g.playerx + (int) Math.round(dist * Math.sin(a));
		g.enemyz[s] = g.playerz + (int) Math.round(dist * Math.cos(a));
	}

	static int ahead(Game_Draw g, int type, int dist)
	{
		int s = g.CreateEnemy(0, 0, type);
		place(g, s, dist);
		g.enemyct[s] = 100000;
		return s;
	}

	/** A tank dist units ahead, facing the player, about to fire. */
	static void gunner(Game_Draw g, int dist)
	{
		int s = ahead(g, 2, dist);
		g.enemyang[s] = (128 - (g.mapxwanted >> 1)) & 255;
		g.enemymode[s] = 5;
		g.enemyct[s] = 1;
	}

	static int count(Game_Draw g, int type)
	{
		int n = 0;
		for (int t : g.enemytype) if (t == type) n++;
		return n;
	}

	/** Record 1 of the game's record store, as saved. */
	static byte[] savedRecord() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("Pre40HS", false);
		byte[] saved = rs.getRecord(1);
		rs.closeRecordStore();
		return saved;
	}

	private static Graphics screen;

	/** Paints a canvas that is not on the display n times, as n timer ticks would. */
	static void frames(Game_Draw g, int n)
	{
		if (screen == null) screen = Image.createImage(176, 208).getGraphics();
		for (int i = 0; i < n; i++) { g.NumUpdates++; g.paint(screen); }
	}
}
