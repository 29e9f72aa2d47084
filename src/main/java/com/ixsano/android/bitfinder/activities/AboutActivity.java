/*
 * Shows the installed version name and one upgrade button per SKU in Billing.SKUS, then starts
 * billing. Each button starts disabled and carries its SKU as its tag. When the inventory callback
 * arrives, each button whose SKU has details in the inventory is enabled, and a click starts the
 * purchase flow for those details. Results from the purchase screen come back through
 * onActivityResult, which offers them to the billing object before the default handling. onDestroy
 * disposes the billing object.
 */
package com.ixsano.android.bitfinder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.Billing;
import com.ixsano.android.bitfinder.utils.iab.IabResult;
import com.ixsano.android.bitfinder.utils.iab.Inventory;
import com.ixsano.android.bitfinder.utils.iab.SkuDetails;

/**
 * The app's name and version, and an upgrade button for each SKU. A button works once the
 * inventory holds its SKU's details.
 */
public class AboutActivity extends Activity {

    @BindView(R.id.version) TextView tvVersion;
    @BindView(R.id.upgrade_buttons) LinearLayout upgradeButtons;

    private Billing billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        // If the package is not found, the exception is reported and the version text stays as the
        // layout set it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            BitFinderApplication.report(e);
        }

        for (String sku : Billing.SKUS) {
            Button button = new Button(this);
            button.setText(getString(R.string.upgrade, sku));
            // The tag is how onInventory finds the SKU for each button without a separate map.
            button.setTag(sku);
            // A SKU that never shows up in the inventory keeps its button disabled, with no click
            // listener.
            button.setEnabled(false);
            upgradeButtons.addView(button);
        }

        billing = Billing.initialize(this, true, new Billing.Callback() {
            @Override
            public void onSetupComplete(IabResult success) {
            }

            @Override
            public void onInventory(final Billing billing, Inventory inventory) {
                // Each child's tag is cast to String, so the container must hold only buttons
                // tagged with a SKU, as added above.
                for (int i = 0; i < upgradeButtons.getChildCount(); i++) {
                    View button = upgradeButtons.getChildAt(i);
                    // Declared final so the click listener below can capture the details for this
                    // button.
                    final SkuDetails details = inventory.getSkuDetails((String) button.getTag());
                    if (details != null) {
                        button.setEnabled(true);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                billing.upgradeApp(AboutActivity.this, details);
                            }
                        });
                    }
                }
            }

            @Override
            public void onPremium(Billing billing) {
            }

            @Override
            public void onPurchase(Billing billing, IabResult result) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billing is assigned in onCreate, so this needs onCreate to have run; results billing
        // does not claim fall through to the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        billing.dispose();
        super.onDestroy();
    }
}
