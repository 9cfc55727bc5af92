/*
 * Shows a native ad inside the picker screen, driven by the video picker info in the
 * activity-scoped PickerViewModel. When the view is created, the ad container is hidden and that
 * info is observed. Each emission that asks for an ad either shows again the first ad the current
 * loader already holds, or creates a new loader and fetches an ad. A loaded ad is bound into
 * cached child views and the container is made visible, unless the view was destroyed in the
 * meantime. Views stay cached by id until onDestroyView clears them, and onDestroy releases the
 * loader.
 */
package com.lantanor.kgspicker.videoPicker.ui;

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
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lantanor.kgspicker.builder.VideoPickerInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import viewmodel.PickerViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import com.seldarel.dazzcam.R;

import app.picker2.NativeAdCallback;
import app.picker2.NativeAdLoader;

public final class VideoNativeAdsFragment extends Fragment {
   /**
    * Companion holder with no members of its own, created with a null marker.
    */
   public static final VideoNativeAdsFragment.Companion Companion = new VideoNativeAdsFragment.Companion((DefaultConstructorMarker)null);
   private PickerViewModel pickerActivityViewModel;
   public NativeAdLoader nativeAdsManager;
   /**
    * Set in onDestroyView and cleared in onViewCreated, so a load that completes while there is no
    * view does not touch stale widgets.
    */
   private boolean viewDestroyed;
   /**
    * Becomes true after the first bind; it controls both the entrance animation and whether an ad
    * the loader already holds is reused.
    */
   private boolean adPopulated;
   /**
    * Maps view ids to views found in the current view, in insertion order; it is emptied when the
    * view is destroyed.
    */
   public Map<Integer, View> viewCache;

   public VideoNativeAdsFragment() {
      super();
      this.viewCache = new LinkedHashMap<>();
   }

   /**
    * Throws if no loader has been assigned yet, so callers must run after fetchNativeAd or read
    * the field directly, as onDestroy does.
    */
   public final NativeAdLoader getNativeAdsManager() {
      NativeAdLoader nativeAdsManager = this.nativeAdsManager;
      if (nativeAdsManager != null) {
         return nativeAdsManager;
      }
      Intrinsics.throwUninitializedPropertyAccessException("nativeAdsManager");
      return null;
   }

   public final void setNativeAdsManager(NativeAdLoader nativeAdsManager) {
      this.nativeAdsManager = nativeAdsManager;
   }

   private final void fetchNativeAd(String nativeAdsId) {
      Log.d("native_ad_debug", "Fetche: ");
      Context context = this.requireContext();
      // Each fetch builds a new loader and replaces the field, releasing the earlier one.
      if (this.nativeAdsManager != null) {
         this.nativeAdsManager.destroy();
      }
      this.setNativeAdsManager(new NativeAdLoader(context, nativeAdsId));
      NativeAdCallback callback = new NativeAdCallback() {

         @Override
         public void onNativeAdLoaded(NativeAd nativeAd) {
            // The load is asynchronous, so binding is skipped if the view was destroyed in
            // between; the log below still runs either way.
            if (!VideoNativeAdsFragment.this.viewDestroyed) {
               VideoNativeAdsFragment.this.populateNativeAdView(nativeAd);
               VideoNativeAdsFragment.this.findCachedView(R.id.adContainer).setVisibility(View.VISIBLE);
            }

            Log.d("native_ad_debug", "onAdLoadYes: ");
         }

         @Override
         public void onAdLoadFailed(LoadAdError loadAdError) {
            // A failure only logs, so the container stays hidden as onViewCreated left it.
            Log.d("native_ad_debug", "onAdLoadFailed: " + loadAdError.getMessage());
         }
      };

      // Loads through the loader that was just stored; the callback above decides whether to bind
      // the result.
      this.getNativeAdsManager().loadAds(callback);

   }

