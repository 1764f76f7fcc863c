package client;

import android.os.Message;

import com.zenvara.local.CYActivity;
import com.zenvara.local.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends one request to the game's server and hands its reply to the activity's net_handler as
 * message 11. The exchange is one line of JSON over a TCP socket and one line of JSON back; no
 * reply or a failed connection posts nothing. The server is Tools.dstName on port 8585 unless the
 * system properties notice.host / notice.port name another.
 */
public class MyMessage extends Thread {
	private static final int PORT = 8585;
	private static final int TIMEOUT = 10000;
	private CYActivity activity;
	private JSONObject request;

	public MyMessage(CYActivity activity, JSONObject request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void run() {
		String host = System.getProperty("notice.host", Tools.dstName);
		int port = Integer.getInteger("notice.port", PORT);
		// The try-with-resources closes the socket on every path, including an empty reply and a
		// failure.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			// Without this read timeout, a silent server would block readLine forever. It throws
			// after 10 s instead, and nothing is posted.
			socket.setSoTimeout(TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			// JSONObject.toString() gives one line, so the newline marks the end of the request.
			out.write(request.toString() + "\n");
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8)).readLine();
			if (line == null)
				return;
			// A reply that is not JSON throws here and is only printed, so the handler gets
			// nothing.
			Message msg = activity.net_handler.obtainMessage(11, new JSONObject(line));
			activity.net_handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
