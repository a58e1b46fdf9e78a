/*
 * Wraps IabHelper to handle a single in-app product: it sets up billing, queries the inventory for
 * that product, launches the purchase flow and stores the resulting purchase flag in the default
 * shared preferences. The constructor starts setup asynchronously. Once setup succeeds,
 * checkPurchaseStatus queries the inventory. The query result, or a successful purchase, reaches
 * updatePurchasedStatus, which writes the flag and notifies the optional listener.
 * purchaseProPlugin reruns setup first when it has not finished. After destroy disposes the helper
 * and sets it to null, the billing callbacks check for null and do nothing.
 */
package com.mellalin.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.LinkedList;

public class BillingHelper
{
    /**
     * Product id of the pro upgrade; it is the only entry in SKUs and the only id whose purchase
     * sets the stored flag.
     */
    public static final String BESTWEIGHTMANAGERPRO = "com.mellalin.pro";

    //constant to identifie the payment request
    private static final int RC_REQUEST = 12858;

    /**
     * Shared-preferences key holding the last known purchase status, read by both isPurchased
     * methods and written only by updatePurchasedStatus.
     */
    private static final String PURCHASED_PREF = "isPurchased";

    //public key for the in-app billing, completed by the reversed NEWKEY
    private static final String BASE64ENCODEDPUBLICKEYIN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4b2m7QHojZPgCZeJabDyB62/zfy5rEMx5nE9LIffSSzU7V3rLcxgRXC6MNWpyscMjEQJgDTFIV6Xgeig/eVTPXQBpt3hUKESgaIs8lW/9j6GReckazrAI5hYRHWX19Y3Ij4uUxds5LpWJY5IhkuZAac1gthnqLV+bmn3a8";
    /**
     * Stored reversed; getKey reverses it before it is appended to BASE64ENCODEDPUBLICKEYIN to
     * form the key passed to IabHelper.
     */
    private static final String NEWKEY = "BAQADIQyBjsKiGz2/BddSowbdWsHe5YtZwj4iQEDKycDwbWKt9crXLCs/Kfbf1hcTTLmoL5HX5LgkMn0GaZLpePzNeAwUUGvVuT5wyBWqpajCeyP1xQBK3eo2qDZxDn/ooPakaJLTbugOQ6DqDMVyrJ2lEUVhX2l9JhYRMQIhxT9MyGNrS4eF/";
    private IabHelper mHelper;
    /**
     * Static, so it is filled once by the first instance and then reused by every later instance.
     */
    private static LinkedList<String> SKUs;

    private Context mContext;

    private OnBillingListener mListener;

    /**
     * Set only from a successful setup callback; checkPurchaseStatus does nothing until it is
     * true.
     */
    private boolean mIsHelperInitialized = false;

    /**
     * Read from preferences once in the constructor; isPurchased() returns this value, while the
     * static isPurchased(Context) reads preferences on each call.
     */
    private boolean mIsPurchased;

    /**
     * Set before each purchase flow starts and cleared only when the flow reports failure; while
     * true, checkPurchaseStatus skips the inventory query.
     */
    private boolean mIsPurchasing = false;

    //interface to notify about changes of the purchase status
    public interface OnBillingListener
    {
        public void onProPluginStatusChange(boolean isPurchased);
    }

    public BillingHelper(Context context)
    {
        this(context, null);
    }

    /**
     * The listener may be null, as the one-argument constructor passes; setup completes later, so
     * right after construction isPurchased() reflects only the stored flag.
     */
    public BillingHelper(Context context, OnBillingListener listener)
    {
        mContext = context;
        mListener = listener;

        // initialize the list with sku to check during the inapp purchase setup
        if (SKUs == null)
        {
            SKUs = new LinkedList<String>();
            SKUs.add(BESTWEIGHTMANAGERPRO);
        }

        //get the last known purchase status
        mIsPurchased = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PURCHASED_PREF, false);

