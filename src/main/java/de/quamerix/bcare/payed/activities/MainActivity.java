/*
 * Unlocks the paid full version through Google Play Billing and launches the in-app review dialog,
 * on top of the shared main activity. On creation, queryForFullVersionLicense (presumably invoked
 * from the base class) connects a billing client and scans the purchase history for the full
 * version SKU. If it finds none, it keeps the connection and caches the product details so
 * buyFullVersion can start checkout at once. Purchase results come back through
 * BCarePurchasesUpdatedListener, which acknowledges new purchases and calls updateUIAfterPurchase.
 * The billingClient field is shared by all these paths: getBillingClient creates it lazily, and
 * closeBillingClient or the setup-failure branch sets it back to null.
 */
package de.quamerix.bcare.payed.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import de.quamerix.bcare.R;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.intentservices.AlarmEnableService;
import de.quamerix.bcare.payed.widget.provider.SingleWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends de.quamerix.bcare.activities.MainActivity {

    public static final String MARKET_WEBSITE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String MARKET_APP_URL = "market://details?id=";

    // SKU for our product: the premium upgrade (non-consumable)
    private static final String SKU_FULL_VERSION = "1000_full_version";
    // Calendar object for the last legacy version
    private static final Calendar DATE_FOR_LEGACY_VERSIONS;

    static {
        DATE_FOR_LEGACY_VERSIONS = Calendar.getInstance();
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.YEAR, 2015);
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.DAY_OF_MONTH, 5);
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.MONTH, 9);
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.HOUR, 23);
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.MINUTE, 59);
        DATE_FOR_LEGACY_VERSIONS.set(Calendar.SECOND, 59);
    }

    // The billing client
    private BillingClient billingClient;
    // Available SKU details
    private List<SkuDetails> availableSkuDetails;

    /**
     * Open application rating dialog (in payed version -> Google PlayStore).
     */
    @Override
    protected void openAppRatingDialog() {

        // open new google in-app review dialog
        final ReviewManager manager = ReviewManagerFactory.create(this);

        // Asks Play for a ReviewInfo token asynchronously; the dialog can only be launched from
        // the completion listener once that token exists.
        Task<ReviewInfo> request = manager.requestReviewFlow();

        // if request was successful than show rating dialog
        request.addOnCompleteListener(task -> {

            // We can get the ReviewInfo object
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                // The launch task completes whether or not the user rated or the dialog was
                // actually shown, so the listener below cannot tell those cases apart.
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished: hide the rate menu item regardless of the result.
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .edit()
                            .putBoolean("DO_NOT_SHOW_RATE_MENU_ITEM", true)
                            .commit();
                    updateMainSelectionFragment();
                });

            // There was some problem, log an error and continue.
            } else {
                Log.e("BCARE", "Problem showing the rating dialog: " + task.getException().getMessage());
            }
        });
    }

    /**
     * Registers this paid subclass and its settings activity in the default preferences under
     * fixed keys, then runs the base creation and refreshes the widgets.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // set main activity class into preferences
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The contains check means an existing entry is never overwritten; only the first launch
        // writes it. The write uses commit, so it is on disk before super.onCreate runs.
        if (!sharedPreferences.contains("MAIN_ACTIVITY_CLASS")) {

            sharedPreferences
                    .edit()
                    .putString("MAIN_ACTIVITY_CLASS", MainActivity.class.getName())
                    .commit();
        }

        // set settings activity class into preferences
        if (!sharedPreferences.contains("SETTINGS_ACTIVITY_CLASS")) {

            sharedPreferences
                    .edit()
                    .putString("SETTINGS_ACTIVITY_CLASS", SettingsActivity.class.getName())
                    .commit();
        }

        // Runs only after both class-name preferences are stored, so they are in place for
        // whatever the base creation does.
        super.onCreate(savedInstanceState);

        // update the widgets
        final Intent intent = new Intent(this, SingleWidgetProvider.class);
        // The update broadcast is explicit to SingleWidgetProvider and carries no widget id
        // extras; what it refreshes depends on how that provider handles a missing id list.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        this.sendBroadcast(intent);
    }

    /**
     * Query the purchase history and grant the full version if it was bought.
     * Otherwise the available items are queried.
     */
    @Override
    protected void queryForFullVersionLicense() {

        // Skipped entirely once the full-version flag is set, so a licensed install never connects
        // to billing here.
        if (!this.accessibilityManager.isFullVersion()) {

            // store the date of the first installation
            accessibilityManager.setFirstInstallDate();

            // create new billing client with listener
            billingClient = getBillingClient();

            // connect to In-App Billing
            billingClient.startConnection(new BillingClientStateListener() {

                // Called once setup finishes; any exception inside is caught and only logged, so a
                // billing failure never reaches the activity.
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    try {

                        // On a failed setup the client is ended and the field set to null, so a
                        // later getBillingClient builds a new one.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e("BCARE", "Problem setting up In-app Billing: " + billingResult.getDebugMessage());

                            if (billingClient != null) {

                                // disconnect from In-App Billing
                                billingClient.endConnection();
                                billingClient = null;
                            }

                        } else {


                            // Looks up the in-app purchase history, which also includes purchases
                            // made on other devices with the same account.
                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {

                                    // Resets the flag first so the result depends only on this
                                    // response; if the response is an error, the flag stays false.
                                    accessibilityManager.setIsFullVersion(false);

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        if (purchasesList != null) {

                                            // Scans every record and every SKU within it; the
                                            // break below only leaves the inner SKU loop, so a
                                            // second matching record grants and broadcasts again.
                                            for (Iterator<PurchaseHistoryRecord> i = purchasesList.iterator(); i.hasNext(); ) {

                                                final PurchaseHistoryRecord nextPurchaseHistoryRecord = i.next();
                                                List<String> skuList = nextPurchaseHistoryRecord.getSkus();

                                                for (Iterator<String> j = skuList.iterator(); j.hasNext(); ) {

                                                    final String nextSku = j.next();

                                                    if (nextSku.equals(SKU_FULL_VERSION)) {
                                                        // grant full version
                                                        accessibilityManager.setIsFullVersion(true);

                                                        // Local broadcast with the same action and extra
                                                        // that updateUIAfterPurchase sends, so receivers
                                                        // handle a restored license and a fresh purchase
                                                        // alike.
                                                        final Intent intent = new Intent("de.quamerix.bcare.intent_full_version_check");
                                                        intent.putExtra("de.quamerix.bcare.intent_is_full_version", true);
                                                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                                        updateMainSelectionFragment();

                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        Log.e("BCARE", "Problem getting purchased items: " + billingResult.getDebugMessage());
                                    }

                                    // Without the full version, the connection stays open so
                                    // queryForAvailableItems can use it and buyFullVersion can
                                    // reuse it.
                                    if (!accessibilityManager.isFullVersion()) {

                                        // get available items
                                        queryForAvailableItems();
                                    } else {

                                        // no need to stay connected to In-App Billing
                                        if (billingClient != null) {
                                            billingClient.endConnection();
                                            billingClient = null;
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("BCARE", "Problem setting up In-app Billing!", e);
                    }
                }

                // Left empty: a dropped connection is not retried here; the next buyFullVersion
                // call starts a new connection.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Starts checkout for the full version. It reuses cached product details when present;
     * otherwise it connects, fetches the details, caches them and then launches.
     */
    @Override
    protected void buyFullVersion() {

        if (availableSkuDetails == null) {

            // create new billing client with listener
            billingClient = getBillingClient();

            // connect to In-App Billing
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    try {

                        // Only an OK setup proceeds; any other code ends silently, leaving the
                        // client connected or half-set-up and no flow launched.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            List<String> skuList = new ArrayList<String>();
                            skuList.add(SKU_FULL_VERSION);

                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            billingClient.querySkuDetailsAsync(params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                    // An empty or null details list leaves availableSkuDetails
                                    // null and launches nothing, so the next tap repeats the whole
                                    // query.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                        if (!skuDetailsList.isEmpty()) {

                                            availableSkuDetails = skuDetailsList;
                                            launchBillingFlow();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("BCARE", "Problem setting up In-app Billing!", e);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {

            launchBillingFlow();
        }
    }

    /**
     * Caches the full version's product details for a later buyFullVersion. It must be called
     * while billingClient is connected; its only caller is the purchase-history callback.
     */
    private void queryForAvailableItems() {

        List<String> skuList = new ArrayList<String>();
        skuList.add(SKU_FULL_VERSION);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        billingClient.querySkuDetailsAsync(params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // Only a non-empty list replaces the cache, so availableSkuDetails is never set to
                // an empty list that launchBillingFlow would index into.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                    if (!skuDetailsList.isEmpty()) {

                        availableSkuDetails = skuDetailsList;
                    }
                }
            }
        });
    }

    /**
     * Precondition: availableSkuDetails is non-null and non-empty. Both callers check this first,
     * and only one SKU is ever requested, so index 0 is that product.
     */
    private void launchBillingFlow() {

        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(availableSkuDetails.get(0))
                .build();

        // The returned response code is read and discarded; the outcome of the purchase arrives
        // later through BCarePurchasesUpdatedListener.
        getBillingClient().launchBillingFlow(this, billingFlowParams).getResponseCode();
    }

    /**
     * Lazily builds the single client, so every client this activity creates shares one purchases
     * listener. Pending purchases are enabled, which the listener handles by skipping
     * non-purchased states.
     */
    private BillingClient getBillingClient() {

        if (billingClient == null) {

            billingClient = BillingClient
                    .newBuilder(this)
                    .setListener(new BCarePurchasesUpdatedListener())
                    .enablePendingPurchases()
                    .build();
        }

        return billingClient;
    }

    /**
     * Ends the connection without letting an exception escape, and the finally block clears the
     * field even if endConnection throws.
     */
    private void closeBillingClient() {

        if (billingClient != null) {

            try {
                billingClient.endConnection();
            } catch (Exception e) {
                Log.d("BCARE", "Problem end connection for In-app Billing!", e);
            } finally {
                billingClient = null;
            }
        }
    }

    /**
     * Applies a confirmed purchase: it stores the flag, refreshes the main selection, starts the
     * alarm enabling service, notifies local listeners and then releases the billing connection,
     * which is no longer needed.
     */
    private void updateUIAfterPurchase() {

        // save full version flag
        accessibilityManager.setIsFullVersion(true);
        // enable new menu items
        updateMainSelectionFragment();
        // enable all alarm

        startService(new Intent(this, AlarmEnableService.class));

        // notify listeners about the full version
        final Intent intent = new Intent("de.quamerix.bcare.intent_full_version_check");
        intent.putExtra("de.quamerix.bcare.intent_is_full_version", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // disconnect from In-App Billing
        closeBillingClient();
    }

    /**
     * super.onDestroy runs first; the billing connection is released afterwards, so no client
     * outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // disconnect from In-App Billing
        closeBillingClient();
    }

    /**
     * Receives every purchase result from the billing client built in getBillingClient, whether it
     * comes from the launched flow or is delivered by the library.
     */
    class BCarePurchasesUpdatedListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {

            int responseCode = billingResult.getResponseCode();

            switch (responseCode) {
                // Only PURCHASED entries are handled. Already acknowledged ones unlock the app
                // when they contain the full version SKU; unacknowledged ones are acknowledged
                // first.
                case BillingClient.BillingResponseCode.OK:

                    if (purchasesList != null) {

                        for (Purchase purchase : purchasesList) {

                            // pending purchases are not paid yet
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }

                            // An acknowledged purchase grants nothing unless one of its SKUs
                            // equals the full version SKU.
                            if (purchase.isAcknowledged()) {

                                for (String nextSku : purchase.getSkus()) {

                                    if (nextSku.equals(SKU_FULL_VERSION)) {

                                        updateUIAfterPurchase();

                                        break;
                                    }
                                }

                            } else {

                                // Grant entitlement to the user.
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // Acknowledges any unacknowledged purchased item without checking
                                // its SKU, and the callback thanks the user and unlocks regardless
                                // of the acknowledgement's result code.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                        final MessageDialog dialog = new MessageDialog();
                                        dialog.setTitleResourceId(R.string.dialog_title_thx);
                                        dialog.setMessage(R.string.dialog_buy_thank_you);
                                        dialog.show(MainActivity.this);

                                        updateUIAfterPurchase();
                                    }
                                });
                            }
                        }
                    }

                    break;

                // Play reports the item as already bought, so the full version is granted without
                // a new purchase.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:

                    updateUIAfterPurchase();

                    break;

                case BillingClient.BillingResponseCode.ERROR:

                    final MessageDialog dialog = new MessageDialog();
                    dialog.setTitleResourceId(R.string.dialog_title_error);
                    dialog.setMessage(R.string.dialog_buy_error);
                    dialog.show(MainActivity.this);

                default:

                    Log.d("BCARE", "Problem setting up In-app Billing: " + billingResult.getDebugMessage());
            }
        }
    }
}
