/*
 * Checks HomeActivity's launch screen and more-apps strip, the gallery to crop to cut flow,
 * storage permission prompts, back handling and the registration sent on launch. setUp starts the
 * server and device setup through Host, and tearDown stops the server. Every test launches through
 * launch(), which advances the looper so replies posted from background work are handled before
 * assertions. Results of started activities are fed back by hand with receiveResult, so each step
 * of a multi-screen flow is driven from the test.
 */
package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.GridView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Serves as the app_id sent on registration and as the shared-preferences key that counts
     * registered launches.
     */
    private static final String APP_ID = "Cut_Paste_Photo_Editor(Pic_Magic_Editor)";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity launch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.settle(1500);
        return home;
    }

    @Test
    public void launchShowsButtonsAdSpotsAndMoreApps() throws Exception {
        HomeActivity home = launch();
        assertEquals("Gallery", ((Button) home.findViewById(R.id.btn_gallary)).getText().toString());
        assertEquals("My Work", ((Button) home.findViewById(R.id.btn_albume)).getText().toString());
        assertEquals("Rate", ((Button) home.findViewById(R.id.btn_rate)).getText().toString());
        assertNotNull(home.getSupportActionBar().getCustomView());
        assertNotNull(home.findViewById(R.id.banner_ad));
        assertNotNull(home.findViewById(R.id.ads_fb_native));
        GridView grid = home.findViewById(R.id.app_grid1);
        // The feed served from stubs/server/data is expected to hold three apps, and clicking the
        // second opens its market page.
        assertEquals(3, grid.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.grid_image)).getDrawable());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("market://details?id=org.example.stickers", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void malformedFeedLeavesStripEmpty() throws Exception {
        // The default server is replaced by one whose feed stops inside the Apps array; the
        // unparseable reply must leave the grid empty and the activity open.
        server.stop();
        File data = Files.createTempDirectory("feed").toFile();
        File feed = new File(data, "moreapps.example/More_Apps/more_app_json.php");
        feed.getParentFile().mkdirs();
        Files.write(feed.toPath(), "{\"Apps\":[".getBytes("UTF-8"));
        server = new StandInServer(data);
        server.start();
        HomeActivity home = launch();
        GridView grid = home.findViewById(R.id.app_grid1);
        assertEquals(0, grid.getChildCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.btn_rate).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.qualaro.editoreffect", intent.getDataString());
    }

    @Test
    public void myWorkOpensFolderPastTheAd() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.btn_albume).performClick();
        assertEquals(FolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static ShadowActivity.IntentForResult pressGalleryWithPermission(HomeActivity home) {
        // Granting READ_EXTERNAL_STORAGE first sends the gallery button straight to the chooser,
        // with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.btn_gallary).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPicksCropsAndOpensCutScreen() throws Exception {
        HomeActivity home = launch();
        ShadowActivity.IntentForResult chooser = pressGalleryWithPermission(home);
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Host.writePicture(Host.externalFile("Pictures/picked.png"), 120, 80, Color.BLUE, Color.GREEN);
        // An OK result carrying the picked URI makes the home screen start the crop screen with
        // request code 69.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // UCropActivity runs on the real crop intent, and its result code and intent are passed
        // back unchanged, so the home screen handles what the cropper actually produced.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        Intent cutIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CutActivty.class.getName(), cutIntent.getComponent().getClassName());
        // The cut screen receives the cropped file SampleCropImage in the cache directory;
        // sampling near both edges of its static sourceBitmap shows the blue and green halves kept
        // their sides.
        assertEquals(Uri.fromFile(new File(home.getCacheDir(), "SampleCropImage")).toString(), cutIntent.getStringExtra("image_Uri"));
        Robolectric.buildActivity(CutActivty.class, cutIntent).setup();
        assertEquals(Color.BLUE, CutActivty.sourceBitmap.getPixel(2, 2));
        assertEquals(Color.GREEN, CutActivty.sourceBitmap.getPixel(CutActivty.sourceBitmap.getWidth() - 2, 2));
    }

    @Test
    public void pickingWithoutDataOrWithCropErrorToasts() throws Exception {
        HomeActivity home = launch();
        ShadowActivity.IntentForResult chooser = pressGalleryWithPermission(home);
        // An OK result without a data URI is met with a toast.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Cannot retrieve selected image", ShadowToast.getTextOfLatestToast());

        Uri missing = Uri.fromFile(Host.externalFile("Pictures/missing.png"));
        // A URI to a file that does not exist still reaches the cropper, which finishes with
        // result 96; passing that back yields a toast naming the file.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(missing));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(96, shadowOf(cropScreen).getResultCode());
        shadowOf(home).receiveResult(crop.intent, 96, shadowOf(cropScreen).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
    }

    @Test
    public void galleryAsksForStoragePermissionWithRationaleWhenDue() throws Exception {
        HomeActivity home = launch();
        // Without the permission, the click requests READ_EXTERNAL_STORAGE with request code 101.
        home.findViewById(R.id.btn_gallary).performClick();
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        HomeActivity second = launch();
        // When a rationale is due, a dialog comes first and the request is made only once its
        // positive button is pressed.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        second.findViewById(R.id.btn_gallary).performClick();
        assertEquals(null, shadowOf(second).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertEquals(101, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void onlineBackShowsExitDialog() throws Exception {
        HomeActivity home = launch();
        // Online, back opens an exit dialog listing the three feed apps; yes opens the store page
        // and keeps the activity, no finishes it.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, ((GridView) dialog.findViewById(R.id.app_grid)).getAdapter().getCount());
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("market://details?id=com.qualaro.editoreffect", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.no).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineBackNeedsTwoPressesWithinTwoSeconds() throws Exception {
        // Offline, back needs a double press: the first shows a toast, a press 2.1 seconds later
        // counts as a new first press, and only the third, made right after, finishes.
        Host.offline();
        HomeActivity home = launch();
        home.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Host.settle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstTwoOnlineLaunchesRegister() throws Exception {
        // The first launch sends the device ANDROID_ID and app id and stores a count of 1; the
        // second registers again and stores 2, and the third sends nothing, so registration stops
        // after two launches.
        launch();
        assertEquals(1, server.registrations.size());
        assertEquals(Host.ANDROID_ID, server.registrations.get(0).get("regID"));
        assertEquals(APP_ID, server.registrations.get(0).get("app_id"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(APP_ID, 0));
        launch();
        launch();
        assertEquals(2, server.registrations.size());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(APP_ID, 0));
    }
}
