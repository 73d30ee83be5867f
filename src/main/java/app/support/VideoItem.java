package app.support;

import java.io.Serializable;

/**
 * One card of a row: a movie, series, episode, season, channel or avatar. Screens hand it on in
 * the extras "video" and "Movie", so it is Serializable.
 */
public class VideoItem implements Serializable {
    public int type;
    public int videoId;
    public int key;
    public int season;
    public int episode;
    public int seasonCount;
    public int index;
    public int rowIndex;
    public int itemIndex;
    public int channelNumber;
    public int offset;
    public int videoType;
    public int resumeTime;
    public long duration;
    public String id;
    public String title;
    public String description;
    public String subtitle;
    public String label;
    public String posterUrl;
    public String videoUrl;
    public String subtitleUrl;
    public String trailer;
    public String streamUrl;
    public String avatarName;
}
