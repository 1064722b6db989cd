// The rules the jobs rest on, each on a Game_Draw canvas of its own that the test paints itself.
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Checks single rules on Game_Draw canvases that are built directly and never shown. The class
 * setup starts and stops one Harness, so the emulator's display and in-memory record store exist.
 * Each test then sets fields such as LoopModeWanted and the key_ flags, and paints frames itself
 * through Harness.frames on the test thread. Private methods and fields are reached by reflection,
 * and a mode placed in LoopModeWanted is followed by a painted frame before it is checked.
 */
public class RulesTest
{
	@BeforeClass public static void emulator() throws Exception { new Harness().stop(); }

	/**
	 * Picks the first declared method of that name whatever its parameters, so with overloads the
	 * choice is not fixed. int arguments pass as boxed Integers, which reflection unboxes.
	 */
	static Object call(Game_Draw c, String name, Object... args) throws Exception
	{
		for (Method m : Game_Draw.class.getDeclaredMethods())
			if (m.getName().equals(name)) { m.setAccessible(true); return m.invoke(c, args); }
		throw new NoSuchMethodException(name);
	}

	static Object field(Game_Draw c, String name) throws Exception
	{
		Field f = Game_Draw.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(c);
	}

	/**
	 * Writes each score into the first four bytes of its 7-byte entry, low byte first, each stored
	 * less 128. For example, 500 (0x1F4) becomes 116, -127, -128, -128.
	 */
	static void scores(Game_Draw c, int... top)
	{
		for (int i = 0; i < top.length; i++)
			for (int b = 0; b < 4; b++) c.highscores[i * 7 + b] = (byte) (((top[i] >> (8 * b)) & 255) - 128);
	}

	/**
	 * One frame with LoopModeWanted at 1 sets up play; calm then stills the tanks and clears
	 * pillars near the player.
	 */
	static Game_Draw playing()
	{
		Game_Draw c = new Game_Draw();
		c.LoopModeWanted = 1;
		Harness.frames(c, 1);
		Harness.calm(c);
		return c;
	}

	@Test public void collideWrapsSkipsThePlayerAsMoverAndIgnoresAHighSaucer() throws Exception
	{
		Game_Draw c = new Game_Draw();
		Arrays.fill(c.enemytype, -1);
		// CreateEnemy is given each position less 8192, and collide the full one. x 10 is 14 units
		// from the pillar at 16380 across the wrap, so it hits; 100 misses and gives -2.
		int pillar = c.CreateEnemy(16380 - 8192, 5000 - 8192, 0);
		assertEquals(pillar, call(c, "collide", 10, 5000, -1));
		assertEquals(-2, call(c, "collide", 100, 5000, -1));
		// At (20, 0), by the player, the player is skipped when the mover is -1, giving -2, but is
		// reported as -1 for another mover such as 7.
		assertEquals(-2, call(c, "collide", 20, 0, -1));
		assertEquals(-1, call(c, "collide", 20, 0, 7));
		int saucer = c.CreateEnemy(-8192, 8000 - 8192, 1);
		// A saucer is hit only while shite is below 10.
		c.shite = 10;
		assertEquals(-2, call(c, "collide", 0, 8000, -1));
		c.shite = 9;
		assertEquals(saucer, call(c, "collide", 0, 8000, -1));
		// A type 3 object at 3000 is not hit.
		c.CreateEnemy(-8192, 3000 - 8192, 3);
		assertEquals(-2, call(c, "collide", 0, 3000, -1));
	}

	@Test public void tiesRankBelowAndAScoreUnderAllFiveGoesToTheTable()
	{
		Game_Draw c = new Game_Draw();
		scores(c, 500, 400, 300, 200, 100);
		// A score equal to an entry ranks below it. A score of 300 ties the third entry, takes
		// index 3 and goes to name entry (mode 2). A score of 100 ties the last entry, falls off
		// and sends play to the table (mode 4).
		c.Score = 300;
		c.SetupHSTpos();
		assertEquals(3, c.PosInHST);
		assertEquals(2, c.LoopModeWanted);
		c.Score = 100;
		c.SetupHSTpos();
		assertEquals(5, c.PosInHST);
		assertEquals(4, c.LoopModeWanted);
	}

	@Test public void nameEntryMovesLowerScoresDownAndEndsAfterThirtyCounts() throws Exception
	{
		Game_Draw c = new Game_Draw();
		scores(c, 500, 400, 300, 200, 100);
		c.Score = 350;
		c.PosInHST = 2;
		c.LoopModeWanted = 2;
		// After 749 frames of entry, 350 sits at index 2 with '???' initials in bytes 18 to 20,
		// and 300 and 200 have moved down. Time is then 1, and the next frame ends entry, opens
		// the table and saves the record.
		Harness.frames(c, 749);
		Game_Draw table = new Game_Draw();
		scores(table, 500, 400, 350, 300, 200);
		table.highscores[18] = table.highscores[19] = table.highscores[20] = '?';
		assertArrayEquals(Arrays.copyOf(table.highscores, 35), Arrays.copyOf(c.highscores, 35));
		assertEquals(1, c.Time);
		Harness.frames(c, 1);
		assertEquals(4, c.LoopModeWanted);
		assertArrayEquals(c.highscores, Harness.savedRecord());
	}

	static void paintUntil(Game_Draw c, java.util.function.BooleanSupplier done)
	{
		// Paints at most 100 frames and fails if the state has not arrived by then.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Harness.frames(c, 1);
		assertTrue(done.getAsBoolean());
	}

