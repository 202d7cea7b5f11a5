/*
 * Relays HTTP on the loopback interface. `init` opens a server socket on a free port, `getPort`
 * reports it, `start` runs the accept loop on a new thread, and `stop` closes the socket, which
 * ends the loop. Each client gets its own thread: the request path, minus its leading slash, is
 * fetched as a URL, and the upstream status, content type and body are copied back.
 */
package com.telvenia.radionapoli24;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

// local relay: GET /<url> is answered with the stream read from <url>
public class StreamProxy implements Runnable {
	private static final String LOG_TAG = StreamProxy.class.getName();
	private ServerSocket socket;

	public void init() throws IOException {
		socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			Log.d(LOG_TAG, e.toString());
		}
	}

	public void run() {
		// After `stop`, the blocked `accept` throws and `isClosed` turns true, so the loop ends.
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				new Thread() {
					public void run() {
						relay(client);
					}
				}.start();
			} catch (IOException e) {
				Log.d(LOG_TAG, e.toString());
			}
		}
	}

	private void relay(Socket client) {
		HttpURLConnection conn = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
			String url = reader.readLine().split(" ")[1].substring(1);
			// Reads and discards the rest of the request headers, up to the blank line.
			while (reader.readLine().length() > 0) {
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			int code = conn.getResponseCode();
			// For codes of 400 or more the error body is relayed. It may be null, which the copy
			// loop checks.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			OutputStream out = client.getOutputStream();
			String head = "HTTP/1.0 " + code + " " + conn.getResponseMessage() + "\r\n";
			if (conn.getContentType() != null)
				head += "Content-Type: " + conn.getContentType() + "\r\n";
			// The reply has no Content-Length, so the client reads the body until the socket
			// closes in `finally`.
			out.write((head + "\r\n").getBytes("ISO-8859-1"));
			byte[] buf = new byte[8192];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				// Flushes each chunk so a live stream reaches the player as it arrives.
				out.flush();
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}
}
