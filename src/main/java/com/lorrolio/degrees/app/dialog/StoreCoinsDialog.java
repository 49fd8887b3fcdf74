/*
 * Shows a store dialog with four coin packs, a premium pack for non-premium players and, when one
 * is available, an incentive action, and passes the player's choice to a callback. newInstance
 * stores two flags in the arguments and the callback on the instance. onCreateView picks a layout
 * from the isIncentive flag, loads the packs from InappManager into fields, wires each pack row
 * and price button, and then decides whether the premium block or the incentive block is shown.
 * updatePrice fills the prices from the same fields and only touches views already found, so it
 * does nothing before the view is first built. Pack clicks leave the dialog open; the close and
 * incentive buttons dismiss it.
 */
package com.lorrolio.degrees.app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.IncentiveAction;
import com.lorrolio.degrees.app.model.app.PremiumPack;

import java.util.ArrayList;

public class StoreCoinsDialog extends DialogFragment {
    /**
     * Kept only on the instance, not in the arguments; every pack, premium and incentive click
     * calls it.
     */
    private ButtonCoinsPackDialogCallback buttonCoinsPackDialogCallback;
    /**
     * Filled in onCreateView and indexed 0 to 3 by the amount labels, click listeners and
     * updatePrice, so the list must hold at least four packs.
     */
    private ArrayList<CoinsPack> coinsPacks;
    /**
     * Loaded only for non-premium players and stays null otherwise; updatePrice reads it only when
     * pricePremium was found, which happens in the same branch.
     */
    private PremiumPack premiumPack;

    /**
     * Held as fields so updatePrice can set the prices after onCreateView has found the buttons;
     * they stay null until then.
     */
    private Button pricePack1Bt;
    private Button pricePack2Bt;
    private Button pricePack3Bt;
    private Button pricePack4Bt;
    /**
     * Looked up only for non-premium players and may stay null if the layout lacks the view.
     */
    private TextView pricePremium;

