/*
 * Shows a native ad inside the picker screen when the shared PickerInfo asks for one.
 * onViewCreated hides the ad container and observes PickerInfo from the activity-scoped
 * PickerViewModel. When an ad is wanted, it either rebinds an ad that was already loaded, or
 * creates a NativeAdLoader and requests one; the load callback binds the ad through
 * populateNativeAdView. The viewDestroyed and adShown flags carry state across view recreation,
 * and the loader is destroyed in onDestroy.
 */
package com.lantanor.kgspicker.ImagePicker.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lantanor.kgspicker.builder.PickerInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import com.seldarel.dazzcam.R;

import viewmodel.PickerViewModel;


import app.picker2.NativeAdCallback;
import app.picker2.NativeAdLoader;

public final class NativeAdsFragment extends Fragment {
    /**
     * Static instance of an empty holder class that has no members besides its private
     * constructor.
     */
    public static final Companion companion= new Companion();
    private PickerViewModel pickerActivityViewModel;
    /**
     * Set true in onDestroyView and false at the end of onViewCreated; the ad callback checks it
     * so a late ad is not bound to views that no longer exist.
     */
    private boolean viewDestroyed;
    /**
     * Becomes true after the first ad is bound and outlives the view, so a recreated view reuses
     * the loaded ad and skips the enter animation.
     */
    private boolean adShown;


    /**
     * Assigned in fetchNativeAd, replaced on every fetch, and destroyed in onDestroy.
     */
    public NativeAdLoader nativeAdsManager;
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    public void clearViewCache() {
        this.viewCache.clear();
    }



