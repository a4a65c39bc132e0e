package com.lenovo.pleiades.conntek;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import stub.tv.TvControl;

/**
 * A stand-in TV of stubs/netns.sh, as the tests see it: its settings (stubs/tv/NAME.properties),
 * its control port and its log, through the stand-in's TvControl.
 */
class Tv {
	final String name, ip, id;

	Tv(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(Path.of("..", "stubs", "tv", name + ".properties").toFile())) {
			p.load(in);
		}
		this.name = name;
		ip = p.getProperty("ip");
		id = p.getProperty("id");
	}

	/** Sends a control command (notify, silent on|off, away, back, ...); returns the TV's answer. */
	String control(String command) {
		return TvControl.send(ip, command);
	}

	/** How many lines the log has now: what a later awaitLog looks after. */
	int mark() {
		return TvControl.log(ip).size();
	}

	/** The first log line after mark that holds text, waiting up to millis; null if none came. */
	String awaitLog(int mark, String text, long millis) throws Exception {
		return TvControl.awaitLog(ip, mark, text, millis);
	}
}
