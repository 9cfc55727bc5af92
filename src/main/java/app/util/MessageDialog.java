/*
 * A dialog with a title and a message chosen by a type key, shown near the top of the screen over
 * a transparent background. It dismisses itself two seconds after each show.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.seldarel.dazzcam.R;

public class MessageDialog extends Dialog {

    TextView titleView;
    TextView messageView;

    String titleText;
    String messageText;

    /**
     * An unrecognised type leaves both texts null, which TextView shows as empty. A null type
     * throws NullPointerException.
     */
    public MessageDialog(Context context,String message_type) {
        super(context);

        if(message_type.equals("no_internet")){
            titleText = "You're Offline!";
            messageText = "Please connect to internet to proceed.";
        }
        else if(message_type.equals("ad_load_failed")){
            titleText = "Connection Error!";
            messageText = "Ad has failed to load.Please try again.";
        }
        else if(message_type.equals("no_billing_available")){
            titleText = "Can not connect to Google Play!";
            messageText = "Please log into your Google account and enable Google Play service.";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_internet_dialog);

        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);

        titleView.setText(titleText);
        messageView.setText(messageText);

        getWindow().setWindowAnimations(R.style.NoInternetDialogAnimation);
        // Pins the window to the top, offset 100 px downward.
        getWindow().getAttributes().gravity = Gravity.TOP;
        getWindow().getAttributes().y = 100;
        // Transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dismiss automatically two seconds after being shown
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("kestrel_debug", "onShow: ");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },2000);
            }
        });


    }

}
