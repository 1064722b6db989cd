// Stand-in for the VservManager ad SDK, which can't be had here: it shows no ad and fetches
// nothing, and only hands on to the MIDlet at the start and the end.
import java.util.Hashtable;

public class VservManager
{
	static boolean startMainApp = false;
	private TankZoneT720 midlet;

	public VservManager(TankZoneT720 _midlet, Hashtable config)
	{
		midlet = _midlet;
	}

	public void showAtStart()
	{
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
