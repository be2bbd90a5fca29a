/*
 * Shows the images in one external-storage folder, named by the app_name string, as a grid sorted
 * newest first, and lets the user preview, share or delete each one. onCreate lists the folder
 * once into parallel paths and names arrays that feed ImageGridAdapter, so a grid position indexes
 * the same entry in paths. Tapping an item opens a full-screen preview dialog. Its delete button
 * asks for confirmation, deletes the file and restarts the activity so the list is rebuilt. When
 * storage is not mounted or the folder has no files, the empty-state layout is shown.
 */
package com.qualaro.editoreffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import mehdi.sakout.fancybuttons.FancyButton;

@SuppressLint("NewApi")
public class FolderActivity extends AppCompatActivity {

    /**
     * Static so that the static showEmptyView can reach it. It holds the view of the most recently
     * created instance.
     */
    static LinearLayout emptyLayout;
    /**
     * Set to the latest instance in onCreate.
     */
    public static Activity currentActivity;
    GridView gridView;
    ImageGridAdapter adapter;
    File rootFolder;
    /**
     * These arrays start empty, so the adapter and the empty check still work when the folder is
     * never read.
     */
    private String[] paths = new String[0];
    private String[] names = new String[0];
    private File[] files = new File[0];

    /**
     * Builds the preview for paths[position]: a downsampled bitmap plus share, delete and home
     * buttons. Any exception is swallowed, and the dialog is shown only if every step before show
     * succeeds.
     */
    private void showImageDialog(final int position) {


        try {

            final Dialog previewDialog = new Dialog(FolderActivity.this);
            previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            previewDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            previewDialog.setContentView(R.layout.activity_dailog_zoom);
            ImageView image = (ImageView) previewDialog.findViewById(R.id.imageView1);

            image.setImageBitmap(decodeSampledBitmap(new File(paths[position])));

            FancyButton share = (FancyButton) previewDialog.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // Shares the file as a file URI with type image/jpeg, whatever format the
                        // file actually has.
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths[position])));

                        startActivity(Intent.createChooser(shareIntent, "Share image using"));
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            });
            FancyButton delete = (FancyButton) previewDialog.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDelete(position);

                }
            });
            FancyButton home = (FancyButton) previewDialog.findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Home closes the dialog and this screen together.
                    previewDialog.dismiss();
                    finish();

                }
            });
            previewDialog.show();
            previewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        } catch (Exception e) {
            e.toString();
        }

    }

    public static void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Asks before deleting paths[position]. On yes the file is removed and the activity restarts
     * with its own intent, because paths and names are built only in onCreate and would otherwise
     * still list the deleted file.
     */
    private void confirmDelete(final int position) {
        try {

            final Dialog dialog = new Dialog(FolderActivity.this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_dailog);
            TextView txtmsg = (TextView) dialog.findViewById(R.id.txtmsg);
            txtmsg.setText("Do you want to delete image?");
            Button btdelete = (Button) dialog.findViewById(R.id.btyesss);
            btdelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    new File(paths[position]).delete();
                    adapter.notifyDataSetChanged();
                    gridView.setAdapter(adapter);
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                }
            });
            Button noButton = (Button) dialog.findViewById(R.id.btnooo);
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Decodes the file in two passes: bounds only, then pixels with a power-of-two sample size.
     * The sample size doubles while both halved dimensions are still at least 390 px. For
     * 3000x2000 it goes 1, 2, 4 and stops because 3000/4/2 = 375, so the image decodes at about
     * 750x500. An IOException returns null.
     */
    public Bitmap decodeSampledBitmap(File f) {
        Bitmap b = null;
        try {
            int sampleSize = 1;
            //Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();
            while ((boundsOptions.outWidth / sampleSize) / 2 >= 390 &&
                    (boundsOptions.outHeight / sampleSize) / 2 >= 390)
                sampleSize *= 2;
            //Decode bitmap with inSampleSize set
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            FileInputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream, null, decodeOptions);
            stream.close();

        } catch (IOException e) {

            e.toString();
        }
        return b;
    }

    protected void closeActivity() {

        finish();
    }

    /**
     * Back goes through closeActivity, which finishes this screen before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.folder);
            currentActivity = this;
            emptyLayout = (LinearLayout) findViewById(R.id.ll_nofav);

            // Checking for SD Card
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(FolderActivity.this, "Error! No SDCARD Found!",
                        Toast.LENGTH_LONG).show();
            } else {
                // Locate the image folder in your SD Card
                rootFolder = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/"
                        + getResources().getString(R.string.app_name));
                rootFolder.mkdirs();
            }

            // rootFolder is null when storage is not mounted, which leaves files as the empty
            // array.
            if (rootFolder != null && rootFolder.isDirectory()) {
                files = rootFolder.listFiles();
                // A folder that cannot be read lists as empty.
                if (files == null) {
                    files = new File[0];
                }

                // Newest files first
                Arrays.sort(files, new Comparator() {
                    // Orders by lastModified, descending. Equal times return 0, and the stable
                    // object sort keeps such files in their listing order.
                    public int compare(Object o1, Object o2) {

                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Parallel arrays: index i of paths and index i of names describe the same file,
                // in sorted order.
                paths = new String[files.length];
                names = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                    names[i] = files[i].getName();
                }
            }

            // An empty or unreadable folder shows the empty-state layout, and the grid below still
            // gets empty arrays.
            if (files.length == 0) {
                showEmptyView();

            }
            gridView = (GridView) findViewById(R.id.gridviewimage);

            // Pass String arrays to the adapter
            adapter = new ImageGridAdapter(this, paths, names);

            // Set the adapter to the GridView
            gridView.setAdapter(adapter);

            // Capture gridview item click
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    // The position maps straight into paths because the adapter was given the same
                    // arrays.
                    showImageDialog(position);
                }

            });
        } catch (Exception e) {
            e.toString();
        }

    }

}
