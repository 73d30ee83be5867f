// Stand-in for LibVLC's MediaPlayer with its Event, EventListener and TrackDescription: plays nothing; keeps the media, play state, time, length, tracks, chosen tracks, listener and attached layout.
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public static class Event extends AbstractVLCEvent {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Stopped = 262;
        public static final int EncounteredError = 266;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public final LibVLC libVLC;
    public Media media;
    public VLCVideoLayout videoLayout;
    public EventListener eventListener;
    public boolean playing, released;
    public long time;
    /** The length of the media in ms; 0 (unknown) until someone gives it. */
    public long length;
    /** The tracks of the media; none until someone gives them. */
    public TrackDescription[] audioTracks = new TrackDescription[0], spuTracks = new TrackDescription[0];
    public int audioTrack = -1, spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    /** The display manager argument is unused (the callers pass null). */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        videoLayout = layout;
    }

    public void detachViews() {
        videoLayout = null;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
        time = 0;
    }

    /**
     * Sends no event here; LibVLC's player reports Opening, Buffering and Playing to the event
     * listener as it starts.
     */
    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    /**
     * Sends no Stopped event, unlike LibVLC's player.
     */
    public void stop() {
        playing = false;
        time = 0;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    /**
     * Only stores the value; LibVLC's player seeks the media, and its time moves on as it plays.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public long getLength() {
        return length;
    }

    public int getAudioTracksCount() {
        return audioTracks.length;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int index) {
        audioTrack = index;
    }

    public int getSpuTracksCount() {
        return spuTracks.length;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public void setSpuTrack(int index) {
        spuTrack = index;
    }
}