        // create the helper
        mHelper = new IabHelper(context, BASE64ENCODEDPUBLICKEYIN + getKey());
        mHelper.enableDebugLogging(false);
        // start the setup
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // On failure mIsHelperInitialized stays false, so checkPurchaseStatus calls are
                // ignored.
                if (!result.isSuccess())
                {
                    Log.e("Billing","Problem setting up In-app Billing: " + result);
                }
                else
                {
                    mIsHelperInitialized = true;
                    //check the purchase licence
                    checkPurchaseStatus(mContext);
                }
            }
        });
    }

    // the second part of the key is stored reversed
    private String getKey()
    {
        String savedKey = NEWKEY;
        StringBuilder builder = new StringBuilder(savedKey.length());

        // Walks from the last character to the first, so for example "abc" becomes "cba".
        for (int i = savedKey.length() - 1; i >= 0; --i)
            builder.append(savedKey.charAt(i));

        return builder.toString();
    }

    private void checkInAppPurchase()
    {
        // Runs asynchronously; the result arrives on the listener below, possibly after destroy.
        mHelper.queryInventoryAsync(true, SKUs, new IabHelper.QueryInventoryFinishedListener()
        {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory)
            {
                // The helper may have been disposed by destroy while the query ran, so the result
                // is dropped.
                if (mHelper != null)
                {
                    if (result.isFailure())
                    {
                        Log.e("Billing","Problem queriyng the inventory: " + result);
                    }
                    else
                    {
                        // Either outcome is written back, so a purchase missing from the inventory
                        // resets the stored flag to false.
                        boolean isPurchased = inventory.hasPurchase(BESTWEIGHTMANAGERPRO);
                        if (isPurchased)
                        {
                            updatePurchasedStatus(true);
                        }
                        else
                        {
                            updatePurchasedStatus(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Usable without a helper instance; it returns false when the key was never written.
     */
    public static boolean isPurchased(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PURCHASED_PREF, false);
    }

    private void updatePurchasedStatus(boolean isPurchased)
    {
        // apply writes asynchronously, so the flag may reach disk after the listener below runs.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(PURCHASED_PREF, isPurchased).apply();

        if (mListener !=null)
        {
            mListener.onProPluginStatusChange(isPurchased);
        }
    }

    public void checkPurchaseStatus(Context context)
    {
        // Skips the query before setup succeeds, while a purchase is marked in progress, or while
        // the helper reports another async operation, so only one runs at a time.
        if (mIsHelperInitialized && !mIsPurchasing && !mHelper.isAsyncInProgress())
            checkInAppPurchase();
    }

    /**
     * After this, pending callbacks see a null helper and return without touching preferences or
     * the listener.
     */
    public void destroy()
    {
        if (mHelper != null)
        {
            mHelper.dispose();
        }
        mHelper = null;
    }

    public boolean isPurchased()
    {
        return mIsPurchased;
    }

    /**
     * Starts the purchase of the given sku from the activity, using RC_REQUEST as the flow's
     * request code. If setup is not done, setup runs again and the purchase starts from its
     * success callback; on setup failure nothing is launched. A Toast reports a failed purchase,
     * and only a purchase of BESTWEIGHTMANAGERPRO updates the stored flag.
     */
    public void purchaseProPlugin(final Activity activity, final String sku)
    {
        // check if the setup is finished
        if (!mHelper.ismSetupDone())
        {
            // restart the setup
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        Log.e("Billing", "Problem setting up In-app Billing: " + result);
                    }
                    else
                    {
                        mIsHelperInitialized = true;
                        //check the purchase licence
                        checkPurchaseStatus(mContext);

                        // launch the purchase
                        mHelper.flagEndAsync();
                        // flagEndAsync on the previous line clears IabHelper's in-progress mark,
                        // letting the purchase flow start even while the inventory query started
                        // just above is still running.
                        mIsPurchasing = true;
                        mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
                        {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                            {
                                if (mHelper != null)
                                {

                                    if (result.isFailure())
                                    {
                                        Toast.makeText(activity, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                                        // Clearing the flag lets checkPurchaseStatus query again;
                                        // a successful purchase leaves it set.
                                        mIsPurchasing = false;
                                    }
                                    else if (purchase.getSku().equals(BESTWEIGHTMANAGERPRO))
                                    {
                                        updatePurchasedStatus(true);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        else
        {
            // launch the purchase
            mHelper.flagEndAsync();
            mIsPurchasing = true;
            // Same flow as in the setup callback above, used when setup has already completed.
            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener()
            {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase)
                {
                    if (mHelper != null)
                    {

                        if (result.isFailure())
                        {
                            Toast.makeText(activity, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                            mIsPurchasing = false;
                        }
                        else if (purchase.getSku().equals(BESTWEIGHTMANAGERPRO))
                        {
                            updatePurchasedStatus(true);
                        }
                    }
                }
            });
        }

    }
}
