/*
 * Leanback presenter that builds ImageCardView cards for VideoItems and loads each poster into its
 * card with Picasso. onCreateViewHolder stores the parent's context in the static appContext
 * before the view holder is built. The holder's constructor and the poster target both read that
 * field, so no holder can exist before a create call. Binding sets the title and description,
 * sizes the image view, and then requests the poster resized to the card size, with camara2 shown
 * on failure. The card size lives in static fields shared by every instance.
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

public final class MovieCardPresenter extends Presenter {
    /**
     * Shared by all instances and overwritten by each create call, so the context of the most
     * recent parent is the one used.
     */
    public static Context appContext;
    public static int cardWidth = 200;
    public static int cardHeight = 300;
    /**
     * Passed to setCardType on each new card; a change affects only cards created after it.
     */
    public int cardType = 0;

    /**
     * Picasso callback that puts the loaded bitmap into the card's main image, or the error
     * drawable if loading fails.
     */
    public static final class MoviePosterTarget implements Target {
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

        public MoviePosterTarget(ImageCardView cardView) {
            this.cardView = cardView;
        }
    }

    public static final class MovieViewHolder extends Presenter.ViewHolder {
        public ImageCardView cardView;
        /**
         * Held on the holder, so the target stays referenced for as long as the card does.
         */
        public MoviePosterTarget posterTarget;
        public Drawable placeholder;

        public MovieViewHolder(View view) {
            super(view);
            cardView = (ImageCardView) view;
            posterTarget = new MoviePosterTarget(cardView);
            // Each holder loads its own placeholder drawable from appContext.
            placeholder = appContext.getResources().getDrawable(R.drawable.camara2);
        }
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoItem videoItem = (VideoItem) item;
        MovieViewHolder movieViewHolder = (MovieViewHolder) viewHolder;
        // With a null posterUrl nothing on the card changes, so a reused card keeps the text and
        // image of its previous item.
        if (videoItem.posterUrl != null) {
            movieViewHolder.cardView.setTitleText(videoItem.title);
            movieViewHolder.cardView.setContentText(videoItem.description);
            ImageCardView cardView = movieViewHolder.cardView;
            ViewGroup.LayoutParams layoutParams = cardView.getMainImageView().getLayoutParams();
            // The same two numbers also go through Dimens.dpToPx for the request below; change
            // cardWidth or cardHeight and both uses follow.
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            cardView.getMainImageView().setLayoutParams(layoutParams);
            URI uri = null;
            try {
                uri = new URI(videoItem.posterUrl);
            } catch (URISyntaxException e) {
            }
            // An address that is not a valid URI is passed on as it is
            String imageUrl = uri != null ? uri.toString() : videoItem.posterUrl;
            RequestCreator request = Picasso.with(appContext).load(imageUrl);
            int targetWidth = Dimens.dpToPx(appContext, cardWidth);
            int targetHeight = Dimens.dpToPx(appContext, cardHeight);
            request.resize(targetWidth, targetHeight);
            request.error(movieViewHolder.placeholder);
            request.into(movieViewHolder.posterTarget);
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
        return new MovieViewHolder(cardView);
    }

    @Override
    public final void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
    }
}
