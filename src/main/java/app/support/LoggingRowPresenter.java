/*
 * Full-width details row presenter that logs three lifecycle callbacks under the tag "f" and then
 * hands each one to the base class. Before the overview frame is laid out, the state is forced to
 * half. The frame is therefore always laid out in that state, whatever state the row was in
 * before.
 */
package app.support;

import android.util.Log;

import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public final class LoggingRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    public LoggingRowPresenter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public final void onLayoutOverviewFrame(FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder, int oldState, boolean logoChanged) {
        Log.v("f", "onLayoutOverviewFrame");
        // setState is called with STATE_HALF before the base onLayoutOverviewFrame on every call; keep this order.
        super.setState(viewHolder, STATE_HALF);
        super.onLayoutOverviewFrame(viewHolder, oldState, logoChanged);
    }

    @Override
    public final void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        Log.v("f", "onBindRowViewHolder");
        // Binding and attaching keep the base behaviour; the only addition is the verbose log
        // line.
        super.onBindRowViewHolder(viewHolder, item);
    }

    @Override
    public final void onRowViewAttachedToWindow(RowPresenter.ViewHolder viewHolder) {
        Log.v("f", "onRowViewAttachedToWindow");
        super.onRowViewAttachedToWindow(viewHolder);
    }
}
