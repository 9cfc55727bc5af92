/*
 * Shows the landing screen: a navigation drawer, a looping square background video, a create
 * button that asks for storage access and then opens a multi-image picker, and a pro button that
 * opens the purchase screen. The purchase view model is built in onCreate and is handed to the
 * drawer after the views are found in onCreateView, so later steps rely on that order. Picking
 * images starts the preview screen and then shows an interstitial ad unless purchases exist. Menu
 * and create clicks share one throttle; the pro button keeps its own.
 */
package ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.EventLogger;
import app.analytics.EventParams;
import app.billing.BillingState;
import app.billing2.BillingRepository;
import app.dialog.DialogHelper;
import app.drawer.NavigationDrawer;
import app.purchase.PurchaseViewModel;
import app.task.TaskHandler;
import app.picker2.ScreenUtils;

import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.activity.PreviewActivity;
import com.seldarel.dazzcam.activity.PurchaseActivity;
import com.seldarel.dazzcam.view.SquareVideoView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lantanor.kgspicker.builder.ImageFormatClass;
import com.lantanor.kgspicker.builder.PickerLauncher;
import com.lantanor.kgspicker.builder.PickerCallback;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Serves as the picker callback and as the click listener for the create button; the other buttons
 * use lambdas.
 */
public class LandingFragment extends BaseFragment implements TaskHandler.Listener, PickerCallback, View.OnClickListener {
    private static final String TAG = LandingFragment.class.getName();

    private View rootView;
    DrawerLayout drawerLayout;
    RecyclerView navigationRecycler;
    private NavigationDrawer navigationDrawer;
    ImageView menuButton;
    RelativeLayout createNewButton;
    LinearLayout proButton;
    RelativeLayout navHeader;
    SquareVideoView videoView;
    /**
     * Cleared whenever the purchased SKU list becomes non-empty.
     */
    Fragment selectedFragment = null;
    /**
     * Null until a load succeeds, and set back to null after the ad is dismissed or fails to load
     * or show.
     */
    private InterstitialAd interstitialAd;
    private PurchaseViewModel viewModel;

    private boolean ready = false;
    /**
     * Refreshed from viewModel.hasPurchases() on each purchase-flow state change.
     */
    private boolean purchased;
    /**
     * Uptime in ms of the last accepted pro click; from its start value of 0, any pro click passes
     * once the device has been up for 1500 ms.
     */
    private long lastProClickTime = 0;
    /**
     * Window used by isClickAllowed; the pro button checks its own 1500 ms window instead.
     */
    private final long clickIntervalMs = 1000;
    private boolean busy = false;
    /**
     * Shared by menu and create clicks. The start value of -1000 lets the first click through,
     * since uptime minus -1000 is at least 1000, which is not below the window.
     */
    private long lastMenuClickTime = -1000;

    public LandingFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();

