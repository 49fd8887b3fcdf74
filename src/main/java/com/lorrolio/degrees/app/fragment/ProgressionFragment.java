/*
 * Shows how many levels remain before the next solo challenge step, with two attitude images and a
 * progress bar that animates forward by itself. newInstance stores the current level in the
 * arguments. onCreateView reads it back, derives the remaining count, fills the texts and images,
 * and starts progressRunnable on the handler. The runnable then reposts itself every 20 ms until
 * the bar reaches the fill for the levels already done in this step. A tap anywhere on the view
 * asks a hosting GameSoloActivity to dismiss the fragment.
 */
package com.lorrolio.degrees.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.StartChallengeSoloActivity;
import com.lorrolio.degrees.app.model.PlayerManager;
import java.util.Locale;

public class ProgressionFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the level and onCreateView reads it back.
     */
    private static final String KEY_CURRENT_LEVEL = "current_level";
    private ProgressBar timerProgressBar;
    /**
     * Current bar value; onCreateView sets its starting point and progressRunnable advances it by
     * one unit per tick.
     */
    private int progressRemainingLevel = 0;
    private Handler handler;
    /**
     * Levels still needed to reach the next multiple of STEP_CHALLENGE_LEVEL, set in onCreateView
     * before the animation starts.
     */
    private int remainingLevel;
    /**
     * Each run adds 1 and, while the value stays within (STEP_CHALLENGE_LEVEL - remainingLevel) *
     * 10, shows it and reposts itself 20 ms later; the first run past that limit ends the chain.
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            progressRemainingLevel++;
            if (progressRemainingLevel <=  (StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL - remainingLevel) * 10) {
                timerProgressBar.setProgress(progressRemainingLevel);

                handler.postDelayed(progressRunnable, 20);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, which is
     * where progressRunnable will run.
     */
    public ProgressionFragment() {
        handler = new Handler();
    }

    public static ProgressionFragment newInstance(int currentLevel) {
        ProgressionFragment fragment = new ProgressionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CURRENT_LEVEL, currentLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_next_level, container, false);

        TextView nextLevel = (TextView) rootView.findViewById(R.id.num_next_level_tv);
        TextView niveauPluralTv = (TextView) rootView.findViewById(R.id.niveau_plural_tv);
        TextView remainingLevelTv = (TextView) rootView.findViewById(R.id.remaining_level_tv);
        ImageView lezardIv1 = (ImageView) rootView.findViewById(R.id.lezard_iv_1);
        ImageView lezardIv2 = (ImageView) rootView.findViewById(R.id.lezard_iv_2);
        timerProgressBar = (ProgressBar)
                rootView.findViewById(R.id.timerProgressBar);
        timerProgressBar.setMax(940);

        Bundle bundle = getArguments();
        // Without arguments the texts and images keep their inflated content and no animation
        // starts.
        if (bundle != null) {
            int currentLevel = 0;
            if (bundle.containsKey(KEY_CURRENT_LEVEL)) {
                currentLevel = bundle.getInt(KEY_CURRENT_LEVEL);
            }
            nextLevel.setText(String.valueOf(currentLevel));
            // Example with a step of 5 and level 7: integer division gives 1 here, so
            // remainingLevel below is 2 * 5 - 7 = 3.
            int levelChallengeSolo = currentLevel / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL;
            int currentResourceSoloAttitude = PlayerManager.getStateLezard();
            lezardIv1.setImageResource(getResources().getIdentifier(
                    String.format(Locale.US, "ov_attitude_normal_%d", currentResourceSoloAttitude),
                    "drawable",
                    getActivity().getPackageName()));
            // The second image shows the following attitude, capped at 10.
            int nextCurrentRessourceSoloAttitude = currentResourceSoloAttitude + 1;
            if (nextCurrentRessourceSoloAttitude > 10) {
                nextCurrentRessourceSoloAttitude = 10;
            }
            lezardIv2.setImageResource(getResources().getIdentifier(
                    String.format(Locale.US, "ov_attitude_normal_%d", nextCurrentRessourceSoloAttitude),
                    "drawable",
                    getActivity().getPackageName()));
            // A level that is an exact multiple of the step counts a whole step ahead: level 10
            // with a step of 5 gives 15 - 10 = 5.
            remainingLevel = (((levelChallengeSolo + 1) * StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL) - currentLevel);
            remainingLevelTv.setText(String.valueOf(remainingLevel));
            // Chooses the singular or plural label from remainingLevel.
            niveauPluralTv.setText(getResources()
                    .getQuantityString(R.plurals.next_level_lbl_level_plural, remainingLevel));

            // Starts one level (10 units) below the target, so the bar visibly fills the last
            // completed level: in the level 7, step 5 example it begins at 10 and the runnable
            // raises it to 20 over 10 ticks.
            progressRemainingLevel = ((StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL - remainingLevel) - 1) * 10;
            handler.postDelayed(progressRunnable, 20);

        }

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a GameSoloActivity host can dismiss the fragment; taps under other hosts do
                // nothing.
                if (getActivity() instanceof GameSoloActivity) {
                    ((GameSoloActivity)getActivity()).dismissProgressionFragment();
                }
            }
        });
        return rootView;
    }

}
