/*
 * Shows one picture repeated across 21 switchable multi-copy layouts over a chosen backdrop, and
 * lets the user flip it, erase parts of it in another screen, and save the composed screen as a
 * PNG. onCreate decodes the image named by the "image_Uri" extra into originalBitmap and
 * currentBitmap and builds a left-right mirrored copy in flippedBitmap. applyBitmapsToViews then
 * pushes both bitmaps into every slot ImageView; the flip button and the eraser's result replace
 * those bitmaps and call it again. Backdrops 1 to 17 are bundled drawables, while 18 to 42 are
 * JPEG files cached in a Cut_Paste_Photo_Editor folder on external storage and fetched by
 * DownloadTask when missing. backgroundPath, backgroundFileName, backgroundUrl and cacheDir are
 * shared state that must be set before a DownloadTask is built. Saving and erasing both show a
 * progress dialog and post their work through a Handler, so the dialog is drawn before the main
 * thread is busy.
 */
package com.qualaro.editoreffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff.Mode;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every editor field lives in this Activity and is filled in onCreate. The layout editeter must
 * supply every id that initViews and onCreate look up. When the incoming image cannot be decoded,
 * onCreate returns before any tool button gets a listener, so the screen shows the empty layouts
 * with no working tools.
 */
public class EditingActivty extends Activity {

