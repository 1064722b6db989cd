/*
 * Runs a tank game MIDlet that first shows a start screen built from a key/value config, then
 * displays the game canvas with a Pause command. A timer task ticks every 10 ms, applying
 * requested pause changes, counting updates while unpaused, showing queued alerts and repainting.
 * When the canvas sets its exit key, the task cancels the timer and shows an end screen.
 */
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TankZoneT720 extends MIDlet implements CommandListener
{

    public int SoundAvailable;
    private Display display;
    private Timer timer;
    private Main_TimerTask task;
    /**
     * commandAction matches on the type Command.ITEM rather than on this instance.
     */
    static final Command pauseCommand = new Command("Pause", Command.ITEM, 1);
    public Game_Draw canvas;
    public Alert mainalert;
    public int GameInterrupted;
    public int VibraTime;
    private static Image img;
	static Hashtable configHashTable ;
	static boolean isStartInstanceRunning = false;

    /**
     * Proceeds only while GameInterrupted is 0, so once pauseMainApp has set it to 1, later calls
     * return early.
     */
    public void startMainApp()
    {
        if(GameInterrupted != 0)
            return;
        GameInterrupted = 0;
		display.setCurrent(canvas);
        canvas.addCommand(pauseCommand);
        canvas.setCommandListener(this);
		SoundAvailable = 0;
    }

    public void pauseMainApp()
    {
        // Only the requested pause is set here; the timer task copies it into paused on its next
        // tick.
        canvas.pausedwanted = 1;
        GameInterrupted = 1;
    }

    public void destroyMainApp(boolean unconditional)
    {
        System.out.println("And relax...");
        if(timer != null)
            timer.cancel();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // LoopMode values 9, 10 and 11 ignore the command.
        if(command.getCommandType() == Command.ITEM && canvas.LoopMode != 9 && canvas.LoopMode != 10 && canvas.LoopMode != 11)
        {
            canvas.soundwanted = -1;
            // Toggles between 0 and 1: 0 becomes 1 and 1 becomes 0.
            canvas.pausedwanted = 1 - canvas.pausedwanted;
            canvas.pauseopt = 0;
        }
    }

 public void pauseApp()
 {
	// Lifecycle pauses are ignored until the manager flag says the main app has started.
	if(!VservManager.startMainApp)
		return;
	pauseMainApp();
 }

 public void destroyApp(boolean unconditional)
 {
    destroyMainApp(unconditional);
 }

    public void constructorMainApp()
    {
        GameInterrupted = 0;
        VibraTime = 0;
        timer = new Timer();
        task = new Main_TimerTask(this);
        // Ticks start at once, before the canvas exists; run skips work while gcanvas is still
        // null, so initit must follow canvas creation.
        timer.schedule(task, 0L, 10L);
        display = Display.getDisplay(this);
        canvas = new Game_Draw();
        task.initit(canvas);
    }

	protected void startApp() {
    if(VservManager.startMainApp) {
    	  startMainApp();
    	   return;
    	  }
    // Guards against building a second start screen if startApp is called again before the manager
    // flag is set.
    if(isStartInstanceRunning)
    return;
	isStartInstanceRunning = true;
	configHashTable = new Hashtable();
	configHashTable.put("cancelLabel", "Quit");
	configHashTable.put("viewMandatoryMessage", "Connection Unavailable. To play the game please connect to Internet.");
	configHashTable.put("fetchDataMessage", "Loading");
	configHashTable.put("adTitle", "Special Offer");
	configHashTable.put("appId","YOUR_APP_ID");
	configHashTable.put("viewMandatory","true");
	configHashTable.put("skipLabel", "Cancel");
	new VservManager(this, configHashTable).showAtStart();
	}

    static class Main_TimerTask extends TimerTask
    {

        public final void initit(Game_Draw _canvas)
        {
            gcanvas = _canvas;
        }

        /**
         * Uses gcanvas only as a readiness check; game state is read through parent.canvas.
         */
        public final void run()
        {
            if(gcanvas != null)
            {
                if(parent.canvas.paused != parent.canvas.pausedwanted)
                    parent.canvas.paused = parent.canvas.pausedwanted;
                if(parent.canvas.paused == 0)
                    parent.canvas.NumUpdates++;
                // Each alert is shown once, for 5000 ms, because the field is cleared after it is
                // displayed.
                if(parent.canvas.gamealert != null)
                {
                    parent.mainalert = parent.canvas.gamealert;
                    parent.mainalert.setTimeout(5000);
                    parent.display.setCurrent(parent.mainalert);
                    parent.canvas.gamealert = null;
                }
                if(parent.canvas.key_exit != 0)
                {
                    // destroyApp cancels the timer, so this is the last tick that runs.
                    parent.destroyApp(false);
				    // Assigns the task's own static table, which hides the outer class's field of
				    // the same name.
				    configHashTable = new Hashtable();
				    configHashTable.put("appId","YOUR_APP_ID");
	                configHashTable.put("cancelLabel", "Quit");
	                configHashTable.put("viewMandatoryMessage", "Connection Unavailable. To play the game please connect to Internet.");
    	            configHashTable.put("fetchDataMessage", "Loading");
				    configHashTable.put("adTitle", "Special Offer");
	                configHashTable.put("viewMandatory","true");
	                configHashTable.put("skipLabel", "Cancel");
	                new VservManager(parent, configHashTable).showAtEnd();
                } else
                {
                    // Repaints are requested on every tick until exit, paused or not.
                    gcanvas.repaint();
                }
            }
        }
	    private Game_Draw gcanvas;
        private final TankZoneT720 parent;
        static Hashtable configHashTable;

        public Main_TimerTask(TankZoneT720 _parent)
        {
            parent = _parent;
            gcanvas = null;
        }
    }

}
