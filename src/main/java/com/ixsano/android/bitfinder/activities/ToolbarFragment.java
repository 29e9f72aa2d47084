/*
 * A toolbar whose buttons open the other screens, track a device and switch sound. The favorite
 * button either stores the host activity's device address in default shared preferences and starts
 * ScanService, or removes it and stops the service. The map button opens the map only when an
 * address is stored. Button states are read from preferences in onResume and then follow later
 * changes through a preference listener that is registered from onCreate to onDestroy. Which
 * buttons are visible is read from XML attributes in onInflate and applied once onCreateView has
 * the views.
 */
package com.ixsano.android.bitfinder.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.ScanService;
import com.ixsano.android.bitfinder.utils.Utils;

public class ToolbarFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * ButterKnife fills both fields in onCreateView, and the later callbacks and setters use them,
     * so those cannot run before the view exists.
     */
    @BindView(R.id.imageButtonFavorite) ToggleImageButton imageButtonFavorite;
    @BindView(R.id.imageButtonSound) ToggleImageButton imageButtonSound;

    private boolean showFavorite = false;
    private boolean showSound = false;
    /**
     * Address of the device shown by the host activity, taken from its launch intent; it may be
     * null.
     */
    private String deviceAddress = null;

    public boolean isShowFavorite() {
        return showFavorite;
    }

    public boolean isShowSound() {
        return showSound;
    }

    /**
     * Both onAttach overloads read the same intent extra, so whichever runs last leaves the same
     * address.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        deviceAddress = activity.getIntent().getStringExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset first so that a context which is not an Activity leaves the address null rather
        // than a stale value.
        this.deviceAddress = null;
        if(context instanceof Activity) {
            this.deviceAddress = ((Activity)context).getIntent().getStringExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS);
        }
    }

    @OnClick(R.id.imageButtonFavorite)
    public void onClickFavorite(View v) {
        Toast toast = null;

        // ToggleImageButton has already flipped its state in performClick before this handler
        // runs, so isChecked is the new state.
        if(imageButtonFavorite.isChecked() ) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The stored address marks the tracked device; onClickMap and onResume read this same
            // key.
            editor.putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, deviceAddress);
            editor.apply();

            Intent service = new Intent(getActivity(), ScanService.class);
            service.putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, deviceAddress);
            // ContextCompat picks startForegroundService or startService depending on the platform
            // level; the extra passes the device address to the service.
            ContextCompat.startForegroundService(getActivity(), service);

            toast = Utils.makeToast(this.getActivity(),
                    getString(R.string.tracking_on, deviceAddress),
                    Toast.LENGTH_SHORT,
                    16);
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writing null for the key removes it, so readers get their null default.
            editor.putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null);
            editor.apply();

            getActivity().stopService(new Intent(getActivity(), ScanService.class));

            toast = Utils.makeToast(this.getActivity(),
                    R.string.tracking_off,
                    Toast.LENGTH_SHORT,
                    16);
        }
        toast.show();
    }

    @OnClick(R.id.imageButtonInfo)
    public void onClickInfo(View v) {
        Intent aboutIntent = new Intent(this.getActivity(), AboutActivity.class);
        startActivity(aboutIntent);
    }

    @OnClick(R.id.imageButtonMap)
    public void onClickMap(View v) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // A null address means no device is tracked, so the map is not opened and a toast explains
        // why.
        String fitbitAddress = sharedPreferences.getString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null);

        if (fitbitAddress != null) {
            Intent intent = new Intent(this.getActivity(), MapsActivity.class);
            startActivity(intent);
        } else {
            Toast toast = Utils.makeToast(this.getActivity(), R.string.tracking_none, Toast.LENGTH_SHORT, 16);
            toast.show();
        }
    }

    @OnClick(R.id.imageButtonSearch)
    public void onClickSearch(View v) {
        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        startActivity(intent);
    }


    @OnClick(R.id.imageButtonShare)
    public void onClickShare(View v) {
        Intent intent = new Intent(this.getActivity(), SocialActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.imageButtonSound)
    public void onClickSound(View v) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The button already flipped its selected state in performClick, so this reads the new
        // value that gets saved.
        boolean sound = v.isSelected(); //Current state
        editor.putBoolean(SettingsActivity.PREF_SOUND, sound);
        editor.apply();



        if (sound) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int stream = AudioManager.STREAM_MUSIC;
            int maxVolume = audioManager.getStreamMaxVolume(stream);

            // Volume is raised only when it is below a third of the maximum; e.g. with a maximum
            // of 15 the threshold is 5, and a volume of 4 becomes 15 * 2 / 3 = 10, with the system
            // volume UI shown.
            if (volume < maxVolume / 3) {
                int newVolume = maxVolume * 2 / 3;
                audioManager.setStreamVolume(stream, newVolume, AudioManager.FLAG_SHOW_UI);

                Toast toast = Utils.makeToast(this.getActivity(), R.string.volume_raised, Toast.LENGTH_SHORT, 16);
                toast.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Paired with the unregister in onDestroy, so preference changes stop reaching this
        // fragment once it is destroyed.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_toolbar, container, false);
        ButterKnife.bind(this, v);

        // Reapplies the flags read in onInflate now that the buttons exist, because the setters
        // use the bound views.
        setShowFavorite(isShowFavorite());

        setShowSound(isShowSound());

        return v;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Runs before onCreateView only when the fragment is declared in a layout; otherwise both
        // flags stay false.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ToolbarFragment);

        // Both buttons default to hidden.
        this.showFavorite = attributes.getBoolean(R.styleable.ToolbarFragment_showFavorite, false);
        this.showSound = attributes.getBoolean(R.styleable.ToolbarFragment_showSound, false);

        attributes.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Sound counts as on when it was never saved.
        boolean sound = sharedPreferences.getBoolean(SettingsActivity.PREF_SOUND, true);
        imageButtonSound.setSelected(sound);

        String deviceAddress = sharedPreferences.getString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null);
        // The favorite is checked only when the stored address equals this screen's device;
        // setChecked also notifies any listener set on the button.
        imageButtonFavorite.setChecked(deviceAddress != null && deviceAddress.equals(this.deviceAddress));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(SettingsActivity.PREF_SOUND)) {
            boolean sound = sharedPreferences.getBoolean(SettingsActivity.PREF_SOUND, true);
            imageButtonSound.setSelected(sound);
        }

        if (key.equals(BitFinderApplication.EXTRA_DEVICE_ADDRESS)) {
            String deviceAddress = sharedPreferences.getString(key, null);
            // Any stored address checks the button, and a removed key unchecks it.
            imageButtonFavorite.setChecked(deviceAddress != null);
        }
    }

    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
        // GONE takes the button out of the layout entirely, so it leaves no empty space.
        this.imageButtonFavorite.setVisibility( showFavorite? View.VISIBLE: View.GONE);
    }

    public void setShowSound(boolean showSound) {
        this.showSound = showSound;
        this.imageButtonSound.setVisibility( showSound? View.VISIBLE: View.GONE);
    }

}
