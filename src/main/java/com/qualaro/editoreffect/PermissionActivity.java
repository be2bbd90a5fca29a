/*
 * Base activity that asks for one runtime permission at a time, showing a rationale dialog first
 * when the platform says one is due. OK in that dialog issues the request and Cancel does nothing.
 * The grant result reaches the subclass's onRequestPermissionsResult with the requestCode passed
 * in.
 */
package com.qualaro.editoreffect;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Codes for subclasses to pass to requestPermission; HomeActivity uses REQUEST_CODE_PRIMARY
     * for storage reads.
     */
    protected static final int REQUEST_CODE_PRIMARY = 101;
    protected static final int REQUEST_CODE_SECONDARY = 102;

    /**
     * Holds only the latest rationale dialog, so onStop can dismiss it.
     */
    private AlertDialog rationaleDialog;

    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // True after an earlier denial without "don't ask again". A first request, or a permanent
        // denial, goes straight to requestPermissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showRationaleDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PermissionActivity.this, new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showRationaleDialog(@Nullable String title, @Nullable String message,
                                       @Nullable DialogInterface.OnClickListener okButton,
                                       @NonNull String okButtonTitle,
                                       @Nullable DialogInterface.OnClickListener noButton,
                                       @NonNull String noButtonTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonTitle, okButton);
        builder.setNegativeButton(noButtonTitle, noButton);
        rationaleDialog = builder.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not remain after the activity leaves the screen.
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
    }
}