	@Test public void lettersRunFromAToZAndWrapAndTheCursorStaysOnThree()
	{
		Game_Draw c = new Game_Draw();
		c.Score = 1000000;
		c.PosInHST = 0;
		c.LoopModeWanted = 2;
		Harness.frames(c, 1);
		// Initials start as '?'. UP reaches A, DOWN from A wraps to Z, and UP from Z wraps back to
		// A.
		assertEquals('?', c.highscores[4]);
		c.key_up = 1;
		paintUntil(c, () -> c.highscores[4] == 'A');
		c.key_up = 0; c.key_down = 1;
		paintUntil(c, () -> c.highscores[4] == 'Z');
		c.key_down = 0; c.key_up = 1;
		paintUntil(c, () -> c.highscores[4] == 'A');
		c.key_up = 0; c.key_left = 1;
		// LEFT on the first letter leaves the cursor at 0, and 30 frames of RIGHT stop it at 2
		// without leaving name entry.
		Harness.frames(c, 10);
		assertEquals(0, c.HSTedit);
		c.key_left = 0; c.key_right = 1;
		Harness.frames(c, 30);
		assertEquals(2, c.HSTedit);
		assertEquals(2, c.LoopMode);
	}

	@Test public void createEnemyGivesNoSlotWhenAllThirtyAreTaken()
	{
		Game_Draw c = playing();
		int free = Harness.count(c, -1);
		for (int i = 0; i < free; i++) assertTrue(c.CreateEnemy(0, 0, 0) >= 0);
		// Once every free slot is filled, one more CreateEnemy must return -1 and move no existing
		// object.
		int[] before = c.enemyx.clone();
		assertEquals(-1, c.CreateEnemy(0, 0, 2));
		assertEquals(0, Harness.count(c, -1));
		assertArrayEquals(before, c.enemyx);
	}

	static void pauseAndChooseTheSecond(Game_Draw c)
	{
		// Sets both pause flags directly, moves to the second option with one DOWN frame, then
		// takes it with one FIRE frame; key_fire stays held.
		c.paused = c.pausedwanted = 1;
		c.key_down = 1;
		Harness.frames(c, 1);
		c.key_down = 0; c.key_fire = 1;
		Harness.frames(c, 1);
	}

	@Test public void pauseOffersResumeOrExitInMenusAndResumeOrAbandonInPlay()
	{
		Game_Draw c = new Game_Draw();
		c.LoopModeWanted = 5;
		Harness.frames(c, 1);
		pauseAndChooseTheSecond(c);
		// In the menu the second option is exit, which sets key_exit; choosing the first, resume,
		// clears the pause without exit. In play the second option abandons to the menu (mode 5).
		assertEquals(1, c.key_exit);
		c.key_exit = 0; c.key_fire = 0; c.key_up = 1;
		Harness.frames(c, 1);
		c.key_up = 0; c.key_fire = 1;
		Harness.frames(c, 1);
		assertEquals(0, c.pausedwanted);
		assertEquals(0, c.key_exit);
		Game_Draw p = playing();
		pauseAndChooseTheSecond(p);
		assertEquals(0, p.pausedwanted);
		assertEquals(5, p.LoopModeWanted);
		assertEquals(0, p.key_exit);
	}

	@Test public void playFreesTheTitleAndLeavingPlayReloadsIt() throws Exception
	{
		Game_Draw c = new Game_Draw();
		c.LoopModeWanted = 5;
		Harness.frames(c, 1);
		Object title = field(c, "SplashPic1");
		assertNotNull(title);
		c.LoopModeWanted = 4;
		Harness.frames(c, 1);
		// The title image survives the table but is dropped for play, where BlockPic is loaded;
		// the two swap back on the return to the menu.
		assertSame(title, field(c, "SplashPic1"));
		c.LoopModeWanted = 1;
		Harness.frames(c, 1);
		assertNull(field(c, "SplashPic1"));
		assertNotNull(field(c, "BlockPic"));
		c.LoopModeWanted = 5;
		Harness.frames(c, 1);
		assertNull(field(c, "BlockPic"));
		assertNotNull(field(c, "SplashPic1"));
	}

	@Test public void enemyTanksWaitTurnDriveReverseAndAimForTheirTimes() throws Exception
	{
		Game_Draw c = new Game_Draw();
		// Gives the enemyct bounds for modes 0 to 5. This canvas's random is not held still, so
		// across 3000 draws every mode must come up with its count in range.
		int[] low = {2, 5, 5, 5, 2, 10}, high = {34, 68, 68, 68, 34, 136};
		boolean[] seen = new boolean[6];
		for (int i = 0; i < 3000; i++)
		{
			call(c, "randomtank", 0);
			int m = c.enemymode[0], ct = c.enemyct[0];
			seen[m] = true;
			assertTrue("mode " + m + " for " + ct, ct >= low[m] && ct <= high[m]);
		}
		for (boolean s : seen) assertTrue(s);
	}

	@Test public void drivingIntoAPillarIsUndoneAndShotsComeTwentyOneFramesApart()
	{
		Game_Draw c = playing();
		c.key_fire = 1;
		// With FIRE held, firetimer reaches 20 again 21 frames after each shot.
		paintUntil(c, () -> c.firetimer == 20);
		int f = c.framecounter;
		Harness.frames(c, 1);
		paintUntil(c, () -> c.firetimer == 20);
		assertEquals(21, c.framecounter - f);
		c.key_fire = 0;
		// With a pillar 50 units ahead, one frame of UP leaves the player at the origin and sets
		// progmess to 4, while DOWN moves the player away.
		Harness.ahead(c, 0, 50);
		c.key_up = 1;
		Harness.frames(c, 1);
		assertEquals(0, c.playerx);
		assertEquals(0, c.playerz);
		assertEquals(4, c.progmess);
		c.key_up = 0; c.key_down = 1;
		Harness.frames(c, 1);
		assertNotEquals(0, c.playerx * c.playerx + c.playerz * c.playerz);
	}
}
