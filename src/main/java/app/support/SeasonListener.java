package app.support;

/**
 * What ItemListAdapter is handed for the season strip's clicks; TemporadasActivity.SeasonClickListener
 * carries the activity whose fragment loads the chosen season.
 */
public interface SeasonListener {
}
