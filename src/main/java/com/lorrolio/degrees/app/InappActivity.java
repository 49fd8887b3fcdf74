package com.lorrolio.degrees.app;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.lorrolio.degrees.app.constant.AdsConstants;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.CloudSaveManager;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.model.app.PinsPack;
import com.lorrolio.degrees.app.model.app.PremiumPack;
import com.lorrolio.degrees.app.observer.AmazonPurchasingObserver;

import java.util.HashSet;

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
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloudSaveManager = new CloudSaveManager();
        mIabHelper = new IabHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Amazon store answers through the observer: prices, purchases, premium restored.
        if (NFDApp.IS_AMAZON_VERSION) {
            PurchasingManager.registerObserver(new AmazonPurchasingObserver(this));
            PurchasingManager.initiateGetUserIdRequest();
            PurchasingManager.initiateItemDataRequest(new HashSet<String>(InappManager.getInappIds()));
        }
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
        if (NFDApp.IS_AMAZON_VERSION) {
            PurchasingManager.initiatePurchaseRequest(inappItem.getInappId());
            return;
        }
        mIabHelper.launchPurchaseFlow(this, inappItem.getInappId(), new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(int response, String sku) {
                dismissWaitingInappDialog();
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    InappItem purchasedItem = InappManager.getInappItem(sku);
                    if (purchasedItem != null) {
                        creditPack(purchasedItem, true);
                    }
                } else {
                    showCustomCroutonError(getString(R.string.toast_error_purchase_not_paid));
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
            if (this instanceof StatsActivity) {
                ((StatsActivity) this).updateViewForPremium();
            }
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
     * An AdMob banner (its mediation serves the custom events of customad/) in the ads place;
     * none for premium players.
     */
    public void initAdBanners() {
        ViewGroup adsLayout = (ViewGroup) findViewById(R.id.adsRelativeLayout);
        if (adsLayout == null) {
            return;
        }
        if (PlayerManager.isPremium()) {
            adsLayout.removeAllViews();
            adsLayout.setVisibility(View.GONE);
        } else if (adsLayout.getChildCount() == 0) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AdsConstants.AD_BANNER_UNIT_ID);
            adsLayout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadInterstitial() {
        if (PlayerManager.isPremium() || blockLoadInterstitial) {
            return;
        }
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(NFDApp.IS_AMAZON_VERSION ? AdsConstants.AD_INTERSTITAL_UNIT_ID_AMAZON
                    : AdsConstants.AD_INTERSTITAL_UNIT_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The next one is ready for a later show; a solo game shows its progression.
                    loadInterstitial();
                    if (InappActivity.this instanceof GameSoloActivity) {
                        ((GameSoloActivity) InappActivity.this).displayProgressionFragmentAdClosed();
                    }
                }
            });
        }
        if (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the loaded interstitial when the screen allows it; tells whether it shows.
     */
    public boolean showInterstitial() {
        if (canShowInterstitial() && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /** Screens may show interstitials less often. */
    protected boolean canShowInterstitial() {
        return !PlayerManager.isPremium() && !blockShowInterstitial;
    }

    public void showInterstitialMulti() {
        if (!showInterstitial()) {
            loadInterstitial();
        }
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
                if (statusCode == AppStateClient.STATUS_OK || statusCode == AppStateClient.STATUS_STATE_KEY_NOT_FOUND) {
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
                }
                makeUpdate = false;
                dismissWaitingDialog();
                if (InappActivity.this instanceof MainActivity) {
                    ((MainActivity) InappActivity.this).startLevelQuery();
                }
                if (soloClicked) {
                    soloClicked = false;
                    startActivityForResult(new Intent(InappActivity.this, GameSoloActivity.class), RC_GAME_SOLO);
                }
            }
        }, CLOUD_SAVE_STATE_KEY);
    }
}
