/*
 * Hosts an eraser screen that loads one bitmap, hands it to an EraserView placed as the first
 * child of paintlayout, and returns the edited result to the caller. onCreate reads the image from
 * the first path in the "array_list" extra when "value" is 1, or from an "image_Uri" content URI,
 * which replaces the file image when both are given. It then wires the tool buttons and three seek
 * bars. Tool handlers set the static drawMode, eraseMode and autoEraseMode flags, move one
 * highlighted LinearLayout kept in selectedLayout, and call into paintView. saveImage takes the
 * bitmap from paintView, writes it with saveBitmap, and returns its file URI with result code 2.
 */
package com.qualaro.editoreffect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EraserActivty extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate from the loaded image and added as child 0 of paintlayout. Every tool,
     * seek bar, undo and redo action goes through it.
     */
    private EraserView paintView;
       /**
        * These flags are static, so every instance of this screen shares them and they outlive it.
        * Each tool handler sets exactly one of them true.
        */
       public static boolean eraseMode = true;
    public static boolean drawMode = true;
    public static boolean autoEraseMode = false;
    /**
     * Device width in pixels, stored in onCreate in a static field.
     */
    static int screenWidth;
    /**
     * Last values sent to paintView by the seek bar listeners. offsetDistance is the bar progress
     * plus 50.
     */
    int brushSize, threshold,offsetDistance;
    SeekBar brushSeekBar,thresholdSeekBar,distanceSeekBar;
    RelativeLayout thresholdLayout;
    private ImageButton drawButton;
    private ImageButton eraseButton;
    private ImageButton autoEraseButton;
    private ImageButton redoButton;
    private ImageButton undoButton;
    private ImageButton backButton;
    ProgressDialog progressDialog;
   ImageButton brushButton;
    RelativeLayout seekbarLayout;
    int mode;
    /**
     * The single toolbar item currently highlighted. Each tool handler repaints it with the
     * unselected color before highlighting its own item, so only one item stays highlighted.
     */
    LinearLayout selectedLayout;
    Bitmap resultBitmap;
    private int imageWidth, imageHeight;
    Bitmap image;
    /**
     * File URI of the last save, or null when that save failed. saveImage reads it to decide
     * whether to return a result.
     */
    Uri savedUri;
   String name ;
    Uri imageUri = null;

    /**
     * Deletes the app cache directory and everything in it. Any exception is swallowed, so a
     * partial deletion goes unreported.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {

        }
    }

    /**
     * Deletes depth first, removing children before their directory, because a directory that
     * still has entries cannot be deleted. The first child that fails stops the walk and returns
     * false, which leaves that child and any later siblings in place. A null argument returns
     * false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleted = false;
        if (fileOrDirectory == null) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (String child : children) {
                deleted = deleteRecursive(new File(fileOrDirectory, child));
                if (!deleted) {
                    return false;
                }
            }
            // Reached only when every child was deleted, so the directory is empty at this point.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        // Only reached for a path that is neither a directory nor a file, where deleted is still
        // false.
        return deleted;
    }

    /**
     * Asks the media scanner to index the saved file so gallery apps can list it. The completion
     * callback does nothing.
     */
    @SuppressLint("NewApi")
    private void refreshGallery(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

    }


    /**
     * Highlights the l_brush item and toggles the brush panel. The threshold panel is hidden
     * either way, so the two panels are never left visible together.
     */
    public void SLider_Show(View v) {


        if (selectedLayout != null) {
            selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
        }
        selectedLayout = (LinearLayout) findViewById(R.id.l_brush);
        selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));
        thresholdLayout.setVisibility(View.INVISIBLE);

        if (seekbarLayout.getVisibility() == View.VISIBLE) {
            seekbarLayout.setVisibility(View.INVISIBLE);
        } else {
            seekbarLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Hides the brush panel first, then toggles the threshold panel.
     */
    public void ThresholdVisible(View v) {
        seekbarLayout.setVisibility(View.INVISIBLE);
        if (thresholdLayout.getVisibility() == View.INVISIBLE) {
            thresholdLayout.setVisibility(View.VISIBLE);
        } else {
            thresholdLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Writes the bitmap to a fixed file name, so each save replaces the previous one. When writing
     * fails, savedUri is cleared and the user is told.
     */
    public void saveBitmap(Bitmap bitmap) {
        Toast.makeText(getApplicationContext(), "Downloading..", Toast.LENGTH_LONG).show();
        // The target folder is created when it is absent. A false result from mkdirs, as when the
        // folder already exists, is ignored.
        final File dir = Environment.getExternalStorageDirectory();
        File directory = new File(dir.getAbsolutePath() + "/.Magic Mirror/");
        directory.mkdirs();
        File file = new File(directory, "background.png");
        // Cleared below when the write fails; saveImage then keeps the eraser open.
        savedUri = Uri.fromFile(file);
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            savedUri = null;
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
        }
        refreshGallery(file);
    }

    /**
     * drawButton selects draw mode and highlights l_zoom. eraseButton selects erase mode,
     * highlights l_erase, and is the only branch that also pushes the flag to paintView and resets
     * its tool.
     */
    @Override
    public void onClick(View v) {

        if (drawButton.equals(v)) {
            drawMode = true;
            eraseMode = false;
            autoEraseMode = false;

            if (selectedLayout != null) {
                selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
            }

            selectedLayout = (LinearLayout) findViewById(R.id.l_zoom);
            selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));
            // Draw mode hides the brush panel but leaves the threshold panel as it was.
            seekbarLayout.setVisibility(View.INVISIBLE);
        } else if (eraseButton.equals(v)) {
            if (selectedLayout != null) {
                selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
            }
            selectedLayout = (LinearLayout) findViewById(R.id.l_erase);
            selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));

            drawMode = false;
            eraseMode = true;
            autoEraseMode = false;
            paintView.setEraseMode(eraseMode);
            // Erase mode hides the threshold panel, then resets and refreshes paintView's tool so
            // the new mode takes effect.
            thresholdLayout.setVisibility(View.INVISIBLE);
            paintView.resetTool();
            paintView.refreshTool();

        }


    }

    /**
     * Builds the screen in a fixed order: bind views and listeners, decode the source image,
     * create paintView from it, configure the seek bars, then match the highlight to paintView's
     * mode. The image has to be decoded before EraserView is constructed. That is why a failed
     * decode finishes and returns before that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Below Jelly Bean the fullscreen flag is set here, before inflation. It is added again
        // further down on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.eraser);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
         brushButton = (ImageButton) findViewById(R.id.brush);
        brushSeekBar = (SeekBar) findViewById(R.id.seek);
        distanceSeekBar = (SeekBar) findViewById(R.id.seek_distance);
        thresholdSeekBar = (SeekBar) findViewById(R.id.seek_thresold);

        thresholdLayout = (RelativeLayout) findViewById(R.id.Threshold_layout);
        thresholdLayout.setVisibility(View.INVISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        drawButton = (ImageButton) findViewById(R.id.draw);
        eraseButton = (ImageButton) findViewById(R.id.zoom);
        undoButton = (ImageButton) findViewById(R.id.undo);
        backButton = (ImageButton) findViewById(R.id.back);
        redoButton = (ImageButton) findViewById(R.id.redo);
        autoEraseButton = (ImageButton) findViewById(R.id.auto_erase);
        seekbarLayout = (RelativeLayout) findViewById(R.id.seekbar_layout);
        seekbarLayout.setVisibility(View.INVISIBLE);
        undoButton.setOnClickListener(new UndoClickListener());
        redoButton.setOnClickListener(new RedoClickListener());
        backButton.setOnClickListener(new BackClickListener());
        drawButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        if (selectedLayout != null) {
            selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
        }

        // Draw is the default highlight. The mode switch at the end of onCreate may replace it.
        selectedLayout = (LinearLayout) findViewById(R.id.l_zoom);
        selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));

        Bundle extras = getIntent().getExtras();
            // A "value" of 1 selects the file source: the first entry of "array_list" is decoded
            // as a file path.
            mode = extras.getInt("value");
        name = extras.getString("name");
            if (mode == 1) {
                if (extras != null) {
                    ArrayList<String> mArgs = extras.getStringArrayList("array_list");
                    System.out.println(mArgs);
                    if (mArgs.get(0) != null) {
                        // Decoded at full size, so imageWidth and imageHeight are the file's own
                        // pixel dimensions.
                        image = BitmapFactory.decodeFile(mArgs.get(0));
                        if (image == null) {
                            Toast.makeText(getApplicationContext(), "Image could not be opened", Toast.LENGTH_SHORT).show();
                            // Finishing and returning here stops onCreate before paintView could
                            // be built from a null image.
                            finish();
                            return;
                        }
                        imageWidth = image.getWidth();
                        imageHeight = image.getHeight();
                    }
                }

            }
        // A content URI, when present, is decoded after the file path and replaces any image
        // already loaded from it.
        String image_Uri = getIntent().getStringExtra("image_Uri");
        if (image_Uri != null) {
            imageUri = Uri.parse(image_Uri);
            InputStream imageStream = null;
            try {
                imageStream = getContentResolver().openInputStream(
                        imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            image = BitmapFactory.decodeStream(imageStream);
            if (image == null) {
                Toast.makeText(getApplicationContext(), "Image could not be opened", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }

        final RelativeLayout paintLayout = (RelativeLayout) findViewById(R.id.paintlayout);

        autoEraseButton.setOnClickListener(new AutoEraseClickListener());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int layoutWidth = dm.widthPixels;
        // Desc: height of the device minus 120dp for the toolbars
        final int layoutHeight = dm.heightPixels - (int) (getResources().getDisplayMetrics().density * 120);
        //ADDING OBSERVER TO GET THE LAYOUT DIMENSIONS AFTER THE LAYOUT BINDING PROCESS IS DONE.
        paintLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    // Desc: height of the layout
                    int measuredHeight;
                    // Desc: width of the layout
                    int measuredWidth;

                    // Runs once, because the listener removes itself before forcing paintLayout to
                    // the full width and the computed height. It returns true so the current draw
                    // goes ahead.
                    @Override
                    public boolean onPreDraw() {
                        // Remove after measuring
                        paintLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        measuredHeight = paintLayout.getMeasuredHeight();
                        measuredWidth = paintLayout.getMeasuredWidth();
                        paintLayout.getLayoutParams().width = layoutWidth;
                        paintLayout.getLayoutParams().height = layoutHeight;
                        // refresh layout
                        paintLayout.requestLayout();
                        return true;
                    }
                });

 // Added at index 0, so the drawing-cache fallback in saveImage, which reads child 0, captures
 // this view.
 paintView = new EraserView(this, image);
        paintLayout.addView(paintView, 0);
        paintView.setBackgroundColor(Color.TRANSPARENT);

        brushSeekBar.setMax(100);
        // This starting progress of 30 is set before the listener is attached, so it never reaches
        // paintView. The brush size there changes only once the bar moves.
        brushSeekBar.setProgress(30);
        brushSeekBar.setVisibility(View.VISIBLE);
        brushSeekBar.setOnSeekBarChangeListener(new BrushSizeListener());
        distanceSeekBar.setMax(200);
        distanceSeekBar.setProgress(100);
        distanceSeekBar.setVisibility(View.VISIBLE);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar's range of 0 to 200 onto 50 to 250. The starting progress of 100
                // would give 150, but it was set before this listener existed and so was never
                // sent.
                offsetDistance = progress+50;
                paintView.setOffsetDistanceSize(offsetDistance);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Threshold goes to paintView unchanged, in the range 0 to 50. The starting value of 20 is
        // set before the listener is attached and so is not sent.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(20);
        thresholdSeekBar.setVisibility(View.VISIBLE);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                threshold = progress;
                paintView.setThresholdSize(threshold);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Matches the highlight to the mode paintView starts in: 1 is l_zoom, 2 is l_erase and 3
        // is l_auto_erase. Any other value keeps the l_zoom highlight set earlier.
        switch (paintView.getMode()) {
            case 1:
                if (selectedLayout != null) {
                    selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
                }
                selectedLayout = (LinearLayout) findViewById(R.id.l_zoom);
                selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));
                break;

            case 2:
                if (selectedLayout != null) {
                    selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
                }
                selectedLayout = (LinearLayout) findViewById(R.id.l_erase);
                selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));
                break;
            case 3:
                if (selectedLayout != null) {
                    selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
                }
                selectedLayout = (LinearLayout) findViewById(R.id.l_auto_erase);
                selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));
                break;
            default:
                break;
        }

        System.gc();

    }


    /**
     * Empties the whole cache directory every time the screen is destroyed, then requests
     * finalization and garbage collection.
     */
    @Override
    protected void onDestroy() {
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Undo, redo and back each forward a click either to paintView or to onBackPressed.
     */
    class UndoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            paintView.undo();
        }

    }

    class RedoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            paintView.redo();

        }

    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }

    }

    /**
     * Commits any pending action, waits 1000 ms on the main thread, saves, returns the URI to the
     * caller, and finishes. When the save fails the eraser stays open.
     */
    public void saveImage(final View v) {

        // Any pending action is applied first, so it is included in the bitmap read below.
        if (paintView.isActionPending()) {
            paintView.applyPendingAction();
        }
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        // The runnable is posted to this thread's handler, so the progress dialog is shown for
        // about a second before the save starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                resultBitmap = paintView.getBitmap();
                // When paintView returns no bitmap, its drawing cache is captured instead. Child 0
                // of paintlayout is paintView.
                if (resultBitmap == null) {
                    RelativeLayout paintlayout = (RelativeLayout) findViewById(R.id.paintlayout);
                    final View view = paintlayout.getChildAt(0);
                    view.setDrawingCacheEnabled(true);
                    resultBitmap = view.getDrawingCache();
                }
                saveBitmap(resultBitmap);
                // saveBitmap sets savedUri to null when the write fails. The dialog then closes,
                // no result is set and the screen stays open.
                if (savedUri == null) {
                    progressDialog.dismiss();
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("erase_image", savedUri.toString());
                // The caller receives result code 2, with the file URI string under the key
                // "erase_image".
                setResult(2, returnIntent);
                progressDialog.dismiss();
                finish();
            }
        }, 1000);

    }

    /**
     * Toggles only the brush seek bar, not its panel. Each time the bar is shown it is reset to
     * max 100 and progress 30, and its listener is replaced by one that also prints every value.
     * The reset to 30 happens while the previous listener is still attached. That listener
     * therefore sends 30 to paintView if the progress had a different value.
     */
    @SuppressLint("WrongConstant")
    public void showSlider(View v) {

        if (brushSeekBar.getVisibility() == View.VISIBLE) {
            brushSeekBar.setVisibility(View.INVISIBLE);
        } else {
            brushSeekBar.setVisibility(View.VISIBLE);
            brushSeekBar.setMax(100);
            brushSeekBar.setProgress(30);
            brushSeekBar.setVisibility(View.VISIBLE);
            brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    brushSize = progress;
                    paintView.setBrushSize(brushSize);
                    System.out.println(".....333......." + progress);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Sends every progress value, from 0 to 100, straight to paintView as the brush size.
     */
    class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize = progress;
            paintView.setBrushSize(brushSize);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    }

    /**
     * Switches to auto erase. It sets the flags, resets and refreshes the tool, and starts auto
     * erase in paintView. It then shows the threshold panel in place of the brush panel.
     */
    class AutoEraseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (selectedLayout != null) {
                selectedLayout.setBackgroundColor(Color.parseColor("#353556"));
            }
            selectedLayout = (LinearLayout) findViewById(R.id.l_auto_erase);
            selectedLayout.setBackgroundColor(Color.parseColor("#4448EFD5"));

            drawMode = false;
            eraseMode = false;
            autoEraseMode = true;
            paintView.resetTool();
            paintView.refreshTool();
            paintView.startAutoErase();
            seekbarLayout.setVisibility(View.INVISIBLE);
            thresholdLayout.setVisibility(View.VISIBLE);

        }
    }

}
