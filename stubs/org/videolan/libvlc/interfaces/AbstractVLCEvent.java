// Stand-in for LibVLC's AbstractVLCEvent: the base type of MediaPlayer.Event.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
}
