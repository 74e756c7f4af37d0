// Stand-in for libVLC's MediaPlayer: opens and reads the media URL and reports playback events; it renders nothing.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Media time is counted from bytes at a fixed rate of BYTES_PER_MS; the length comes from the size of the
 * media (0 for a stream without one, which is then not seekable). play posts Opening; the read reports
 * Buffering in quarters of CACHE_MS, then Playing, then TimeChanged every TICK_MS, and at the end TimeChanged,
 * EndReached and Stopped; a failure to open or read reports EncounteredError. Reading keeps CACHE_MS ahead of
 * the play clock, which runs in real time while playing and never passes what has been read. Events reach the
 * listener on the main thread in that order; after stop, setMedia or release no event of the old read arrives.
 * Reaching Playing is logged (tag VLC) with the URL.
 */
public class MediaPlayer {
    /** 250 bytes per ms of media, 2 Mbit/s. */
    static final long BYTES_PER_MS = 250;
    static final long CACHE_MS = 1000;
    static final long TICK_MS = 250;
    static final int TIMEOUT_MS = 20000;

    public static class Event {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private volatile EventListener listener;
    private Media media;
    private Input input;
    private int state = Event.Stopped;
    private long time;
    private long length;
    private int volume = 100;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        cancelInput();
        this.media = media;
        state = Event.Stopped;
        time = 0;
        length = 0;
        post(null, Event.MediaChanged, 0);
    }

    public synchronized void play() {
        if (released || media == null) {
            return;
        }
        if (input != null) {
            if (input.paused) {
                input.paused = false;
                input.restartClock();
                state = input.playing ? Event.Playing : Event.Buffering;
                if (input.playing) {
                    post(null, Event.Playing, 0);
                }
                notifyAll();
            }
            return;
        }
        time = 0;
        state = Event.Opening;
        post(null, Event.Opening, 0);
        input = new Input(media.uri);
        input.start();
    }

    public synchronized void pause() {
        if (input != null && !input.paused) {
            input.paused = true;
            state = Event.Paused;
            post(null, Event.Paused, 0);
        }
    }

    public synchronized void stop() {
        if (input != null) {
            cancelInput();
            state = Event.Stopped;
            post(null, Event.Stopped, 0);
        }
    }

    public synchronized void release() {
        cancelInput();
        listener = null;
        released = true;
        vout.callbacks.clear();
    }

    public synchronized boolean isPlaying() {
        return input != null && !input.paused;
    }

    public synchronized boolean isSeekable() {
        return input != null && length > 0;
    }

    /** The event code of the last state reached: 258 opening ... 262 stopped, 266 error. */
    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int setVolume(int volume) {
        if (volume < 0 || volume > 200) {
            return -1;
        }
        this.volume = volume;
        return 0;
    }

    public synchronized float getPosition() {
        return length > 0 ? (float) time / length : 0f;
    }

    public synchronized void setPosition(float position) {
        if (length > 0) {
            setTime((long) (position * length));
        }
    }

    public synchronized long getLength() {
        return length;
    }

    public synchronized long getTime() {
        return time;
    }

    /** Seeks a seekable media; the read is opened again from the new time. Returns the time set, or -1. */
    public synchronized long setTime(long time) {
        if (input == null || length <= 0) {
            return -1;
        }
        this.time = Math.max(0, Math.min(time, length - 1));
        input.seekTo = this.time;
        input.restartClock();
        notifyAll();
        post(null, Event.TimeChanged, 0);
        return this.time;
    }

    /** Media plays in real time, whatever clock the host's main looper runs on. */
    static long now() {
        return System.nanoTime() / 1000000;
    }

    private void cancelInput() {
        if (input != null) {
            input.cancel();
            input = null;
            notifyAll();
        }
    }