   private final void observeDataChanges() {
      // Requires onViewCreated to have assigned the view model first; otherwise this throws.
      PickerViewModel viewModel = this.pickerActivityViewModel;
      if (viewModel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("pickerActivityViewModel");
         viewModel = null;
      }

      LiveData<VideoPickerInfo> pickerInfo = viewModel.getVideoPickerInfo();
      // Observing with the view lifecycle owner stops delivery when the view is destroyed and
      // starts it again for a recreated view.
      LifecycleOwner owner = this.getViewLifecycleOwner();
      pickerInfo.observe(owner, new Observer<VideoPickerInfo>() {

         @Override
         public void onChanged(VideoPickerInfo info) {
            Log.d("native_ad_debug", "pickerInfo: " + info);
            if (info == null) {
               return;
            }

            // Null info, or info that does not ask for an ad, leaves the container as it is.
            if (!info.getShouldShowNativeAd()) {
               return;
            }

            // After the view is recreated, adPopulated is still true from the earlier bind, so the
            // first ad the existing loader holds is bound again without a fetch. If the loader
            // holds no ads a fetch runs, and with no ad id nothing is fetched.
            if (VideoNativeAdsFragment.this.adPopulated && !VideoNativeAdsFragment.this.getNativeAdsManager().getNativeAds().isEmpty()) {
               VideoNativeAdsFragment.this.populateNativeAdView((NativeAd) VideoNativeAdsFragment.this.getNativeAdsManager().getNativeAds().get(0));
               VideoNativeAdsFragment.this.findCachedView(R.id.adContainer).setVisibility(View.VISIBLE);
            } else {
               String nativeAdsId = info.getNativeAdsId();
               if (nativeAdsId != null) {
                  VideoNativeAdsFragment.this.fetchNativeAd(nativeAdsId);
               }
            }
         }
      });
   }

   /**
    * Binds the headline, media, icon, body and call to action into the ad view, and hides with
    * GONE any optional part the ad lacks. Every lookup goes through findCachedView, so the
    * fragment's view must exist.
    */
   private final void populateNativeAdView(NativeAd nativeAd) {
      ((TextView)this.findCachedView(R.id.txtAdTitle)).setText(nativeAd.getHeadline());
      ((NativeAdView)this.findCachedView(R.id.nativeAdView)).setMediaView((MediaView)this.findCachedView(R.id.adMediaView));
      ((NativeAdView)this.findCachedView(R.id.nativeAdView)).setCallToActionView((Button)this.findCachedView(R.id.btnAdAction));
      MediaContent mediaContent = nativeAd.getMediaContent();
      if (mediaContent != null) {
         ((MediaView)this.findCachedView(R.id.adMediaView)).setMediaContent(mediaContent);
      }

      NativeAd.Image icon = nativeAd.getIcon();
      if (icon != null) {
         ((RoundedImageView)this.findCachedView(R.id.imgAdIcon)).setImageDrawable(icon.getDrawable());
      } else {
         ((RoundedImageView)this.findCachedView(R.id.imgAdIcon)).setVisibility(View.GONE);
      }

      String text = nativeAd.getBody();
      if (text != null) {
         ((TextView)this.findCachedView(R.id.txtAdSubtitle)).setText(text);
      } else {
         ((TextView)this.findCachedView(R.id.txtAdSubtitle)).setVisibility(View.GONE);
      }

      text = nativeAd.getCallToAction();
      if (text != null) {
         ((Button)this.findCachedView(R.id.btnAdAction)).setText(text);
      } else {
         ((Button)this.findCachedView(R.id.btnAdAction)).setVisibility(View.GONE);
      }

      ((NativeAdView)this.findCachedView(R.id.nativeAdView)).setNativeAd(nativeAd);
      // The entrance animation plays only on the first bind for this fragment instance, because
      // the flag is never reset.
      if (!this.adPopulated) {
         this.findCachedView(R.id.adContainer).startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.native_ad_enter));
         this.adPopulated = true;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("native_ad_debug", "ad fragment created: ");
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_video_native_ads, container, false);
   }

   @Override
   public void onDestroy() {
      Log.d("new_picker_debug", "onDestroy: ");
      super.onDestroy();
      // The field is checked directly because the getter throws when no fetch ever ran.
      if (this.nativeAdsManager != null) {
         this.getNativeAdsManager().destroy();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      Log.d("new_picker_debug", "onDestroyView: ");
      // Marks the view as gone before clearing the cached views, so pending ad callbacks skip
      // binding.
      this.viewDestroyed = true;
      this.clearViewCache();
   }

   public void clearViewCache() {
      this.viewCache.clear();
   }

   // Looks the view up in the fragment's view and caches it by id.
   public View findCachedView(int viewId) {
      Map<Integer, View> viewCache = this.viewCache;
      View view = viewCache.get(viewId);
      // A miss with no root view, or with no matching child, returns null and caches nothing, so a
      // later call tries the lookup again.
      if (view == null) {
         View root = this.getView();
         if (root != null) {
            view = root.findViewById(viewId);
            if (view != null) {
               viewCache.put(viewId, view);
               return view;
            }
         }
         view = null;
      }

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The container starts hidden and becomes visible only after an ad is bound.
      this.findCachedView(R.id.adContainer).setVisibility(View.GONE);
      // Scoped to the activity, so the fragment reads the same picker info as the hosting screen.
      ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(PickerViewModel.class);
      this.pickerActivityViewModel = (PickerViewModel)viewModel;
      this.observeDataChanges();
      // Reset so that a recreated view accepts loaded ads again.
      this.viewDestroyed = false;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
