/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 * There is no Amazon store here: every request is answered unpaid, on the main thread, through
 * the registered observer. Nothing is ever bought, so no receipt is ever handed out.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PurchasingManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static BasePurchasingObserver observer;

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        MAIN.post(new Runnable() {
            public void run() {
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    /** No user is signed in to an Amazon store here. */
    public static String initiateGetUserIdRequest() {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(
                        new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    /** Every sku asked for is unavailable. */
    public static String initiateItemDataRequest(final Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                observer.onItemDataResponse(new ItemDataResponse(skus.isEmpty()
                                ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                                : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                        new HashSet<String>(skus), new HashMap<String, Item>()));
            }
        });
        return requestId;
    }

    /** Answered unpaid. */
    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(
                        new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    /** No receipts and nothing revoked, from any offset: nothing was ever bought. */
    public static String initiatePurchaseUpdatesRequest(final Offset offset) {
        final String requestId = UUID.randomUUID().toString();
        answer(new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                        Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
            }
        });
        return requestId;
    }

    private static void answer(Runnable response) {
        if (observer != null) {
            MAIN.post(response);
        }
    }
}