    /**
     * isIncentive chooses the layout; adColonyVideoAvailable is passed to IncentiveActionManager
     * when the incentive action is picked.
     */
    public static StoreCoinsDialog newInstance(ButtonCoinsPackDialogCallback buttonCoinsPackDialogCallback, boolean isIncentive, boolean adColonyVideoAvailable) {
        StoreCoinsDialog storeCoinsDialog = new StoreCoinsDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isIncentive", isIncentive);
        bundle.putBoolean("adColonyVideoAvailable", adColonyVideoAvailable);
        storeCoinsDialog.setArguments(bundle);
        storeCoinsDialog.setButtonCoinsPackDialogCallback(buttonCoinsPackDialogCallback);
        return storeCoinsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // Missing arguments or a missing key fall back to the standard layout.
        if ((getArguments() != null) && (getArguments().containsKey("isIncentive")) && (getArguments().getBoolean("isIncentive"))) {
            view = inflater.inflate(R.layout.dialog_store_coins_incentive, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_store_coins, container, false);
        }

        // The amount labels are filled from this list right away; the prices come afterwards from
        // updatePrice.
        coinsPacks = InappManager.getCoinsPacks();

        TextView amountPack1Tv = (TextView) view.findViewById(R.id.tv_amout_coins_1);
        pricePack1Bt = (Button) view.findViewById(R.id.bt_price_1);
        amountPack1Tv.setText(String.valueOf(coinsPacks.get(0).getCoinsAmount()));

        TextView amountPack2Tv = (TextView) view.findViewById(R.id.tv_amout_coins_2);
        pricePack2Bt = (Button) view.findViewById(R.id.bt_price_2);
        amountPack2Tv.setText(String.valueOf(coinsPacks.get(1).getCoinsAmount()));

        TextView amountPack3Tv = (TextView) view.findViewById(R.id.tv_amout_coins_3);
        pricePack3Bt = (Button) view.findViewById(R.id.bt_price_3);
        amountPack3Tv.setText(String.valueOf(coinsPacks.get(2).getCoinsAmount()));

        TextView amountPack4Tv = (TextView) view.findViewById(R.id.tv_amout_coins_4);
        pricePack4Bt = (Button) view.findViewById(R.id.bt_price_4);
        amountPack4Tv.setText(String.valueOf(coinsPacks.get(3).getCoinsAmount()));

        ImageButton closeIb = (ImageButton) view.findViewById(R.id.ib_close);
        closeIb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameCloseButton();
                dismissAllowingStateLoss();
            }
        });

        // The whole pack row and its price button send the same pack, and neither dismisses, so
        // the dialog stays open after a pack is chosen.
        View coinsPack1View = view.findViewById(R.id.rl_coins_pack_1);
        coinsPack1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(0));
            }
        });
        pricePack1Bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(0));
            }
        });

        View coinsPack2View = view.findViewById(R.id.rl_coins_pack_2);
        coinsPack2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(1));
            }
        });
        pricePack2Bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(1));
            }
        });

        View coinsPack3View = view.findViewById(R.id.rl_coins_pack_3);
        coinsPack3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(2));
            }
        });
        pricePack3Bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(2));
            }
        });

        View coinsPack4View = view.findViewById(R.id.rl_coins_pack_4);
        coinsPack4View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(3));
            }
        });
        pricePack4Bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playIngameValidateButton2();
                buttonCoinsPackDialogCallback.packInappButtonOnClick(coinsPacks.get(3));
            }
        });

        // Premium players never see the premium block. Lookups in this part are null-checked, so a
        // layout may leave these views out.
        if (PlayerManager.isPremium()) {
            View premiumView = view.findViewById(R.id.rl_buttons);
            if (premiumView != null) {
                premiumView.setVisibility(View.GONE);
            }
        } else {
            // Assigned before the listener is attached; the listener reads the field when clicked
            // and passes the premium pack through the same callback method as the coin packs.
            premiumPack = InappManager.getPremiumPack();

            pricePremium = (TextView) view.findViewById(R.id.tv_price_premium);
            View premiumBt = view.findViewById(R.id.bt_premium);
            if (premiumBt != null) {
                premiumBt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance().playIngameValidateButton2();
                        buttonCoinsPackDialogCallback.packInappButtonOnClick(premiumPack);
                    }
                });
            }
        }

        // Runs after both branches, so the premium price is set only when pricePremium was found
        // in the non-premium branch.
        updatePrice();

        // Defaults to false when the arguments or the key are missing.
        boolean adColonyVideoAvailable = false;
        if ((getArguments() != null) && (getArguments().containsKey("adColonyVideoAvailable"))) {
            adColonyVideoAvailable = getArguments().getBoolean("adColonyVideoAvailable");
        }

        // Asks the manager for the first incentive action that fits this video availability; null
        // means none is offered, and the incentive block is hidden.
        final IncentiveAction incentiveAction = IncentiveActionManager.getFirstIncentiveAction(adColonyVideoAvailable, 2);

        View incentiveActionView = view.findViewById(R.id.rl_incentive_action);
        if (incentiveAction == null) {
            if (incentiveActionView != null) {
                incentiveActionView.setVisibility(View.GONE);
            }
        } else {
            // An offered incentive action replaces the premium block, even for non-premium players
            // whose premium price was just set.
            View premiumView = view.findViewById(R.id.rl_buttons);
            if (premiumView != null) {
                premiumView.setVisibility(View.GONE);
            }

            Button incentiveActionButton = (Button) view.findViewById(R.id.bt_incentive_action);
            if (incentiveActionButton != null) {
                incentiveActionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance().playIngameValidateButton2();
                        // Unlike pack clicks, the incentive button closes the dialog once the
                        // callback returns.
                        buttonCoinsPackDialogCallback.incentiveActionOnClick(incentiveAction);
                        dismissAllowingStateLoss();
                    }
                });
            }

            TextView incentiveActionDescTv = (TextView) view.findViewById(R.id.tv_incentive_action_desc);
            TextView incentiveActionRewardTv = (TextView) view.findViewById(R.id.tv_incentive_action_reward);

            if (incentiveActionDescTv != null) {
                incentiveActionDescTv.setText(incentiveAction.getDescription());
            }

            // The reward label is filled only for a positive reward, using the
            // common_lbl_multiplier format; currency 2 also puts the ic_gold icon on its left, and
            // other currencies keep the layout's drawable.
            if (incentiveAction.getReward() > 0 && incentiveActionRewardTv != null) {
                incentiveActionRewardTv.setText(getString(R.string.common_lbl_multiplier, incentiveAction.getReward()));

                if (incentiveAction.getCurrency() == 2) {
                    incentiveActionRewardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gold, 0, 0, 0);
                }
            }
        }

        return view;
    }

    public void updatePrice() {
        if (pricePack1Bt != null) {
            pricePack1Bt.setText(coinsPacks.get(0).getPrice());
        }
        if (pricePack2Bt != null) {
            pricePack2Bt.setText(coinsPacks.get(1).getPrice());
        }
        if (pricePack3Bt != null) {
            pricePack3Bt.setText(coinsPacks.get(2).getPrice());
        }
        if (pricePack4Bt != null) {
            pricePack4Bt.setText(coinsPacks.get(3).getPrice());
        }
        if (pricePremium != null) {
            pricePremium.setText(premiumPack.getPrice());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        int dialogWidth = 0;
        // The width is set by hand only before Honeycomb: 95% of the screen in portrait, 80% in
        // landscape; e.g. an 800 px landscape screen gives (int)(800 * 0.8f) = 640 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (getDialog() != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int widthScreen = displaymetrics.widthPixels;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dialogWidth = (int) (widthScreen * 0.95f);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialogWidth = (int) (widthScreen * 0.8f);
                }
                getDialog().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Unlike the share dialog, a touch outside does not close this one; the close button is
        // the on-screen way out. The transparent background shows only the layout.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless GeneralDialog style, matching the transparent window background set in
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GeneralDialog);
    }

    public ButtonCoinsPackDialogCallback getButtonCoinsPackDialogCallback() {
        return buttonCoinsPackDialogCallback;
    }

    public void setButtonCoinsPackDialogCallback(
            ButtonCoinsPackDialogCallback buttonCoinsPackDialogCallback) {
        this.buttonCoinsPackDialogCallback = buttonCoinsPackDialogCallback;
    }

    /**
     * packInappButtonOnClick takes an InappItem because it receives both CoinsPack and PremiumPack
     * objects; incentiveActionOnClick receives the action chosen in onCreateView.
     */
    public interface ButtonCoinsPackDialogCallback {
        void packInappButtonOnClick(InappItem coinsPack);

        void incentiveActionOnClick(IncentiveAction incentiveAction);
    }
}
