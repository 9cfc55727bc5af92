/*
 * Hosts the landing screen. It builds a PurchaseViewModel from the application's billing
 * repository, registers the fragment container with NavigationManager and adds LandingFragment on
 * a fresh start. A sticky ToggleState event received through EventBus finishes the activity when
 * enabled. A back press either pops the router's back stack or requires a second press within 1500
 * ms to exit. onDestroy undoes the registrations and clears the sticky event.
 */
package com.seldarel.dazzcam.landing;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.facebook.ads;
import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;

import app.billing2.BillingRepository;
import app.callback.ActivityCallback;
import app.log.Logger;
import navigation.NavigationManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.purchase.PurchaseFlags;
import app.purchase.PurchaseViewModel;
import ui.LandingFragment;
import ui.ToggleState;

public class LandingPageActivity extends AppCompatActivity implements ActivityCallback {


    private LandingFragment fragment;

    private PurchaseViewModel viewModel;

    /**
     * True during the 1500 ms after a first back press; a second press in that time finishes the
     * activity.
     */
    boolean exitPending=false;


    private void resetExitPending() {
        exitPending=false;
    }

    /**
     * The factory supplies the repository to the view model. Observing the datasource owner ties
     * it to this activity's lifecycle, and onDestroy removes the observer again.
     */
    void setupViewModel(){
        BillingRepository repository=((DazzCamApplication) getApplication()).billing.getBillingDatasource();
        PurchaseViewModel.PurchaseViewModelFactory viewModelFactory = new PurchaseViewModel.PurchaseViewModelFactory(repository);
        viewModel = new ViewModelProvider(this,viewModelFactory).get(PurchaseViewModel.class);
        getLifecycle().addObserver(
                viewModel.getDatasourceOwner());
    }
    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed");

        // With exactly two entries in the router's back stack, back pops one entry instead of
        // starting the exit prompt.
        if(NavigationManager.getInstance().getRouter().getBackStackCount()==2){
            NavigationManager.getInstance().getRouter().popBackStack();
        }else {
            if (exitPending == true) {
                finish();
            } else {
                exitPending = true;
                Toast.makeText(this, getResources().getString(R.string.string_message_exit), Toast.LENGTH_SHORT).show();
                // Clears the flag after 1500 ms, so presses 1000 ms apart exit, while presses 2000
                // ms apart only show the toast again.
                new Handler().postDelayed(this::resetExitPending, 1500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        setupViewModel();
        NavigationManager.getInstance().setHost(getSupportFragmentManager());
        NavigationManager.getInstance().setContainerId(R.id.frame_layout_full_screen);
        setupViewModel();
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if(savedInstanceState==null){
            fragment=new LandingFragment();
            NavigationManager.getInstance().addFragment(fragment);
        }
        // Because the subscriber is sticky, a ToggleState posted before registration is delivered
        // right away.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        PurchaseFlags.active=false;

        super.onDestroy();
        getLifecycle().removeObserver(viewModel.getDatasourceOwner());

        // Removing the sticky event stops the next registration from receiving it and finishing a
        // new instance at once.
        ToggleState event=EventBus.getDefault().getStickyEvent(ToggleState.class);
        if(event!=null){
            EventBus.getDefault().removeStickyEvent(event);
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("backPress",  "onPause......");
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onRemoveLandingEvent(ToggleState event){

        Log.d("EventBusCall","Success "+event.enabled);
        if(event.enabled) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        ads.get(this);
        super.onResume();
        // Resets any exit prompt left over from before the activity was paused.
        exitPending=false;
        Log.e("backPress",  "onResume......");
    }

    @Override
    protected void onStart() {
        Log.d("ADDDD","onStart");
        super.onStart();
    }
}
