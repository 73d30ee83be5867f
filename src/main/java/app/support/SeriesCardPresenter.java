/*
 * Leanback presenter that builds ImageCardView cards for VideoItems and loads each poster into its
 * card with Picasso, at a fixed size of 300 by 169. onCreateViewHolder stores the parent's context
 * in the static appContext before the view holder is built. The holder's constructor and the
 * poster target both read that field, so no holder can exist before a create call. Binding sets
 * the title and description, sizes the image view, and then requests the poster resized to the
 * same numbers, with camara2 shown on failure.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import com.zalvanor.wifi.R;

import java.net.URI;
import java.net.URISyntaxException;

public final class SeriesCardPresenter extends Presenter {
    /**
     * Shared by all instances and overwritten by each create call, so the context of the most
     * recent parent is the one used.
     */
    public static Context appContext;
    /**
     * Passed to setCardType on each new card; a change affects only cards created after it.
     */
    public int cardType = 0;

    /**
     * Picasso callback that puts the loaded bitmap into the card's main image, or the error
     * drawable if loading fails.
     */
    public static final class SeriesPosterTarget implements Target {
        public ImageCardView cardView;

        @Override
        public final void onBitmapFailed(Drawable drawable) {
            cardView.setMainImage(drawable);
        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            cardView.setMainImage(new BitmapDrawable(appContext.getResources(), bitmap));
        }

        @Override
        public final void onPrepareLoad(Drawable drawable) {
        }

        public SeriesPosterTarget(ImageCardView cardView) {
            this.cardView = cardView;
        }
    }

    public static final class SeriesViewHolder extends Presenter.ViewHolder {
        public ImageCardView cardView;
        /**
         * Held on the holder, so the target stays referenced for as long as the card does.
         */
        public SeriesPosterTarget posterTarget;
        public Drawable placeholder;

        public SeriesViewHolder(View view) {
            super(view);
            cardView = (ImageCardView) view;
            posterTarget = new SeriesPosterTarget(cardView);
            // Each holder loads its own placeholder drawable from appContext.
            placeholder = appContext.getResources().getDrawable(R.drawable.camara2);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoItem videoItem = (VideoItem) item;
        SeriesViewHolder seriesViewHolder = (SeriesViewHolder) viewHolder;
        // With a null posterUrl nothing on the card changes, so a reused card keeps the text and
        // image of its previous item.
        if (videoItem.posterUrl != null) {
            seriesViewHolder.cardView.setTitleText(videoItem.title);
            seriesViewHolder.cardView.setContentText(videoItem.description);
            ImageCardView cardView = seriesViewHolder.cardView;
            ViewGroup.LayoutParams layoutParams = cardView.getMainImageView().getLayoutParams();
            // Fixed 300 by 169 is close to 16:9 (300 × 9 / 16 = 168.75); the same numbers go to
            // Dimens.dpToPx below, so change them together.
            layoutParams.width = 300;
            layoutParams.height = 169;
            cardView.getMainImageView().setLayoutParams(layoutParams);
            URI uri = null;
            try {
                uri = new URI(videoItem.posterUrl);
            } catch (URISyntaxException e) {
            }
            // An address that is not a valid URI is passed on as it is
            String imageUrl = uri != null ? uri.toString() : videoItem.posterUrl;
            RequestCreator request = Picasso.with(appContext).load(imageUrl);
            int targetWidth = Dimens.dpToPx(appContext, 300);
            int targetHeight = Dimens.dpToPx(appContext, 169);
            request.resize(targetWidth, targetHeight);
            request.error(seriesViewHolder.placeholder);
            request.into(seriesViewHolder.posterTarget);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        appContext = parent.getContext();
        ImageCardView cardView = new ImageCardView(appContext);
        cardView.setCardType(cardType);
        cardView.setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(appContext.getResources().getColor(R.color.fastlane_background));
        return new SeriesViewHolder(cardView);
    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
    }
}
