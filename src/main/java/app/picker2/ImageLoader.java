package app.picker2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.imageload.cache.CacheStrategy;
import app.imageload.request.BaseOptions;
import app.imageload.request.ImageOptions;
import app.imageload.request.LoadListener;
import app.imageload.source.DataOrigin;
import app.imageload.target.ImageTarget;
import app.imageload.cache.LoadException;
import app.imageload.transition.CrossFadeOptions;
import app.resources.ResDrawables;
import app.runtime.ConstructorMarker;
import app.runtime.Preconditions;

import java.util.HashMap;

public final class ImageLoader {
    public static final Companion Companion = new Companion((ConstructorMarker) null);
    private static final String TAG = ImageLoader.class.getName();
    /**
     * Shared static map. Entries are only ever added, each mapped to TRUE, and only from
     * onLoadFailed.
     */
    private static HashMap<String, Boolean> loadedUrls = new HashMap<>();

    public static final HashMap getLoadedUrls() {
        return loadedUrls;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final HashMap<String, Boolean> getLoadedUrls() {
            return ImageLoader.getLoadedUrls();
        }

        public final void load(String imageUrl, ImageView view, View progressbar) {
            Preconditions.checkNotNullParameter(imageUrl, "imageUrl");
            // A null view, or a view with no context, makes this a silent no-op with no load
            // started.
            if (view != null && view.getContext() != null) {
                BaseOptions request = com.bumptech.glide.b_2.t(view.getContext()).t(imageUrl).G0(0.05F);
                int placeholderRes = ResDrawables.placeholderRes;
                ((com.bumptech.glide.i_2) ((com.bumptech.glide.i_2) request.placeholder(placeholderRes)).g(placeholderRes)).H0(CrossFadeOptions.withCrossFade())
                        .a(new ImageOptions().overrideSize(200, 200)).a(new ImageOptions().cacheStrategy(CacheStrategy.ALL))
                        .z0(new ImageLoadListener(imageUrl, view))
                        .x0(view);
            }
        }

        /**
         * Both callbacks return false and do not take over the result. Their work is side effects
         * only.
         */
        private static final class ImageLoadListener implements LoadListener<Drawable> {
            final
            String imageUrl;
            final ImageView view;

            ImageLoadListener(String imageUrl, ImageView view) {
                this.imageUrl = imageUrl;
                this.view = view;
            }

            @Override
            public boolean onLoadFailed(LoadException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                Preconditions.checkNotNullParameter(model, "model");
                Preconditions.checkNotNullParameter(target, "target");
                // Records the URL on failure only. Successful loads never add an entry.
                ImageLoader.Companion.getLoadedUrls().put(imageUrl, Boolean.TRUE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataOrigin dataSource, boolean isFirstResource) {
                Preconditions.checkNotNullParameter(resource, "resource");
                Preconditions.checkNotNullParameter(model, "model");
                Preconditions.checkNotNullParameter(target, "target");
                Preconditions.checkNotNullParameter(dataSource, "dataSource");
                // Color 0 is fully transparent, clearing any background once the image is ready.
                this.view.setBackgroundColor(0);
                return false;
            }
        }
    }
}
