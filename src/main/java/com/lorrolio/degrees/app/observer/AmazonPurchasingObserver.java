/*
 * Turns callbacks from the Amazon in-app purchasing SDK into game state: it copies store prices
 * onto the premium, pins and coin packs, and credits a pack once a purchase succeeds. A successful
 * user ID response starts a purchase-updates request. onPurchaseUpdatesResponse keeps requesting
 * with the returned offset while more receipts remain, and restores premium from entitled receipts
 * along the way. The activity given to the constructor is the only link to the UI. Coin, premium
 * and dialog refreshes run only when it is a ParentActivity, and pin refreshes only when it is a
 * GameSoloActivity.
 */
package com.lorrolio.degrees.app.observer;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.lorrolio.degrees.app.GameSoloActivity;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.app.CoinsPack;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.Map;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
	/**
	 * Passed to the SDK base class and used after purchases for UI refreshes; its runtime type
	 * decides which refresh calls are made.
	 */
	private Activity iapActivity;
	private static final String TAG = "AmazonPurchasing";
	
	/**
     * Flag that is true when the SDK does not run in sandbox mode.
     */
    private boolean rvsProductionMode = false;

    /**
     * ID of the currently-active user. Ie, the user who is currently logged in
     * to the device.
     */
    private String currentUserID = null;

	public AmazonPurchasingObserver(Activity iapActivity) {
		super(iapActivity);
		this.iapActivity = iapActivity;
	}
	
	@Override
    public void onSdkAvailable(final boolean isSandboxMode) {
    	// Inverted because the SDK reports sandbox mode while this field tracks production mode.
    	rvsProductionMode = !isSandboxMode;
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
    	// Only a successful response stores the user ID and starts the updates request; on any
    	// other status no receipts are fetched, so premium is not restored.
    	if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
    		currentUserID = response.getUserId();
    		PurchasingManager.initiatePurchaseUpdatesRequest(getPersistedOffset());
		}
    }

    /**
     * Offset used to request purchase updates. No offset is persisted, so
     * all receipts are requested from the beginning.
     * 
     * @return the offset to start from
     */
    private Offset getPersistedOffset() {
        // Because BEGINNING is always returned, every updates cycle replays the whole receipt
        // history rather than resuming where the last one stopped.
        return Offset.BEGINNING;
    }

	@Override
	public void onItemDataResponse(final ItemDataResponse response) {
		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			// Unavailable SKUs are only logged, and control then falls through so the available
			// items are still priced.
			for (String sku : response.getUnavailableSkus()) {
                MyLog.d(TAG, "Unavailable SKU:" + sku);
			}
			// falls through to set the prices of the available items
		case SUCCESSFUL:
			final Map<String, Item> items = response.getItemData();
			// Each item is matched by SKU: the premium and pins SKUs map to their fixed packs, any
			// other SKU is looked up as a coins pack, and it is skipped when no pack matches.
			for (String key : items.keySet()) {
				final Item item = items.get(key);
				if (item.getSku().equalsIgnoreCase("com.scimob.94degrees.products.premium.user")) {
					InappManager.getPremiumPack().setPrice(item.getPrice());
				} else if (item.getSku().equalsIgnoreCase("com.scimob.94degrees.products.pins")) {
					InappManager.getPinsPack().setPrice(item.getPrice());
				} else {
					final CoinsPack coinsPack = InappManager.getCoinsPackFromInappId(item.getSku());
					if (coinsPack != null)
						coinsPack.setPrice(item.getPrice());
				}
			}
			break;
		case FAILED:
            MyLog.d(TAG, "ItemDataRequestStatus: FAILED");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		// Any status other than SUCCESSFUL credits nothing but still reaches the dialog dismissal
		// at the end of the method.
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			final Receipt receipt = response.getReceipt();
			final Item.ItemType itemType = receipt.getItemType();
			final String sku = receipt.getSku();
			final String purchaseToken = receipt.getPurchaseToken();
			// A premium purchase passes false to creditPack, whereas the restore path passes true.
			// It also reports the premium user and, on a ParentActivity, shows the info message,
			// refreshes coins and posts all step achievements.
			if (receipt.getSku().equalsIgnoreCase("com.scimob.94degrees.products.premium.user")) {
				InappManager.getPremiumPack().creditPack(false);
				ParseManager.sendAppInfoPremiumUser();
				if (iapActivity instanceof ParentActivity) {
					((ParentActivity)iapActivity).showCustomCroutonInfo(iapActivity.getString(R.string.toast_info_premium));
					((ParentActivity)iapActivity).updateCoins();
					AchievementsManager.postAllStepsAchievements(((ParentActivity)iapActivity));
				}
			}
			
			// Coin tiers and pins are compared with equals, so the SKU case must match exactly.
			// The premium SKU matches neither branch of this chain, so a premium purchase credits
			// nothing further here.
			if (receipt.getSku().equals("com.scimob.94degrees.products.coins.tier_1") || 
					receipt.getSku().equals("com.scimob.94degrees.products.coins.tier_2") ||
					receipt.getSku().equals("com.scimob.94degrees.products.coins.tier_3") ||
					receipt.getSku().equals("com.scimob.94degrees.products.coins.tier_4") ||
					receipt.getSku().equals("com.scimob.94degrees.products.coins.tier_5")) {
				InappManager.getCoinsPackFromInappId(receipt.getSku()).creditPack();
				ParseManager.sendAppInfoCoinsPaidUser();
				if (iapActivity instanceof ParentActivity) {
					((ParentActivity)iapActivity).updateCoins();
				}
			} else if (receipt.getSku().equals("com.scimob.94degrees.products.pins")) {
				InappManager.getPinsPack().creditPack();
				ParseManager.sendAppInfoPinsPaidUser();
				if (iapActivity instanceof GameSoloActivity) {
					((GameSoloActivity)iapActivity).updatePinsCounter();
				}
			}
		}
		// Runs for every purchase status, so the waiting dialog also closes when a purchase fails.
		if (iapActivity instanceof ParentActivity) {
			((ParentActivity)iapActivity).dismissWaitingInappDialog();
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		// Revoked SKUs are only logged; no pack is taken back.
		for (final String sku : response.getRevokedSkus()) {
            MyLog.d(TAG, "Revoked Sku:" + sku);
		}
		
		switch (response.getPurchaseUpdatesRequestStatus()) {
		case SUCCESSFUL:
			for (final Receipt receipt : response.getReceipts()) {
				MyLog.d(TAG, "receipt.getItemType() : " + receipt.getItemType() + " - " + receipt.getSku());
				// Only ENTITLED receipts are acted on. Premium is credited only when the player is
				// not already premium, so replaying the history from the beginning does not credit
				// it twice.
				switch (receipt.getItemType()) {
				case ENTITLED:
					if (receipt.getSku().equalsIgnoreCase("com.scimob.94degrees.products.premium.user") && !PlayerManager.isPremium()) {
						InappManager.getPremiumPack().creditPack(true);
					}
					break;
				default:
					break;
				}
			}
			
			Offset newOffset = response.getOffset();
			// Paging: when a page reports more receipts, a new request is sent from its offset and
			// this callback runs again, repeating until isMore is false. The offset is kept only
			// for the next request.
			if (response.isMore()) {
				MyLog.d(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
			}
			break;
		default:
			break;
		}
	}
	
}
