/*
 * The constructor wires the RecyclerView to an inline adapter whose rows come from TITLES, and
 * each row's tap is routed to onItemClick by its title resource. The purchased flag is read from
 * PurchaseViewModel only in refresh() and changes just the premium row's label. For feedback, a
 * DeviceInfoView is built off screen, rendered to a JPEG and passed to IntentHelper for the
 * e-mail.
 */
package app.drawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.activity.PurchaseActivity;
import com.seldarel.dazzcam.customviews.DeviceInfoView;

import java.io.FileOutputStream;
import java.io.IOException;

import app.purchase.PurchaseViewModel;
import app.rating.RatingDialog;
import app.util.FileStorage;
import app.util.IntentHelper;
import app.util.PolicyLinks;

/**
 * The landing screen's drawer list: premium, rate, feedback, privacy policy and terms. A tap closes
 * the drawer and runs the item; refresh() shows whether anything is owned.
 */
public class NavigationDrawer {

    /**
     * These ids are both the row order and the action keys: onItemClick compares against them, so
     * a new entry needs its own branch there or it falls into the terms branch.
     */
    private static final int[] TITLES = {R.string.drawer_premium, R.string.drawer_rate,
            R.string.drawer_feedback, R.string.drawer_privacy_policy, R.string.drawer_terms};

    private final FragmentActivity activity;
    private final DrawerLayout drawerLayout;
    private final PurchaseViewModel viewModel;
    private final RecyclerView.Adapter<ItemHolder> adapter;
    /**
     * Stays false until refresh() first runs, so the premium row shows its plain label until then.
     */
    private boolean purchased;

    public NavigationDrawer(FragmentActivity activity, DrawerLayout drawerLayout, RecyclerView recyclerView,
                            PurchaseViewModel viewModel) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.viewModel = viewModel;
        adapter = new RecyclerView.Adapter<ItemHolder>() {
            @NonNull
            @Override
            public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_navigation_drawer, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
                int title = TITLES[position];
                // Only the label changes; the click below still reads TITLES, so a premium row
                // marked active still opens the purchase screen.
                if (title == R.string.drawer_premium && purchased) {
                    title = R.string.drawer_premium_active;
                }
                holder.title.setText(title);
                // The position is read when the tap happens, not when the row is bound, so a row
                // that has moved since binding runs its current item.
                holder.itemView.setOnClickListener(v -> onItemClick(TITLES[holder.getAdapterPosition()]));
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Call this after purchases change; it rebinds every row, although only the premium label
     * depends on the flag.
     */
    public void refresh() {
        purchased = viewModel.hasPurchases();
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(int title) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (title == R.string.drawer_premium) {
            Intent intent = new Intent(activity, PurchaseActivity.class);
            intent.putExtra(PurchaseActivity.EXTRA_OPEN_MINIMIZED, false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
        } else if (title == R.string.drawer_rate) {
            IntentHelper.openStoreListing(activity);
        } else if (title == R.string.drawer_feedback) {
            sendFeedback();
        } else if (title == R.string.drawer_privacy_policy) {
            PolicyLinks.openPrivacyPolicy(activity);
        } else {
            // Any title not matched above lands here, and in TITLES that is only the terms entry.
            PolicyLinks.openTermsAndConditions(activity);
        }
    }

    /** Renders the device information to an image and attaches it to a feedback e-mail. */
    private void sendFeedback() {
        // The device image carries the premium-active label only when something is owned;
        // otherwise it gets an empty string.
        String purchase = viewModel.hasPurchases() ? activity.getString(R.string.drawer_premium_active) : "";
        DeviceInfoView infoView = new DeviceInfoView(activity, purchase, RatingDialog.isRated());
        // The view is never attached, so it is measured and laid out by hand at the size its
        // layout params give before it can draw.
        ViewGroup.LayoutParams params = infoView.getLayoutParams();
        infoView.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        infoView.layout(0, 0, params.width, params.height);
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 600 view needs about 2.6 MB here.
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        infoView.draw(new Canvas(bitmap));
        String path = FileStorage.getDeviceInfoImagePath();
        boolean written;
        // The catch also covers closing the stream, so a failed close after a successful compress
        // still counts as not written.
        try (FileOutputStream out = new FileOutputStream(path)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("NavigationDrawer", "Cannot write " + path, e);
            written = false;
        }
        // The e-mail is sent either way; the flag tells IntentHelper whether the image at path was
        // written.
        IntentHelper.sendFeedbackEmail(activity, path, written);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.drawer_item_title);
        }
    }
}
