package com.lorrolio.degrees.app;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.CloudSaveManager;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.PinsPack;
import com.lorrolio.degrees.app.model.app.PremiumPack;

/**
 * Base of the screens with a store: purchases through the billing service, banner and
 * interstitial ads, and the cloud save of the solo progression.
 */
public abstract class InappActivity extends ParentActivity {

    /** Key of the cloud save state that holds the levels of every localization. */
    private static final int CLOUD_SAVE_STATE_KEY = 0;
    private static final int RC_GAME_SOLO = 5002;

    protected boolean blockLoadInterstitial = false;
    protected boolean blockShowInterstitial = false;

    protected CloudSaveManager mCloudSaveManager;
    protected boolean mAlreadyLoadedState = false;
    protected boolean makeUpdate = false;
    protected boolean soloClicked = false;

    /** Places won or lost in the multiplayer ranking, as a match result gives it. */
    protected int mDelta = 0;

    private IabHelper mIabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloudSaveManager = new CloudSaveManager();
        mIabHelper = new IabHelper(this);
    }

    // ------------------------------------------------------------------------------------------
    // Purchases
    // ------------------------------------------------------------------------------------------

    @Override
    public void packInappButtonOnClick(InappItem inappItem) {
        purchase(inappItem);
    }

    @Override
    public void premiumPackInappButtonOnClick(PremiumPack premiumPack) {
        purchase(premiumPack);
    }

    /**
     * A pack offered free by the game's settings is given at once; any other is bought through
     * the billing service and credited only when it answers paid.
     */
    private void purchase(InappItem inappItem) {
        if (inappItem.isFree()) {
            creditPack(inappItem, false);
            return;
        }
        showWaitingInappDialog();
        mIabHelper.launchPurchaseFlow(this, inappItem.getInappId(), new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(int response, String sku) {
                dismissWaitingInappDialog();
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    InappItem purchasedItem = InappManager.getInappItem(sku);
                    if (purchasedItem != null) {
                        creditPack(purchasedItem, true);
                    }
                }
            }
        });
    }

    private void creditPack(InappItem inappItem, boolean paid) {
        if (inappItem instanceof PremiumPack) {
            ((PremiumPack) inappItem).creditPack(false);
            ParseManager.sendAppInfoPremiumUser();
            showCustomCroutonInfo(getString(R.string.toast_info_premium));
            AchievementsManager.postAllStepsAchievements(this);
            initAdBanners();
        } else {
            inappItem.creditPack();
            if (inappItem instanceof CoinsPack && paid) {
                ParseManager.sendAppInfoCoinsPaidUser();
            } else if (inappItem instanceof PinsPack && paid) {
                ParseManager.sendAppInfoPinsPaidUser();
            }
        }
        updateCoins();
        updatePinsCounter();
    }

    // ------------------------------------------------------------------------------------------
    // Ads
    // ------------------------------------------------------------------------------------------

    /**
     * The banner place stays empty for premium players.
     */
    public void initAdBanners() {
        View adsView = findViewById(R.id.adsRelativeLayout);
        if (adsView != null && PlayerManager.isPremium()) {
            adsView.setVisibility(View.GONE);
        }
    }

    public void loadInterstitial() {
    }

    public boolean showInterstitial() {
        return false;
    }

    /** Screens may show interstitials less often. */
    protected boolean canShowInterstitial() {
        return !PlayerManager.isPremium() && !blockShowInterstitial;
    }

    public void showInterstitialMulti() {
        showInterstitial();
    }

    // ------------------------------------------------------------------------------------------
    // Cloud save (Play Games app state)
    // ------------------------------------------------------------------------------------------

    /** The home merges the local and cloud progressions once signed in. */
    protected void syncToCloud() {
    }

    protected void saveToCloud() {
        if (isSignedIn()) {
            getAppStateClient().updateState(CLOUD_SAVE_STATE_KEY, mCloudSaveManager.toBytes());
        }
    }

    /**
     * Loads the cloud progression, keeps the highest level of each localization on both sides,
     * and opens the solo game if the player asked for it meanwhile.
     */
    protected void loadFromCloud() {
        getAppStateClient().loadState(new OnStateLoadedListener() {
            @Override
            public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
                CloudSaveManager localSave = mCloudSaveManager;
                CloudSaveManager union = localSave.unionWith(new CloudSaveManager(localData));
                for (int i = 0; i < union.getLocLevel().size(); i++) {
                    int localization = union.getLocLevel().keyAt(i);
                    int level = union.getLevel(localization);
                    if (level > localSave.getLevel(localization)) {
                        ContentValues contentValues = new ContentValues(3);
                        contentValues.put("gameSave", "");
                        contentValues.put("idLocalization", localization);
                        contentValues.put("level", level);
                        getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveInsertOrUpdate"),
                                contentValues, "idLocalization = ?", new String[] {String.valueOf(localization)});
                    }
                }
                mCloudSaveManager = union;
                mCloudSaveManager.save();
                saveToCloud();

                mAlreadyLoadedState = true;
                makeUpdate = false;
                dismissWaitingDialog();
                if (InappActivity.this instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) InappActivity.this;
                    mainActivity.updateLevelNum(union.getLevel(SettingsManager.getIdLocalizationSelected()) + 1);
                    mainActivity.startLevelQuery();
                }
                if (soloClicked) {
                    soloClicked = false;
                    startActivityForResult(new Intent(InappActivity.this, GameSoloActivity.class), RC_GAME_SOLO);
                }
            }
        }, CLOUD_SAVE_STATE_KEY);
    }
}
