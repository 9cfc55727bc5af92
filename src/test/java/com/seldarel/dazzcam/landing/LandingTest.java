/*
 * Robolectric tests that drive LandingPageActivity through its own views and check where each
 * action leads: the next activity intent it starts, the latest toast or dialog, and whether the
 * page finishes. setUp calls TestHost.setUp() first, then builds, creates and resumes a fresh page
 * and idles the main looper, so every test starts from a settled page. Connectivity is set on
 * Robolectric's ConnectivityManager shadow, owned products through BillingStandIn, and the back
 * stack through the NavigationManager singleton. EventBus sticky events and BillingStandIn's lists
 * are static, so the tests that set them clear them again before they end.
 */
package com.seldarel.dazzcam.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TermsAndServicesActivity;
import com.seldarel.dazzcam.TestHost;
import com.seldarel.dazzcam.activity.PurchaseActivity;
import com.seldarel.dazzcam.view.SquareVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingStandIn;
import com.seldarel.dazzcam.Utils.NetworkStateReceiver;

import app.purchase.PurchaseViewModel;
import app.rating.RatingDialog;
import config.BillingConfig;
import navigation.NavigationManager;
import ui.ToggleState;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    /**
     * Kept beside the activity so a test can move the page through later lifecycle steps, as the
     * ownership test does with pause and resume.
     */
    private ActivityController<LandingPageActivity> controller;
    private LandingPageActivity landing;

    @Before
    public void setUp() {
        TestHost.setUp();
        // setup() runs create, start and resume and makes the window visible; idling afterwards
        // lets work the page posted to the main looper during start-up run before a test begins.
        controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        landing = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric hands back and removes the oldest intent started from the page, so each call
     * sees a new one, and null means nothing further was started.
     */
    private Intent nextStarted() {
        return shadowOf(landing).getNextStartedActivity();
    }

    /**
     * Opens the drawer with the menu button, gives it one second of looper time to settle and lay
     * out its rows, then clicks the row whose title equals the given string resource. Only rows
     * the RecyclerView has attached as children are searched, so an item laid out off screen is
     * not found and the helper fails with an AssertionError rather than clicking nothing.
     */
    private void clickDrawerItem(int title) {
        landing.findViewById(R.id.img_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = landing.findViewById(R.id.recyler_view_navigation_drawer);
        String text = landing.getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.drawer_item_title)).getText().toString().equals(text)) {
                row.performClick();
                // Idling after the click runs whatever the click posted, so the started intent or
                // toast is already there when the caller looks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + text);
    }

    @Test
    public void landingShowsItsVideoAndTheMenuOpensTheDrawer() {
        SquareVideoView video = landing.findViewById(R.id.square_video_view);
        assertEquals("android.resource://com.seldarel.dazzcam/2131820584", shadowOf(video).getVideoURIString());
        assertEquals(R.raw.landing_background_video, 2131820584);

        landing.findViewById(R.id.img_menu).performClick();
        DrawerLayout drawer = landing.findViewById(R.id.drawer_layout);
        // 30 steps of 20 ms give the drawer 600 ms of looper time, and each step is followed by
        // computeScroll so the drawer moves one step further toward open.
        for (int frame = 0; frame < 30; frame++) {
            // Robolectric draws no frames, so the drawer's slide is stepped here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }

        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Replaces every network the shadow knows with one Wi-Fi entry in the chosen state; the hidden
     * type-name field is set by reflection so the info reports its type name as WIFI.
     */
    private void setOnline(boolean online) {
        ConnectivityManager connectivity = landing.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @Test
    public void termsAndPrivacyOpenTheirPagesWhichLoadTheUrl() {
        setOnline(true);
        clickDrawerItem(R.string.drawer_terms);
        Intent terms = nextStarted();
        assertEquals(TermsAndServicesActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://policy.example/terms-conditions", terms.getStringExtra("url"));

        TermsAndServicesActivity page = Robolectric.buildActivity(TermsAndServicesActivity.class, terms).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://policy.example/terms-conditions", shadowOf(webView).getLastLoadedUrl());
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());

        clickDrawerItem(R.string.drawer_privacy_policy);
        assertEquals("https://policy.example/privacy-policy", nextStarted().getStringExtra("url"));
    }

    @Test
    public void termsPageSaysThereIsNoInternetWhenOffline() {
        // Offline, the terms row starts nothing, so nextStarted() gives null, and the page shows
        // the no-internet message as a toast instead.
        setOnline(false);
        clickDrawerItem(R.string.drawer_terms);

        assertEquals(null, nextStarted());
        assertEquals(landing.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSendsTheDeviceInfoImageThroughTheFileProvider() {
        clickDrawerItem(R.string.drawer_feedback);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        assertEquals("com.seldarel.dazzcam.com.seldarel.dazzcam.provider", attachment.getAuthority());
        assertTrue(attachment.getPath().endsWith("deviceinfo.jpg"));
    }

    @Test
    public void rateOpensTheStoreListingAndMarksRated() {
        clickDrawerItem(R.string.drawer_rate);

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.seldarel.dazzcam", store.getDataString());
        assertTrue(RatingDialog.isRated());
    }

    @Test
    public void premiumItemAndProButtonOpenThePurchaseScreen() {
        // Lets two seconds of looper time pass before any tap, longer than the 1.5 s window in
        // which a repeated tap is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickDrawerItem(R.string.drawer_premium);
        assertEquals(PurchaseActivity.class.getName(), nextStarted().getComponent().getClassName());

        landing.findViewById(R.id.btn_pro).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No looper time passes between these two taps, so the second falls inside the 1.5 s
        // window and starts nothing.
        landing.findViewById(R.id.btn_pro).performClick();
        assertEquals("a second tap within 1.5 s is ignored", null, nextStarted());
    }

    @Test
    public void createAsksForStorageAndSaysSoWhenRefused() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        landing.findViewById(R.id.iv_create_new).performClick();
        Intent dexter = nextStarted();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());

        Activity permissionScreen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        permissionScreen.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("does not have access to Photo Library"));
    }

    @Test
    public void backPopsWithTwoEntriesAndOtherwiseNeedsASecondPressWithinTheWindow() {
        NavigationManager.getInstance().addFragment(new Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NavigationManager.getInstance().getRouter().getBackStackCount());
        assertFalse(landing.isFinishing());

        landing.onBackPressed();
        assertEquals(landing.getString(R.string.string_message_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        landing.onBackPressed();
        assertFalse("a press after the window only warns again", landing.isFinishing());

        landing.onBackPressed();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void stickyToggleStateClosesTheLandingPage() {
        // The sticky event is posted before a second page is built, so that page receives it when
        // it registers and finishes itself during setup. Removing all sticky events afterwards
        // keeps pages built later from closing the same way.
        EventBus.getDefault().postSticky(new ToggleState(true));
        LandingPageActivity closing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        assertTrue(closing.isFinishing());
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void drawerShowsWhetherAnythingIsOwned() {
        RecyclerView list = landing.findViewById(R.id.recyler_view_navigation_drawer);
        // While nothing is owned, the first drawer row reads as plain premium.
        TextView premium = list.getChildAt(0).findViewById(R.id.drawer_item_title);
        assertEquals(landing.getString(R.string.drawer_premium), premium.getText().toString());

        BillingStandIn.markOwned(BillingConfig.INAPP_SKUS[0]);
        // A resumed screen has billing refresh its purchases
        controller.pause().resume();
        // The provider returns the PurchaseViewModel stored for this activity, creating one if
        // none exists. waitFor gives the purchase query triggered by resume time to report the
        // owned product.
        PurchaseViewModel viewModel = new ViewModelProvider(landing).get(PurchaseViewModel.class);
        assertTrue(TestHost.waitFor(viewModel::hasPurchases));
        // A page built only after the purchase is known must label its first row as premium
        // active. BillingStandIn is reset only after that page has been set up and idled, so the
        // owned product is seen by that page and does not leak into other tests.
        LandingPageActivity later = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BillingStandIn.reset();

        RecyclerView laterList = later.findViewById(R.id.recyler_view_navigation_drawer);
        TextView premiumNow = laterList.getChildAt(0).findViewById(R.id.drawer_item_title);
        assertEquals(landing.getString(R.string.drawer_premium_active), premiumNow.getText().toString());
    }

    @Test
    public void connectivityBroadcastsTellTheListenersTheState() {
        // The receiver is called directly rather than registered, so the list records exactly the
        // callbacks these two onReceive calls produce, in their order.
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        List<Boolean> told = new ArrayList<>();
        receiver.addListener(new NetworkStateReceiver.NetworkStateListener() {
            @Override
            public void onNetworkAvailable() {
                told.add(true);
            }

            @Override
            public void onNetworkUnavailable() {
                told.add(false);
            }
        });
        setOnline(false);
        // With no active network and EXTRA_NO_CONNECTIVITY set, the first broadcast must report
        // the network unavailable; a connected Wi-Fi active network then makes the second report
        // it available.
        shadowOf(landing.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        receiver.onReceive(landing, lost);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(landing.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        receiver.onReceive(landing, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("extraInfo", "wifi"));

        assertEquals(List.of(false, true), told);
    }
}