        EventLogger.init();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_landing, container, false);


        // Binds with the activity as target and this layout as source; this fragment's own view
        // fields are set by the findViewById calls below.
        ButterKnife.bind(getActivity(), rootView);

        //assign variable
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        menuButton = rootView.findViewById(R.id.img_menu);
        navigationRecycler = rootView.findViewById(R.id.recyler_view_navigation_drawer);
        navHeader = rootView.findViewById(R.id.navHeaderID);
        createNewButton = rootView.findViewById(R.id.iv_create_new);
        proButton = rootView.findViewById(R.id.btn_pro);
        videoView = rootView.findViewById(R.id.square_video_view);

        //set up the list of the navigation drawer
        setupNavigationDrawer();

        //make the menu button open the drawer
        setupMenuButton();

        //Load interstitial ad
        loadInterstitialAd();

        /*
            When this button is clicked, the photo picker opens
            once the storage permissions are granted
         */
        createNewButton.setOnClickListener(this);

        /*
            When this button is clicked, the purchase screen opens
         */
        proButton.setOnClickListener((view) -> onProClick(view));

        /*
            When the header is clicked, it will do nothing
         */
        navHeader.setOnClickListener((view) -> onHeaderClick(view));

        //Play the looping background video
        setupVideoBackground();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes the same owner that initViewModel passed to addObserver.
        getLifecycle().removeObserver(viewModel.getDatasourceOwner());
    }

    private void setupNavigationDrawer(){
        // viewModel is set only by initViewModel, called from onCreate. drawerLayout and
        // navigationRecycler must already be found in onCreateView before this runs.
        navigationDrawer = new NavigationDrawer(getActivity(), drawerLayout, navigationRecycler, viewModel);
        // Adds an overscroll bounce to the drawer's vertical list.
        OverScrollDecoratorHelper.setUpOverScroll(navigationRecycler, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
    }

    private void setupMenuButton(){
        menuButton.setOnClickListener((view) -> onMenuClick(view));
    }

    /**
     * Empty, but setting a listener makes the header clickable, so it takes taps itself.
     */
    private static void onHeaderClick(View v) {
    }

    /**
     * Run from the prepared listener, so the player is ready to start; looping keeps the
     * background video repeating.
     */
    private void startVideoPlayback(MediaPlayer player) {
        player.start();
        player.setLooping(true);
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The view keeps its background colour until the first frame renders and then
                // turns transparent to reveal the video; returning true marks this event handled,
                // and other info events return false.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (videoView != null) videoView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the drawer from the start edge unless a menu or create click was accepted within the
     * last second.
     */
    private void onMenuClick(View v) {
        if (!isClickAllowed())
            return;
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Example: clicks at 10000 and 11200 ms of uptime open the screen once, since 1200 is below
     * 1500; a third click at 11600 passes, because only accepted clicks move the timestamp.
     */
    private void onProClick(View v) {
        if ((SystemClock.elapsedRealtime() - lastProClickTime) < 1500) {
            return;
        } else {
            lastProClickTime = SystemClock.elapsedRealtime();
        }
        openPurchaseScreen();
    }

    private void requestStoragePermissions() {

        // Above Q (API 29) only read access is requested; on Q and below write access is requested
        // too. Both branches react alike: the picker opens when all are granted, otherwise a
        // dialog points to Settings.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            Dexter.withActivity(getActivity()).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Goes on to the system prompt without showing an explanation first.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        startPicker();
                    } else
                        DialogHelper.showMessage(requireActivity(), "does not have access to Photo Library. Open Settings and enable access.", "VHS Cam", R.style.AlertDialogTheme);
                }
            }).onSameThread().check();
        } else
            Dexter.withActivity(getActivity()).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        startPicker();
                    } else
                        DialogHelper.showMessage(requireActivity(), "does not have access to Photo Library. Open Settings and enable access.", "VHS Cam", R.style.AlertDialogTheme);
                }
            }).onSameThread().check();
    }

    @Override
    public void OnImagesSelected(ArrayList<String> images) {
        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra("path", images.get(0));
        startActivity(intent);
        Log.e("imgPath", "" + images.get(0));

        showInterstitialAd();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The base class hides the action bar first.
        super.onResume();
        // navigationDrawer is set only in onCreateView, so this relies on onCreateView having run. A null ad, left by
        // a failed or finished load, is reloaded here.
        navigationDrawer.refresh();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Uses elapsedRealtime, which does not jump with wall-clock changes. Example: after a click
     * accepted at 5000 ms, one at 5800 is rejected (800 is below 1000) and leaves the timestamp,
     * while one at 6000 is accepted.
     */
    boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastMenuClickTime < clickIntervalMs) {
            return false;
        }
        lastMenuClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Opens a multi-select image picker with three columns and rounded corners; results return
     * through OnImagesSelected, onError or onCancelled on this fragment. The click event is logged
     * after the launch.
     */
    public void startPicker() {
        PickerLauncher.with().image().isMultiple(true).nativeAdsId("").format(new ImageFormatClass.Default()).cornerRadius(10.0F).noOfColumn(3).appName("VHS Cam").shouldShowNativeAd(false)
                .alertDialogTheme(R.style.AppTheme).start(requireActivity(), this);
        EventLogger.logEvent("Clicked", EventParams.of("screen name", "landing page", "button name", "Create D3D"));
    }

    public void setupVideoBackground() {
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131820584");
        int w = ScreenUtils.getScreenWidth(getActivity());
        // The square is 100 less than the screen width: a width of 1080 gives 980 by 980.
        videoView.setVideoSize(w - 100, w - 100);

        videoView.setVideoURI(videoUri);

        // Playback starts only once the view reports the player prepared.
        videoView.setOnPreparedListener((player) -> startVideoPlayback(player));

    }


    /**
     * The throttle is checked before the id, so a menu click within the last second also blocks
     * the create button.
     */
    @Override
    public void onClick(View v) {

        if (!isClickAllowed())
            return;

        if (v.getId() == R.id.iv_create_new) {
            // on clicking the + icon, it will open the photo library
            requestStoragePermissions();
        }
    }

    /**
     * Scoped to the activity, so fragments of the same activity get one shared PurchaseViewModel.
     * The billing source comes from the application object, which must be a DazzCamApplication or
     * the cast throws.
     */
    void initViewModel() {
        BillingRepository billing = ((DazzCamApplication) getActivity().getApplication()).billing.getBillingDatasource();

        // Create ViewModel factory
        PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(billing);

        // Get ViewModel
        viewModel = new ViewModelProvider(requireActivity(), factory).get(PurchaseViewModel.class);

        // Init the datasource owner
        getLifecycle().addObserver(viewModel.getDatasourceOwner());

        // Observed with this fragment as owner, so updates stop once it is destroyed; an empty
        // list leaves selectedFragment unchanged.
        viewModel.getPurchasedSkusLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> skus) {
                if (skus.size() > 0) {
                    selectedFragment = null;
                }
            }
        });
        viewModel.getPurchaseFlow().observe(this, new Observer<BillingState>() {
            @Override
            public void onChanged(BillingState state) {
                purchased = viewModel.hasPurchases();
            }
        });
    }

    /**
     * Loads asynchronously with the application context; the result reaches interstitialAd only
     * through the callbacks.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(DazzCamApplication.getContext(),
                "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad; onResume retries when it next runs.
                        LandingFragment.this.interstitialAd = null;

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Each loaded ad gets its content callback here, before it can be shown.
                        LandingFragment.this.interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After a dismissal the used ad is dropped and a new one is loaded
                                // at once. After a failure to show it is only dropped, and onResume reloads it.
                                LandingFragment.this.interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                LandingFragment.this.interstitialAd = null;
                            }
                        });
                    }
                });
    }

    /**
     * Does nothing when purchases exist or no ad is loaded; showing the ad needs the activity.
     */
    void showInterstitialAd() {
        if (viewModel.hasPurchases()) {
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        }
    }

    /**
     * Reached from the throttled pro button; the transition override must follow startActivity to
     * apply to this launch.
     */
    public void openPurchaseScreen() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_OPEN_MINIMIZED, false);
        startActivity(intent);

        // Slide the purchase screen in from the bottom
        getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }
}
