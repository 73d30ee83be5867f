// Stand-in for LibVLC's LibVLC: loads no native library; keeps its options and user agent.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    public final List<String> options;
    public String appName, userAgent;
    public boolean released;

    public LibVLC(Context context) {
        this(context, new ArrayList<String>());
    }

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void setUserAgent(String name, String http) {
        appName = name;
        userAgent = http;
    }

    public void release() {
        released = true;
    }
}
