/*
 * Entry screen. It starts certificate pinning in the background and requires READ_PHONE_STATE
 * before moving on to MainActivity. If the permission is granted at the first check, it forwards
 * right away. A denial shows an explanation with buttons to ask again or exit. Asking again either
 * re-requests the permission or, when the system will no longer prompt, opens the app's settings.
 * On return from settings the permission is checked once more.
 */
package com.valrilix.cashier.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.valrilix.cashier.R;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.pinning.PinningApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class StartActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_SETTINGS_REQUEST_CODE = 2;

    private boolean canAskPermissions = true;
    /**
     * Guards showExplanation, so the views are made visible only once per activity instance.
     */
    private boolean explanationShown = false;

    private static final String TAG = "StartActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.buttonExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        findViewById(R.id.buttonAskRights).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askPermissions();
            }
        });

        ((CashierApplication)getApplicationContext()).mPinningApi = new PinningApi(getApplicationContext());
        // Each creation installs a new PinningApi on the application. Errors are only logged,
        // leaving pinning incomplete, so the next pinned request runs it again.
        final PinningApi pinning = ((CashierApplication)getApplicationContext()).mPinningApi;
        if (!pinning.isPinningCompleted()) {
            // Runs asynchronously. Both callbacks are delivered on the main thread, and only
            // success marks pinning as completed.
            pinning.pinAndInitCerts()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> pinning.setPinningCompleted(true),
                            e -> LogUtils.d(TAG, e.toString())
                    );
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Below Android M the runtime permission is granted at install, so checkPermissions
        // returns true and the activity forwards at once.
        if (checkPermissions()) goForward();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty result array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goForward();
                } else {
                    showExplanation();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings screen. If the permission is still missing, checkPermissions
        // re-requests it or shows the explanation rather than forwarding.
        if (requestCode == PERMISSION_SETTINGS_REQUEST_CODE) {
            if (checkPermissions()) {
                goForward();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returning false also starts the next step. It either shows the explanation or launches the
     * system request, whose answer arrives in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    showExplanation();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            PERMISSION_REQUEST_CODE);
                }
                return false;
            }
        return true;
    }

    private void showExplanation() {
        if (!explanationShown) {
            explanationShown = true;
            findViewById(R.id.textExplanation).setVisibility(View.VISIBLE);
            findViewById(R.id.startActivityButtonsLayout).setVisibility(View.VISIBLE);
        }
    }

    private void askPermissions() {
        // After a denial the rationale flag is true unless the user chose not to be asked again.
        // In that case the system dialog would not appear, so the settings screen is opened
        // instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_CODE);
        } else {
            openApplicationSettings();
            Toast.makeText(getApplicationContext(),
                    getText(R.string.goToPermissionSettings), Toast.LENGTH_SHORT).show();
        }
    }

    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PERMISSION_SETTINGS_REQUEST_CODE);
    }

    private void goForward() {
        Intent openMainActivity = new Intent(this, MainActivity.class);
        startActivity(openMainActivity);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void exit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
        // Kills the process after finishing the activities, so no state is left running.
        System.exit(0);
    }
}
