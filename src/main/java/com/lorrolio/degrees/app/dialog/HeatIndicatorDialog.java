/*
 * Shows a frameless, transparent popup for one of four heat levels (1 cold to 4 burning), read
 * from the arguments Bundle. The popup sets a label and a drawable chosen by the level and by
 * PlayerManager.getStateLezard(), and plays a matching SoundManager sound. onCreate sets the style
 * and schedules a host notification 1500 ms later. onAttach and onDetach bind and clear the host
 * callback, and onDismiss notifies the host again and stops a sound picked by level. If the image
 * load runs out of memory, onCreateView falls back to a Toast with the same label, and any level
 * outside 1–4 throws UnsupportedOperationException.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.HeatIndicatorView;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;
import java.util.Locale;

/**
 * Display the heat degrees level (Cold, Warm, Hot, Burning)
 */
public class HeatIndicatorDialog extends DialogFragment {

    //********************************************************************************************
    //                                          STATIC
    //********************************************************************************************

    // The Activity creating an instance of this dialog fragment must
    // implement this interface in order to receive event callbacks.
    public interface HeatIndicatorDialogCallbacks {
        /**
         * Receives the level the dialog was built with; it is called both from the delayed
         * runnable in onCreate and from onDismiss, so a host may get it more than once for one
         * dialog.
         */
        void onDismissHeatDialog(int degreesLevel);
    }

    //********************************************************************************************
    //                                          PRIVATE
    //********************************************************************************************

    private HeatIndicatorDialogCallbacks mCallbacks;

    //********************************************************************************************
    //                                         PUBLIC
    //********************************************************************************************

    /**
     * Construct a new HeatIndicatorDialog.
     * @param degreesLevel level of degrees, possible values are:
     *                     1: Cold
     *                     2: Warm
     *                     3: Hot
     *                     4: Burning
     * @param isCanceledOnTouchOutside Stored in the arguments of the dialog box
     * @param currentLevel Current level the player to play
     * @return The new dialog box instance
     */
    public static HeatIndicatorDialog newInstance(int degreesLevel, boolean isCanceledOnTouchOutside, int currentLevel) {
        // The three values travel only in the arguments Bundle, which onCreateView,
        // onCreateDialog, the runnable in onCreate and onDismiss all read back by these exact
        // keys, so renaming a key here means changing every reader.
        HeatIndicatorDialog f = new HeatIndicatorDialog();

        // Create Bundle
        Bundle args = new Bundle();
        args.putInt("degreesLevel", degreesLevel);
        args.putBoolean("isCanceledOnTouchOutside", isCanceledOnTouchOutside);
        args.putInt("currentLevel", currentLevel);
        f.setArguments(args);
        // To keep this instance through rotation inside the fragment manager
        f.setRetainInstance(true);

        return f;
    }

    //********************************************************************************************
    //                                     FRAGMENT METHODS
    //********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate local layout
        View view = inflater.inflate(R.layout.dialog_heat_indicator, container);

