/*
 * Client of the stand-in TV's control port (stub.tv.StandInTv, TCP 5099 on the TV's address): for runs and
 * tests in the pad's network namespace. Not part of the apps.
 */
package stub.tv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class TvControl {
	/** Addresses of the two stand-in TVs that stubs/netns.sh starts, and one where no TV answers. */
	public static final String TV1 = "10.77.0.11", TV2 = "10.77.0.12", NO_TV = "10.77.0.99";

	private TvControl() {
	}

	/** Sends one control command to the TV at tvIp; returns its answer ("ok", "error …", or the text asked for). */
	public static String send(String tvIp, String command) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(tvIp, 5099), 3000);
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).stripTrailing();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The TV's log since it started, one line per command received or event. */
	public static List<String> log(String tvIp) {
		return Arrays.asList(send(tvIp, "log").split("\n"));
	}

	/** Waits up to timeoutMs for a log line after the first {@code skip} lines that contains text; null if none. */
	public static String awaitLog(String tvIp, int skip, String text, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			List<String> lines = log(tvIp);
			for (int k = skip; k < lines.size(); k++) {
				if (lines.get(k).contains(text)) return lines.get(k);
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
