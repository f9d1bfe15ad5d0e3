/*
 * Keeps one app-wide billing session that tracks whether the remove-ads product is owned. init
 * must run first: it builds the IabHelper, and when setup succeeds it sets setupDone and starts an
 * inventory query. The inventory listener records ownership through PurchaseChecker and broadcasts
 * ACTION_REMOVE_ADS_PURCHASED when the product is owned. purchaseRemoveAds depends on the same
 * setupDone flag. The stored context is shared by every callback and is replaced by each init and
 * purchase call.
 */
package com.lambda.downloader.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.errors.report.ErrorReporter;
import com.lambda.LambdaApp;
import com.lambda.fb_video.R;

public class BillingManager {


    private IabHelper helper;
    private Context context;

    boolean checked = false;
    boolean queried = false;
    boolean pending = false;
    /**
     * True only after startSetup reports success; it is set inside the setup callback, so it is
     * still false when init returns and stays false if init never ran.
     */
    private boolean setupDone;

    boolean removeAdsPurchased = false;

    boolean purchasing = false;

    boolean initialized = false;

    private AlertDialog dialog;

    /**
     * Runs when queryInventoryAsync completes; a missing helper or a failed query returns before
     * PurchaseChecker is touched, so its stored value is kept.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result,
                                             Inventory inventory) {
            Log.d("TEST", "IAP Query inventory finished.");

            if (helper == null) {
                Log.d("TEST", "IAP mBillingHelper null");
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + result);
                return;
            }

            Log.d("TEST", "IAP Query inventory was successful.");

            if (context == null) {
                context = LambdaApp.getAppContext();
            }

            if (context != null) {

                // Ownership means the inventory holds any purchase under this SKU; a false result
                // overwrites an earlier true in PurchaseChecker.
                removeAdsPurchased = inventory.isPurchased("com.lambda.fb_video.removeads");
                PurchaseChecker.setRemoveAdsPurchased(context, removeAdsPurchased);

                if (removeAdsPurchased) {
                    context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                }

                Log.d("TEST", "IAP REMOVE ADS " + removeAdsPurchased);
            } else {
                Log.d("TEST", "IAP mGotInventoryListener context null");
            }
        }
    };

    public static volatile BillingManager instance;

    /**
     * Creates the instance lazily on first call; the empty constructor does no billing setup, so
     * callers still need init.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    private BillingManager() {

    }

    /**
     * Message 1 drops any other queued message 1, broadcasts the remove-ads action with the stored
     * context, then queues message 2 after 100 ms; this switch has no case for any other message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handler.removeMessages(1);
                    context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                    handler.sendEmptyMessageDelayed(2, 100L);
                    break;

            }
        }
    };

    public boolean hasContext() {
        return context != null;
    }

    public void init(Context c) {
        this.context = c;

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        helper = new IabHelper(c, base64EncodedPublicKey);
        helper.enableDebugLogging(false);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                try {
                    Log.d("TEST", "IAP Setup finished.");

                    if (result.isSuccess()) {
                        setupDone = true;
                        Log.d("TEST", "IAP Setup successful. Querying inventory.");
                        queryInventory();

                    } else {
                        setupDone = false;
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                    setupDone = false;
                }
            }
        });
    }

    /**
     * Does nothing before setup succeeds; if another async operation is running, the query is
     * skipped and only a stack trace is printed.
     */
    private void queryInventory() {

        if (setupDone) {
            try {
                helper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed result changes nothing; success for the remove-ads SKU records ownership and
     * broadcasts; success for another SKU, or with null info, records the flag as false.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase info) {

            if (result.isFailure()) {

                Log.d("TEST", "IAP result.isFailure() ");

            } else if(info!=null && info.getSku().equals("com.lambda.fb_video.removeads")){
                Log.d("TEST", "IAP setPremium1Purchased true ");

                PurchaseChecker.setRemoveAdsPurchased(context, true);
                context.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
            } else {
                PurchaseChecker.setRemoveAdsPurchased(context, false);
            }
        }
    };

    /**
     * Any exception while building or showing the dialog is swallowed, leaving the dialog null or
     * not shown.
     */
    public void showDialog(Activity activity, String title, String message) {
        dialog = null;

        try {
            ContextThemeWrapper customTheme;
            if (Build.VERSION.SDK_INT >= 11) {
                customTheme = new ContextThemeWrapper(activity,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                customTheme = new ContextThemeWrapper(activity,
                        android.R.style.Theme_Light_NoTitleBar);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(customTheme);
            builder.setMessage(message).setTitle(title);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();

            dialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * Stores the application context so later callbacks use it rather than the activity; request
     * code 1001 and item type "subs" go to launchPurchaseFlow, and the result arrives in
     * purchaseListener.
     */
    public void purchaseRemoveAds(Activity activity, String productId) {
        this.context = activity.getApplicationContext();

        if (setupDone) {
            if (helper != null) {
                // If the helper still reports an operation in progress after flagEndAsync, the
                // exception is only printed and no flow starts.
                helper.flagEndAsync();

                Log.d("TEST", "IAP startPurchaseFlow ");
                try {
                    helper.launchPurchaseFlow(activity, productId, "subs", null,
                            1001,  purchaseListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }

            }

        } else {
            showDialog(activity, activity.getResources().getString(R.string.error),
                    activity.getResources().getString(R.string.login_needed_message));
        }
    }
}
