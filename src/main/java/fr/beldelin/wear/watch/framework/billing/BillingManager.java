/*
 * Connects to the billing client, keeps the details of each product by SKU, and passes purchases
 * to one BillingUpdatesListener after checking each signature. startSetup must run first. Only
 * after the connection answers OK does it tell the listener, then query the details of the given
 * SKUs and the owned purchases. Owned purchases from queryPurchases and new ones reported by the
 * client both go through onPurchasesUpdated, so one signature check covers both.
 * initiatePurchaseFlow can start a purchase only for a SKU whose details have already arrived, and
 * destroy ends the connection.
 */
package fr.beldelin.wear.watch.framework.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Talks to the billing client for the in-app products. Only purchases whose signature verifies
 * against the app's public key are handed on.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onQuerySkuDetailsFinished(List<SkuDetails> skuDetailsList);

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseAlreadyOwned(String sku);
    }

    private final Activity mActivity;
    private final String mPublicKey;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    /**
     * Filled by querySkuDetails. A later answer replaces the details of the same SKU, and
     * initiatePurchaseFlow refuses a SKU that is missing here.
     */
    private final HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * SERVICE_DISCONNECTED until setup answers, and again after a disconnect; otherwise the code
     * of the last setup answer.
     */
    private int mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    public BillingManager(Activity activity, String publicKey, BillingUpdatesListener listener) {
        mActivity = activity;
        mPublicKey = publicKey;
        mListener = listener;
        // Registering this object as the listener makes the client report new purchases to its
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    /**
     * The connection is asynchronous. The SKUs stay with the callback and are queried only after
     * an OK setup, so after a failed setup the listener hears nothing and no details exist.
     */
    public void startSetup(final List<String> skus) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingClientResponseCode = billingResult.getResponseCode();
                Logger.d(TAG, "onBillingSetupFinished: " + mBillingClientResponseCode);
                if (mBillingClientResponseCode == BillingClient.BillingResponseCode.OK) {
                    // The listener hears of the setup before either query is sent, so it can act
                    // before any details or purchases arrive.
                    mListener.onBillingClientSetupFinished();
                    querySkuDetails(skus);
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted here; later queryPurchases calls do nothing while
                // the client is not ready.
                mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    private void querySkuDetails(List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query or a null list is dropped: the listener is not called, and
                // details from earlier answers stay.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        mSkuDetails.put(details.getSku(), details);
                    }
                    mListener.onQuerySkuDetailsFinished(skuDetailsList);
                }
            }
        });
    }

    /**
     * Asks the client for the owned purchases; nothing happens before the setup is finished.
     */
    public void queryPurchases() {
        // isReady is false before a successful connection and after endConnection, so an early
        // call returns without querying or calling the listener.
        if (!mBillingClient.isReady()) {
            return;
        }
        // A synchronous query whose result goes through the same path as the client's updates, so
        // owned purchases are checked the same way.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On a non-OK code or a null list the code only logs, and the listener keeps whatever it
        // last received.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Logger.d(TAG, "onPurchasesUpdated: response " + billingResult.getResponseCode());
            return;
        }
        // Purchases that fail the check are logged and dropped. The listener gets only verified
        // ones, which may be an empty list.
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                verified.add(purchase);
            } else {
                Logger.d(TAG, "onPurchasesUpdated: invalid signature for " + purchase.getSku());
            }
        }
        mListener.onPurchasesUpdated(verified);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public SkuDetails getSkuDetail(String sku) {
        return mSkuDetails.get(sku);
    }

    /**
     * @return false when the flow could not start: the product has no details or the store refused.
     */
    public boolean initiatePurchaseFlow(String sku) {
        // Without cached details no flow can be built, so false is returned before the client is
        // touched.
        SkuDetails details = mSkuDetails.get(sku);
        if (details == null) {
            return false;
        }
        BillingResult result = mBillingClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        // An already owned product counts as handled: the listener is told with the SKU and true
        // is returned. Any code other than OK or ITEM_ALREADY_OWNED gives false.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            mListener.onPurchaseAlreadyOwned(sku);
            return true;
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    /**
     * True when the signature is the store's RSA signature of the data under the public key. An
     * empty key, data or signature never verifies.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key text is Base64 of an X.509 encoded RSA public key, and the signature text is
            // Base64 as well; both are decoded on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.e(TAG, "verifyValidSignature failed", e);
            return false;
        }
    }
}
