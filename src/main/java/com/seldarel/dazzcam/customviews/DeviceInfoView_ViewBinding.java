/*
 * Assigns each bound view field of a DeviceInfoView from a given root view. findRequiredViewAsType
 * fails with the quoted field description when an id is missing or has the wrong type. unbind only
 * drops the reference to the target.
 */
package com.seldarel.dazzcam.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seldarel.dazzcam.R;

public class DeviceInfoView_ViewBinding implements Unbinder {
    private DeviceInfoView target;

    /**
     * All eight fields are looked up under the given root view, so that root must contain the
     * device_info ids.
     */
    public DeviceInfoView_ViewBinding(DeviceInfoView target, View view) {
        this.target = target;

        target.appVersionTextView = Utils.findRequiredViewAsType(view, R.id.text_app_version, "field 'appVersionTextView'", TextView.class);
        target.deviceNameTextView = Utils.findRequiredViewAsType(view, R.id.text_device_name, "field 'deviceNameTextView'", TextView.class);
        target.osVersionTextView = Utils.findRequiredViewAsType(view, R.id.text_os_version, "field 'osVersionTextView'", TextView.class);
        target.languageTextView = Utils.findRequiredViewAsType(view, R.id.text_language, "field 'languageTextView'", TextView.class);
        target.countryTextView = Utils.findRequiredViewAsType(view, R.id.text_country, "field 'countryTextView'", TextView.class);
        target.purchaseTextView = Utils.findRequiredViewAsType(view, R.id.text_purchase, "field 'purchaseTextView'", TextView.class);
        target.purchaseMargkerImageView = Utils.findRequiredViewAsType(view, R.id.image_purchase_marker, "field 'purchaseMargkerImageView'", ImageView.class);
        target.ratingMarkerImageview = Utils.findRequiredViewAsType(view, R.id.image_rating_marker, "field 'ratingMarkerImageview'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target's view fields stay assigned; only this binding's reference is cleared.
        target = null;
    }

}
