// Stand-in for PLDroidPlayer's PLMediaPlayer: opens and reads the media URL and reports player events; it decodes and renders nothing.
package com.pili.pldroid.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

/**
 * Media time is counted from bytes at a fixed rate of BYTES_PER_MS. After the first bytes arrive the player is
 * prepared; once started it renders: the clock runs in real time and reading stays up to the max cache ahead of
 * it. When the clock catches up with what was read it reports buffering start (701) and, once the cache is full
 * again, buffering end (702). At the end of the data it completes. Listeners are called on the main thread in
 * that order; after release nothing more is reported.
 */
public class PLMediaPlayer {
    static final long BYTES_PER_MS = 250;
    private static final int PREPARED = -100;
    private static final int COMPLETION = -101;
    private static final int ERROR = -102;
    private static final int INFO_BUFFERING_START = 701;
    private static final int INFO_BUFFERING_END = 702;
    private static final int INFO_VIDEO_RENDERING_START = 3;
    private static final int INFO_AUDIO_RENDERING_START = 10002;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer plMediaPlayer);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer plMediaPlayer);
    }

    /**
     * No setter takes this listener here, so no video size is ever reported; the library reports
     * the decoded video's size through it.
     */
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer plMediaPlayer, int errorCode);
    }

    /** A failure whose error code is known where it happens. */
    private static final class Failure extends IOException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int prepareTimeout;
    private final int frameTimeout;
    private final long cacheMs;
    private final long maxCacheMs;
    private final boolean startOnPrepared;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private String path;
    private volatile boolean released;
    private boolean prepared;
    private boolean started;
    private boolean rendering;
    private boolean done;
    private long time;
    private long clockTime;
    private long clockWall;
    private HttpURLConnection connection;

    public PLMediaPlayer(AVOptions options) {
        prepareTimeout = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10000);
        frameTimeout = options.getInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10000);
        cacheMs = options.getInteger(AVOptions.KEY_CACHE_BUFFER_DURATION, 2000);
        maxCacheMs = Math.max(cacheMs, options.getInteger(AVOptions.KEY_MAX_CACHE_BUFFER_DURATION, 4000));
        startOnPrepared = options.getInteger(AVOptions.KEY_START_ON_PREPARED, 1) != 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    /** Opens and reads the data source on a background thread. */
    public void prepareAsync() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "pl-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public synchronized void start() {
        if (released || done) {
            return;
        }
        started = true;
        if (prepared && !rendering) {
            beginRendering();
        }
        restartClock();
        notifyAll();
    }

    /** Stops the clock and the reading until start. */
    public synchronized void pause() {
        started = false;
    }

    public synchronized boolean isPlaying() {
        return rendering && started && !done && !released;
    }

    /** Ends the reading; closing the connection ends a read that blocks. No listener is called after this. */
    public synchronized void release() {
        released = true;
        if (connection != null) {
            connection.disconnect();
        }
        notifyAll();
    }

    /** Media plays in real time, whatever clock the host's main looper runs on. */
    static long now() {
        return System.nanoTime() / 1000000;
    }

    private void restartClock() {
        clockTime = time;
        clockWall = now();
    }

    /**
     * Both rendering-start infos are posted as soon as rendering begins, with nothing decoded; the
     * library sends them when the first video frame and audio are actually rendered.
     */
    private void beginRendering() {
        rendering = true;
        post(INFO_VIDEO_RENDERING_START, 0);
        post(INFO_AUDIO_RENDERING_START, 0);
    }

    private void read() {
        InputStream in = null;
        try {
            in = open();
            long pos = 0;
            boolean eof = false;
            boolean stalled = false;
            byte[] buffer = new byte[16 * 1024];
            while (true) {
                synchronized (this) {
                    while (!released && prepared && !(rendering && started)) {
                        wait();
                    }
                    if (released) {
                        return;
                    }
                    if (prepared) {
                        long now = now();
                        long read = pos / BYTES_PER_MS;
                        long clock = clockTime + now - clockWall;
                        if (!stalled) {
                            time = Math.min(clock, read);
                        }
                        if (eof && time >= read) {
                            done = true;
                            post(COMPLETION, 0);
                            return;
                        }
                        if (!stalled && !eof && clock > read) {
                            stalled = true;
                            post(INFO_BUFFERING_START, 0);
                        } else if (stalled && (eof || read >= time + cacheMs)) {
                            stalled = false;
                            restartClock();
                            post(INFO_BUFFERING_END, 0);
                        }
                        if (eof || read >= time + maxCacheMs) {
                            wait(20);
                            continue;
                        }
                    }
                }
                int n = in.read(buffer);
                if (n < 0) {
                    eof = true;
                } else {
                    pos += n;
                }
                synchronized (this) {
                    if (!prepared && !released) {
                        prepared = true;
                        if (connection != null) {
                            connection.setReadTimeout(frameTimeout);
                        }
                        post(PREPARED, 0);
                        if (startOnPrepared) {
                            started = true;
                        }
                        if (started) {
                            beginRendering();
                            restartClock();
                        }
                    }
                }
            }
        } catch (IOException e) {
            fail(e);
        } catch (InterruptedException e) {
            fail(new Failure(-1, "interrupted"));
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            synchronized (this) {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private InputStream open() throws IOException {
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection c;
            try {
                c = (HttpURLConnection) new URL(path).openConnection();
            } catch (MalformedURLException e) {
                throw new Failure(-2, "invalid uri " + path);
            }
            c.setConnectTimeout(prepareTimeout);
            c.setReadTimeout(prepareTimeout);
            synchronized (this) {
                if (released) {
                    throw new IOException("released");
                }
                connection = c;
            }
            int code;
            try {
                code = c.getResponseCode();
            } catch (SocketTimeoutException e) {
                throw new Failure(-110, "connection timeout " + path);
            } catch (ConnectException e) {
                throw new Failure(-111, "connection refused " + path);
            }
            if (code == 404) {
                throw new Failure(-875574520, "not found " + path);
            }
            if (code == 401 || code == 403) {
                throw new Failure(-825242872, "unauthorized " + path);
            }
            if (code >= 400) {
                throw new Failure(code >= 500 ? -5 : -1, "HTTP " + code + " " + path);
            }
            return c.getInputStream();
        }
        if (lower.startsWith("file://") || lower.startsWith("/")) {
            File file = new File(lower.startsWith("/") ? path : Uri.parse(path).getPath());
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new Failure(-875574520, "not found " + path);
            }
        }
        throw new Failure(-2, "invalid uri " + path);
    }

    private synchronized void fail(IOException e) {
        if (released) {
            return;
        }
        int code;
        if (e instanceof Failure) {
            code = ((Failure) e).code;
        } else if (e instanceof SocketTimeoutException) {
            code = prepared ? -2002 : -2001;
        } else {
            code = -5;
        }
        done = true;
        post(ERROR, code);
    }

    /** Calls the listener for an event on the main thread, unless released by then. */
    private void post(final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                PLMediaPlayer mp = PLMediaPlayer.this;
                if (what == PREPARED) {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                } else if (what == COMPLETION) {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                } else if (what == ERROR) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(mp, extra);
                    }
                } else if (onInfoListener != null) {
                    onInfoListener.onInfo(mp, what, extra);
                }
            }
        });
    }
}
