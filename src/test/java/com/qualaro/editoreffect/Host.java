/*
 * Shared setup for the Robolectric tests. start mounts external storage, sets a fixed ANDROID_ID,
 * reports a connected Wi-Fi network and starts a StandInServer, which the caller stops. online and
 * offline switch what ConnectivityManager reports between those calls. settle advances the main
 * looper in steps, and writePicture and externalFile create test pictures on that storage.
 */
package com.qualaro.editoreffect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.StandInServer;

/**
 * Sets Robolectric's host up as a device would be, and runs the stand-in server for the app's
 * web hosts.
 */
public final class Host {

    /**
     * Fixed so tests can compare it with the regID the server records.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private Host() {
    }

    /**
     * Mounted external storage, an ANDROID_ID, a connected Wi-Fi network and the stand-in server,
     * which the caller stops.
     */
    public static StandInServer start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        online();
        // Serves files from stubs/server/data, a path resolved against the directory the tests run
        // in.
        StandInServer server = new StandInServer(new File("stubs/server/data"));
        server.start();
        return server;
    }

    /**
     * Wi-Fi connected, mobile data present but disconnected; both carry their type names, which
     * EditingActivty reads.
     */
    public static void online() {
        setNetworks(true);
    }

    public static void offline() {
        setNetworks(false);
    }

    private static void setNetworks(boolean wifiConnected) {
        ShadowConnectivityManager connectivity = connectivity();
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected);
        // Mobile is always present but disconnected, so the Wi-Fi flag alone decides whether the
        // app sees a network.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Offline leaves no active network at all, not a disconnected one.
        connectivity.setActiveNetworkInfo(wifiConnected ? wifi : null);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so mTypeName is set by reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Lets background work, Handler delays and posted results run for about the given time, in
     * small steps so that work handed between threads is picked up.
     */
    public static void settle(long millis) throws InterruptedException {
        // Each step sleeps 5 ms of real time so other threads can post their results, then
        // advances the looper by 20 ms of clock time; settle(100) runs five steps.
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Writes a PNG of the given size: the left half in the first colour, the right half in the
     * second, so a mirrored copy can be told from the original.
     */
    public static Uri writePicture(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // For a 120 by 80 picture this fills columns 0 to 59 with the left colour and 60 to 119
        // with the right.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static File externalFile(String path) {
        // Paths are relative to the external storage directory that start marks as mounted.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static ShadowConnectivityManager connectivity() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return shadowOf(manager);
    }
}
