/*
 * RecyclerView adapter that shows one title per ListItem in the item_row2 layout and starts
 * loading a season when a row is tapped. Each view holder registers itself as its row's click
 * listener. onClick reaches the TemporadasActivity through the adapter's listener and reads the
 * season number from the activity's seasons list at the tapped position. It stores that number on
 * the fragment's video and then runs a new SeasonLoader.
 */
package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvanor.wifi.R;
import com.zalvanor.wifi.TemporadasActivity;
import com.zalvanor.wifi.TemporadasFragment;

import java.util.List;

public final class ItemListAdapter extends RecyclerView.Adapter {
    public List<ListItem> items;
    public SeasonListener listener;

    public ItemListAdapter(List<ListItem> items, SeasonListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row2, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.titleView.setText(items.get(position).title);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            // Hands the chosen season to the activity's fragment and starts its task
            TemporadasActivity activity = ((TemporadasActivity.SeasonClickListener) listener).activity;
            TemporadasFragment fragment = activity.fragment;
            // The position indexes activity.seasons, not this adapter's items, so both lists must
            // keep the same order.
            int season = ((ListItem) activity.seasons.get(position)).index;
            fragment.video.season = season;
            VideoItem video = fragment.video;
            // The arguments are read from the video after its season was set above, so the loader
            // gets the new season.
            fragment.new SeasonLoader(video.season, video.videoId, fragment.app.profileId, 1).execute();
        }

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.texto);
            view.setOnClickListener(this);
        }
    }
}
