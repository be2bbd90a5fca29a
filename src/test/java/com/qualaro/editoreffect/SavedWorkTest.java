/*
 * Covers DoneActivity, which shows and shares one saved picture, and FolderActivity, which lists,
 * previews, shares and deletes saved work in the Echo Mirror Magic folder. setUp writes two solid
 * pictures there, an older red Echo1 and a newer blue Echo2, with modification times far apart, so
 * list order can be checked. Each test opens the screens it needs, and tearDown stops the server.
 */
package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;

/**
 * The Done screen and My Work.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedWorkTest {

    private StandInServer server;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        older = Host.externalFile("Echo Mirror Magic/Echo1.png");
        newer = Host.externalFile("Echo Mirror Magic/Echo2.png");
        Host.writePicture(older, 40, 40, Color.RED, Color.RED);
        Host.writePicture(newer, 40, 40, Color.BLUE, Color.BLUE);
        // These times, not the names, decide the order; the tests expect the newer blue file at
        // position 0.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_100_000_000_000L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DoneActivity openDone() {
        // The extra carries a plain file path, not a URI.
        Intent intent = new Intent().putExtra("imageToShare-uri", newer.getPath());
        return Robolectric.buildActivity(DoneActivity.class, intent).setup().get();
    }

    private FolderActivity openFolder() throws Exception {
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // Half a second of looper time lets the folder's posted work finish before the grid is
        // read.
        Host.settle(500);
        return folder;
    }

    @Test
    public void doneShowsPictureAndShares() {
        DoneActivity done = openDone();
        ImageView picture = done.findViewById(R.id.share_image);
        assertEquals(Color.BLUE, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5));
        done.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The shared stream must be the file URI of the same path.
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void doneFolderOpensMyWorkAndHomeClosesBoth() throws Exception {
        DoneActivity done = openDone();
        done.findViewById(R.id.folder_folder).performClick();
        assertEquals(FolderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // Opening My Work from Done also finishes Done.
        assertTrue(done.isFinishing());

        FolderActivity folder = openFolder();
        DoneActivity again = openDone();
        // Done's home button finishes both itself and the FolderActivity opened earlier.
        again.findViewById(R.id.home).performClick();
        assertTrue(again.isFinishing());
        assertTrue(folder.isFinishing());

        DoneActivity third = openDone();
        third.onBackPressed();
        // Back on Done finishes it directly.
        assertTrue(third.isFinishing());
    }

    @Test
    public void myWorkListsNewestFirstAndDeletes() throws Exception {
        FolderActivity folder = openFolder();
        GridView grid = folder.findViewById(R.id.gridviewimage);
        assertEquals(2, grid.getAdapter().getCount());
        // With files present, the empty-state view is GONE rather than hidden in place.
        assertEquals(View.GONE, folder.findViewById(R.id.ll_nofav).getVisibility());
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.mywork_row_image);
        // The thumbnail is drawn into an offscreen bitmap of its own size so that its centre pixel
        // can be sampled.
        Bitmap drawn = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the cross-fade from the placeholder; the second shows its end.
        thumbnail.draw(new Canvas(drawn));
        Host.settle(500);
        thumbnail.draw(new Canvas(drawn));
        assertEquals(Color.BLUE, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        ImageView big = preview.findViewById(R.id.imageView1);
        assertEquals(Color.BLUE, ((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(5, 5));

        preview.findViewById(R.id.share).performClick();
        Intent send = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation; yes removes only the previewed newer file and restarts
        // FolderActivity, whose new list holds one entry.
        preview.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btyesss).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        Intent reload = shadowOf(folder).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), reload.getComponent().getClassName());
        FolderActivity reloaded = openFolder();
        assertEquals(1, ((GridView) reloaded.findViewById(R.id.gridviewimage)).getAdapter().getCount());

        GridView list = reloaded.findViewById(R.id.gridviewimage);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog last = ShadowDialog.getLatestDialog();
        // The preview's home button dismisses the dialog and finishes the folder screen.
        last.findViewById(R.id.home).performClick();
        assertFalse(last.isShowing());
        assertTrue(reloaded.isFinishing());
    }

    @Test
    public void myWorkEmptyOrWithoutStorage() throws Exception {
        // With both files gone, the no-work view shows; after storage is unmounted, opening the
        // folder shows a toast instead.
        older.delete();
        newer.delete();
        FolderActivity empty = openFolder();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nofav).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openFolder();
        assertEquals("Error! No SDCARD Found!", ShadowToast.getTextOfLatestToast());
    }
}
