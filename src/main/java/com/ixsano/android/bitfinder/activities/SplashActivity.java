/*
 * Lets the user into MainActivity only when Google Play services are available. Every onResume
 * runs the check again, so coming back from the platform's resolution dialog retries it; on
 * success MainActivity starts and this screen finishes. When services are missing, the result code
 * is logged as an event, and the user gets either a resolution dialog or, for errors that cannot
 * be resolved, a toast before the screen closes.
 */
package com.ixsano.android.bitfinder.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixsano.android.bitfinder.BitFinderApplication;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set; this screen only hosts the check and its dialogs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (checkPlayServices()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        boolean statusOK = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);

            BitFinderApplication.logEvent("google_play_services_missing", bundle);

            if (apiAvailability.isUserResolvableError(resultCode)) {
                // 1000 is the request code handed to the error dialog; cancelling the dialog
                // finishes the activity.
                Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, 1000,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                BitFinderApplication.log("Device is not supported - GoogleApiAvailability.isUserResolvableError==false");
                finish();
            }
            // Returning false keeps onResume from starting MainActivity while a dialog is open or
            // the activity is finishing.
            statusOK = false;
        }
        return statusOK;
    }

}
