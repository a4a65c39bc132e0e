/*
 * Stand-in TV: a plain stand-in for the TV device that the pad remote-controls. It is not part of the
 * apps and does not rebuild the TV; it speaks just the device side of the protocol that 003_conntek and
 * 001_com already use, so that their own code can run:
 *  - discovery on UDP 5000 (scan REQUEST -> RESPONSE, CONNECT_REQUEST -> WAIT4U, sent to "IP" of the request, port 5000);
 *  - the link on TCP 30000: 003's sub-packages (20-byte header, 1400-byte chunks) carrying frames
 *    (priority, length, seqId, module, action, ctrlFlag, MD5, payload); a heartbeat every 2 s; a reply,
 *    same seqId and action | 0x80, to each frame with ctrlFlag 3, laid out as 001's *ResponseCmd classes read it;
 *  - the input link on TCP 5004 ("magic4s" framing of 001's MagicConnect/ImeCommand);
 *  - a line-based control port on TCP 5099 (see stub.tv.TvControl and stubs/netns.sh).
 * All values come from a properties file (stubs/tv/*.properties). Every command received is logged, one line
 * each, to stdout and to the log file named by the second argument.
 *
 * Usage: java stub.tv.StandInTv <settings.properties> <log file>
 */
package stub.tv;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInTv {
	static final int UDP_PORT = 5000, TCP_PORT = 30000, IME_PORT = 5004, CONTROL_PORT = 5099;
	static final int CHUNK = 1400;
	static final String HEAD = "LENOVO", MAGIC = "magic4s";

	final Properties set = new Properties();
	final Path settings, logFile;
	PrintStream log;
	volatile boolean silent, away;
	DatagramSocket udp;
	ServerSocket tcpServer, imeServer;
	/** The pads' links (several pads, e.g. two test runs, may be connected at once). */
	final Set<Socket> links = ConcurrentHashMap.newKeySet(), imes = ConcurrentHashMap.newKeySet();
	volatile boolean inputActive;
	final Map<Integer, Integer> failNext = new HashMap<>();
	int counter;

	public static void main(String[] args) throws Exception {
		new StandInTv(Path.of(args[0]), Path.of(args[1])).run();
	}

	StandInTv(Path settings, Path logFile) throws IOException {
		this.settings = settings;
		load();
		this.logFile = logFile;
		Files.createDirectories(logFile.toAbsolutePath().getParent());
		log = new PrintStream(new FileOutputStream(logFile.toFile()), true, StandardCharsets.UTF_8);
	}

	void load() throws IOException {
		try (FileInputStream in = new FileInputStream(settings.toFile())) {
			set.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	String s(String key) {
		return set.getProperty(key, "");
	}

	int i(String key) {
		return Integer.parseInt(s(key).trim());
	}

	synchronized void log(String line) {
		String l = LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + s("name") + " " + line;
		System.out.println(l);
		log.println(l);
	}

	void run() throws IOException {
		open();
		thread("heartbeat", this::heartbeats);
		log("up: id " + s("id") + " ip " + s("ip") + " priority " + s("priority"));
		ServerSocket control = server(CONTROL_PORT); // last: netns.sh waits for it
		while (true) {
			try (Socket c = control.accept()) {
				String line = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
				OutputStream out = c.getOutputStream();
				String answer;
				try {
					answer = line == null ? "" : control(line.trim());
				} catch (Exception e) {
					answer = "error " + e;
				}
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				log("control: " + e);
			}
		}
	}

	static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Opens discovery, the link and the input link, and says so on the network. */
	synchronized void open() throws IOException {
		away = false;
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.setBroadcast(true);
		udp.bind(new InetSocketAddress(UDP_PORT));
		tcpServer = server(TCP_PORT);
		imeServer = server(IME_PORT);
		DatagramSocket u = udp;
		ServerSocket t = tcpServer, m = imeServer;
		thread("discovery", () -> discovery(u));
		thread("link-accept", () -> accept(t, false));
		thread("ime-accept", () -> accept(m, true));
		advert();
	}

	ServerSocket server(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(s("ip"), port));
		return ss;
	}

	synchronized void close() {
		away = true;
		Set<java.io.Closeable> all = new java.util.HashSet<>(links);
		all.addAll(imes);
		all.addAll(java.util.List.of(udp, tcpServer, imeServer));
		for (java.io.Closeable c : all) {
			try {
				c.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}

	// ---------------------------------------------------------------- discovery (UDP 5000)

	void discovery(DatagramSocket u) {
		byte[] buf = new byte[2048];
		while (!u.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				u.receive(p);
				String text = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
				if (!text.startsWith(HEAD)) continue;
				Map<String, String> m = json(text.substring(HEAD.length()));
				String type = m.getOrDefault("TYPE", ""), padIp = m.get("IP");
				if (padIp == null || padIp.equals(s("ip"))) continue;
				if (type.equals("REQUEST")) {
					log("udp REQUEST from " + padIp);
					reply(u, padIp, "RESPONSE", s("priority"));
				} else if (type.equals("CONNECT_REQUEST")) {
					boolean mine = m.containsKey("ID") ? m.get("ID").equals(s("id")) : s("ip").equals(m.get("EXPECT_IP"));
					log("udp CONNECT_REQUEST from " + padIp + (m.containsKey("ID") ? " id " + m.get("ID") : " expect " + m.get("EXPECT_IP"))
							+ (mine ? "" : " (not me)"));
					if (mine) reply(u, padIp, "CONNECT_RESPONSE", "WAIT4U");
				}
			} catch (IOException e) {
				if (!u.isClosed()) log("udp: " + e);
			}
		}
	}

	void reply(DatagramSocket u, String to, String type, String priority) throws IOException {
		String msg = HEAD + "{\"TYPE\":\"" + type + "\",\"IP\":\"" + s("ip") + "\",\"ID\":" + quote(s("id")) + ",\"MODEL\":"
				+ quote(s("model")) + ",\"VERSION\":" + quote(s("version")) + ",\"MIN_PAD_VERSION\":" + quote(s("min_pad_version"))
				+ ",\"PRIORITY\":" + quote(priority) + "}";
		byte[] b = msg.getBytes(StandardCharsets.UTF_8);
		u.send(new DatagramPacket(b, b.length, InetAddress.getByName(to), UDP_PORT));
	}

	/** Tells the pads that this TV is (back) online. */
	void advert() throws IOException {
		reply(udp, s("broadcast"), "ONLINE_ADVERTISEMEMT", s("priority"));
	}

	static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	/** The string members of a flat JSON object, which is all a discovery message holds. */
	static Map<String, String> json(String text) {
		Map<String, String> m = new HashMap<>();
		Matcher x = PAIR.matcher(text);
		while (x.find()) m.put(x.group(1), x.group(2).replaceAll("\\\\(.)", "$1"));
		return m;
	}

	static String quote(String v) {
		return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ---------------------------------------------------------------- the link (TCP 30000)

	void accept(ServerSocket server, boolean isIme) {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				c.setTcpNoDelay(true);
				(isIme ? imes : links).add(c);
				log((isIme ? "ime" : "tcp") + " connected from " + c.getInetAddress().getHostAddress());
				thread(isIme ? "ime" : "link", () -> {
					try {
						if (isIme) readIme(c);
						else readLink(c);
					} catch (IOException e) {
						// closed by the pad or by us
					}
					(isIme ? imes : links).remove(c);
					log((isIme ? "ime" : "tcp") + " closed");
					try {
						c.close();
					} catch (IOException e) {
						// already closed
					}
				});
			} catch (IOException e) {
				if (!server.isClosed()) log("accept: " + e);
			}
		}
	}

	void readLink(Socket c) throws IOException {
		DataInputStream in = new DataInputStream(c.getInputStream());
		Map<Integer, ByteArrayOutputStream> partial = new HashMap<>();
		while (true) {
			int pid = in.readInt(), brothers = in.readInt(), index = in.readInt();
			in.readInt(); // priority
			int size = in.readInt();
			int n = size < CHUNK ? size : index == brothers ? size - brothers * CHUNK : CHUNK;
			if (n < 0 || n > 2 * CHUNK) throw new IOException("bad sub-package size " + size);
			byte[] chunk = new byte[n];
			in.readFully(chunk);
			if (brothers == -1) {
				partial.remove(pid);
				log("recv drop-partial pid " + hex(pid));
				continue;
			}
			if (pid >>> 24 == 2) continue; // heartbeat
			if (pid >>> 24 == 5) {
				partial.clear();
				log("recv clear-buffer");
				continue;
			}
			byte[] whole = chunk;
			if (brothers > 0) {
				ByteArrayOutputStream b = partial.computeIfAbsent(pid, k -> new ByteArrayOutputStream());
				b.write(chunk);
				if (index < brothers) continue;
				whole = partial.remove(pid).toByteArray();
			}
			frame(c, whole, brothers + 1);
		}
	}

	void frame(Socket c, byte[] f, int chunks) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(f));
		int priority = in.readByte(), len = in.readInt(), seq = in.readInt();
		int module = in.readByte() & 0xFF, action = in.readByte() & 0xFF, flag = in.readByte();
		byte[] payload = new byte[0];
		String bad = "";
		if (f.length > 12) {
			byte[] md5 = in.readNBytes(16);
			payload = in.readAllBytes();
			if (!MessageDigest.isEqual(md5, md5(payload))) bad = " MD5-MISMATCH";
		}
		if (len != f.length - 5) bad += " LENGTH-MISMATCH";
		String decoded;
		try {
			decoded = decode(module, action, new DataInputStream(new ByteArrayInputStream(payload)), payload.length);
		} catch (IOException e) {
			decoded = "undecodable " + hexBytes(payload);
		}
		if (decoded.length() > 300) decoded = decoded.substring(0, 300) + " …";
		log("recv module " + module + " action " + action + " flag " + flag + " seq " + hex(seq) + " prio " + priority + " len "
				+ payload.length + (chunks > 1 ? " chunks " + chunks : "") + bad + ": " + decoded);
		if (flag == 3 && !silent && bad.isEmpty()) {
			byte[] r = answer(module, action, payload);
			subPackages(c, seq, priority, frame(seq, module, action | 0x80, 3, priority, r));
			log("sent reply module " + module + " action " + action + " seq " + hex(seq) + ": " + hexBytes(r));
		}
	}

	static final String[] VOD = { "GET_POSITION", "?", "SET_POSITION", "RESUME", "PAUSE", "FORWARD", "BACKWARD", "GET_METADATA", "PLAY" };
	static final String[] VOLUME = { "GET", "SET", "UP", "DOWN", "MUTE" };

	/** One readable line for what a pad command carries. */
	String decode(int module, int action, DataInputStream in, int len) throws IOException {
		StringBuilder b = new StringBuilder();
		switch (module) {
		case 0:
			return "SENSOR x " + in.readInt() + " y " + in.readInt() + " z " + in.readInt();
		case 1:
			return "KEY keycode " + in.readInt() + " action " + in.readInt();
		case 2:
			b.append("TOUCH");
			for (int k = 0; k < len / 8; k++) b.append(" (").append(in.readInt()).append(',').append(in.readInt()).append(')');
			return len == 0 ? "TOUCH end" : b.toString();
		case 3:
			b.append("MOUSE");
			for (int k = 0; k < len / 12; k++) b.append(" (").append(in.readInt()).append(',').append(in.readInt()).append(',').append(in.readInt()).append(')');
			return b.toString();
		case 4:
			b.append("VOD ").append(action < VOD.length ? VOD[action] : "?");
			if (action == 2 || action == 3) b.append(" position ").append(in.readInt());
			if (action == 8) b.append(" vod ").append(in.readInt()).append(" model ").append(in.readUTF()).append(" index ")
					.append(in.readInt()).append(" position ").append(in.readInt());
			return b.toString();
		case 5:
			return "VOLUME " + (action < VOLUME.length ? VOLUME[action] : "?") + (action == 1 ? " " + in.readInt() : "");
		case 6:
			return action == 1 ? "ACCOUNT_INFO" : "COMMON ?";
		case 7:
			return action == 2 ? "TV_STATE" : "TV_STATE ?";
		case 9:
			return "CLIENT_STATE " + (action == 1 ? "DATA" : action == 2 ? "CONTROLLER" : "?");
		case 11:
			return action == 0 ? "UPDATE_VERSION" : action == 1 ? "UPDATE_URL" : "UPDATE ?";
		case 12:
			return action == 0 ? "PROGRAMME_ID" : "TV ?";
		default:
			return "? " + hexBytes(in.readAllBytes());
		}
	}

	/** The reply payload: the success flag, then what 001's response command of that module reads. */
	synchronized byte[] answer(int module, int action, byte[] request) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		Integer fail = failNext.remove(module);
		if (fail != null) {
			out.writeBoolean(false);
			out.writeInt(fail);
			return bytes.toByteArray();
		}
		out.writeBoolean(true);
		switch (module * 100 + action) {
		case 400:
			out.writeInt(i("vod_duration"));
			out.writeInt(i("vod_position"));
			out.writeInt(i("vod_state"));
			break;
		case 402:
		case 403:
			set.setProperty("vod_position", String.valueOf(in.readInt()));
			break;
		case 407:
			out.writeInt(i("vod_id"));
			out.writeUTF(s("vod_model"));
			out.writeInt(i("vod_index"));
			out.writeInt(i("vod_position"));
			break;
		case 408:
			set.setProperty("vod_id", String.valueOf(in.readInt()));
			set.setProperty("vod_model", in.readUTF());
			set.setProperty("vod_index", String.valueOf(in.readInt()));
			set.setProperty("vod_position", String.valueOf(in.readInt()));
			break;
		case 500:
			out.writeInt(i("volume"));
			break;
		case 501:
			set.setProperty("volume", String.valueOf(in.readInt()));
			break;
		case 502:
		case 503:
			set.setProperty("volume", String.valueOf(Math.max(0, Math.min(100, i("volume") + (action == 2 ? 1 : -1)))));
			break;
		case 601:
			out.writeUTF(s("device_id"));
			out.writeBoolean(!s("token").isEmpty());
			if (!s("token").isEmpty()) out.writeUTF(s("token"));
			break;
		case 702:
			out.writeInt(i("tv_state"));
			appInfo(out, s("tv_package"), i("pad_state"), s("pad_package"));
			break;
		case 1100:
			out.writeUTF(s("update_pad_version"));
			out.writeUTF(s("update_tv_version"));
			break;
		case 1101:
			out.writeUTF(s("update_url"));
			break;
		case 1200:
			out.writeUTF(s("programme_id"));
			break;
		default:
			break; // key, mouse, touch, client state, pause/forward/backward, mute: the flag alone
		}
		return bytes.toByteArray();
	}

	static void appInfo(DataOutputStream out, String tvPackage, int padState, String padPackage) throws IOException {
		out.writeUTF(tvPackage);
		out.writeInt(padState);
		out.writeUTF(padPackage);
	}

	/** Sends one frame to every pad connected, in 1400-byte chunks; its pid is its seqId. */
	void send(int seq, int module, int action, int flag, int priority, byte[] payload) throws IOException {
		if (links.isEmpty()) throw new IOException("no pad connected");
		for (Socket c : links) subPackages(c, seq, priority, frame(seq, module, action, flag, priority, payload));
	}

	static byte[] frame(int seq, int module, int action, int flag, int priority, byte[] payload) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(f);
		d.writeByte(priority);
		d.writeInt((payload.length > 0 ? 28 + payload.length : 12) - 5);
		d.writeInt(seq);
		d.writeByte(module);
		d.writeByte(action);
		d.writeByte(flag);
		if (payload.length > 0) {
			d.write(md5(payload));
			d.write(payload);
		}
		return f.toByteArray();
	}

	void subPackages(Socket c, int pid, int priority, byte[] data) throws IOException {
		int count = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
		synchronized (c) {
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			for (int k = 0; k < count; k++) {
				int from = k * CHUNK, n = Math.min(CHUNK, data.length - from);
				out.writeInt(pid);
				out.writeInt(count - 1);
				out.writeInt(k);
				out.writeInt(priority);
				out.writeInt(data.length);
				out.write(data, from, n);
			}
			out.flush();
		}
	}

	void heartbeats() {
		int n = 0;
		while (true) {
			try {
				Thread.sleep(2000);
				n++;
				for (Socket c : links) {
					if (!silent) subPackages(c, 0x02000000 | (n & 0xFFFFFF), 1, new byte[] { 1, 2, 3, 4 });
				}
			} catch (IOException e) {
				// that pad has gone; its reader ends the link
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	synchronized int nextSeq(int top) {
		return top << 24 | (++counter & 0xFFFFFF);
	}

	static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(int v) {
		return String.format("0x%08x", v);
	}

	static String hexBytes(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---------------------------------------------------------------- the input link (TCP 5004)

	static final int IME = 3, KEEP_ALIVE = 6;
	static final int START_INPUT = 3, STOP_INPUT = 4, GET_EDITORINFO = 6, TEXT_REPLACE = 7, SELECTION_CHANGE = 8, PERFORM_ACTION = 9;

	void readIme(Socket c) throws IOException {
		DataInputStream in = new DataInputStream(c.getInputStream());
		while (true) {
			String magic = in.readUTF();
			if (!magic.equals(MAGIC)) throw new IOException("bad magic " + magic);
			int id = in.readInt();
			if (id == KEEP_ALIVE) {
				boolean echo = in.readBoolean();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				log("ime KEEP_ALIVE echo " + echo + " " + new String(data, StandardCharsets.UTF_8));
				if (!echo) imeSend(c, KEEP_ALIVE, o -> {
					o.writeBoolean(true);
					o.writeInt(data.length);
					o.write(data);
				});
				continue;
			}
			if (id != IME) throw new IOException("unknown magic command " + id);
			int sub = in.readInt();
			switch (sub) {
			case GET_EDITORINFO:
				log("ime GET_EDITORINFO");
				if (inputActive) startInput(c);
				else imeSend(c, IME, o -> o.writeInt(STOP_INPUT));
				break;
			case TEXT_REPLACE: {
				String text = in.readUTF();
				int rs = in.readInt(), re = in.readInt(), ss = in.readInt(), se = in.readInt();
				String old = s("input_text");
				int a = Math.max(0, Math.min(rs, old.length())), z = Math.max(a, Math.min(re, old.length()));
				set.setProperty("input_text", old.substring(0, a) + text + old.substring(z));
				log("ime TEXT_REPLACE " + quote(text) + " replace " + rs + ".." + re + " selection " + ss + ".." + se + " -> text "
						+ quote(s("input_text")));
				break;
			}
			case SELECTION_CHANGE:
				log("ime SELECTION_CHANGE " + in.readInt() + ".." + in.readInt());
				break;
			case PERFORM_ACTION:
				log("ime PERFORM_ACTION " + in.readInt());
				break;
			default:
				log("ime sub " + sub);
			}
		}
	}

	interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	void imeSend(Socket c, int id, Body body) throws IOException {
		synchronized (c) {
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			out.writeUTF(MAGIC);
			out.writeInt(id);
			body.write(out);
			out.flush();
		}
	}

	/** Sends on every input link (c == null) or on c. */
	void imeSendAll(Socket c, int id, Body body) throws IOException {
		if (c != null) imeSend(c, id, body);
		else if (imes.isEmpty()) throw new IOException("no input link");
		else for (Socket x : imes) imeSend(x, id, body);
	}

	void startInput(Socket c) throws IOException {
		String text = s("input_text");
		String extracted = "[false,0,-1,-1," + text.length() + "," + text.length() + ",0," + quote(text) + "]";
		imeSendAll(c, IME, o -> {
			o.writeInt(START_INPUT);
			o.writeUTF(s("input_editor"));
			o.writeUTF(extracted);
		});
		log("sent ime START_INPUT " + s("input_editor") + " " + extracted);
	}

	// ---------------------------------------------------------------- control (TCP 5099)

	/** One control command (see TvControl); returns the answer text. */
	String control(String line) throws IOException {
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "":
		case "ping":
			return "ok " + s("id");
		case "log":
			return new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8).stripTrailing();
		case "get":
			return s(w[1]);
		case "set":
			set.setProperty(w[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
			break;
		case "notify":
			notify(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w);
			break;
		case "input":
			if (w[1].equals("start")) {
				if (w.length > 2) set.setProperty("input_text", line.split("\\s+", 3)[2]);
				inputActive = true;
				startInput(null);
			} else {
				inputActive = false;
				imeSendAll(null, IME, o -> o.writeInt(STOP_INPUT));
				log("sent ime STOP_INPUT");
			}
			break;
		case "silent":
			silent = w.length < 2 || w[1].equals("on");
			break;
		case "away":
			close();
			break;
		case "back":
			if (away) open();
			break;
		case "kick":
			send(nextSeq(1), 0, 0, 2, 6, new byte[0]);
			break;
		case "fail":
			synchronized (this) {
				failNext.put(Integer.parseInt(w[1]), w.length > 2 ? Integer.decode(w[2]) : 0x01000001);
			}
			break;
		case "reset":
			synchronized (this) {
				load();
				failNext.clear();
			}
			silent = false;
			inputActive = false;
			if (away) open();
			break;
		case "advert":
			advert();
			break;
		default:
			return "error unknown command " + w[0];
		}
		log("control: " + line);
		return "ok";
	}

	/**
	 * notify M A [args]: a frame with seqId top byte 3. Module 8: action 3 takes the state type, action 5 an
	 * AppInfo (tvPackage padState padPackage, default from the settings), action 4 nothing (a 12-byte frame with
	 * ctrlFlag 2). Any module/action: "hex <bytes>" or "fill <n>" (n bytes, for a message in several chunks).
	 */
	void notify(int module, int action, String[] w) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (w.length > 4 && w[3].equals("hex")) {
			for (int k = 0; k + 1 < w[4].length(); k += 2) out.writeByte(Integer.parseInt(w[4].substring(k, k + 2), 16));
		} else if (w.length > 4 && w[3].equals("fill")) {
			for (int k = 0; k < Integer.parseInt(w[4]); k++) out.writeByte(k);
		} else if (module == 8 && action == 3) {
			out.writeInt(w.length > 3 ? Integer.parseInt(w[3]) : i("tv_state"));
		} else if (module == 8 && action == 5) {
			appInfo(out, w.length > 5 ? w[3] : s("tv_package"), w.length > 5 ? Integer.parseInt(w[4]) : i("pad_state"),
					w.length > 5 ? w[5] : s("pad_package"));
		}
		byte[] payload = bytes.toByteArray();
		send(nextSeq(3), module, action, payload.length == 0 ? 2 : 3, 4, payload);
	}
}
