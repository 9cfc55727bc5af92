package h4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.internal.client.i0_2;
import com.google.android.gms.internal.ads.sl0;

import o3.c_2;
import o3.g_2;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

/** A view that displays a banner ad. */
public final class b_2 extends ViewGroup {

  @NotOnlyInitialized
  private i0_2 adDelegate;

  /** Sets the AdSizes for this Ad. */
  public void setAdSize(@NonNull g_2 adSize) {
    adDelegate.u(adSize);
  }

  protected b_2() {
    super(null);
  }

  /** Sets the ad unit id for this ad. */
  public void setAdUnitId(@NonNull String adUnitId) {
    adDelegate.w(adUnitId);
  }

  /**
   * Sets an AdListener on this Ad. To listen for different types of events relating to this Ad,
   * override the appropriate methods in the listener.
   */
  public void setAdListener(@NonNull c_2 adListener) {
    adDelegate.t(adListener);
  }

  /** Returns the AdSize for this Ad. */
  @NonNull
  public g_2 getAdSize() {
    return adDelegate.e();
  }

  /** Returns the ad unit ID for this Ad. */
  @NonNull
  public String getAdUnitId() {
    return adDelegate.m();
  }

  /**
   * Gets an AdListener for this Ad, if there is one. To listen for different types of events
   * relating to this Ad, override the appropriate methods in the listener.
   *
   * @return the listener or {@code null} if none has been specified.
   */
  @Nullable
  public c_2 getAdListener() {
    return adDelegate.d();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final View child = getChildAt(0);
    // A missing or GONE child gets no layout call; only the first child is ever placed.
    if (child == null || child.getVisibility() == GONE) {
      // Do nothing if there is no child.
      return;
    }

    int width = r - l;
    int height = b - t;

    int childWidth = child.getMeasuredWidth();
    int childHeight = child.getMeasuredHeight();
    // Centers the child. For example, a 400 px wide view with a 320 px child gives childLeft 40. A
    // wider child gets a negative offset and overhangs both sides equally.
    int childLeft = (width - childWidth) / 2;
    int childTop = (height - childHeight) / 2;

    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final View child = getChildAt(0);
    int width = 0;
    int height = 0;

    if (child == null || child.getVisibility() == GONE) {
      // If there is no child, then use the specified ad size as an estimate for the child's size.
      g_2 size = null;
      // getAdSize can throw NullPointerException here. It is logged and size stays null, so width
      // and height stay 0 and only the suggested minimums apply.
      try {
        size = getAdSize();
      } catch (NullPointerException e) {
        sl0.e("Unable to retrieve ad size.", e);
      }
      if (size != null) {
        Context context = getContext();
        width = size.d(context);
        height = size.b(context);
      }
    } else {
      // Let the child decide its size.
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
    }

    // Minimums are applied before resolveSize, so an EXACTLY spec still wins and an AT_MOST spec
    // still caps the result.
    width = Math.max(width, getSuggestedMinimumWidth());
    height = Math.max(height, getSuggestedMinimumHeight());

    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }
}