    /**
     * Returns a cached view when present; otherwise searches the root view and caches only
     * non-null results. Returns null when there is no root view or the id is missing.
     */
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        if (view == null && (view = getView()) != null && (view = view.findViewById(viewId)) != null) {
            map.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("native_ad_debug", "ad fragment created: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_native_ads, container, false);
    }

    @Override
    public void onDestroy() {
        Log.d("new_picker_debug", "onDestroy: ");

        super.onDestroy();
        // The check keeps getNativeAdsManager from throwing when no ad was ever fetched.
        if(nativeAdsManager!=null){
        getNativeAdsManager().destroy();}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("new_picker_debug", "onDestroyView: ");

        viewDestroyed = true;
        clearViewCache(); // Cleanup resources
    }


    // Getter for nativeAdsManager
    public final NativeAdLoader getNativeAdsManager() {
        NativeAdLoader nativeAdsManager = this.nativeAdsManager;
        if (nativeAdsManager != null) {
            return nativeAdsManager;
        }
        throw new IllegalStateException("nativeAdsManager has not been initialized");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container starts hidden and is only made visible once PickerInfo requests a native
        // ad.
        findViewCached(R.id.native_ad_container).setVisibility(View.GONE);

        PickerViewModel viewModel = new ViewModelProvider(requireActivity()).get(PickerViewModel.class);
        pickerActivityViewModel = viewModel;

        // Runs for each PickerInfo value while the view exists. A null value or shouldShowNativeAd
        // false leaves the container hidden and requests nothing.
        viewModel.getPickerInfo().observe(getViewLifecycleOwner(), (Observer<PickerInfo>) pickerInfo -> {
            Log.d("native_ad_debug", "pickerInfo: " + pickerInfo);

            if (pickerInfo != null) {
                boolean shouldShowNativeAd = pickerInfo.getShouldShowNativeAd();
                if (shouldShowNativeAd) {
                    findViewCached(R.id.native_ad_container).setVisibility(View.VISIBLE);
                }
                if (!shouldShowNativeAd) {
                    return;
                }

                // adShown is set only by populateNativeAdView, which runs only after fetchNativeAd
                // has assigned the loader, so the getter cannot throw here. Rebinding the first
                // loaded ad avoids a new request when the view is recreated.
                if (adShown && getNativeAdsManager().getNativeAds().size() > 0) {
                    populateNativeAdView(getNativeAdsManager().getNativeAds().get(0));
                    findViewCached(R.id.native_ad_container).setVisibility(View.VISIBLE);
                } else {
                    String nativeAdsId = pickerInfo.getNativeAdsId();
                    if (nativeAdsId != null) {
                        // A null ad unit id means no request is made and the container stays
                        // visible but empty.
                        fetchNativeAd(nativeAdsId);
                    }
                }
            }
        });

        // LiveData delivers to the observer only once the view lifecycle has started, so this
        // reset is in place before any observer callback runs.
        viewDestroyed = false;
    }

    private void fetchNativeAd(String nativeAdsId) {
        Log.d("native_ad_debug", "Fetche: ");
        Context context = requireContext();
        // Each fetch replaces the loader that onDestroy will later destroy.
        setNativeAdsManager(new NativeAdLoader(context, nativeAdsId));

        NativeAdCallback callback = new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // An ad that arrives after onDestroyView is not bound; a failed load only logs,
                // leaving the container as it is.
                if (!viewDestroyed) {
                    populateNativeAdView(nativeAd);
                    findViewCached(R.id.native_ad_container).setVisibility(View.VISIBLE);
                }
                Log.d("native_ad_debug", "onAdLoadYes: ");
            }

            @Override
            public void onAdLoadFailed(LoadAdError loadAdError) {
                Log.d("native_ad_debug", "onAdLoadFailed: " + loadAdError.getMessage());
            }
        };
        getNativeAdsManager().loadAds(callback);
    }

    public final void setNativeAdsManager(NativeAdLoader value) {
        this.nativeAdsManager = value;
    }

    /**
     * Asset views are registered and filled before setNativeAd, which is called last. The headline
     * is always set; icon, body and call-to-action views are hidden when the ad lacks that asset.
     */
    private void populateNativeAdView(NativeAd nativeAd) {
        ((TextView) findViewCached(R.id.ad_title)).setText(nativeAd.getHeadline());
        ((com.google.android.gms.ads.nativead.NativeAdView) findViewCached(R.id.native_ad_view)).setMediaView((com.google.android.gms.ads.nativead.MediaView) findViewCached(R.id.ad_media_view));
        ((com.google.android.gms.ads.nativead.NativeAdView) findViewCached(R.id.native_ad_view)).setCallToActionView((RelativeLayout) findViewCached(R.id.ad_call_to_action));

        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaContent != null) {
            ((com.google.android.gms.ads.nativead.MediaView) findViewCached(R.id.ad_media_view)).setMediaContent(mediaContent);
        }

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((com.makeramen.roundedimageview.RoundedImageView) findViewCached(R.id.ad_icon)).setImageDrawable(icon.getDrawable());
        } else {
            ((com.makeramen.roundedimageview.RoundedImageView) findViewCached(R.id.ad_icon)).setVisibility(View.GONE);
        }

        String headline = nativeAd.getBody();
        if (headline != null) {
            ((TextView) findViewCached(R.id.ad_body)).setText(headline);
        } else {
            ((TextView) findViewCached(R.id.ad_body)).setVisibility(View.GONE);
        }

        String callToAction = nativeAd.getCallToAction();
        if (callToAction != null) {
            ((Button) findViewCached(R.id.ad_button)).setText(callToAction);
        } else {
            ((Button) findViewCached(R.id.ad_button)).setVisibility(View.GONE);
        }

        ((com.google.android.gms.ads.nativead.NativeAdView) findViewCached(R.id.native_ad_view)).setNativeAd(nativeAd);

        // The enter animation plays only for the first ad bound during this fragment instance's
        // life.
        if (!adShown) {
            findViewCached(R.id.native_ad_container).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.native_ad_enter));
            adShown = true;
        }
    }


    /**
     * Empty holder with a private constructor; its only instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
