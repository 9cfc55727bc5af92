/*
 * Builds a full-screen diagnostic panel listing app version, device model, OS version, language,
 * country and purchase details, with markers for purchase and rating. The constructor sizes itself
 * and the inflated layout to the screen. It then appends each value to the text the layout already
 * holds in the matching TextView. The context must be a FragmentActivity, because it is cast to
 * one for the screen size.
 */
package com.seldarel.dazzcam.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.DeviceInfo;
import app.picker2.ScreenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldarel.dazzcam.R;

import android.text.TextUtils;

public class DeviceInfoView extends RelativeLayout {

    @BindView(R.id.text_app_version)
    TextView appVersionTextView;
    @BindView(R.id.text_device_name)
    TextView deviceNameTextView;
    @BindView(R.id.text_os_version)
    TextView osVersionTextView;
    @BindView(R.id.text_language)
    TextView languageTextView;
    @BindView(R.id.text_country)
    TextView countryTextView;
    @BindView(R.id.text_purchase)
    TextView purchaseTextView;
    @BindView(R.id.image_purchase_marker)
    ImageView purchaseMargkerImageView;
    @BindView(R.id.image_rating_marker)
    ImageView ratingMarkerImageview;

    private final View contentView;

    public DeviceInfoView(Context context, String purchased, boolean hasRated) {
        super(context);
        // A context that is not a FragmentActivity throws ClassCastException here.
        setLayoutParams(new LayoutParams(ScreenUtils.getScreenWidth((FragmentActivity) context), ScreenUtils.getScreenHeight((FragmentActivity) context)));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set explicitly on the next line.
        contentView = inflater.inflate(R.layout.device_info, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth((FragmentActivity) context), ScreenUtils.getScreenHeight((FragmentActivity) context)));

        addView(contentView);
        // The fields of this class are then filled by findViewById below.
        ButterKnife.bind(contentView);

        appVersionTextView = contentView.findViewById(R.id.text_app_version);
        appendText(appVersionTextView, DeviceInfo.getAppVersion(context));

        deviceNameTextView = contentView.findViewById(R.id.text_device_name);
        appendText(deviceNameTextView, DeviceInfo.getDeviceModel());

        osVersionTextView = contentView.findViewById(R.id.text_os_version);
        appendText(osVersionTextView, DeviceInfo.getOsVersion());

        languageTextView = contentView.findViewById(R.id.text_language);
        appendText(languageTextView, DeviceInfo.getLanguage());

        countryTextView = contentView.findViewById(R.id.text_country);
        appendText(countryTextView, DeviceInfo.getCountry());


        purchaseTextView = contentView.findViewById(R.id.text_purchase);
        // The purchase text starts on a new line; an empty string adds only the newline.
        appendText(purchaseTextView, "\n" + purchased);

        purchaseMargkerImageView = contentView.findViewById(R.id.image_purchase_marker);
        // The purchase marker shows only for a non-empty purchase string; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(purchased))
            purchaseMargkerImageView.setVisibility(View.VISIBLE);


        ratingMarkerImageview = contentView.findViewById(R.id.image_rating_marker);
        if (hasRated)
            ratingMarkerImageview.setVisibility(View.VISIBLE);

    }


    /**
     * Appends rather than replaces, so text already in the layout stays as a prefix to the value.
     */
    private void appendText(TextView tv, String text) {
        String currentText = tv.getText().toString();
        tv.setText(currentText + text);
    }
}
