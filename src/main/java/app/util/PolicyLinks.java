/*
 * Opens the privacy policy or the terms page in TermsAndServicesActivity when the device is
 * online, passing the page address and title as the "url" and "title" extras. When the device is
 * offline it shows a long toast and starts nothing.
 */
package app.util;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TermsAndServicesActivity;

public class PolicyLinks {

    public static void openPrivacyPolicy(FragmentActivity activity){

        if(!AppUtils.Companion.isOnline(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
        }
        else {
            Intent policy_web_view = new Intent(activity, TermsAndServicesActivity.class);
            policy_web_view.putExtra("url","https://policy.example/privacy-policy");
            policy_web_view.putExtra("title","Privacy Policy");
            activity.startActivity(policy_web_view);
        }
    }

    public static void openTermsAndConditions(FragmentActivity activity){

        if(!AppUtils.Companion.isOnline(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_message),Toast.LENGTH_LONG).show();
        }
        else {
            Intent policy_web_view = new Intent(activity, TermsAndServicesActivity.class);
            policy_web_view.putExtra("url","https://policy.example/terms-conditions");
            policy_web_view.putExtra("title","Terms and Conditions");
            activity.startActivity(policy_web_view);
        }
    }
}
