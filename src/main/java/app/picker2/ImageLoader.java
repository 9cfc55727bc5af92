/*
 * Loads an image URL into an ImageView with Glide, using a shared placeholder and a downscaled
 * request. The static load forwards to Companion.load, which builds one request per call and
 * attaches a listener. On failure the listener records the URL as TRUE in the static loadedUrls
 * map, and on success it clears the view's background. The map is shared by all calls and is not
 * cleared by this class.
 */
package app.picker2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seldarel.dazzcam.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class ImageLoader {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG = ImageLoader.class.getName();
    private static HashMap<String, Boolean> loadedUrls = new HashMap<>();

    public static final HashMap getLoadedUrls() {
        return loadedUrls;
    }

    public static final void load(String imageUrl, ImageView view, View progressbar) {
        Companion.load(imageUrl, view, progressbar);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final HashMap<String, Boolean> getLoadedUrls() {
            return ImageLoader.getLoadedUrls();
        }

        public final void load(String imageUrl, ImageView view, View progressbar) {
            // With a null view, or a view without a context, nothing is loaded and no listener
            // runs.
            if (view != null && view.getContext() != null) {
                // thumbnail(0.05F) also loads a copy at 5 percent of the full size, which can show
                // before the full image arrives.
                RequestBuilder<Drawable> request = Glide.with(view.getContext()).load(imageUrl).thumbnail(0.05F);
                int placeholderRes = R.drawable.placeholder;
                // Both apply calls merge into the request, so it keeps the 200x200 override and
                // caches at every disk level; the placeholder image also stands in on error.
                request.placeholder(placeholderRes).error(placeholderRes).transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().override(200, 200)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new ImageLoadListener(imageUrl, view))
                        .into(view);
            }
        }

        private static final class ImageLoadListener implements RequestListener<Drawable> {
            final
            String imageUrl;
            final ImageView view;

            ImageLoadListener(String imageUrl, ImageView view) {
                this.imageUrl = imageUrl;
                this.view = view;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on to show the error placeholder.
                ImageLoader.Companion.getLoadedUrls().put(imageUrl, Boolean.TRUE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Color 0 makes the background fully transparent; returning false lets Glide still
                // place the drawable into the view.
                this.view.setBackgroundColor(0);
                return false;
            }
        }
    }
}
