/*
 * Application subclass that holds app-wide session values, reached by casting the application
 * context to datos as editarAvatarFragment does. Fields are public and most also have plain
 * getters or setters, so code may read or write them either way, with no checks.
 */
package com.zalvanor.wifi;

import android.app.Application;

public class datos extends Application {
    public int userId;

    public final String getAvatarName() {
        return this.avatarName;
    }

    public final int getProfileId() {
        return this.profileId;
    }

    public final String getModel() {
        return this.model;
    }

    public final int getPlayerChoice() {
        return this.playerChoice;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final int getPosition() {
        return this.position;
    }

    public int position;
    public int retryCount;
    public final void setCredential(String credential) {
        this.credential = credential;
    }

    public int playerChoice;
    public int duration;
    /**
     * Root that editarAvatarFragment appends paths such as "avatars/" and "xml5/Avatars.php" to,
     * so it needs its own trailing separator.
     */
    public String baseUrl;
    public final void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String software;
    public final void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int profileId;
    public final void setHours(int hours) {
        this.hours = hours;
    }

    public String model;
    public final void setUserId(int userId) {
        this.userId = userId;
    }

    public String credential;
    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public String avatarName;
    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public int hours;
    public final void setPosition(int position) {
        this.position = position;
    }

    public String title;
    public final void setSoftware(String software) {
        this.software = software;
    }

    /**
     * retryCount is set to 0 here; every other field keeps its Java default, 0 for ints and null
     * for strings.
     */
    public datos() {
        this.retryCount = 0;
    }
}
