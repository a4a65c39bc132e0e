package com.lenovo.pleiades.conntek;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

/**
 * A stand-in TV of stubs/netns.sh, as the tests see it: its settings (stubs/tv/NAME.properties),
 * its control port and its log (stubs/target/tv/NAME.log).
 */
class Tv {
	static final Path STUBS = Path.of("..", "stubs");

	final String name, ip, id;

	Tv(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(STUBS.resolve("tv/" + name + ".properties").toFile())) {
			p.load(in);
		}
		this.name = name;
		ip = p.getProperty("ip");
		id = p.getProperty("id");
	}

	/** Sends a control command (notify, silent on|off, away, back, ...); returns the TV's answer. */
	String control(String command) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, 5099), 3000);
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	List<String> log() throws IOException {
		return Files.readAllLines(STUBS.resolve("target/tv/" + name + ".log"), StandardCharsets.UTF_8);
	}

	/** How many lines the log has now: what a later awaitLog looks after. */
	int mark() throws IOException {
		return log().size();
	}

	/** The first log line after mark that holds text, waiting up to millis; null if none came. */
	String awaitLog(int mark, String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			List<String> lines = log();
			for (int i = mark; i < lines.size(); i++) {
				if (lines.get(i).contains(text)) {
					return lines.get(i);
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
