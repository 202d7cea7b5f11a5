// The start: runs Radio Napoli 24's launcher, ActMain, in Robolectric against the stub station
// (stubs/station) and prints what it shows. Not a test: `mvn -B test-compile exec:exec` runs it.
// It does the host's part only: the device online on Wi-Fi, ServiceMediaPlayer's binder for
// bindService, and media info for MediaPlayer.
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenia.radionapoli24.ActMain;
import com.telvenia.radionapoli24.R;
import com.telvenia.radionapoli24.ServiceMediaPlayer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs under RobolectricTestRunner so that main can drive the single test through JUnitCore inside
 * a simulated Android environment.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) throws Exception {
		// The station server starts first, on its default port since no argument is passed, so it
		// is already listening when the activity begins loading; System.exit below ends the run
		// even while the server is still up.
		StationServer.main(new String[0]);
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit status is 0 when the test passed and 1 on any failure, whose stack traces were
		// printed just above.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	static String text(ActMain act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void rows(String name, ListView list, String key) {
		System.out.println(name + ":");
		// The adapter is read afresh each round, so a list with no adapter prints only its
		// heading; each row must be a Map or the cast throws.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			System.out.println("  " + ((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
	}

	@Test
	public void start() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is written by reflection so that getTypeName reports WIFI; the mobile
		// network, known but disconnected, gets MOBILE the same way.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Every data source is reported as 3,600,000 ms (one hour) long and takes 500 ms to
		// prepare, so the shadow player can prepare whatever stream URL the service hands it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 500));
		ServiceMediaPlayer service = Robolectric.buildService(ServiceMediaPlayer.class).create().get();
		// bindService for this component name receives the binder of the service created here, so
		// ActMain talks to that instance once it binds.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.telvenia.radionapoli24", ServiceMediaPlayer.class.getName()), service.onBind(null));

		ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
		ListView charts = act.findViewById(R.id.listElencoClassifiche), news = act.findViewById(R.id.listCatRss);
		// Waits up to 100 rounds for the now-playing title and both lists: each round sleeps 100
		// ms so other threads can progress, then runs 100 ms of main-looper work, giving about 10
		// s in all; on timeout, whatever is shown then gets printed.
		for (int i = 0; i < 100 && (text(act, R.id.IcyTitolo).isEmpty() || charts.getAdapter() == null
				|| news.getAdapter() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}

		System.out.println("On Air:");
		System.out.println("  artist: " + text(act, R.id.IcyArtista));
		System.out.println("  title:  " + text(act, R.id.IcyTitolo));
		System.out.println("  genre:  " + text(act, R.id.IcyGenere));
		System.out.println("  year:   " + text(act, R.id.IcyAnno));
		System.out.println("  cover:  " + ((ImageView) act.findViewById(R.id.icycopertina)).getDrawable());
		// The button's state is read from the resource id its drawable was created from, then
		// printed as that resource's entry name.
		int button = shadowOf(((ImageButton) act.findViewById(R.id.btnControl)).getDrawable()).getCreatedFromResId();
		System.out.println("  button: " + act.getResources().getResourceEntryName(button));
		rows("Charts", charts, "title");
		rows("News categories", news, "categoria");
	}
}
