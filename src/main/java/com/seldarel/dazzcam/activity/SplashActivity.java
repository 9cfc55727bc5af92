/*
 * Shows a looping splash video and then hands off to the landing page as soon as the activity
 * starts. onCreate first exits when the launcher reopens an already running task. Otherwise it
 * builds the purchase view model from the application's billing datasource, switches to fullscreen
 * when the status bar is short, starts the raw video and updates the rating counters. onStart then
 * opens the landing page, and the purchase screen when needed, and finishes. Finishing inside
 * onCreate skips straight to onDestroy, so onStart never meets a null view model.
 */
package com.seldarel.dazzcam.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.billing2.BillingRepository;
import app.purchase.PurchaseFlags;
import app.purchase.PurchaseViewModel;
import app.rating.RatingDialog;
import app.util.DisplayUtils;

import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.landing.LandingPageActivity;
import com.seldarel.dazzcam.view.TextureVideoView;

import config.RemoteConfig;

public class SplashActivity extends AppCompatActivity {



    private PurchaseViewModel viewModel;

    private String tag = "SplashActivity";
    private boolean isStarted = false;
    private int splashDelayMs = 4000;
    TextureVideoView videoView;

    // true when launched from the launcher on top of an already running task
    private boolean isLauncherTask() {
        // Not being the task root means other activities of the app already exist under this one,
        // so a launcher MAIN intent here is a re-entry rather than a fresh start.
        return !isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction());
    }

    private void startLandingPage() {
        startActivity(new Intent(SplashActivity.this, LandingPageActivity.class));

        // The purchase screen opens only when remote config enables purchases and the user owns
        // none; it starts after the landing page so it stacks on top of it.
        if (RemoteConfig.isPurchaseEnabled()) {
            if (!viewModel.hasPurchases()) {
                openPurchaseScreen();
            }
        }
        // Finishing keeps the splash out of the back stack, so Back from the landing page does not
        // return here.
        finish();
    }

    void initViewModel() {
        BillingRepository data = ((DazzCamApplication) getApplication())
                .billing.getBillingDatasource();
        PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(data);
        viewModel = new ViewModelProvider(this, factory)
                .get(PurchaseViewModel.class);
        // Tying the datasource owner to this lifecycle lets it follow the activity's states;
        // onDestroy removes it again.
        getLifecycle().addObserver(viewModel.getDatasourceOwner());
    }

    public void openPurchaseScreen() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra(PurchaseActivity.EXTRA_OPEN_MINIMIZED, false);
        startActivity(intent);
        // The new screen slides up from the bottom while this one stays still.
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (isLauncherTask()) {
            finish();
            return;
        }

        initViewModel();
        int statusBarHeight = 0;
        // check statusBarHeight
        int resourceID = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, so the height stays 0 and the
        // fullscreen branch below is taken.
        if (resourceID > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceID);

        PurchaseFlags.flag = false;
        Log.d("statusBarHeight", "->" + statusBarHeight);
        // set full screen if statusBarHeight not ok
        if (statusBarHeight <= DisplayUtils.dpToPx(24.0F))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        videoView = findViewById(R.id.splashVideoID);

        // Addresses the bundled raw video by its numeric resource id inside this package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_video_splash_new);

        videoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        videoView.setVideoUri(this, uri);
        videoView.start();
        videoView.prepare();
        videoView.setLooping(true);

        RatingDialog.clearFileSaved();
        RatingDialog.incrementLaunchCount();

    }

    @Override
    protected void onDestroy() {
        // The video is released before super.onDestroy so the player goes while the view is still
        // attached.
        if (videoView != null)
            videoView.release();
        super.onDestroy();
        // The view model is null when onCreate finished early for a launcher re-entry.
        if (viewModel != null)
            getLifecycle().removeObserver(viewModel.getDatasourceOwner());

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the splash is shown only until the first onStart.
        startLandingPage();
        Log.d("NetworkCheck", "ok>>>>>>>>");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