        // Records whether the switch below got past its sound call, so the out-of-memory handler
        // replays the sound only when needed: if setImageResource fails, the flag is already true
        // and the sound is not played twice; if the failure happens earlier, for example while
        // setting the label, it is still false and the handler plays the sound.
        boolean soundPlayed = false;
        try {
            // Set degrees picture
            HeatIndicatorView heatIndicatorView = (HeatIndicatorView) view.findViewById(R.id.iv_heat);
            int resId;

            // Each case sets the label, builds a drawable name from the level word plus the lizard
            // state, and starts that level's sound. For example, level 3 with getStateLezard()
            // returning 2 looks up "ov_indication_temperature_hot_2" in the app package; Locale.US
            // keeps the number in ASCII digits so the name matches the resource.
            switch (getArguments().getInt("degreesLevel")) {
                case 1:
                    heatIndicatorView.setText(getString(R.string.game_solo_heat_indicator_dialog_lbl_cold));
                    // To support every lizards, we need to calculate resource
                    resId = getResources().getIdentifier(String.format(
                                    Locale.US, "ov_indication_temperature_cold_%d",
                                    PlayerManager.getStateLezard()),
                            "drawable", NFDApp.getInstance().getPackageName());
                    SoundManager.getInstance().playIngameColder();
                    break;

                case 2:
                    heatIndicatorView.setText(getString(R.string.game_solo_heat_indicator_dialog_lbl_warm));
                    // To support every lizards, we need to calculate resource
                    resId = getResources().getIdentifier(String.format(
                                    Locale.US, "ov_indication_temperature_warm_%d",
                                    PlayerManager.getStateLezard()),
                            "drawable", NFDApp.getInstance().getPackageName());
                    SoundManager.getInstance().playIngameColderSoft();
                    break;

                case 3:
                    heatIndicatorView.setText(getString(R.string.game_solo_heat_indicator_dialog_lbl_hot));
                    // To support every lizards, we need to calculate resource
                    resId = getResources().getIdentifier(String.format(
                                    Locale.US, "ov_indication_temperature_hot_%d",
                                    PlayerManager.getStateLezard()),
                            "drawable", NFDApp.getInstance().getPackageName());
                    SoundManager.getInstance().playIngameHotterSoft();
                    break;

                case 4:
                    heatIndicatorView.setText(getString(R.string.game_solo_heat_indicator_dialog_lbl_burning));
                    // To support every lizards, we need to calculate resource
                    resId = getResources().getIdentifier(String.format(
                                    Locale.US, "ov_indication_temperature_burning_%d",
                                    PlayerManager.getStateLezard()),
                            "drawable", NFDApp.getInstance().getPackageName());
                    SoundManager.getInstance().playIngameHotter();
                    break;

                default:
                    // This is not an OutOfMemoryError, so it escapes onCreateView instead of
                    // reaching the Toast fallback.
                    throw new UnsupportedOperationException("Degrees level unknown");
            }

            soundPlayed = true;
            // The image is set last, after soundPlayed is true, so an out-of-memory failure here
            // leaves the sound already played and only the picture replaced by a Toast.
            heatIndicatorView.setImageResource(resId);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();

            // Call the garbage collector
            System.gc();

            // Uses the same level mapping as above but shows the label as a short Toast; the
            // inflated view is still returned and wired for tap-to-dismiss below.
            switch (getArguments().getInt("degreesLevel")) {
                case 1:
                    Toast.makeText(getActivity(), getString(R.string.game_solo_heat_indicator_dialog_lbl_cold), Toast.LENGTH_SHORT).show();
                    if (!soundPlayed) SoundManager.getInstance().playIngameColder();
                    break;

                case 2:
                    Toast.makeText(getActivity(), getString(R.string.game_solo_heat_indicator_dialog_lbl_warm), Toast.LENGTH_SHORT).show();
                    if (!soundPlayed) SoundManager.getInstance().playIngameColderSoft();
                    break;

                case 3:
                    Toast.makeText(getActivity(), getString(R.string.game_solo_heat_indicator_dialog_lbl_hot), Toast.LENGTH_SHORT).show();
                    if (!soundPlayed) SoundManager.getInstance().playIngameHotterSoft();
                    break;

                case 4:
                    Toast.makeText(getActivity(), getString(R.string.game_solo_heat_indicator_dialog_lbl_burning), Toast.LENGTH_SHORT).show();
                    if (!soundPlayed) SoundManager.getInstance().playIngameHotter();
                    break;

                default:
                    throw new UnsupportedOperationException("Degrees level unknown");
            }
        }

        // Dismiss the popup when touching it
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss even if the state has already been saved
                HeatIndicatorDialog.this.dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create dialog
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // set dialog properties
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("isCanceledOnTouchOutside", true));

        // set dialog background transparent
        Window window = dialog.getWindow();
        // Together with STYLE_NO_FRAME from onCreate, this leaves only the inflated layout
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set dialog style
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.HeatIndicatorDialog);

        // Notify the dismiss after a delay
        Handler handler = new Handler();
        Runnable notifyDialogDismiss = new Runnable() {

            @Override
            public void run() {
                // These checks cover a fragment already detached (onDetach nulls mCallbacks) or
                // one created without arguments.
                if (mCallbacks != null && getArguments() != null && getArguments().containsKey("degreesLevel")) {
                    mCallbacks.onDismissHeatDialog(getArguments().getInt("degreesLevel"));
                }
            }
        };

        handler.postDelayed(notifyDialogDismiss, 1500);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Check if parent activity implement the interface
        if (activity instanceof HeatIndicatorDialogCallbacks) {
            // A host that does not implement the interface is accepted without error; mCallbacks
            // stays null and both notification paths skip it.
            mCallbacks = (HeatIndicatorDialogCallbacks) activity;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Call interface
        if (mCallbacks != null && getArguments() != null && getArguments().containsKey("degreesLevel")) {
            mCallbacks.onDismissHeatDialog(getArguments().getInt("degreesLevel"));
        }

        // Stop the sound played for this degrees level
        switch (getArguments().getInt("degreesLevel")) {
            case 1:
                SoundManager.getInstance().stopSound(5);
                break;

            case 2:
                SoundManager.getInstance().stopSound(6);
                break;

            case 3:
                SoundManager.getInstance().stopSound(12);
                break;

            case 4:
                SoundManager.getInstance().stopSound(11);
                break;

            default:
                throw new UnsupportedOperationException("Degrees level unknown");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clear mCallback
        mCallbacks = null;
    }

}