    /** Posts an event to the main thread; an event of a read that was cancelled meanwhile is dropped. */
    private void post(final Input from, final int type, float buffering) {
        final Event event = new Event(type, buffering);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null && (from == null || !from.cancelled)) {
                    l.onEvent(event);
                }
            }
        });
    }

    /** One read of the media on its own thread, from play until stop, end or error. */
    private final class Input extends Thread {
        private final Uri uri;
        volatile boolean cancelled;
        boolean paused;
        boolean playing;
        long seekTo = -1;
        private long clockTime;
        private long clockWall;
        private HttpURLConnection connection;
        private InputStream stream;

        Input(Uri uri) {
            super("vlc-input");
            setDaemon(true);
            this.uri = uri;
        }

        /** Called with the player locked. */
        void restartClock() {
            clockTime = time;
            clockWall = now();
        }

        /** Called with the player locked; closing the connection ends a read that blocks. */
        void cancel() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            long from = 0;
            try {
                while (from >= 0) {
                    from = readFrom(from);
                }
            } catch (IOException | InterruptedException e) {
                finish(Event.EncounteredError);
            } finally {
                close();
            }
        }

        /** Reads from a media time; returns the time of a seek to read from next, or -1 when done. */
        private long readFrom(long fromMs) throws IOException, InterruptedException {
            close();
            long[] total = new long[1];
            long pos = open(fromMs * BYTES_PER_MS, total);
            long start = pos;
            long lastTick = 0;
            int lastPercent = -1;
            boolean eof = false;
            byte[] buffer = new byte[16 * 1024];
            synchronized (MediaPlayer.this) {
                if (cancelled) {
                    return -1;
                }
                length = total[0] > 0 ? total[0] / BYTES_PER_MS : 0;
                time = pos / BYTES_PER_MS;
                restartClock();
            }
            while (true) {
                synchronized (MediaPlayer.this) {
                    while (paused && !cancelled && seekTo < 0) {
                        MediaPlayer.this.wait();
                    }
                    if (cancelled) {
                        return -1;
                    }
                    if (seekTo >= 0) {
                        long to = seekTo;
                        seekTo = -1;
                        return to;
                    }
                    long now = now();
                    long read = pos / BYTES_PER_MS;
                    if (playing) {
                        time = Math.min(clockTime + now - clockWall, read);
                        if (time == read) {
                            restartClock();
                        }
                        if (eof && time >= read) {
                            finish(Event.EndReached);
                            return -1;
                        }
                        if (now - lastTick >= TICK_MS) {
                            lastTick = now;
                            post(this, Event.TimeChanged, 0);
                        }
                    }
                    if (eof || read >= time + CACHE_MS) {
                        MediaPlayer.this.wait(20);
                        continue;
                    }
                }
                int n = stream.read(buffer);
                if (n < 0) {
                    eof = true;
                } else {
                    pos += n;
                }
                if (!playing) {
                    int percent = eof ? 100 : (int) Math.min(100, (pos - start) * 4 / (CACHE_MS * BYTES_PER_MS) * 25);
                    synchronized (MediaPlayer.this) {
                        if (cancelled) {
                            return -1;
                        }
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            if (!paused) {
                                state = Event.Buffering;
                            }
                            post(this, Event.Buffering, percent);
                        }
                        if (percent == 100) {
                            playing = true;
                            restartClock();
                            if (!paused) {
                                state = Event.Playing;
                                post(this, Event.Playing, 0);
                                Log.i("VLC", "playing " + uri + " length " + length + " ms");
                            }
                        }
                    }
                }
            }
        }

        /** Opens the media at a byte offset; returns the offset reached and sets total[0] to its size, or -1. */
        private long open(long offset, long[] total) throws IOException {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                if (offset > 0) {
                    c.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                synchronized (MediaPlayer.this) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    connection = c;
                }
                int code = c.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                stream = c.getInputStream();
                long size = contentLength(c);
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    total[0] = size < 0 ? -1 : offset + size;
                    return offset;
                }
                total[0] = size;
                return skip(offset);
            }
            if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                File file = new File(scheme == null ? uri.toString() : uri.getPath());
                stream = new FileInputStream(file);
                total[0] = file.length();
                return skip(offset);
            }
            throw new IOException("cannot open " + uri);
        }

        private long contentLength(HttpURLConnection c) {
            try {
                return Long.parseLong(c.getHeaderField("Content-Length"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private long skip(long offset) throws IOException {
            long done = 0;
            while (done < offset) {
                long n = stream.skip(offset - done);
                if (n <= 0) {
                    if (stream.read() < 0) {
                        break;
                    }
                    n = 1;
                }
                done += n;
            }
            return done;
        }

        private void close() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            stream = null;
            synchronized (MediaPlayer.this) {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }

        /** Ends this read at the end of the media (EndReached, then Stopped) or on a failure (EncounteredError). */
        private void finish(int type) {
            synchronized (MediaPlayer.this) {
                if (cancelled) {
                    return;
                }
                if (input == this) {
                    input = null;
                }
                if (type == Event.EndReached) {
                    state = Event.Stopped;
                    post(this, Event.TimeChanged, 0);
                    post(this, Event.EndReached, 0);
                    post(this, Event.Stopped, 0);
                } else {
                    state = Event.EncounteredError;
                    post(this, Event.EncounteredError, 0);
                }
            }
        }
    }

    /** The video output: keeps the view, the window size and the callbacks; it draws nothing. */
    private static final class Vout implements IVLCVout {
        final List<Callback> callbacks = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceView view;
        private boolean attached;
        int width;
        int height;

        @Override
        public void setVideoView(SurfaceView videoView) {
            view = videoView;
        }

        @Override
        public void attachViews() {
            if (view == null || attached) {
                return;
            }
            attached = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (attached) {
                        for (Callback c : new ArrayList<>(callbacks)) {
                            c.onSurfacesCreated(Vout.this);
                        }
                    }
                }
            });
        }

        @Override
        public void detachViews() {
            if (!attached) {
                return;
            }
            attached = false;
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
