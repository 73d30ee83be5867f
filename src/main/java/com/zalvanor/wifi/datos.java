package com.zalvanor.wifi;

import android.app.Application;

/**
 * Application-wide state shared between screens. Other code reaches it by casting
 * getApplicationContext() to this class, so this must be the app's application class or those
 * casts throw.
 */
public class datos extends Application {
    public int userId;

    public final String getAvatarName() {
        return this.avatarName;
    }

    public final int getProfileId() {
        return this.profileId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final int getSelectedMovieId() {
        return this.selectedMovieId;
    }

    public final int getDuration() {
        return this.duration;
    }

    /**
     * Used as a prefix with "avatars/" appended directly, so it must end with a slash, e.g. "B/"
     * plus "a.png" gives "B/avatars/a.png".
     */
    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final int getPosition() {
        return this.position;
    }

    public int position;
    public int retryCount;
    public final void setVideoUrl(String str) {
        this.videoUrl = str;
    }

    public int selectedMovieId;
    public int duration;
    public String baseUrl;
    public final void setAvatarName(String str) {
        this.avatarName = str;
    }

    public String authToken;
    public final void setProfileId(int i) {
        this.profileId = i;
    }

    public int profileId;
    public final void setResumeTime(int i) {
        this.resumeTime = i;
    }

    public String userName;
    public final void setUserId(int i) {
        this.userId = i;
    }

    public String videoUrl;
    public final void setDuration(int i) {
        this.duration = i;
    }

    public String avatarName;
    public final void setBaseUrl(String str) {
        this.baseUrl = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public int resumeTime;
    public final void setPosition(int i) {
        this.position = i;
    }

    public String title;
    public final void setAuthToken(String str) {
        this.authToken = str;
    }

    /**
     * Only retryCount is set here; every other field keeps its Java default (0 or null) until a
     * setter or direct write runs.
     */
    public datos() {
        this.retryCount = 0;
    }
}
