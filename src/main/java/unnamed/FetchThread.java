/*
 * Runs a two-slot download queue kept in HighscoreUploader: while slot 0 holds a URL and the
 * current scene is in state 9, it fetches that URL over HTTP and hands the body to that
 * OtherGamesScreen scene. Failures are reported as user messages through onResult. The finally
 * block of each pass closes and clears the stream and connection, delivers any data, shifts slot 1
 * into slot 0 and resets the running and stopped flags. The loader's stop flag, checked after each
 * blocking step, makes the thread return after the current pass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class FetchThread extends Thread {
    private final HighscoreUploader loader;

    FetchThread(HighscoreUploader loader) {
        this.loader = loader;
    }

    @Override
	public final synchronized void run() {
	    OtherGamesScreen handler;
	    // Fetching continues only while slot 0 holds a URL and the current scene is in state 9.
	    // That scene must be an OtherGamesScreen for the cast below.
	    while (loader.getUrls()[0].length() > 0 && Core.GameEngine.instance.currentScene
	           .state == 9) {
	        handler = (OtherGamesScreen) Core.GameEngine.instance.currentScene;
		byte[] data = null;

		// Marks a request as in flight; every exit path below, early returns included, goes
		// through finally, which sets it back to false.
		loader.running = true;

		try {
		    new StringBuffer().append("------> connect 0 - request ").append(loader.getCodes()[0]).toString();
		    // Mode 1 is Connector.READ, so the connection is opened for reading only.
		    loader.setConnection((HttpConnection) Connector.open(loader.getUrls()[0], 1));

		    // The agent joins game code and engine version, e.g. code G and version 1.0 give
		    // J2ME;G-1.0.
		    loader.getConnection().setRequestProperty("User-Agent", new StringBuffer().append("J2ME;").append(ScoreEntryScreen.gameCode).append("-").append(Core.GameEngine.instance.version).toString());
		    new StringBuffer().append("-------> connect 1 :J2ME;").append(ScoreEntryScreen.gameCode).append("-").append(Core.GameEngine.instance.version).append(":").toString();

		    // Returning here still runs finally, so slot 0 is dequeued and the flags reset before
		    // the thread ends.
		    if (loader.getConnection() == null || loader.isStopped()) {
			loader.running = false;
			loader.clearStopped(false);
			return;
		    }

		    // A non-200 status reports one message for 404 and another for all other codes, and
		    // leaves data null, so the screen receives no result.
		    if (loader.getConnection().getResponseCode() != HttpConnection.HTTP_OK) {
                if (loader.getConnection().getResponseCode() == HttpConnection
                        .HTTP_NOT_FOUND) {
                loader.onResult("Yêu cầu không xác thực!");
		    } else {
                loader.onResult(
                        "Máy chủ đang rất bận hoặc không sẵn sàng. Vui lòng thử lại sau!");
                }
		    } else {
			loader.setInputStream(loader.getConnection().openInputStream());

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int b = -1;

			if (loader.getInputStream() == null || loader.isStopped()) {
			    loader.running = false;
			    loader.clearStopped(false);
			    return;
			}

			// Reads one byte per call until end of stream, buffering the whole body before
			// anything is delivered.
			while ((b = loader.getInputStream().read()) != -1) {
			    buffer.write(b);
			}

			if (loader.getInputStream() == null || loader.isStopped()) {
			    loader.running = false;
			    loader.clearStopped(false);
			    return;
			}

			data = buffer.toByteArray();
			buffer.close();

			if (loader.getInputStream() == null || loader.isStopped()) {
			    loader.running = false;
			    loader.clearStopped(false);
			    return;
			}
		    }
		}

		catch (SecurityException se) {
		    loader.onResult("Không thể kết nối!\nBạn cần cho phép ứng dụng này được phép truy cập mạng!");
		}

		catch (IOException ioe) {
		    loader.onResult("Lỗi truy cập! Vui lòng thử lại sau!");
		} catch (Exception e0) {
		    // Other exceptions send no message; the request is still dequeued by finally.
		    loader.running = false;
		    loader.clearStopped(false);

		    new StringBuffer().append("HTTP Trigger Error: ").append(e0.toString()).toString();
		} finally {
		    // Close failures are ignored so the delivery, queue shift and flag reset below still
		    // run.
		    try {
				if (loader.getInputStream() != null) {
				    loader.getInputStream().close();
				}
				if (loader.getConnection() != null) {
				    loader.getConnection().close();
				}
		    } catch (IOException ioe) {
		    }

		    loader.setInputStream(null);
		    loader.setConnection(null);

		    // data is set only after a complete read with no stop; request type 0 delivers the
		    // body decoded as UTF-8 text, type 1 the raw bytes, and any other type drops it.
		    if (data != null) {
			if (loader.getRequestType() == 0) {
			    try {
					handler.handleResult(loader.getCodes()[0], new String(data, "UTF-8"));
			    } catch (UnsupportedEncodingException uee) {
					uee.printStackTrace();
			    }
			} else if (loader.getRequestType() == 1) {
			    handler.handleResult(loader.getCodes()[0], data);
			}
		    }

		    // Move the queued second request into the first slot
		    if (loader.getUrls()[1].length() > 0) {
			// Code, id and type move with the URL so slot 0's metadata matches it; only slot 1's
			// URL is cleared.
			loader.getCodes()[0] = loader.getCodes()[1];
			loader.ids[0] = loader.ids[1];
			loader.types[0] = loader.types[1];

			loader.getUrls()[0] = loader.getUrls()[1];
			loader.getUrls()[1] = "";
		    } else {
			// An empty slot 0 ends the outer loop on its next check.
			loader.getUrls()[0] = "";
		    }

		    loader.running = false;
		    loader.clearStopped(false);
		}
	    }
	    return;
	}
}
