/*
 * Home screen that lets the user pick a gallery image, crops it with UCrop into a cache file, and
 * passes the cropped Uri on to CutActivty. When a network is up at start, a background task
 * fetches a JSON list of other apps into the static appLinks and appPaths lists. Those lists back
 * MoreAppsAdapter, which fills both the home grid and the grid inside the exit dialog. Picking an
 * image first goes through PermissionActivity's storage permission flow when read access is not
 * yet granted, and a grant re-enters pickImage. Back press shows the exit dialog when online;
 * offline it needs two presses within two seconds. A second task sends a registration request and
 * counts launches in shared preferences under the appId key.
 */
package com.qualaro.editoreffect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends PermissionActivity {

    private static final String TAG = "SampleActivity";

    /**
     * Request code for the chooser opened by pickImage; onActivityResult matches it to start the
     * crop.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Every crop is written to this one name in the cache directory, so each new crop replaces the
     * previous output file.
     */
    private static final String CROP_FILE_NAME = "SampleCropImage";
    /**
     * appLinks and appPaths are filled side by side by parseApps, so index i of each list
     * describes the same app. LoadAppsTask.onPreExecute swaps in new empty lists before every
     * load.
     */
    public static ArrayList<String> appLinks;
    public static ArrayList<String> appPaths;
    /**
     * Built by initAdapter only after at least one app has loaded. Until then it is null, and both
     * grids are given that value.
     */
    public static MoreAppsAdapter moreAppsAdapter;
    private static String moreAppsUrl = "http://moreapps.example/More_Apps/more_app_json.php?dirpath=Pic_Magic_Editor";
    /**
     * The response is expected to be an object whose "Apps" array holds objects with string "Link"
     * and "path" fields.
     */
    private static final String APPS_KEY = "Apps";
    private static final String LINK_KEY = "Link";
    private static final String PATH_KEY = "path";

    SharedPreferences prefs;
    FancyButton galleryButton, albumButton, rateButton;

    /**
     * Launch counter read from and written back to prefs under appId in saveLaunchCount.
     */
    int launchCount;

    private InterstitialAd nativeAd;
    LinearLayout nativeAdLayout;
    String androidId;

    /**
     * Set by the first offline back press and cleared 2000 ms later by BackPressResetter.
     */
    boolean backPressed = false;

    /**
     * Serves both as the preference key for the launch count and as the app_id value in the
     * registration request.
     */
    String appId = "Cut_Paste_Photo_Editor(Pic_Magic_Editor)";

    /**
     * Results reach the caller through appLinks and appPaths; the returned value is null when json
     * is null or malformed. On a JSONException, pairs added before the failing entry stay in the
     * lists. For example, if the third entry has no "path", the first two pairs remain.
     */
    private ArrayList<HashMap<String, String>> parseApps(String json) {
        ArrayList<HashMap<String, String>> appList = null;
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Getting JSON Array node
                JSONArray apps = jsonObj.getJSONArray(APPS_KEY);

                appList = new ArrayList<>();
                // looping through All data (App detail)
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);

                    // Both values are read before either list grows, so a missing key throws while
                    // the two lists still have equal length.
                    String link = app.getString(LINK_KEY);
                    String path = app.getString(PATH_KEY);

                    // put link + picture path to ArrayList
                    appLinks.add(link);
                    appPaths.add(path);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                appList = null;
            }
        }
        return appList;
    }

    /**
     * Handle the result of Crop, if result is ok, start the activity of showing the crop image,
     * otherwise, shows an error.
     *
     * @param result The data returned after a crop operation
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The cropped Uri travels as a string under the extra key image_Uri.
            Intent intent = new Intent(HomeActivity.this, CutActivty.class);
            intent.putExtra("image_Uri", resultUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(HomeActivity.this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start the crop process, start from an initial sourceuri
     *
     * @param sourceUri The initial sourceUri
     */
    private void startCrop(@NonNull Uri sourceUri) {
        // UCrop starts its crop screen with UCrop.REQUEST_CROP, and the outcome comes back through
        // onActivityResult.
        UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), CROP_FILE_NAME)))
                .start(HomeActivity.this);
    }

    /**
     * Lays the grid out as a single row: its width becomes the item count times the natural width
     * of the first item. For example, 5 apps whose item measures 120 px give a width of 600 px.
     * Visibility depends on the static appPaths rather than on the adapter; one or zero paths hide
     * the grid. With no adapter set, nothing changes.
     */
    public static void sizeGridView(GridView gridView) {

        ListAdapter adapter = gridView.getAdapter();

        if (adapter == null) {
            return;
        }

        int desiredWidth = adapter.getCount();

        View view = adapter.getView(0, null, gridView);

        // Passing 0 for both specs means UNSPECIFIED, so the measured width is the item's own
        // preferred width.
        view.measure(0, 0);

        desiredWidth = desiredWidth * view.getMeasuredWidth();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.width = desiredWidth;

        gridView.setLayoutParams(params);

        if (appPaths.size() <= 1) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the active network is Wi-Fi or mobile and is connected or connecting.
     * No active network, or any other network type, gives false.
     */
    public static boolean isNetworkAvailable(Context con) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null) {

            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = netInfo.isConnectedOrConnecting();
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = netInfo.isConnectedOrConnecting();
            }

        }
        return result;
    }

    /**
     * If any error occurs on crop, shows an error
     *
     * @param result The data returned after a crop operation
     */
    private void handleCropError(@NonNull Intent result) {
        // UCrop's error message is shown when one exists; otherwise a generic string is shown.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(HomeActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(HomeActivity.this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launch intent to pick an image
     */
    private void pickImage() {

        // REQUEST_CODE_PRIMARY comes back to onRequestPermissionsResult, which calls pickImage
        // again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_CODE_PRIMARY);
        } else {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for images that can be opened as a
            // stream. The pick returns under REQUEST_PICK_IMAGE.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Builds the exit dialog around the shared adapter. "Yes" opens this app's store page and "No"
     * finishes the activity. onBackPressed catches anything thrown here and reloads the app list
     * instead.
     */
    public void showExitDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.exit_dialogue, null);
        GridView myGridView = (GridView) view.findViewById(R.id.app_grid);
        myGridView.setAdapter(moreAppsAdapter);

        // One column per app, matching the single-row width that sizeGridView then sets.
        myGridView.setNumColumns(appPaths.size());
        sizeGridView(myGridView);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns MoreAppsAdapter's link string, which becomes the store
                // details id.
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + parent.getItemAtPosition(position)));
                startActivity(gotoMarket);
            }
        });

        LinearLayout yes = (LinearLayout) view.findViewById(R.id.yes);
        LinearLayout no = (LinearLayout) view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Reached only when nothing handles the market scheme. The web page for the
                    // same package then opens in a new task.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appName)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The window exists only after show(). Its transparent background lets the inflated layout
        // define the dialog's visible shape.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Initialize Adapter.
     */
    public void initAdapter() {

        moreAppsAdapter = new MoreAppsAdapter(this, appLinks, appPaths);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The error branch runs whatever the request code is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {

                // A result without a data Uri cannot be cropped, so the user gets a toast instead.
                if (result.getData() != null) {
                    startCrop(result.getData());
                } else {
                    Toast.makeText(HomeActivity.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // crop request code
                handleCropResult(result);
            }
        }
        // crop error result code
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    /**
     * Online, the exit dialog is shown; if building it throws, the apps are loaded again so a
     * later press can retry. Offline, the first press arms backPressed and posts a reset 2000 ms
     * later, and a second press inside that window exits.
     */
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable(this)) {
            try {
                showExitDialog();
            } catch (Exception e) {
                if (isNetworkAvailable(this)) {
                    new LoadAppsTask().execute();
                }
            }
        } else {
            if (backPressed) {
      /* When back key pressed twice within 2 seconds,
       * destroys the activity
       */
                super.onBackPressed();
                finish();
            } else {
                backPressed = true;
                Toast.makeText(this, "Please click BACK again to exit.",
                        Toast.LENGTH_SHORT).show();

      /* Wait 2 seconds, then reset 'backPressed' */
                new Handler().postDelayed(new BackPressResetter(), 2000);
            }
        }
    }


    /**
     * Inner class so it can clear the activity's own flag; one instance is posted per arming
     * press.
     */
    class BackPressResetter implements Runnable {
        @Override
        public void run() {
            backPressed = false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.abs_layout);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activty);

        nativeAdLayout = (LinearLayout) findViewById(R.id.ads_fb_native);
        AdView mAdView = (AdView) findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        NativeAdLoader.loadNativeAd(nativeAdLayout, this);
        galleryButton = (FancyButton) findViewById(R.id.btn_gallary);
        albumButton = (FancyButton) findViewById(R.id.btn_albume);
        rateButton = (FancyButton) findViewById(R.id.btn_rate);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Both network tasks start only when online. Registration runs while the stored count is 0
        // or 1. The count grows only after a registration finishes, so only online launches are
        // counted. Starting from 0, registration happens on the first two such launches and then
        // stops.
        if (isNetworkAvailable(this)) {
            new LoadAppsTask().execute();
            if (prefs.getInt(appId, 0) <= 1) {
                new RegisterGcmTask().execute();
            }
        }

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdManager.showAd(getApplicationContext());
                Intent intent = new Intent(HomeActivity.this, FolderActivity.class);
                startActivity(intent);
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getPackageName()));
                startActivity(gotoMarket);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The request code pickImage passes for the storage permission.
            case REQUEST_CODE_PRIMARY:
                // When request is cancelled, the results array are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;

            default:
                // Codes this class does not handle, such as REQUEST_CODE_SECONDARY, go to the
                // superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }


    /**
     * The request runs off the UI thread with the device's ANDROID_ID and appId, and its response
     * is ignored. onPostExecute then bumps the launch count on the UI thread.
     */
    private class RegisterGcmTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return registerGcm(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            saveLaunchCount(aVoid);
        }

        protected Void registerGcm(Void... arg0) {
            // Creating service handler class instance
            String url = "http://moreapps.example/GCM/gcm.php?" + "&regID="
                    + androidId + "&app_id=" + appId;
            HttpFetcher fetcher = new HttpFetcher();

            fetcher.makeServiceCall(url, 1);
            // Making a request to url

            return null;
        }

        protected void saveLaunchCount(Void result) {
            super.onPostExecute(result);
            launchCount = prefs.getInt(appId, 0);

            launchCount = launchCount + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(appId, launchCount);
            // apply() writes the new count asynchronously.
            editor.apply();
        }
    }

    /**
     * onPreExecute resets the lists on the UI thread. doInBackground then fetches and parses the
     * response on a worker thread. onPostExecute builds the adapter and binds the home grid back
     * on the UI thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return loadApps(arg0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A repeated load starts from empty lists, so entries are not duplicated. An adapter
            // built earlier keeps pointing at the old lists until initAdapter runs again.
            appLinks = new ArrayList<String>();
            appPaths = new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showApps(aVoid);
        }

        protected Void loadApps(Void... arg0) {
            // Creating service handler class instance
            HttpFetcher fetcher = new HttpFetcher();

            // Making a request to url and getting response
            String jsonStr = fetcher.makeServiceCall(moreAppsUrl, 1);

            Log.d("Response: ", "> " + jsonStr);

            try {
                parseApps(jsonStr);
            } catch (RuntimeException e) {
                // a bad response leaves the lists as far as they were filled
            }
            return null;
        }

        protected void showApps(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no apps loaded, the adapter is not rebuilt, the grid keeps the previous adapter
            // (null on a first run), and sizeGridView hides it.
            if (appPaths.size() >= 1) {
                initAdapter();
            }
            GridView myGridView = (GridView) findViewById(R.id.app_grid1);
            myGridView.setAdapter(moreAppsAdapter);
            myGridView.setNumColumns(appPaths.size());
            sizeGridView(myGridView);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + parent.getItemAtPosition(position)));
                    startActivity(gotoMarket);
                }
            });
        }
    }

}
