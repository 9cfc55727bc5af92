/*
 * Shows one native ad card whose visibility and ad unit come from the PickerInfo published by the
 * activity-scoped PickerViewModel. onViewCreated hides the card and observes PickerInfo; when an
 * ad is wanted it either rebinds the first ad the loader already holds or calls loadAds, whose
 * callback calls bindAd. bindAd copies the ad's assets into views fetched through findViewCached
 * and makes the card visible. The view cache and isViewDestroyed are reset in onDestroyView, while
 * the loader lives until onDestroy, so its ads outlast view recreation.
 */
package com.lantanor.kgspicker.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lantanor.kgspicker.builder.PickerInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import com.seldarel.dazzcam.R;

import app.picker2.NativeAdCallback;
import app.picker2.NativeAdLoader;
import viewmodel.PickerViewModel;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class NativeAdsFragment extends Fragment {

    static {
        new Companion(null);
    }

    /**
     * Set only by bindAd and never cleared, so it also means an ad has been bound at least once in
     * this fragment's life. The observer relies on that when deciding whether to reuse an ad.
     */
    private boolean hasAnimated;

    /**
     * Maps boxed view ids to views found under getView(). It is emptied in onDestroyView so that a
     * recreated view is not served views from the old hierarchy.
     */
    private HashMap viewCache;
    private PickerViewModel pickerActivityViewModel;
    /**
     * True from onDestroyView until the end of the next onViewCreated; only the load callback
     * reads it.
     */
    private boolean isViewDestroyed;
    /**
     * Null until the first loadAds call; nothing else in this class assigns it.
     */
    public NativeAdLoader nativeAdsManager;

    @Override
    public void onDestroy() {
        Log.d("new_picker_debug", "onDestroy: ");
        super.onDestroy();
        // Destroyed here rather than in onDestroyView, so the ads it holds stay available for
        // rebinding when the view is recreated.
        if (nativeAdsManager != null) {
            nativeAdsManager.destroy();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("new_picker_debug", "onDestroyView: ");
        isViewDestroyed = true;
        clearViewCache();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("native_ad_debug", "ad fragment created: ");

    }

    public final NativeAdLoader getNativeAdsManager() {
        return this.nativeAdsManager;
    }

    /**
     * Needs an attached fragment because of requireContext(); each call replaces the loader and
     * starts a fresh request.
     */
    private final void loadAds(String adUnitId) {
        Context requireContext = requireContext();
        // A loader from an earlier call is released before it is replaced.
        if (this.nativeAdsManager != null) {
            this.nativeAdsManager.destroy();
        }
        this.nativeAdsManager = new NativeAdLoader(requireContext, adUnitId);
        NativeAdCallback listener = new NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The load callback can arrive after onDestroyView() has set isViewDestroyed and cleared the
                // view cache, so binding is skipped then; the ad view stays hidden.
                if (!NativeAdsFragment.this.isViewDestroyed) {
                    NativeAdsFragment.this.bindAd(nativeAd);
                    View view = NativeAdsFragment.this.findViewCached(R.id.native_ad_view);
                    view.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdLoadFailed(LoadAdError error) {
                Log.d("native_ad_debug", "onAdLoadFailed: " + error);

            }
        };
        // Results arrive only through the listener above; a failure is logged and leaves the card
        // hidden.
        this.nativeAdsManager.loadAds(listener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_native_ads_card, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View adView = findViewCached(R.id.native_ad_view);
        // The ad stays hidden until bindAd has run and made it visible.
        adView.setVisibility(View.GONE);
        // Scoped to the activity, so this fragment sees the same PickerInfo instance as the
        // activity and any other fragment using it.
        PickerViewModel viewModel = new ViewModelProvider(requireActivity()).get(PickerViewModel.class);
        this.pickerActivityViewModel = viewModel;
        LiveData<PickerInfo> pickerInfoLiveData = viewModel.getPickerInfo();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Tied to the view lifecycle, so the observer is dropped with each view and registered
        // again for the next one, which then receives the current PickerInfo.
        pickerInfoLiveData.observe(viewLifecycleOwner, new Observer<PickerInfo>() {
            @Override
            public final void onChanged(PickerInfo pickerInfo) {
                Log.d("native_ad_debug", "pickerInfo: " + pickerInfo);
                if (pickerInfo != null) {
                    if (!pickerInfo.getShouldShowNativeAd()) {
                        return;
                    }
                    // Reuse an already shown ad when one is available, otherwise request a new one
                    if (!NativeAdsFragment.this.hasAnimated || NativeAdsFragment.this.getNativeAdsManager().getNativeAds().size() <= 0) {
                        String nativeAdsId = pickerInfo.getNativeAdsId();
                        // Without an id nothing is requested and the card stays hidden.
                        if (nativeAdsId != null) {
                            NativeAdsFragment.this.loadAds(nativeAdsId);
                        }
                    } else {
                        NativeAdsFragment.this.bindAd(NativeAdsFragment.this.getNativeAdsManager().getNativeAds().get(0));
                        View view = NativeAdsFragment.this.findViewCached(R.id.native_ad_view);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.isViewDestroyed = false;
    }

    /**
     * Needs a live view: every lookup goes through findViewCached, which returns null when
     * getView() is null.
     */
    private final void bindAd(NativeAd nativeAd) {

        TextView textView = (TextView) findViewCached(R.id.txt_title_ad);
        textView.setText(nativeAd.getHeadline());
        NativeAdView nativeAdView = (NativeAdView) findViewCached(R.id.native_ad_root);
        // The media and call-to-action views are registered on the NativeAdView before setNativeAd
        // is called at the end, so the SDK attaches the ad to views that are already in place.
        nativeAdView.setMediaView((MediaView) findViewCached(R.id.media_shop_ad));
        nativeAdView.setCallToActionView((Button) findViewCached(R.id.txt_buy_ad));
        MediaContent mediaContent = nativeAd.getMediaContent();
        if (mediaContent != null) {
            ((MediaView) findViewCached(R.id.media_shop_ad)).setMediaContent(mediaContent);
        }
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((RoundedImageView) findViewCached(R.id.icon)).setImageDrawable(icon.getDrawable());
        } else {
            RoundedImageView roundedImageView = (RoundedImageView) findViewCached(R.id.icon);
            roundedImageView.setVisibility(View.GONE);
        }
        String body = nativeAd.getBody();
        if (body != null) {
            TextView bodyView = (TextView) findViewCached(R.id.txt_sub_title_ad);
            bodyView.setText(body);
        } else {
            TextView bodyView = (TextView) findViewCached(R.id.txt_sub_title_ad);
            bodyView.setVisibility(View.GONE);
        }
        String callToAction = nativeAd.getCallToAction();
        if (callToAction != null) {
            Button button = (Button) findViewCached(R.id.txt_buy_ad);
            button.setText(callToAction);
        } else {
            Button button = (Button) findViewCached(R.id.txt_buy_ad);
            button.setVisibility(View.GONE);
        }
        ((NativeAdView) findViewCached(R.id.native_ad_root)).setNativeAd(nativeAd);
        // The animation plays only on the first bind. A rebind after view recreation shows the
        // card without it.
        if (!this.hasAnimated) {
            findViewCached(R.id.native_ad_view).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.native_ad_enter));
            this.hasAnimated = true;
        }
    }

    /**
     * Lookups are cached per id; when getView() returns null nothing is cached and null is returned, so
     * callers must have a live view.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A lookup that found no view stores null, so get() misses on it again and the next call
        // repeats findViewById.
        View view = (View) viewCache.get(i);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Has no members besides its constructors. The static block creates one instance and does not
     * keep it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
