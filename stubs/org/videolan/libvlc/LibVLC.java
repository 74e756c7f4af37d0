// Stand-in for libVLC's LibVLC instance: holds the context the players are created with; it loads no native library.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    final Context context;

    public LibVLC(Context context) {
        this.context = context;
    }

    /** Nothing native is held, so nothing is freed. */
    public void release() {
    }
}
