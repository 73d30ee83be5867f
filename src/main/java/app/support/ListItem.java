/*
 * A display title paired with an index, which is used as the season number when the row is tapped.
 */
package app.support;

public final class ListItem {
    public String title;
    public int index;

    public ListItem(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
