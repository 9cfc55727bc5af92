/*
 * Sets up process-wide state when the app starts. onCreate stores the application context in a
 * static field, builds a BillingHolder that joins a billing data source and a purchase repository
 * around one shared product catalog, and then initializes the ads SDK. Other code reads the
 * context through the static getters and the repository through the billing field, and both are
 * unset until onCreate has run.
 */
package com.seldarel.dazzcam;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.cyvitix.billing.api.datasource.GooglePlayBillingDataSource;

import app.billing2.BillingRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import config.BillingConfig;

import catalog.ProductCatalog;

public final class DazzCamApplication extends MultiDexApplication {

    public static final Companion Companion = new Companion(null);
    private static final String adMobAppId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    /**
     * Assigned once in onCreate and null before then.
     */
    private static Context appContext;

    public BillingHolder billing;

    /**
     * Inner rather than static, because its constructor passes the enclosing application to the
     * billing data source as its context.
     */
    public final class BillingHolder {
        private final GooglePlayBillingDataSource billingDataSource;
        private final ProductCatalog catalog = ProductCatalog.INSTANCE;
        private final BillingRepository purchaseRepository;

        public BillingHolder(){
            GooglePlayBillingDataSource.Companion companion = GooglePlayBillingDataSource.Companion;
            String[] inAppSkus = BillingConfig.INAPP_SKUS;
            String[] subscriptionSkus = BillingConfig.SUBSCRIPTION_SKUS;
            String[] extraSkus = new String[0];
            String publicKey = BillingConfig.BASE_64_ENCODED_PUBLIC_KEY;
            // Throws before any billing setup if the configured public key is null.
            Intrinsics.checkNotNullExpressionValue(publicKey, "BASE_64_ENCODED_PUBLIC_KEY");
            billingDataSource = companion.getInstance(
                    DazzCamApplication.this,
                    catalog,
                    inAppSkus,
                    subscriptionSkus,
                    extraSkus,
                    publicKey
            );
            // Gets the same catalog instance as the data source, so both work from one product
            // set.
            purchaseRepository = new BillingRepository(
                    billingDataSource, catalog
            );

        }

        public final BillingRepository getBillingDatasource(){
            return purchaseRepository;
        }
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker){

            this();
        }

        public final Context getAppContext() {
            Context context = DazzCamApplication.getAppContext();
            if (context == null) {
                // throws when onCreate has not set the context yet
                Intrinsics.throwUninitializedPropertyAccessException("context");
                context = null;
            }
            return context;
        }
    }

    /**
     * Returns the raw field, which can be null, whereas Companion.getAppContext throws in that
     * case.
     */
    public static final Context getAppContext(){
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        appContext = applicationContext;
        // Because this runs in onCreate, the holder exists before any activity can read the
        // billing field.
        setBilling(new BillingHolder());
        MobileAds.initialize(this);
    }

    /**
     * Throws instead of returning null if called before onCreate.
     */
    public static final Context getContext() {
        return Companion.getAppContext();
    }

    public final void setBilling(BillingHolder billingHolder) {
        Intrinsics.checkNotNullParameter(billingHolder, "<set-?>");
        this.billing = billingHolder;
    }

}
