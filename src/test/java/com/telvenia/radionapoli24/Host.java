package com.telvenia.radionapoli24;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

// The host's part (Android's, as DESIGN.md has it) and the stub station, for the tests.
class Host {
	// starts stubs/station once for the whole test run
	static void station() throws Exception {
		// A system property marks the start, so the station runs once per JVM, across test classes
		// too.
		if (System.getProperty("station.started") == null) {
			// Loaded by reflection: a class in the unnamed package cannot be imported from a named
			// one.
			Class.forName("StationServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			System.setProperty("station.started", "yes");
		}
	}

	static ServiceMediaPlayer player;

	// the device's networks, Wi-Fi connected or not and mobile off: Robolectric's own have no type name
	static void online(boolean connected) {
		ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		String[] names = { "MOBILE", "WIFI" };
		// TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the loop covers both and names[type] lines up.
		for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected
					&& type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			// Set by reflection because newInstance takes no type name.
			ReflectionHelpers.setField(info, "mTypeName", names[type]);
			cm.setNetworkInfo(type, info);
		}
	}

	// the station, the device online, a ServiceMediaPlayer whose binder bindService hands out,
	// and MediaPlayer's media info
	static IServizio service() throws Exception {
		station();
		online(true);
		// Every data source gets a 3000 ms duration and a 200 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 200));
		player = Robolectric.buildService(ServiceMediaPlayer.class).create().get();
		// This binder is what bindService returns for the component registered below.
		IBinder binder = player.onBind(null);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.telvenia.radionapoli24", ServiceMediaPlayer.class.getName()), binder);
		return IServizio.Stub.asInterface(binder);
	}

	// runs the main looper, 100 ms at a time, until the condition holds (10 s at most)
	static void until(Callable<Boolean> condition) throws Exception {
		// 100 tries of 100 ms. On timeout it returns silently, so callers assert afterwards. The
		// sleep lets worker threads run, and idleFor runs posted main-thread work.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}
}
