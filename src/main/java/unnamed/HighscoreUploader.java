package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Two request slots: slot 0 is the active one, slot 1 holds a queued one. FetchThread reads them
 * through the accessors.
 */
final class HighscoreUploader {
    private String[] urls;
    private short[] codes;
    public int[] ids;
    public boolean running;
    private boolean stopped;
    private InputStream in;
    private HttpConnection conn;
    private final OtherGamesScreen owner;
    private short requestType;
    /** The type of the request in each slot; it moves with its slot. */
    short[] types;

    HighscoreUploader(final OtherGamesScreen owner) {
        this.owner = owner;
        this.urls = new String[]{"", ""};
        this.codes = new short[]{-1, -1};
        this.ids = new int[]{-1, -1};
        this.types = new short[]{0, 0};
        this.running = false;
        this.stopped = false;
        this.in = null;
        this.conn = null;
    }

    /** queue a highscore request */
    public final void sendHighscore(final int id, final short code, final String urlSuffix) {
        // Set before enqueueRequest, which reads it and keeps it with the request's slot.
        this.requestType = 0;
        if (this.enqueueRequest(id, code, ("http://" + ServerInfoScreen.host) + "/highscore" + urlSuffix)) {
            this.startThread();
        }
    }

    /** queue a request for the given url with callback code */
    public final void sendRequest(final short code, final String url) {
        this.requestType = 1;
        if (this.enqueueRequest(-1, code, url)) {
            this.startThread();
        }
    }

    /** enqueue request into one of two slots */
    private boolean enqueueRequest(final int id, final short code, final String url) {
        int slot = 0;

        // When idle, a request always takes slot 0. While running, a highscore with the same URL
        // as slot 0 is dropped; otherwise it goes to slot 1 and the current fetch is stopped.
        if (this.running) {
            if (this.requestType == 1) {
                // secondary slot for generic requests
                slot = 1;
            } else {
                // deduplicate highscore submissions
                if (url.equals(this.urls[0])) {
                    return false;
                }
                slot = 1;
                this.stop();
            }
        }

        this.codes[slot] = code;
        this.ids[slot] = id;
        this.urls[slot] = url;
        this.types[slot] = this.requestType;
        // Only a slot-0 request starts a new thread.
        return slot == 0; // true if this is primary slot
    }

    public final void clearRequests() {
        this.urls[1] = "";
        this.urls[0] = "";
        this.stop();
    }

    /**
     * No effect unless running. stopped stays true until onResult or clearStopped resets it.
     */
    public final void stop() {
        try {
            if (this.running) {
                this.stopped = true;
                if (this.conn != null) {
                    this.conn.close();
                    this.conn = null;
                }
                if (this.in != null) {
                    this.in.close();
                    this.in = null;
                }
            }
        }
        catch (IOException ex) {
            new StringBuffer().append("Stop()-").append(ex.toString()).toString();
        }
    }

    private void startThread() {
        new FetchThread(this).start();
    }

    // accessors
    String[] getUrls() { return this.urls; }
    short[] getCodes() { return this.codes; }
    HttpConnection setConnection(HttpConnection c) { this.conn = c; return c; }
    HttpConnection getConnection() { return this.conn; }
    boolean isStopped() { return this.stopped; }
    /**
     * Ignores b; always clears the flag and returns false.
     */
    boolean clearStopped(boolean b) { this.stopped = false; return false; }
    InputStream setInputStream(InputStream in) { this.in = in; return in; }
    InputStream getInputStream() { return this.in; }
    void onResult(String result) {
        // The message box is skipped for generic requests.
        if (this.types[0] != 1) {
            this.owner.messageBox.show(result);
        }
        // Assumes the scene in state 9 is an OtherGamesScreen.
        if (Core.GameEngine.instance.currentScene.state == 9) {
            OtherGamesScreen handler = (OtherGamesScreen)Core.GameEngine.instance.currentScene;
            if (this.types[0] == 0) {
                handler.showResult(this.codes[0], (String)null);
            }
        }
        // Reset so the next request goes to slot 0 and starts a thread.
        this.running = false;
        this.stopped = false;
    }
    short getRequestType() { return this.types[0]; }
}
