package app.support;

/**
 * Shows the VideoItem's title, subtitle and description in the details row.
 */
public final class DefaultRowPresenter extends androidx.leanback.widget.AbstractDetailsDescriptionPresenter {
    @Override
    public final void onBindDescription(androidx.leanback.widget.AbstractDetailsDescriptionPresenter.ViewHolder viewHolder, Object item) {
        VideoItem video = (VideoItem) item;
        viewHolder.getTitle().setText(video.title);
        viewHolder.getSubtitle().setText(video.subtitle);
        viewHolder.getBody().setText(video.description);
    }
}