    /**
     * Each frameNImageM is one copy of the picture inside frame layout N. initViews finds them and
     * applyBitmapsToViews gives each a bitmap and sometimes a transparency. The number of copies
     * differs per frame, from three up to ten, and follows the layout file.
     */
    ImageView frame2Image5, frame2Image6, frame3Image1, frame3Image2, frame3Image3, frame3Image4, frame3Image5, frame4Image1, frame4Image2, frame4Image3, frame4Image4, frame4Image5, frame5Image1, frame5Image2, frame5Image3, frame5Image4, frame5Image5, frame5Image6, frame5Image7, frame5Image8, frame5Image9, frame6Image1;
    ImageView frame6Image2, frame6Image3, frame7Image1, frame7Image2, frame7Image3, frame8Image1, frame8Image2, frame8Image3, frame8Image4, frame8Image5, frame8Image6, frame8Image7, frame8Image8, frame8Image9, frame9Image1, frame9Image2, frame9Image3, frame9Image4, frame9Image5, frame9Image6, frame10Image1, frame10Image2;
    ImageView frame10Image3, frame10Image4, frame10Image5, frame10Image6, frame11Image1, frame11Image2, frame11Image3, frame11Image4, frame11Image5, frame11Image6, frame11Image7, frame11Image8, frame11Image9, frame12Image1, frame12Image2, frame12Image3, frame12Image4, frame12Image5, frame12Image6, frame12Image7, frame12Image8;
    ImageView frame12Image9, frame13Image1, frame13Image2, frame13Image3, frame13Image4, frame13Image5, frame13Image6, frame13Image7, frame14Image1, frame14Image2, frame14Image3, frame14Image4, frame14Image5, frame14Image6, frame14Image7, frame14Image8, frame14Image9, frame15Image1, frame15Image2, frame15Image3, frame15Image4, frame15Image5;
    ImageView frame15Image6, frame15Image7, frame16Image1, frame16Image2, frame16Image3, frame16Image4, frame16Image5, frame16Image6, frame16Image7, frame16Image8, frame16Image9, frame16Image10, frame17Image1, frame17Image2, frame17Image3, frame17Image4, frame17Image5, frame17Image6, frame18Image1, frame18Image2, frame18Image3, frame18Image4;
    ImageView frame18Image5, frame18Image6, frame18Image7, frame19Image1, frame19Image2, frame19Image3, frame19Image4, frame19Image5, frame19Image6, frame19Image7, frame19Image8, frame20Image1, frame20Image2, frame20Image3, frame20Image4, frame20Image5, frame20Image6, frame21Image1, frame21Image2, frame21Image3, frame21Image4, frame21Image5;
    /**
     * The same value is passed to startActivityForResult in eraseRunnable and compared in
     * onActivityResult. The two must stay equal, or the eraser's result is ignored.
     */
    public static int ERASE_REQUEST_CODE = 200;
    /**
     * These are the two pickers. Both start INVISIBLE. The mirror button toggles framesScroll and
     * the background button toggles backgroundsScroll. Each button hides the other picker first,
     * so at most one picker is visible at a time.
     */
    HorizontalScrollView framesScroll, backgroundsScroll;
    /**
     * These buttons are found only after the image decodes. A button is tinted blue with MULTIPLY
     * while its tool is active and tinted white again when the tool finishes or closes.
     */
    ImageButton saveButton, eraserButton, flipButton, mirrorButton, backgroundButton;
    ImageView frame1Image1;
    ImageView frame1Image2;
    ImageView frame1Image3;
    ImageView frame1Image4;
    ImageView frame1Image5;
    ImageView frame1Image6;
    /**
     * currentBitmap is what most slots show. originalBitmap keeps the first decoded image and
     * supplies imageWidth and imageHeight. flippedBitmap must stay the left-right mirror of
     * currentBitmap, so every place that replaces currentBitmap also rebuilds or re-mirrors
     * flippedBitmap.
     */
    Bitmap currentBitmap, originalBitmap, flippedBitmap;
    /**
     * imageUri holds the picture source: first the intent extra, later the eraser's result.
     * tempImageUri names the PNG copy written by saveTempBitmap, which is handed to the eraser.
     * shareImageUri names the last saved output and is null after a failed save.
     */
    Uri imageUri,tempImageUri,shareImageUri;
    ImageView frame2Image1, frame2Image2, frame2Image3, frame2Image4;
    private InterstitialAd secondaryAd;
    /**
     * The save flow and the eraser flow each assign this dialog on click, and their runnables
     * dismiss it. Each runnable dismisses whichever dialog was assigned last.
     */
    ProgressDialog progressDialog;
    /**
     * Only decides which icon the flip button shows next. The bitmaps themselves are mirrored on
     * every tap, whatever this flag holds.
     */
    boolean isFlipped;
    ImageView backgroundView;
    /**
     * Exactly one of the 21 frame layouts is VISIBLE at a time; initViews sets frame 1 and
     * OnClickFrames switches to another. zoomPanLayout is only ever hidden here, by its close
     * button.
     */
    RelativeLayout frame1Layout, frame2Layout, frame3Layout, frame4Layout, frame5Layout, frame6Layout, frame7Layout, frame8Layout, frame9Layout, frame10Layout, frame11Layout, frame12Layout, frame13Layout, frame14Layout,frame15Layout, frame16Layout, frame17Layout, frame18Layout, frame19Layout, frame20Layout, frame21Layout,zoomPanLayout;
    /**
     * Posted 500 ms after an eraser tap so the progress dialog can appear first. It calls
     * InterstitialAdManager.showAd, then opens EraserActivty with tempImageUri as a string under
     * "image_Uri". tempImageUri is written once in onCreate, so the eraser always receives the
     * picture as it was first decoded, not a flipped or previously erased version. The result
     * comes back through onActivityResult.
     */
    private Runnable eraseRunnable = new Runnable() {
        public void run() {
            InterstitialAdManager.showAd(getApplicationContext());
            Intent intent = new Intent(EditingActivty.this, EraserActivty.class);
            intent.putExtra("image_Uri",tempImageUri.toString());

            startActivityForResult(intent, ERASE_REQUEST_CODE);
            // Once the eraser screen is requested, the tint goes back to white and the dialog is
            // dismissed.
            eraserButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
            progressDialog.dismiss();
        }
    };
    /**
     * Captures the screen, saves it and hands the saved file's path to DoneActivity.
     * saveBitmapToGallery must run first because it sets shareImageUri. This activity then
     * finishes, so going back from DoneActivity does not return here. When the save fails the
     * editor stays open.
     */
    private Runnable saveRunnable = new Runnable() {
        public void run() {
            // The Handler was created on the main thread, so this capture and the file write below
            // both run on the UI thread while the dialog is showing.
            Bitmap bitmap = captureScreen();
            saveBitmapToGallery(bitmap);
            if (shareImageUri == null) {
                progressDialog.dismiss();
                saveButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
                return;
            }

            Intent intent = new Intent(EditingActivty.this,DoneActivity.class);
            // getPath turns the file Uri into a plain filesystem path before it is sent, not the
            // Uri string. The receiving screen has to read it under the key "imageToShare-uri".
            intent.putExtra("imageToShare-uri", shareImageUri.getPath());
            startActivity(intent);
            progressDialog.dismiss();
            saveButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
            finish();
        }
    };
    /**
     * A new ad object replaces this field on every loadFullScreenAd call. Its listener shows the
     * ad as soon as it finishes loading.
     */
    InterstitialAd interstitialAd;
    /**
     * Refers to this same Activity. showExitDialog uses it as the dialog's context.
     */
    final Context activityContext = this;
    /**
     * screenWidth and screenHeight come from the display metrics in onCreate. imageWidth and
     * imageHeight come from originalBitmap, and only when decoding succeeded.
     */
    int screenWidth, screenHeight, imageHeight, imageWidth;
    /**
     * The preferences file that getSavedInt and putSavedInt read and write.
     */
    public static final String PREFS_NAME = "Mirror";
    // Counts tool button clicks; every seventh click loads a full screen ad
    int clickCount = 0;
    /**
     * downloadBackground sets this directory just before starting a DownloadTask, and the task
     * then reads it on its worker thread.
     */
    File cacheDir;
    /**
     * loadBackground sets backgroundUrl and backgroundFileName right before downloadBackground,
     * and selectBackground sets backgroundPath. A DownloadTask copies the name and path when it is
     * built. The worker thread writes downloadedFilePath as data arrives.
     */
    String downloadedFilePath = null, backgroundUrl, backgroundFileName, backgroundPath;
    /**
     * Starts true. While it is true, every DownloadTask deletes the file at backgroundPath in
     * onPreExecute before downloading. It becomes false after the first complete download or the
     * first exception, and nothing shown here sets it back to true.
     */
    boolean cleanupPending = true;
    /**
     * Holds the index last passed to loadBackground. The file-exists branch rebuilds the cached
     * path from it.
     */
    int backgroundIndex;
    /**
     * Holds the download percentage, updated after each chunk. For example, 512 of 2048 bytes
     * gives 51200 / 2048 = 25.
     */
    int downloadProgress = 0;

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. The
     * first failed child stops the walk and returns false, leaving later entries in place. A null
     * path, or one that is neither a file nor a directory, returns false without touching
     * anything.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursive(new File(file, child)))
                    return false;
            }
            return file.delete();
        } else if (file != null && file.isFile())
            return file.delete();
        else
            return false;
    }

    /**
     * Deletes the app's internal cache directory together with everything in it. Any exception is
     * swallowed and the boolean result is dropped, so onDestroy carries on either way.
     */
    public static void clearAppCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it. The scan runs
     * asynchronously, and the empty callback ignores its result.
     */
    private void scanFileToGallery(File imageFile) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @SuppressLint("WrongConstant")
    private boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoList = connManager.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        for (NetworkInfo networkInfo : networkInfoList) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected())
                wifiConnected = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected())
                mobileConnected = true;
        }

        return wifiConnected || mobileConnected;
    }

    /**
     * Called from the layout's onClick attribute, so it must stay public and take a View. Each
     * case shows the tapped frame's layout and hides the other twenty. A view id matching no case
     * changes nothing.
     */
    @SuppressLint("WrongConstant")
    public void OnClickFrames(View view) {
        ImageButton imageButton;

        switch (view.getId()) {
            case R.id.frame1:
                frame1Layout.setVisibility(View.VISIBLE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame2:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.VISIBLE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame3:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.VISIBLE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame4:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.VISIBLE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame5:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.VISIBLE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame6:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.VISIBLE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame7:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.VISIBLE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame8:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.VISIBLE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame9:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.VISIBLE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame10:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.VISIBLE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame11:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.VISIBLE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame12:
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.VISIBLE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame13:
                // Frames 13 to 21 also store their own number under "mirror" plus that number and
                // clear the button's foreground image. For example, tapping frame15 stores 15
                // under "mirror15". On the next start, restoreFrameSelections sees a stored value
                // equal to the frame number and clears the same image again.
                imageButton = (ImageButton) findViewById(R.id.frame13);
                putSavedInt(13, "mirror" + 13);
                imageButton.setImageResource(0);
                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.VISIBLE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame14:
                imageButton = (ImageButton) findViewById(R.id.frame14);

                putSavedInt(14, "mirror" + 14);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.VISIBLE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame15:
                imageButton = (ImageButton) findViewById(R.id.frame15);
                putSavedInt(15, "mirror" + 15);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.VISIBLE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame16:
                imageButton = (ImageButton) findViewById(R.id.frame16);

                putSavedInt(16, "mirror" + 16);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.VISIBLE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame17:
                imageButton = (ImageButton) findViewById(R.id.frame17);
                putSavedInt(17, "mirror" + 17);
                imageButton.setImageResource(0);

                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.VISIBLE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame18:
                imageButton = (ImageButton) findViewById(R.id.frame18);
                putSavedInt(18, "mirror" + 18);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.VISIBLE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame19:
                imageButton = (ImageButton) findViewById(R.id.frame19);
                putSavedInt(19, "mirror" + 19);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.VISIBLE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame20:
                imageButton = (ImageButton) findViewById(R.id.frame20);
                putSavedInt(20, "mirror" + 20);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.VISIBLE);
                frame21Layout.setVisibility(View.GONE);
                break;
            case R.id.frame21:
                imageButton = (ImageButton) findViewById(R.id.frame21);
                putSavedInt(21, "mirror" + 21);
                imageButton.setImageResource(0);


                frame1Layout.setVisibility(View.GONE);
                frame2Layout.setVisibility(View.GONE);
                frame3Layout.setVisibility(View.GONE);
                frame4Layout.setVisibility(View.GONE);
                frame5Layout.setVisibility(View.GONE);
                frame6Layout.setVisibility(View.GONE);
                frame7Layout.setVisibility(View.GONE);
                frame8Layout.setVisibility(View.GONE);
                frame9Layout.setVisibility(View.GONE);
                frame10Layout.setVisibility(View.GONE);
                frame11Layout.setVisibility(View.GONE);
                frame12Layout.setVisibility(View.GONE);
                frame13Layout.setVisibility(View.GONE);
                frame14Layout.setVisibility(View.GONE);
                frame15Layout.setVisibility(View.GONE);
                frame16Layout.setVisibility(View.GONE);
                frame17Layout.setVisibility(View.GONE);
                frame18Layout.setVisibility(View.GONE);
                frame19Layout.setVisibility(View.GONE);
                frame20Layout.setVisibility(View.GONE);
                frame21Layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Called from the layout's onClick attribute. Ids backgrond1 to backgrond17 map to bundled
     * drawables in a fixed order that does not follow the numbers; for example, backgrond2 shows
     * bg1 and backgrond1 shows bg11, the startup default. Editing the list needs a check against
     * the drawables.
     */
    public void SetBackground(View view) {
        switch (view.getId()) {
            case R.id.backgrond1:
                backgroundView.setImageResource(R.drawable.bg11);
                break;
            case R.id.backgrond2:
                backgroundView.setImageResource(R.drawable.bg1);
                break;
            case R.id.backgrond3:
                backgroundView.setImageResource(R.drawable.bg15);
                break;
            case R.id.backgrond4:
                backgroundView.setImageResource(R.drawable.bg9);
                break;
            case R.id.backgrond5:
                backgroundView.setImageResource(R.drawable.bg16);
                break;
            case R.id.backgrond6:
                backgroundView.setImageResource(R.drawable.bg4);
                break;
            case R.id.backgrond7:
                backgroundView.setImageResource(R.drawable.bg12);
                break;
            case R.id.backgrond8:
                backgroundView.setImageResource(R.drawable.bg2);
                break;
            case R.id.backgrond9:
                backgroundView.setImageResource(R.drawable.bg3);
                break;
            case R.id.backgrond10:
                backgroundView.setImageResource(R.drawable.bg13);
                break;
            case R.id.backgrond11:
                backgroundView.setImageResource(R.drawable.bg10);
                break;
            case R.id.backgrond12:
                backgroundView.setImageResource(R.drawable.bg8);
                break;
            case R.id.backgrond13:
                backgroundView.setImageResource(R.drawable.bg6);
                break;
            case R.id.backgrond14:
                backgroundView.setImageResource(R.drawable.bg17);
                break;
            case R.id.backgrond15:
                backgroundView.setImageResource(R.drawable.bg5);
                break;
            case R.id.backgrond16:
                backgroundView.setImageResource(R.drawable.bg7);
                break;
            case R.id.backgrond17:
                backgroundView.setImageResource(R.drawable.bg14);
                break;

            // From here on, the index passed to selectBackground equals the number in the id. That
            // index decides both the cached file name and the remote file name.
            case R.id.backgrond18:
                selectBackground(18);
                break;
            case R.id.backgrond19:
                selectBackground(19);
                break;
            case R.id.backgrond20:
                selectBackground(20);
                break;
            case R.id.backgrond21:
                selectBackground(21);
                break;
            case R.id.backgrond22:
                selectBackground(22);
                break;
            case R.id.backgrond23:
                selectBackground(23);
                break;
            case R.id.backgrond24:
                selectBackground(24);
                break;
            case R.id.backgrond25:
                selectBackground(25);
                break;
            case R.id.backgrond26:
                selectBackground(26);
                break;
            case R.id.backgrond27:
                selectBackground(27);
                break;
            case R.id.backgrond28:
                selectBackground(28);
                break;
            case R.id.backgrond29:
                selectBackground(29);
                break;
            case R.id.backgrond30:
                selectBackground(30);
                break;
            case R.id.backgrond31:
                selectBackground(31);
                break;
            case R.id.backgrond32:
                selectBackground(32);
                break;
            case R.id.backgrond33:
                selectBackground(33);
                break;
            case R.id.backgrond34:
                selectBackground(34);
                break;
            case R.id.backgrond35:
                selectBackground(35);
                break;
            case R.id.backgrond36:
                selectBackground(36);
                break;
            case R.id.backgrond37:
                selectBackground(37);
                break;
            case R.id.backgrond38:
                selectBackground(38);
                break;
            case R.id.backgrond39:
                selectBackground(39);
                break;
            case R.id.backgrond40:
                selectBackground(40);
                break;
            case R.id.backgrond41:
                selectBackground(41);
                break;
            case R.id.backgrond42:
                selectBackground(42);
                break;
        }
    }

    /**
     * Reads from the same PREFS_NAME preferences as putSavedInt. An absent key yields 0, which
     * never equals a frame number from 13 to 21.
     */
    public int getSavedInt(int defInt, String intVariableName) {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt(intVariableName, 0);
    }

    /**
     * Runs once from onCreate and repeats the button look that OnClickFrames left for frames 13 to
     * 21. A frame's image is cleared only when its stored value equals its own number. For
     * example, "mirror17" holding 17 clears frame17's image, while a missing key reads as 0 and
     * leaves the button alone.
     */
    public void restoreFrameSelections() {
        for (int i = 13; i <= 21; i++) {
            int savedValue = getSavedInt(i, "mirror" + i);
            if (savedValue == i) {
                switch (i) {
                    case 13:
                        ImageButton imageButton = (ImageButton) findViewById(R.id.frame13);
                        imageButton.setImageResource(0);
                        break;
                    case 14:
                        imageButton = (ImageButton) findViewById(R.id.frame14);
                        imageButton.setImageResource(0);
                        break;
                    case 15:
                        imageButton = (ImageButton) findViewById(R.id.frame15);
                        imageButton.setImageResource(0);
                        break;
                    case 16:
                        imageButton = (ImageButton) findViewById(R.id.frame16);
                        imageButton.setImageResource(0);
                        break;
                    case 17:
                        imageButton = (ImageButton) findViewById(R.id.frame17);
                        imageButton.setImageResource(0);
                        break;
                    case 18:
                        imageButton = (ImageButton) findViewById(R.id.frame18);
                        imageButton.setImageResource(0);
                        break;
                    case 19:
                        imageButton = (ImageButton) findViewById(R.id.frame19);
                        imageButton.setImageResource(0);
                        break;
                    case 20:
                        imageButton = (ImageButton) findViewById(R.id.frame20);
                        imageButton.setImageResource(0);
                        break;
                    case 21:
                        imageButton = (ImageButton) findViewById(R.id.frame21);
                        imageButton.setImageResource(0);
                        break;
                }
            }
        }
    }

    /**
     * Shows background i, from the cached file if present, or downloads it first. backgroundPath
     * is also what deleteCachedBackground removes, so it is set here before any download starts.
     * Example: i = 23 gives Cut_Paste_Photo_Editor/background23.jpg in external storage.
     */
    public void selectBackground(int i) {
        backgroundPath = Environment.getExternalStorageDirectory() + "/Cut_Paste_Photo_Editor/background" + i + ".jpg";
        // The prefix "background" plus the index gives the same name as the last part of
        // backgroundPath. That match lets a finished download be found by the file-exists check
        // the next time this index is chosen.
        loadBackground(backgroundPath, "http://frames.example/Frames/Eco_Magic_Effect/background" + i + ".jpg", "background", i);
    }

    /**
     * Writes the bitmap as PNG into a folder named after the app on external storage and registers
     * it with the media scanner. shareImageUri is cleared when the write fails, and the user is
     * told.
     */
    public void saveBitmapToGallery(Bitmap b) {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
        directory.mkdirs();

        // The pattern's SS prints milliseconds padded to at least two digits, so 5 ms becomes 05
        // and 250 stays 250. Two saves within the same millisecond get the same name, and the
        // second overwrites the first.
        String imageName = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
        File imageFile = new File(directory, "Echo" + imageName + ".png");
        // The Uri is set before the write so the catch block can clear it. saveRunnable reads it
        // right after this method returns.
        shareImageUri = Uri.fromFile(imageFile);

        try {
            OutputStream fos = new FileOutputStream(imageFile);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            shareImageUri = null;
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
        }

        // The scan is requested after both outcomes, success and failure.
        scanFileToGallery(imageFile);
    }

    /**
     * Has three outcomes: show the cached file, start a download, or show a toast. backgroundIndex
     * is recorded first. The exists branch rebuilds its path from backgroundIndex instead of using
     * the path argument; the two name the same file when the call comes from selectBackground.
     */
    public void loadBackground(String path, String url, String filePrefix, int index) {
        backgroundIndex = index;
        File file = new File(path);

        if (file.exists()) {
            String filePath = Environment.getExternalStorageDirectory() + "/Cut_Paste_Photo_Editor/background" + backgroundIndex + ".jpg";
            // A cached file is shown directly, with no network check.
            backgroundView.setImageURI(Uri.parse(filePath));
        } else if (isNetworkConnected()) {
            // Both values go into fields because DownloadTask is built with backgroundUrl and
            // copies backgroundFileName when it is constructed.
            backgroundUrl = url;
            backgroundFileName = filePrefix + index + ".jpg";
            downloadBackground();
        } else {
            // Nothing is downloaded or changed in this case.
            Toast.makeText(this, "Please Connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scaling x by -1 mirrors left to right, and createBitmap returns a new bitmap with the same
     * width and height. For example, in a 100-pixel-wide image, the pixel at x = 0 ends up at x =
     * 99. Mirroring twice restores the first orientation, which the flip button relies on.
     * Filtering is off because every pixel maps onto an exact pixel.
     */
    public Bitmap mirrorBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        mirroredBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return mirroredBitmap;
    }

    /**
     * Removes the file at backgroundPath if it exists. onPreExecute calls this while
     * cleanupPending is true, so a stale file does not satisfy the exists check in loadBackground.
     */
    public void deleteCachedBackground() {
        File cachedFile = new File(backgroundPath);
        if (cachedFile.exists()) {
            cachedFile.delete();
        }
    }

    /**
     * Takes the value first and the key second, the reverse of getSavedInt's usage. The same
     * PREFS_NAME file is written.
     */
    public void putSavedInt(int i, String intVariableName) {
        SharedPreferences.Editor editor;

        editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt(intVariableName, i);
        // apply queues the write in the background. commit then writes the same edit
        // synchronously, so the value is on disk when this method returns.
        editor.apply();
        editor.commit();
    }

    /**
     * The back key opens this dialog instead of leaving. Yes finishes the Activity and No only
     * closes the dialog. The layout dialogbox_back must contain both button ids.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(activityContext, R.style.CustomDialogTheme);
        exitDialog.setContentView(R.layout.dialogbox_back);

        Button noButton = (Button) exitDialog.findViewById(R.id.dialogButton_no);
        Button yesButton = (Button) exitDialog.findViewById(R.id.dialogButtonyes);

        yesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                exitDialog.cancel();
            }
        });

        exitDialog.show();
    }

    /**
     * Writes a PNG under a fixed name in a hidden ".temp" folder on external storage, overwriting
     * any earlier copy. tempImageUri is set before the write and stays set even if writing fails.
     * onCreate is the only caller, right after decoding.
     */
    public void saveTempBitmap(Bitmap b) {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".temp/");
        directory.mkdirs();
        File tempImageFile = new File(directory, "backgroundd.png");
        tempImageUri = Uri.fromFile(tempImageFile);
        try {
            OutputStream fos = new FileOutputStream(tempImageFile);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        scanFileToGallery(tempImageFile);
    }

    /**
     * Runs on startup and after each completed download. For every index whose cached JPEG exists,
     * the thumbnail's drawable is cleared and the file shown in its place. The loop starts at 17
     * but the switch has no case 17, so that index never changes a view.
     */
    public void loadBackgroundThumbnails() {
        for (int i = 17; i <= 42; i++) {
            String filePath = Environment.getExternalStorageDirectory() + "/Cut_Paste_Photo_Editor/background" + i + ".jpg";
            File backgroundFile = new File(filePath);
            if (backgroundFile.exists()) {
                switch (i) {
                    case 18:
                        ((RoundedImageView) findViewById(R.id.backgrond18)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond18)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 19:
                        ((RoundedImageView) findViewById(R.id.backgrond19)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond19)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 20:
                        ((RoundedImageView) findViewById(R.id.backgrond20)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond20)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 21:
                        ((RoundedImageView) findViewById(R.id.backgrond21)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond21)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 22:
                        ((RoundedImageView) findViewById(R.id.backgrond22)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond22)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 23:
                        ((RoundedImageView) findViewById(R.id.backgrond23)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond23)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 24:
                        ((RoundedImageView) findViewById(R.id.backgrond24)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond24)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 25:
                        ((RoundedImageView) findViewById(R.id.backgrond25)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond25)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 26:
                        ((RoundedImageView) findViewById(R.id.backgrond26)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond26)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 27:
                        ((RoundedImageView) findViewById(R.id.backgrond27)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond27)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 28:
                        ((RoundedImageView) findViewById(R.id.backgrond28)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond28)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 29:
                        ((RoundedImageView) findViewById(R.id.backgrond29)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond29)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 30:
                        ((RoundedImageView) findViewById(R.id.backgrond30)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond30)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 31:
                        ((RoundedImageView) findViewById(R.id.backgrond31)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond31)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 32:
                        ((RoundedImageView) findViewById(R.id.backgrond32)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond32)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 33:
                        ((RoundedImageView) findViewById(R.id.backgrond33)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond33)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 34:
                        ((RoundedImageView) findViewById(R.id.backgrond34)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond34)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 35:
                        ((RoundedImageView) findViewById(R.id.backgrond35)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond35)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 36:
                        ((RoundedImageView) findViewById(R.id.backgrond36)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond36)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 37:
                        ((RoundedImageView) findViewById(R.id.backgrond37)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond37)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 38:
                        ((RoundedImageView) findViewById(R.id.backgrond38)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond38)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 39:
                        ((RoundedImageView) findViewById(R.id.backgrond39)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond39)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 40:
                        ((RoundedImageView) findViewById(R.id.backgrond40)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond40)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 41:
                        ((RoundedImageView) findViewById(R.id.backgrond41)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond41)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                    case 42:
                        ((RoundedImageView) findViewById(R.id.backgrond42)).setImageResource(0);
                        ((RoundedImageView) findViewById(R.id.backgrond42)).setImageURI(Uri.fromFile(backgroundFile));
                        break;
                }
            }
        }
    }

    /**
     * Must run after loadBackground has set backgroundUrl and backgroundFileName and after
     * selectBackground has set backgroundPath, because the new task copies them.
     */
    public void downloadBackground() {
        // This directory must be the one selectBackground and loadBackgroundThumbnails look in,
        // Cut_Paste_Photo_Editor in external storage. Otherwise a finished download is written
        // where it is never found again.
        cacheDir = new File(Environment.getExternalStorageDirectory() + "/Cut_Paste_Photo_Editor");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The empty array only fills the execute parameters. The task takes its URL from the
        // constructor argument, and the download runs on AsyncTask's worker thread.
        new DownloadTask(null, backgroundUrl).execute(new String[0]);
    }

    /**
     * Must run before applyBitmapsToViews, because it fills every layout and slot field that
     * method dereferences. Only frame 1 is left visible, and the backdrop starts as bg11, the same
     * drawable that backgrond1 selects.
     */
    @SuppressLint("WrongConstant")
    public void initViews() {
        frame1Layout = (RelativeLayout) findViewById(R.id.First_Frame);
        frame2Layout = (RelativeLayout) findViewById(R.id.Second_Frame);
        frame3Layout = (RelativeLayout) findViewById(R.id.Third_Frame);
        frame4Layout = (RelativeLayout) findViewById(R.id.Fourth_Frame);
        frame5Layout = (RelativeLayout) findViewById(R.id.Five_Frame);
        frame6Layout = (RelativeLayout) findViewById(R.id.Sixth_Frame);
        frame7Layout = (RelativeLayout) findViewById(R.id.Seven_Frame);
        frame8Layout = (RelativeLayout) findViewById(R.id.Eight_Frame);
        frame9Layout = (RelativeLayout) findViewById(R.id.Nine_Frame);
        frame10Layout = (RelativeLayout) findViewById(R.id.Ten_Frame);
        frame11Layout = (RelativeLayout) findViewById(R.id.Leven_Frame);
        frame12Layout = (RelativeLayout) findViewById(R.id.Twelve_Frame);
        frame13Layout = (RelativeLayout) findViewById(R.id.First_13);
        frame14Layout = (RelativeLayout) findViewById(R.id.First_14);
        frame15Layout = (RelativeLayout) findViewById(R.id.First_15);
        frame16Layout = (RelativeLayout) findViewById(R.id.First_16);
        frame17Layout = (RelativeLayout) findViewById(R.id.First_17);
        frame18Layout = (RelativeLayout) findViewById(R.id.First_18);
        frame19Layout = (RelativeLayout) findViewById(R.id.First_19);
        frame20Layout = (RelativeLayout) findViewById(R.id.First_20);
        frame21Layout = (RelativeLayout) findViewById(R.id.First_21);
        frame1Layout.setVisibility(View.VISIBLE);
        frame2Layout.setVisibility(View.GONE);
        frame3Layout.setVisibility(View.GONE);
        frame4Layout.setVisibility(View.GONE);
        frame5Layout.setVisibility(View.GONE);
        frame6Layout.setVisibility(View.GONE);
        frame7Layout.setVisibility(View.GONE);
        frame8Layout.setVisibility(View.GONE);
        frame9Layout.setVisibility(View.GONE);
        frame10Layout.setVisibility(View.GONE);
        frame11Layout.setVisibility(View.GONE);
        frame12Layout.setVisibility(View.GONE);
        frame13Layout.setVisibility(View.GONE);
        frame14Layout.setVisibility(View.GONE);
        frame15Layout.setVisibility(View.GONE);
        frame16Layout.setVisibility(View.GONE);
        frame17Layout.setVisibility(View.GONE);
        frame18Layout.setVisibility(View.GONE);
        frame19Layout.setVisibility(View.GONE);
        frame20Layout.setVisibility(View.GONE);
        frame21Layout.setVisibility(View.GONE);

        backgroundView = (ImageView) findViewById(R.id.background);
        backgroundView.setImageResource(R.drawable.bg11);

        frame1Image1 = (ImageView) findViewById(R.id.imagef1_1);
        frame1Image2 = (ImageView) findViewById(R.id.imagef1_2);
        frame1Image3 = (ImageView) findViewById(R.id.imagef1_3);
        frame1Image4 = (ImageView) findViewById(R.id.imagef1_4);
        frame1Image5 = (ImageView) findViewById(R.id.imagef1_5);
        frame1Image6 = (ImageView) findViewById(R.id.imagef1_6);

        frame2Image1 = (ImageView) findViewById(R.id.imagef2_1);
        frame2Image2 = (ImageView) findViewById(R.id.imagef2_2);
        frame2Image3 = (ImageView) findViewById(R.id.imagef2_3);
        frame2Image4 = (ImageView) findViewById(R.id.imagef2_4);
        frame2Image5 = (ImageView) findViewById(R.id.imagef2_5);
        frame2Image6 = (ImageView) findViewById(R.id.imagef2_6);

        frame3Image1 = (ImageView) findViewById(R.id.imagef3_1);
        frame3Image2 = (ImageView) findViewById(R.id.imagef3_2);
        frame3Image3 = (ImageView) findViewById(R.id.imagef3_3);
        frame3Image4 = (ImageView) findViewById(R.id.imagef3_4);
        frame3Image5 = (ImageView) findViewById(R.id.imagef3_5);

        frame4Image1 = (ImageView) findViewById(R.id.imagef4_1);
        frame4Image2 = (ImageView) findViewById(R.id.imagef4_2);
        frame4Image3 = (ImageView) findViewById(R.id.imagef4_3);
        frame4Image4 = (ImageView) findViewById(R.id.imagef4_4);
        frame4Image5 = (ImageView) findViewById(R.id.imagef4_5);

        frame5Image1 = (ImageView) findViewById(R.id.imagef5_1);
        frame5Image2 = (ImageView) findViewById(R.id.imagef5_2);
        frame5Image3 = (ImageView) findViewById(R.id.imagef5_3);
        frame5Image4 = (ImageView) findViewById(R.id.imagef5_4);
        frame5Image5 = (ImageView) findViewById(R.id.imagef5_5);
        frame5Image6 = (ImageView) findViewById(R.id.imagef5_6);
        frame5Image7 = (ImageView) findViewById(R.id.imagef5_7);
        frame5Image8 = (ImageView) findViewById(R.id.imagef5_8);
        frame5Image9 = (ImageView) findViewById(R.id.imagef5_9);

        frame6Image1 = (ImageView) findViewById(R.id.imagef6_1);
        frame6Image2 = (ImageView) findViewById(R.id.imagef6_2);
        frame6Image3 = (ImageView) findViewById(R.id.imagef6_3);

        frame7Image1 = (ImageView) findViewById(R.id.imagef7_1);
        frame7Image2 = (ImageView) findViewById(R.id.imagef7_2);
        frame7Image3 = (ImageView) findViewById(R.id.imagef7_3);

        frame8Image1 = (ImageView) findViewById(R.id.imagef8_1);
        frame8Image2 = (ImageView) findViewById(R.id.imagef8_2);
        frame8Image3 = (ImageView) findViewById(R.id.imagef8_3);
        frame8Image4 = (ImageView) findViewById(R.id.imagef8_4);
        frame8Image5 = (ImageView) findViewById(R.id.imagef8_5);
        frame8Image6 = (ImageView) findViewById(R.id.imagef8_6);
        frame8Image7 = (ImageView) findViewById(R.id.imagef8_7);
        frame8Image8 = (ImageView) findViewById(R.id.imagef8_8);
        frame8Image9 = (ImageView) findViewById(R.id.imagef8_9);

        frame9Image1 = (ImageView) findViewById(R.id.imagef9_1);
        frame9Image2 = (ImageView) findViewById(R.id.imagef9_2);
        frame9Image3 = (ImageView) findViewById(R.id.imagef9_3);
        frame9Image4 = (ImageView) findViewById(R.id.imagef9_4);
        frame9Image5 = (ImageView) findViewById(R.id.imagef9_5);
        frame9Image6 = (ImageView) findViewById(R.id.imagef9_6);

        frame10Image1 = (ImageView) findViewById(R.id.imagef10_1);
        frame10Image2 = (ImageView) findViewById(R.id.imagef10_2);
        frame10Image3 = (ImageView) findViewById(R.id.imagef10_3);
        frame10Image4 = (ImageView) findViewById(R.id.imagef10_4);
        frame10Image5 = (ImageView) findViewById(R.id.imagef10_5);
        frame10Image6 = (ImageView) findViewById(R.id.imagef10_6);

        frame11Image1 = (ImageView) findViewById(R.id.imagef11_1);
        frame11Image2 = (ImageView) findViewById(R.id.imagef11_2);
        frame11Image3 = (ImageView) findViewById(R.id.imagef11_3);
        frame11Image4 = (ImageView) findViewById(R.id.imagef11_4);
        frame11Image5 = (ImageView) findViewById(R.id.imagef11_5);
        frame11Image6 = (ImageView) findViewById(R.id.imagef11_6);
        frame11Image7 = (ImageView) findViewById(R.id.imagef11_7);
        frame11Image8 = (ImageView) findViewById(R.id.imagef11_8);
        frame11Image9 = (ImageView) findViewById(R.id.imagef11_9);

        frame12Image1 = (ImageView) findViewById(R.id.imagef12_1);
        frame12Image2 = (ImageView) findViewById(R.id.imagef12_2);
        frame12Image3 = (ImageView) findViewById(R.id.imagef12_3);
        frame12Image4 = (ImageView) findViewById(R.id.imagef12_4);
        frame12Image5 = (ImageView) findViewById(R.id.imagef12_5);
        frame12Image6 = (ImageView) findViewById(R.id.imagef12_6);
        frame12Image7 = (ImageView) findViewById(R.id.imagef12_7);
        frame12Image8 = (ImageView) findViewById(R.id.imagef12_8);
        frame12Image9 = (ImageView) findViewById(R.id.imagef12_9);

        frame13Image1 = (ImageView) findViewById(R.id.imagef13_1);
        frame13Image2 = (ImageView) findViewById(R.id.imagef13_2);
        frame13Image3 = (ImageView) findViewById(R.id.imagef13_3);
        frame13Image4 = (ImageView) findViewById(R.id.imagef13_4);
        frame13Image5 = (ImageView) findViewById(R.id.imagef13_5);
        frame13Image6 = (ImageView) findViewById(R.id.imagef13_6);
        frame13Image7 = (ImageView) findViewById(R.id.imagef13_7);

        frame14Image1 = (ImageView) findViewById(R.id.imagef14_1);
        frame14Image2 = (ImageView) findViewById(R.id.imagef14_2);
        frame14Image3 = (ImageView) findViewById(R.id.imagef14_3);
        frame14Image4 = (ImageView) findViewById(R.id.imagef14_4);
        frame14Image5 = (ImageView) findViewById(R.id.imagef14_5);
        frame14Image6 = (ImageView) findViewById(R.id.imagef14_6);
        frame14Image7 = (ImageView) findViewById(R.id.imagef14_7);
        frame14Image8 = (ImageView) findViewById(R.id.imagef14_8);
        frame14Image9 = (ImageView) findViewById(R.id.imagef14_9);

        frame15Image1 = (ImageView) findViewById(R.id.imagef15_1);
        frame15Image2 = (ImageView) findViewById(R.id.imagef15_2);
        frame15Image3 = (ImageView) findViewById(R.id.imagef15_3);
        frame15Image4 = (ImageView) findViewById(R.id.imagef15_4);
        frame15Image5 = (ImageView) findViewById(R.id.imagef15_5);
        frame15Image6 = (ImageView) findViewById(R.id.imagef15_6);
        frame15Image7 = (ImageView) findViewById(R.id.imagef15_7);

        frame16Image1 = (ImageView) findViewById(R.id.imagef16_1);
        frame16Image2 = (ImageView) findViewById(R.id.imagef16_2);
        frame16Image3 = (ImageView) findViewById(R.id.imagef16_3);
        frame16Image4 = (ImageView) findViewById(R.id.imagef16_4);
        frame16Image5 = (ImageView) findViewById(R.id.imagef16_5);
        frame16Image6 = (ImageView) findViewById(R.id.imagef16_6);
        frame16Image7 = (ImageView) findViewById(R.id.imagef16_7);
        frame16Image8 = (ImageView) findViewById(R.id.imagef16_8);
        frame16Image9 = (ImageView) findViewById(R.id.imagef16_9);
        frame16Image10 = (ImageView) findViewById(R.id.imagef16_10);

        frame17Image1 = (ImageView) findViewById(R.id.imagef17_1);
        frame17Image2 = (ImageView) findViewById(R.id.imagef17_2);
        frame17Image3 = (ImageView) findViewById(R.id.imagef17_3);
        frame17Image4 = (ImageView) findViewById(R.id.imagef17_4);
        frame17Image5 = (ImageView) findViewById(R.id.imagef17_5);
        frame17Image6 = (ImageView) findViewById(R.id.imagef17_6);

        frame18Image1 = (ImageView) findViewById(R.id.imagef18_1);
        frame18Image2 = (ImageView) findViewById(R.id.imagef18_2);
        frame18Image3 = (ImageView) findViewById(R.id.imagef18_3);
        frame18Image4 = (ImageView) findViewById(R.id.imagef18_4);
        frame18Image5 = (ImageView) findViewById(R.id.imagef18_5);
        frame18Image6 = (ImageView) findViewById(R.id.imagef18_6);
        frame18Image7 = (ImageView) findViewById(R.id.imagef18_7);

        frame19Image1 = (ImageView) findViewById(R.id.imagef19_1);
        frame19Image2 = (ImageView) findViewById(R.id.imagef19_2);
        frame19Image3 = (ImageView) findViewById(R.id.imagef19_3);
        frame19Image4 = (ImageView) findViewById(R.id.imagef19_4);
        frame19Image5 = (ImageView) findViewById(R.id.imagef19_5);
        frame19Image6 = (ImageView) findViewById(R.id.imagef19_6);
        frame19Image7 = (ImageView) findViewById(R.id.imagef19_7);
        frame19Image8 = (ImageView) findViewById(R.id.imagef19_8);

        frame20Image1 = (ImageView) findViewById(R.id.imagef20_1);
        frame20Image2 = (ImageView) findViewById(R.id.imagef20_2);
        frame20Image3 = (ImageView) findViewById(R.id.imagef20_3);
        frame20Image4 = (ImageView) findViewById(R.id.imagef20_4);
        frame20Image5 = (ImageView) findViewById(R.id.imagef20_5);
        frame20Image6 = (ImageView) findViewById(R.id.imagef20_6);

        frame21Image1 = (ImageView) findViewById(R.id.imagef21_1);
        frame21Image2 = (ImageView) findViewById(R.id.imagef21_2);
        frame21Image3 = (ImageView) findViewById(R.id.imagef21_3);
        frame21Image4 = (ImageView) findViewById(R.id.imagef21_4);
        frame21Image5 = (ImageView) findViewById(R.id.imagef21_5);
    }

    /**
     * Requires initViews to have run and both bitmaps to be set. It is called after the first
     * decode, after each flip and after each eraser result. Frames 9, 10, 16, 19 and 20 put
     * flippedBitmap into their later slots. The alpha values are fixed, so calling it again leaves
     * the same look.
     */
    public void applyBitmapsToViews() {

        frame1Image1.setImageBitmap(this.currentBitmap);
        frame1Image2.setImageBitmap(this.currentBitmap);
        frame1Image3.setImageBitmap(this.currentBitmap);
        frame1Image4.setImageBitmap(this.currentBitmap);
        frame1Image5.setImageBitmap(this.currentBitmap);
        frame1Image6.setImageBitmap(this.currentBitmap);

        frame2Image1.setImageBitmap(this.currentBitmap);
        frame2Image2.setImageBitmap(this.currentBitmap);
        frame2Image3.setImageBitmap(this.currentBitmap);
        frame2Image4.setImageBitmap(this.currentBitmap);
        frame2Image5.setImageBitmap(this.currentBitmap);
        frame2Image6.setImageBitmap(this.currentBitmap);

        frame3Image1.setImageBitmap(this.currentBitmap);
        frame3Image2.setImageBitmap(this.currentBitmap);
        frame3Image3.setImageBitmap(this.currentBitmap);
        frame3Image4.setImageBitmap(this.currentBitmap);
        frame3Image5.setImageBitmap(this.currentBitmap);

        frame4Image1.setImageBitmap(this.currentBitmap);
        frame4Image2.setImageBitmap(this.currentBitmap);
        frame4Image3.setImageBitmap(this.currentBitmap);
        frame4Image4.setImageBitmap(this.currentBitmap);
        frame4Image5.setImageBitmap(this.currentBitmap);

        frame5Image1.setImageBitmap(this.currentBitmap);
        frame5Image2.setImageBitmap(this.currentBitmap);
        frame5Image3.setImageBitmap(this.currentBitmap);
        frame5Image4.setImageBitmap(this.currentBitmap);
        frame5Image5.setImageBitmap(this.currentBitmap);
        frame5Image6.setImageBitmap(this.currentBitmap);
        frame5Image7.setImageBitmap(this.currentBitmap);
        frame5Image8.setImageBitmap(this.currentBitmap);
        frame5Image9.setImageBitmap(this.currentBitmap);

        frame6Image1.setImageBitmap(this.currentBitmap);
        frame6Image2.setImageBitmap(this.currentBitmap);
        frame6Image3.setImageBitmap(this.currentBitmap);

        frame7Image1.setImageBitmap(this.currentBitmap);
        frame7Image2.setImageBitmap(this.currentBitmap);
        frame7Image3.setImageBitmap(this.currentBitmap);

        frame8Image1.setImageBitmap(this.currentBitmap);
        frame8Image2.setImageBitmap(this.currentBitmap);
        frame8Image3.setImageBitmap(this.currentBitmap);
        frame8Image4.setImageBitmap(this.currentBitmap);
        frame8Image5.setImageBitmap(this.currentBitmap);
        frame8Image6.setImageBitmap(this.currentBitmap);
        frame8Image7.setImageBitmap(this.currentBitmap);
        frame8Image8.setImageBitmap(this.currentBitmap);
        frame8Image9.setImageBitmap(this.currentBitmap);

        frame9Image1.setImageBitmap(this.currentBitmap);
        frame9Image2.setImageBitmap(this.currentBitmap);
        frame9Image3.setImageBitmap(this.currentBitmap);
        // Frame 9 shows the normal image in slots 1 to 3 and the mirrored one in slots 4 to 6.
        frame9Image4.setImageBitmap(this.flippedBitmap);
        frame9Image5.setImageBitmap(this.flippedBitmap);
        frame9Image6.setImageBitmap(this.flippedBitmap);

        frame10Image1.setImageBitmap(this.currentBitmap);
        frame10Image2.setImageBitmap(this.currentBitmap);
        frame10Image3.setImageBitmap(this.currentBitmap);
        frame10Image4.setImageBitmap(this.flippedBitmap);
        frame10Image5.setImageBitmap(this.flippedBitmap);
        frame10Image6.setImageBitmap(this.flippedBitmap);

        frame11Image1.setImageBitmap(this.currentBitmap);
        frame11Image2.setImageBitmap(this.currentBitmap);
        frame11Image3.setImageBitmap(this.currentBitmap);
        frame11Image4.setImageBitmap(this.currentBitmap);
        frame11Image5.setImageBitmap(this.currentBitmap);
        frame11Image6.setImageBitmap(this.currentBitmap);
        frame11Image7.setImageBitmap(this.currentBitmap);
        frame11Image8.setImageBitmap(this.currentBitmap);
        frame11Image9.setImageBitmap(this.currentBitmap);

        frame12Image1.setImageBitmap(this.currentBitmap);
        frame12Image2.setImageBitmap(this.currentBitmap);
        frame12Image3.setImageBitmap(this.currentBitmap);
        frame12Image4.setImageBitmap(this.currentBitmap);
        frame12Image5.setImageBitmap(this.currentBitmap);
        frame12Image6.setImageBitmap(this.currentBitmap);
        frame12Image7.setImageBitmap(this.currentBitmap);
        frame12Image8.setImageBitmap(this.currentBitmap);
        frame12Image9.setImageBitmap(this.currentBitmap);

        frame13Image1.setImageBitmap(this.currentBitmap);
        frame13Image2.setImageBitmap(this.currentBitmap);
        frame13Image3.setImageBitmap(this.currentBitmap);
        frame13Image4.setImageBitmap(this.currentBitmap);
        frame13Image5.setImageBitmap(this.currentBitmap);
        frame13Image6.setImageBitmap(this.currentBitmap);
        frame13Image7.setImageBitmap(this.currentBitmap);

        frame14Image1.setImageBitmap(this.currentBitmap);
        frame14Image2.setImageBitmap(this.currentBitmap);
        frame14Image3.setImageBitmap(this.currentBitmap);
        frame14Image4.setImageBitmap(this.currentBitmap);
        frame14Image5.setImageBitmap(this.currentBitmap);
        frame14Image6.setImageBitmap(this.currentBitmap);
        frame14Image7.setImageBitmap(this.currentBitmap);
        frame14Image8.setImageBitmap(this.currentBitmap);
        frame14Image9.setImageBitmap(this.currentBitmap);

        frame15Image1.setImageBitmap(this.currentBitmap);
        frame15Image2.setImageBitmap(this.currentBitmap);
        frame15Image3.setImageBitmap(this.currentBitmap);
        frame15Image4.setImageBitmap(this.currentBitmap);
        frame15Image5.setImageBitmap(this.currentBitmap);
        frame15Image6.setImageBitmap(this.currentBitmap);
        frame15Image7.setImageBitmap(this.currentBitmap);

        frame16Image1.setImageBitmap(this.currentBitmap);
        frame16Image2.setImageBitmap(this.currentBitmap);
        frame16Image3.setImageBitmap(this.currentBitmap);
        frame16Image4.setImageBitmap(this.currentBitmap);
        frame16Image5.setImageBitmap(this.currentBitmap);
        frame16Image6.setImageBitmap(this.flippedBitmap);
        frame16Image7.setImageBitmap(this.flippedBitmap);
        frame16Image8.setImageBitmap(this.flippedBitmap);
        frame16Image9.setImageBitmap(this.flippedBitmap);
        frame16Image10.setImageBitmap(this.flippedBitmap);

        frame17Image1.setImageBitmap(this.currentBitmap);
        frame17Image2.setImageBitmap(this.currentBitmap);
        frame17Image3.setImageBitmap(this.currentBitmap);
        frame17Image4.setImageBitmap(this.currentBitmap);
        frame17Image5.setImageBitmap(this.currentBitmap);
        frame17Image6.setImageBitmap(this.currentBitmap);
        frame17Image1.setImageBitmap(this.currentBitmap);
        frame17Image2.setImageBitmap(this.currentBitmap);
        frame17Image3.setImageBitmap(this.currentBitmap);
        frame17Image4.setImageBitmap(this.currentBitmap);
        frame17Image5.setImageBitmap(this.currentBitmap);
        frame17Image6.setImageBitmap(this.currentBitmap);

        frame18Image1.setImageBitmap(this.currentBitmap);
        frame18Image2.setImageBitmap(this.currentBitmap);
        frame18Image3.setImageBitmap(this.currentBitmap);
        frame18Image4.setImageBitmap(this.currentBitmap);
        frame18Image5.setImageBitmap(this.currentBitmap);
        frame18Image6.setImageBitmap(this.currentBitmap);
        frame18Image7.setImageBitmap(this.currentBitmap);

        frame19Image1.setImageBitmap(this.currentBitmap);
        frame19Image2.setImageBitmap(this.currentBitmap);
        frame19Image3.setImageBitmap(this.currentBitmap);
        frame19Image4.setImageBitmap(this.currentBitmap);
        frame19Image5.setImageBitmap(this.flippedBitmap);
        frame19Image6.setImageBitmap(this.flippedBitmap);
        frame19Image7.setImageBitmap(this.flippedBitmap);
        frame19Image8.setImageBitmap(this.flippedBitmap);

        frame20Image1.setImageBitmap(this.currentBitmap);
        frame20Image2.setImageBitmap(this.currentBitmap);
        frame20Image3.setImageBitmap(this.currentBitmap);
        frame20Image4.setImageBitmap(this.flippedBitmap);
        frame20Image5.setImageBitmap(this.flippedBitmap);
        frame20Image6.setImageBitmap(this.flippedBitmap);

        frame21Image1.setImageBitmap(this.currentBitmap);
        frame21Image2.setImageBitmap(this.currentBitmap);
        frame21Image3.setImageBitmap(this.currentBitmap);
        frame21Image4.setImageBitmap(this.currentBitmap);
        frame21Image5.setImageBitmap(this.currentBitmap);


        // ImageView.setAlpha(int) takes 0 to 255, where 127 is about half opaque. Frame 1 fades
        // from slot 1, which keeps full opacity, down to 100 at slot 6, about 39 percent.
        frame1Image2.setAlpha(240);
        frame1Image3.setAlpha(210);
        frame1Image4.setAlpha(167);
        frame1Image5.setAlpha(127);
        frame1Image6.setAlpha(100);

        frame2Image2.setAlpha(240);
        frame2Image3.setAlpha(210);
        frame2Image4.setAlpha(167);
        frame2Image5.setAlpha(127);
        frame2Image6.setAlpha(127);

        frame3Image2.setAlpha(240);
        frame3Image3.setAlpha(210);
        frame3Image4.setAlpha(127);
        frame3Image5.setAlpha(100);

        frame4Image2.setAlpha(240);
        frame4Image3.setAlpha(210);
        frame4Image4.setAlpha(127);
        frame4Image5.setAlpha(100);


        // Frame 5 runs the other way, rising from 127 at slot 1 to 240 at slot 6. Slots 7 to 9 get
        // no alpha here.
        frame5Image1.setAlpha(127);
        frame5Image2.setAlpha(180);
        frame5Image3.setAlpha(180);
        frame5Image4.setAlpha(210);
        frame5Image5.setAlpha(210);
        frame5Image6.setAlpha(240);
        frame5Image6.setAlpha(240);

        frame8Image4.setAlpha(220);
        frame8Image5.setAlpha(220);
        frame8Image6.setAlpha(180);
        frame8Image7.setAlpha(180);
        frame8Image8.setAlpha(127);
        frame8Image9.setAlpha(127);


        frame15Image4.setAlpha(220);
        frame15Image7.setAlpha(220);


        frame16Image4.setAlpha(220);
        frame16Image5.setAlpha(180);
        frame16Image9.setAlpha(220);
        frame16Image10.setAlpha(180);


        frame19Image3.setAlpha(220);
        frame19Image4.setAlpha(180);
        frame19Image7.setAlpha(220);
        frame19Image8.setAlpha(180);
    }

    /**
     * The drawing-cache copy only supplies the size. The view is then drawn into a fresh ARGB_8888
     * bitmap of that size, so the capture holds whatever rootRelative shows at that moment: the
     * backdrop and the visible frame.
     */
    public Bitmap captureScreen() {
        View v = findViewById(R.id.rootRelative);
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        Bitmap bm = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm;
    }

    /**
     * Uses the unit id from R.string.full_id. The listener shows the ad as soon as it loads, so
     * each call can lead to one full screen ad.
     */
    public void loadFullScreenAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    /**
     * Reloads the picture after the eraser screen returns. The decoded image replaces
     * currentBitmap, the mirror is rebuilt and all slots are refreshed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 is agreed with the eraser screen and differs from RESULT_OK, which is -1.
        // Any other result code, or any other request code, is ignored.
        if (requestCode == ERASE_REQUEST_CODE && resultCode == 2) {
            imageUri = Uri.parse(data.getStringExtra("erase_image"));
            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(imageUri);
                this.currentBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.flippedBitmap = mirrorBitmap(this.currentBitmap);

            applyBitmapsToViews();

            // Afterwards, only the plain files directly inside Temp1 on external storage are
            // removed. Subdirectories stay, because File.delete fails on a directory that still
            // has entries.
            File eraserTempDir = new File(Environment.getExternalStorageDirectory() + "/Temp1");
            if (eraserTempDir.isDirectory()) {
                String[] children = eraserTempDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(eraserTempDir, children[i]).delete();
                }
            }
        }
    }

    /**
     * super is not called, so back never closes the screen by itself. Only the dialog's Yes button
     * finishes the Activity.
     */
    public void onBackPressed(){
        this.showExitDialog();
    }

    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editeter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        framesScroll = (HorizontalScrollView) findViewById(R.id.Frames_Scroll);
        framesScroll.setVisibility(View.INVISIBLE);
        initViews();
        backgroundsScroll = (HorizontalScrollView) findViewById(R.id.backgrounds);
        backgroundsScroll.setVisibility(View.INVISIBLE);
        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(imageUri);
            this.originalBitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.currentBitmap = this.originalBitmap;
        if (this.currentBitmap != null) {
            imageWidth = originalBitmap.getWidth();
            imageHeight = originalBitmap.getHeight();

            // This is the only write of the temp copy that eraseRunnable hands to the eraser.
            saveTempBitmap(this.currentBitmap);

            saveButton = (ImageButton) findViewById(R.id.save);
            eraserButton = (ImageButton) findViewById(R.id.eraser);
            flipButton = (ImageButton) findViewById(R.id.flip);
            mirrorButton = (ImageButton) findViewById(R.id.mirror);
            backgroundButton = (ImageButton) findViewById(R.id.backgrond_button);
            zoomPanLayout = (RelativeLayout) findViewById(R.id.ZoomPan_Layout);
            ImageButton exitZoomButton = (ImageButton) findViewById(R.id.close_zoom_pan);
            exitZoomButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    zoomPanLayout.setVisibility(View.INVISIBLE);
                }
            });
            // The mirror must exist before applyBitmapsToViews, because several frames use it.
            this.flippedBitmap = mirrorBitmap(this.currentBitmap);
            applyBitmapsToViews();

            // Tapping tints the button blue; saveRunnable sets it back to white.
            saveButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    saveButton.setColorFilter(Color.parseColor("#0000ff"), Mode.MULTIPLY);
                    saveImage();
                }
            });
            eraserButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    eraserButton.setColorFilter(Color.parseColor("#0000ff"), Mode.MULTIPLY);
                    progressDialog = ProgressDialog.show(EditingActivty.this, "Please Wait", "Image is saving");
                    // The 500 ms delay lets the dialog draw before eraseRunnable runs on the main
                    // thread.
                    new Handler().postDelayed(eraseRunnable, 500);
                }
            });
            mirrorButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // clickCount is shared by the mirror, background and flip buttons, so the
                    // seventh tap across them loads an ad and resets the count. For example, three
                    // mirror taps followed by four flip taps load the ad on the fourth flip tap.
                    // Save and eraser taps are not counted.
                    clickCount = clickCount + 1;
                    if (clickCount == 7) {
                        clickCount = 0;
                        loadFullScreenAd();
                    }
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    backgroundButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
                    mirrorButton.setColorFilter(Color.parseColor("#0000ff"), Mode.MULTIPLY);
                    // Toggles the frame picker and sets the button tint to match.
                    if (framesScroll.getVisibility() == View.INVISIBLE) {
                        framesScroll.setVisibility(View.VISIBLE);
                        mirrorButton.setColorFilter(Color.parseColor("#0000ff"), Mode.MULTIPLY);
                    } else {
                        framesScroll.setVisibility(View.INVISIBLE);
                        mirrorButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
                    }
                }
            });
            backgroundButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    clickCount = clickCount + 1;
                    if (clickCount == 7) {
                        clickCount = 0;
                        loadFullScreenAd();
                    }
                    mirrorButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
                    framesScroll.setVisibility(View.INVISIBLE);
                    // Toggles the backdrop picker. The return skips the lines that hide it again.
                    if (backgroundsScroll.getVisibility() == View.INVISIBLE) {
                        backgroundsScroll.setVisibility(View.VISIBLE);
                        backgroundButton.setColorFilter(Color.parseColor("#0000ff"), Mode.MULTIPLY);
                        return;
                    }
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    backgroundButton.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
                }
            });
            isFlipped = false;
            flipButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    clickCount = clickCount + 1;
                    if (clickCount == 7) {
                        clickCount = 0;
                        loadFullScreenAd();
                    }
                    // Both branches mirror both bitmaps; only the flag and the icon differ.
                    // Mirroring the pair together keeps flippedBitmap as the mirror of
                    // currentBitmap, so after one tap the normal slots show the mirrored picture
                    // and the mirrored slots show the normal one.
                    if (isFlipped) {
                        isFlipped = false;
                        flipButton.setImageResource(R.drawable.swap);
                        currentBitmap = mirrorBitmap(currentBitmap);
                        flippedBitmap = mirrorBitmap(flippedBitmap);
                        applyBitmapsToViews();
                        return;
                    }
                    isFlipped = true;
                    flipButton.setImageResource(R.drawable.swap2);
                    currentBitmap = mirrorBitmap(currentBitmap);
                    flippedBitmap = mirrorBitmap(flippedBitmap);
                    applyBitmapsToViews();
                }
            });
            // Rebuilds the saved frame-button looks and the thumbnails of backdrops already
            // downloaded.
            restoreFrameSelections();
            loadBackgroundThumbnails();
            return;
        }
    }

    /**
     * Clears the internal cache, then asks the runtime to run finalizers and collect garbage. Both
     * calls are only requests, made before super.onDestroy.
     */
    protected void onDestroy() {
        clearAppCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * The 1000 ms delay lets the dialog show before saveRunnable captures and writes the screen on
     * the main thread.
     */
    public void saveImage() {
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        new Handler().postDelayed(saveRunnable, 1000);
    }

    /**
     * As an inner class, it writes the activity's cacheDir-based file, downloadedFilePath,
     * downloadProgress and cleanupPending from its worker thread. Toasts and thumbnail updates go
     * through runOnUiThread. There is no onPostExecute, and the result is always null.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * The URL comes from the constructor; the execute arguments are ignored.
         */
        private String url;
        /**
         * Taken when the task is made, so a tap on another thumbnail during the download does not
         * change which file this task writes or deletes.
         */
        private String fileName = backgroundFileName, path = backgroundPath;


        /**
         * Posted from the worker thread after a complete download. Only the thumbnails are
         * refreshed here. The background itself changes when the user taps the thumbnail again,
         * which then takes the file-exists branch of loadBackground.
         */
        private Runnable onDownloadSuccess = new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Download Over", Toast.LENGTH_SHORT).show();
                loadBackgroundThumbnails();
            }
        };


        /**
         * Runs only when downloading throws. A download that ends short without an exception
         * deletes its file and shows no message.
         */
        private Runnable onDownloadFailure = new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Download failed Please try again", Toast.LENGTH_SHORT).show();
            }
        };


        /**
         * Only the URL is kept.
         */
        private DownloadTask(EditingActivty context, String downloadUrl) {
            this.url = downloadUrl;
        }

        /**
         * Runs on the worker thread and hands straight to downloadFile.
         */
        protected String doInBackground(String... sUrl) {
            return downloadFile(sUrl);
        }

        /**
         * Downloads into cacheDir under the name captured when the task was built. It reads in 1
         * KB chunks through an 8 KB buffer and keeps the file only if the byte total equals the
         * reported length.
         */
        protected String downloadFile(String... sUrl) {
            try {
                URL urlObj = new URL(url);
                URLConnection connection = urlObj.openConnection();
                connection.connect();
                // The length comes from the first connection. openStream then opens a second one
                // for the data. An unknown length is reported as -1, which no byte total can
                // match, so such a file is always deleted at the end.
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(urlObj.openStream(), 8192);
                // The name is the one loadBackground stored when the task was made, for example
                // background23.jpg. It lands in the directory downloadBackground set in cacheDir.
                File backgroundFile = new File(cacheDir, fileName);
                // createNewFile returns false when the file already exists. FileOutputStream then
                // creates or truncates the file either way.
                if (backgroundFile.createNewFile()) {
                    backgroundFile.createNewFile();
                }
                OutputStream output = new FileOutputStream(backgroundFile);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // A reported length of 0 with data arriving makes this division throw
                    // ArithmeticException, which sends control to the failure branch. A length of
                    // 0 with no data skips the loop and counts as complete.
                    downloadProgress = (int) (100L * total) / fileLength;
                    output.write(data, 0, count);
                    // While the loop runs, this points at the partly written file.
                    downloadedFilePath = backgroundFile.getPath();
                }
                output.flush();
                output.close();
                input.close();
                // An incomplete download is discarded
                if (total == fileLength) {
                    downloadedFilePath = backgroundFile.getPath();
                    cleanupPending = false;
                    // Success refreshes the thumbnails only. The shown backdrop is left unchanged.
                    runOnUiThread(onDownloadSuccess);
                    return null;
                }
                if (backgroundFile.exists()) {
                    backgroundFile.delete();
                }
                // path normally names the same file as backgroundFile. selectBackground builds
                // both from the same index, so this second delete usually finds nothing left.
                new File(path).delete();
                return null;
            } catch (Exception e) {
                // An exception also clears cleanupPending, shows the failure toast and deletes the
                // file named by path.
                cleanupPending = false;
                runOnUiThread(onDownloadFailure);
                new File(path).delete();
                e.printStackTrace();
                return null;
            }
        }

        @SuppressLint("WrongConstant")
        protected void onPreExecute() {
            super.onPreExecute();
            if (cleanupPending) {
                deleteCachedBackground();
            }
        }
    }
}
