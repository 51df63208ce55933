// The start example (not a test: surefire's default run leaves it out). It does what the hosts do:
// Robolectric (Android) creates OKApplication and starts MainActivity from the manifest, then, as a
// Unity script would, it calls TALTEVELInit and prints each message that reaches the UnityPlayer
// stand-in. The platform server stand-in answers the SDK on this machine.
// Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.cydedex.codejoke.MainActivity;
import com.taltevel.helper.UnityPluginInterface;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import platformstub.PlatformServer;

/**
 * Runs on the JVM under Robolectric, which supplies the Android classes; the land qualifier puts
 * the device configuration in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {

	@Test
	public void start() {
		PlatformServer.start();
		// setup() drives the activity through create, start, resume and visible, so whatever it
		// sets up in those callbacks is done before TALTEVELInit is called.
		Robolectric.buildActivity(MainActivity.class).setup();
		UnityPluginInterface.getInstance().TALTEVELInit("GameManager", "");
		// Runs the tasks queued on the main looper, so anything the init posts has run and logged
		// before the log is read below.
		shadowOf(getMainLooper()).idle();
		// ShadowLog keeps android.util.Log calls, and only entries under UnityPlayer.TAG are
		// printed, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println(item.msg);
		}
	}
}
