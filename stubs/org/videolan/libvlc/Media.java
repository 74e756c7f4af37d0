// Stand-in for libVLC's Media: names the URI a MediaPlayer opens and reads.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Lets go of the caller's reference; a MediaPlayer given this media keeps reading it, as libVLC's keeps its own. */
    public void release() {
    }
}
