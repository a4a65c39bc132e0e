/*
 * Runs EpgAgent's calls end to end on Robolectric, against the content server that Host sets up
 * before each test. The first test goes through the agent's content calls and checks values in
 * their answers. The second checks the two kinds of failure: a BackendException for a server error
 * or an empty answer, and a NoConnException when the device has no network. The calls are static,
 * so each test relies on setUp having run init first.
 */
package com.lenovo.pleiades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lenovo.nebula2.pad.epg.agent.EpgAgent;
import com.lenovo.nebula2.pad.epg.agent.entry.ChannelId;
import com.lenovo.nebula2.pad.epg.agent.entry.RecommendProgram;
import com.lenovo.nebula2.pad.epg.agent.entry.SinaEntertainment;
import com.lenovo.nebula2.pad.epg.agent.entry.SinaEntertainmentDetail;
import com.lenovo.nebula2.pad.epg.agent.entry.Vote;
import com.lenovo.nebula2.pad.epg.agent.exceptions.BackendException;
import com.lenovo.nebula2.pad.epg.agent.exceptions.NoConnException;
import com.lenovo.nebula2.pad.epg.agent.methods.Proxy;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EPG agent's calls that no screen makes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EpgAgentTest {

	/**
	 * Runs before each test, preparing the server first and then initializing the agent with the
	 * app context.
	 */
	@Before
	public void setUp() throws Exception {
		Host.contentServer();
		EpgAgent.init(Host.app());
	}

	/**
	 * Reads a test image from the classpath; try-with-resources closes the stream, and a missing
	 * resource makes in null, so readAllBytes fails the test.
	 */
	static byte[] logo(String name) throws Exception {
		try (InputStream in = EpgAgentTest.class.getResourceAsStream("/stub/content/img/" + name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void eachCallReturnsWhatTheServerComputes() throws Exception {
		List<RecommendProgram> ranking = EpgAgent.getRecommendPrograms();
		assertEquals(4, ranking.size());
		assertEquals("Mountain Road", ranking.get(0).contentName);
		assertEquals("Channel One", ranking.get(0).channelName);
		assertEquals(9, ranking.get(0).grade);

		assertEquals(3, EpgAgent.getRecommendChannels(logo("channel-2.png")).size());
		ChannelId seen = EpgAgent.identifyProgram(logo("channel-2.png"));
		assertEquals("ch2", seen.channelId);
		assertEquals("Ocean Family", seen.contentName);
		ChannelId again = new ChannelId();
		again.contentId = seen.contentId;
		// again has only contentId set, yet the set holds one element, so ChannelId's equals and
		// hashCode treat both as the same when their contentIds match.
		assertEquals(1, new HashSet<ChannelId>(Arrays.asList(seen, again)).size());
		assertEquals("Harbour Cup Final", EpgAgent.identifyProgram("ch3").contentName);

		List<Vote> votes = EpgAgent.getVoteTrends("30001");
		assertEquals("Best scene?", votes.get(0).question);
		assertEquals(0, votes.get(0).options.get(1).votes);
		// The count for the same option read 0 before, so the Vote that vote returns carries the
		// tally with this vote included.
		assertEquals(1, EpgAgent.vote("30001", 1, 2).options.get(1).votes);

		// These calls return raw JSON text, parsed here with org.json to reach single values.
		JSONObject match = new JSONObject(EpgAgent.getFootballRealTime("30003", true));
		assertEquals(2, match.getInt("homeScore"));
		assertEquals(1, match.getInt("awayScore"));
		assertEquals("Red Harbour", new JSONObject(EpgAgent.getFootballOther("30003", "cup"))
				.getJSONArray("table").getJSONObject(0).getString("team"));
		assertEquals("He Lei", new JSONObject(EpgAgent.getBasketballStar("30004"))
				.getJSONArray("players").getJSONObject(0).getString("name"));
		assertEquals(41, new JSONObject(EpgAgent.getBasketballTeam("30004"))
				.getJSONArray("teams").getJSONObject(0).getInt("points"));
		assertEquals(39, new JSONObject(EpgAgent.getBasketballOther("30004")).getInt("awayScore"));
		// userLog returns nothing; the test only checks that it does not throw.
		EpgAgent.userLog("play", "30001", "1", "0", "ok");

		List<SinaEntertainment> news = EpgAgent.getSinaEntertainments("30001");
		assertEquals(2, news.size());
		assertEquals("Mountain Road wins a prize", news.get(0).title);
		SinaEntertainmentDetail story = EpgAgent.getSinaEntertainmentDetail("30001", "n2", "Zhang Wei", 1);
		assertEquals("Zhang Wei on the road", story.title);
		assertEquals("The actor talks about the shoot.", story.desc);
		assertEquals(1, story.pics.size());
	}

	@Test
	public void serverErrorIsABackendExceptionAndNoNetworkANoConnException() throws Exception {
		try {
			EpgAgent.getVoteTrends("99999");
			fail("an unknown content id is the server's error");
		} catch (BackendException expected) {
		}
		// Port 0 lets the system choose a free port, and a length of -1 sends status 204 with no
		// body at all.
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		none.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		none.start();
		try {
			new Proxy.Get<ChannelId>().request("http://127.0.0.1:" + none.getAddress().getPort() + "/", ChannelId.channelIdCreator);
			fail("an answer without a body is the server's error");
		} catch (BackendException expected) {
		} finally {
			// The server is stopped in finally, so it is shut down even when the request does not
			// throw.
			none.stop(0);
		}
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed last, so the requests above still run with a connection; with no
		// active network the check reports false and the throwing variant raises NoConnException.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(EpgAgent.networkIsOk(Host.app()));
		try {
			EpgAgent.networkIsOkOrThrow(Host.app());
			fail("no network");
		} catch (NoConnException expected) {
		}
	}
}
