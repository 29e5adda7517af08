/*
 * Callers check hasPermission first and call request when it fails. The started activity asks at
 * once for the media permissions of the running API level. It turns the system's answer into an
 * optional toast and a result code for the caller's onActivityResult. The caller supplies the
 * messages array, which is read only on refusal.
 */
package com.galvolix.easypermissionsrequest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Asks the system for the permissions to read the user's media. All granted gives RESULT_OK;
 * a refusal shows messages[0] where the system says the reason should be shown, else
 * messages[1] (refused for good), and gives RESULT_CANCELED.
 */
public class PermissionsRequestActivity extends Activity {
    private static final String EXTRA_MESSAGES = "EXTRA_MESSAGES";

    private static String[] mediaPermissions() {
        // From API 33 media read access is split by type, so video and audio are both asked for.
        // Older versions use the single storage permission.
        return Build.VERSION.SDK_INT >= 33
                ? new String[] {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Activity activity) {
        for (String permission : mediaPermissions()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void request(Activity activity, String[] messages, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PermissionsRequestActivity.class)
                .putExtra(EXTRA_MESSAGES, messages), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so that the system dialog is not requested a second time.
        if (savedInstanceState == null) requestPermissions(mediaPermissions(), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which the system gives when the request is interrupted, counts as
        // refused.
        boolean granted = grantResults.length > 0;
        boolean showReason = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // One refused permission whose reason may still be shown is enough to pick
                // messages[0]. Example: video refused for good and audio still askable gives
                // messages[0].
                showReason |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (!granted) {
            String[] messages = getIntent().getStringArrayExtra(EXTRA_MESSAGES);
            Toast.makeText(getApplicationContext(), messages[showReason ? 0 : 1], Toast.LENGTH_LONG).show();
        }
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
