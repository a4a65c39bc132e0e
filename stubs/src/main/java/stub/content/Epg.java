/*
 * Answers the POST paths under the EPG prefix from the "epg" channels and programmes and the video
 * catalogue's items and people. answer() first handles the paths that need no contentId: snapshot
 * identify, ranking, baike lemma, channel detail and related. It then parses the body as a JSON
 * object, resolves contentId to a programme through lookup() and sends every remaining path it
 * does not name to sport(). Start and end times are today's UTC date at each programme's "start",
 * so they move forward each day. Votes live only in this instance's memory; castVote is
 * synchronized, and the caller also locks the Epg around answer().
 */
package stub.content;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The EPG agent's server inside the stand-in content server (not part of the apps): answers the
 * POST paths under /ics/1.0/outer from the "epg" part of catalogue.json and the video catalogue.
 * Every answer is computed for the ids in the request; an unknown id gets
 * {"errorCode":..,"errorDesc":..} with status 404.
 */
final class Epg {

	/** An answer: HTTP status and JSON body. */
	static final class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	private final Catalogue cat;
	private final List<Map<String, Object>> channels;
	private final List<Map<String, Object>> programmes;
	/** votes cast so far, keyed contentId/questionId/optionId */
	private final Map<String, Integer> votes = new HashMap<String, Integer>();

	Epg(Catalogue cat) {
		this.cat = cat;
		Map<String, Object> epg = Catalogue.map(cat.data.get("epg"));
		channels = Catalogue.list(epg.get("channels"));
		programmes = Catalogue.list(epg.get("programmes"));
	}

	static Reply error(int status, String desc) {
		return new Reply(status, Json.obj("errorCode", String.valueOf(status), "errorDesc", desc));
	}

	private static Reply ok(Object body) {
		return new Reply(200, body);
	}

	private Map<String, Object> programme(String id) {
		for (Map<String, Object> p : programmes)
			if (p.get("id").equals(id))
				return p;
		return null;
	}

	private Map<String, Object> channelOf(Map<String, Object> p) {
		for (Map<String, Object> c : channels)
			if (p.get("id").equals(c.get("programme")))
				return c;
		return null;
	}

	private Map<String, Object> itemOf(Map<String, Object> p) {
		return p.get("item") == null ? null : cat.item(Catalogue.num(p, "item"));
	}

	private String name(Map<String, Object> p) {
		Map<String, Object> it = itemOf(p);
		return (String) (it != null ? it.get("title") : p.get("name"));
	}

	private String poster(Map<String, Object> p) {
		Map<String, Object> it = itemOf(p);
		return cat.image((String) (it != null ? it.get("image") : p.get("image")));
	}

	/** Today's start of the programme's slot, in milliseconds (UTC). */
	private static long start(Map<String, Object> p) {
		return LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.parse((String) p.get("start")))
				.toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	private static long end(Map<String, Object> p) {
		return start(p) + Catalogue.num(p, "minutes") * 60000L;
	}

	private static long millis(String date) {
		return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	/** The request's contentId, or the error reply for a missing or unknown one. */
	private Object lookup(Map<String, Object> req) {
		Object id = req.get("contentId");
		if (id == null)
			return error(400, "contentId missing");
		Map<String, Object> p = programme(id.toString());
		return p != null ? p : error(404, "unknown contentId " + id);
	}

	/** Answers POST /ics/1.0/outer{path}; body is the request's JSON object or raw bytes. */
	@SuppressWarnings("unchecked")
	Reply answer(String path, byte[] body) throws IOException {
		if (path.equals("/channel/identify") || path.equals("/channel/identify/hk")
				|| path.equals("/epg/ranking/icon"))
			return identify(body, path.equals("/epg/ranking/icon"));
		if (path.equals("/epg/ranking"))
			return ok(Json.obj("list", ranking()));
		Map<String, Object> req;
		try {
			req = body.length == 0 ? Json.obj()
					: (Map<String, Object>) Json.parse(new String(body, "UTF-8"));
		} catch (RuntimeException e) {
			return error(400, "body is not a JSON object");
		}
		switch (path) {
		case "/thirdparty/baike/lemma":
			return baike(req);
		case "/channel/detail": {
			for (Map<String, Object> c : channels)
				if (c.get("id").equals(req.get("channelId")))
					return ok(channelId(c));
			return error(404, "unknown channelId " + req.get("channelId"));
		}
		case "/vod/related":
			return related(req);
		default:
			break;
		}
		Object o = lookup(req);
		if (o instanceof Reply)
			return (Reply) o;
		Map<String, Object> p = (Map<String, Object>) o;
		switch (path) {
		case "/epg/detail":
			return ok(Json.obj("contentInfo", detail(p)));
		case "/system/vote/content": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> q : Catalogue.<Map<String, Object>>list(p.get("votes")))
				l.add(vote(p, q));
			return ok(Json.obj("list", l));
		}
		case "/system/vote/result":
			return castVote(p, req);
		case "/system/statistics/behaviour":
			return ok(Json.obj("contentId", p.get("id"), "operationType", req.get("operationType")));
		case "/thirdparty/sina/ent": {
			List<Object> l = new ArrayList<Object>();
			List<Map<String, Object>> news = Catalogue.list(p.get("news"));
			for (int i = 0; i < news.size(); i++)
				l.add(Json.obj("id", news.get(i).get("id"), "title", news.get(i).get("title"),
						"order", i + 1, "pubDate", millis((String) news.get(i).get("date"))));
			return ok(Json.obj("list", l));
		}
		case "/thirdparty/sina/ent/detail":
			for (Map<String, Object> n : Catalogue.<Map<String, Object>>list(p.get("news")))
				if (n.get("id").equals(req.get("id"))) {
					List<Object> pics = new ArrayList<Object>();
					for (Map<String, Object> pic : Catalogue.<Map<String, Object>>list(n.get("pics")))
						pics.add(Json.obj("pic", cat.image((String) pic.get("pic")), "alt", pic.get("alt")));
					return ok(Json.obj("id", n.get("id"), "title", n.get("title"), "pubDate",
							millis((String) n.get("date")), "content", n.get("content"), "pic", pics));
				}
			return error(404, "unknown news id " + req.get("id"));
		default:
			return sport(path, p, req);
		}
	}

	private Map<String, Object> detail(Map<String, Object> p) {
		Map<String, Object> it = itemOf(p);
		List<Object> actors = new ArrayList<Object>();
		if (it != null)
			for (String role : new String[] { "director", "actor" })
				for (Object n : Catalogue.list(it.get(role))) {
					Map<String, Object> person = cat.person((String) n);
					actors.add(Json.obj("personId", "p" + cat.personId((String) n), "name", n,
							"imgUrl", person == null ? "" : cat.image((String) person.get("image")),
							"type", role.equals("director") ? 2 : 1));
				}
		return Json.obj("id", p.get("id"), "name", name(p), "source", "stand-in", "sourceId",
				it == null ? p.get("id") : String.valueOf(it.get("pk")), "episode",
				Catalogue.num(p, "episode"), "episodeTotal", it == null ? 0 : Catalogue.num(it, "episodes"),
				"type", p.get("type"), "description",
				it == null ? p.get("description") : it.get("description"), "posterUrl_0", poster(p),
				"posterUrl_1", poster(p), "language", p.get("language"), "airdate",
				it == null ? LocalDate.now(ZoneOffset.UTC).toString() : it.get("date"), "grade",
				p.get("grade"), "actors", actors);
	}

	/**
	 * The programme's own item, then the items related to it; for "-1" (no programme) and a
	 * programme without an item, the most viewed items.
	 */
	@SuppressWarnings("unchecked")
	private Reply related(Map<String, Object> req) {
		Map<String, Object> item = null;
		if (!"-1".equals(req.get("contentId"))) {
			Object o = lookup(req);
			if (o instanceof Reply)
				return (Reply) o;
			item = itemOf((Map<String, Object>) o);
		}
		List<Map<String, Object>> items;
		if (item != null) {
			items = new ArrayList<Map<String, Object>>(List.of(item));
			items.addAll(cat.related(Catalogue.num(item, "pk"), 5));
		} else {
			items = new ArrayList<Map<String, Object>>(cat.items);
			items.sort(Comparator.comparingInt(o -> -Catalogue.num(o, "views")));
			items = items.subList(0, Math.min(6, items.size()));
		}
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> it : items) {
			String pk = String.valueOf(it.get("pk"));
			String img = cat.image((String) it.get("image"));
			l.add(Json.obj("contentId", pk, "contentName", it.get("title"), "posterUrl_1", img,
					"posterUrl_0", img, "source", "stand-in", "sourceId", pk, "vodName",
					it.get("title"), "isComplex", Catalogue.num(it, "episodes") > 0 ? 1 : 0, "code", pk,
					"contentModel", it.get("model"), "focus", it.get("description"), "itemUrl",
					cat.itemUrl(Catalogue.num(it, "pk"))));
		}
		return ok(Json.obj("list", l));
	}

	private int voteCount(Map<String, Object> p) {
		int n = 0;
		for (Map.Entry<String, Integer> e : votes.entrySet())
			if (e.getKey().startsWith(p.get("id") + "/"))
				n += e.getValue();
		return n;
	}

	private Map<String, Object> channelId(Map<String, Object> c) {
		Map<String, Object> p = programme((String) c.get("programme"));
		Map<String, Object> sport = Catalogue.map(p.get("sport"));
		return Json.obj("channelId", c.get("id"), "programId", p.get("id"), "channelName",
				c.get("name"), "contentId", p.get("id"), "subContentId", "", "contentName", name(p),
				"contentType", p.get("type"), "sportType",
				sport == null ? -1 : "basketball".equals(sport.get("kind")) ? 0 : 1, "voteNumber",
				voteCount(p), "posterUrl_1", poster(p), "posterUrl_0", cat.image((String) c.get("logo")),
				"grade", p.get("grade"), "heatDegree", p.get("heat"), "startTime", start(p),
				"endTime", end(p), "isHot", Catalogue.num(p, "grade") >= 8 ? 1 : 0);
	}

	/** The channels' current programmes, highest grade first. */
	private List<Object> ranking() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(channels);
		l.sort(Comparator.comparingInt(c -> -Catalogue.num(programme((String) c.get("programme")), "grade")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : l) {
			Map<String, Object> p = programme((String) c.get("programme"));
			out.add(Json.obj("contentId", p.get("id"), "contentName", name(p), "posterUrl_1",
					poster(p), "posterUrl_0", poster(p), "grade", p.get("grade"), "heatDegree",
					p.get("heat"), "channelId", c.get("id"), "channelName", c.get("name"),
					"programId", p.get("id"), "startTime", start(p), "endTime", end(p)));
		}
		return out;
	}

	/**
	 * A snapshot is recognised when its bytes are a channel's logo image. Identify answers that
	 * channel (an empty list when none matches); ranking/icon answers the other channels,
	 * highest grade first.
	 */
	private Reply identify(byte[] snapshot, boolean others) throws IOException {
		if (snapshot.length == 0)
			return error(400, "no snapshot");
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(channels);
		l.sort(Comparator.comparingInt(c -> -Catalogue.num(programme((String) c.get("programme")), "grade")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : l) {
			boolean same = Arrays.equals(snapshot, Catalogue.resource("img/" + c.get("logo")));
			if (same != others)
				out.add(channelId(c));
		}
		return ok(Json.obj("list", out));
	}

	private Reply baike(Map<String, Object> req) {
		Object key = req.get("key");
		Map<String, Object> person = key == null ? null : cat.person(key.toString());
		if (person == null)
			return error(404, "no lemma for " + key);
		return ok(Json.obj("abstract", person.get("abstract"), "url",
				cat.base + "/baike/" + cat.personId(key.toString()) + "/"));
	}

	private Map<String, Object> vote(Map<String, Object> p, Map<String, Object> q) {
		List<Object> options = new ArrayList<Object>();
		List<Object> texts = Catalogue.list(q.get("options"));
		for (int i = 0; i < texts.size(); i++) {
			Integer n = votes.get(p.get("id") + "/" + q.get("id") + "/" + (i + 1));
			options.add(Json.obj("optionId", i + 1, "optionContent", texts.get(i), "optionCount",
					n == null ? 0 : n));
		}
		return Json.obj("contentId", p.get("id"), "questionId", q.get("id"), "question",
				q.get("question"), "options", options);
	}

	private synchronized Reply castVote(Map<String, Object> p, Map<String, Object> req) {
		for (Map<String, Object> q : Catalogue.<Map<String, Object>>list(p.get("votes"))) {
			if (!String.valueOf(q.get("id")).equals(String.valueOf(req.get("questionId"))))
				continue;
			int option;
			try {
				option = Integer.parseInt(String.valueOf(req.get("optionId")));
			} catch (NumberFormatException e) {
				option = 0;
			}
			if (option < 1 || option > Catalogue.list(q.get("options")).size())
				return error(404, "unknown optionId " + req.get("optionId"));
			votes.merge(p.get("id") + "/" + q.get("id") + "/" + option, 1, Integer::sum);
			return ok(vote(p, q));
		}
		return error(404, "unknown questionId " + req.get("questionId"));
	}

	private Reply sport(String path, Map<String, Object> p, Map<String, Object> req) {
		Map<String, Object> s = Catalogue.map(p.get("sport"));
		String kind = path.startsWith("/sport/football/") ? "football"
				: path.startsWith("/sport/basketball/") ? "basketball" : null;
		if (kind == null)
			return error(404, "no such path " + path);
		if (s == null || !kind.equals(s.get("kind")))
			return error(404, "no " + kind + " data for contentId " + p.get("id"));
		String home = (String) s.get("home"), away = (String) s.get("away");
		switch (path) {
		case "/sport/football/realtime": {
			int h = 0, a = 0;
			for (Map<String, Object> g : Catalogue.<Map<String, Object>>list(s.get("goals"))) {
				h += home.equals(g.get("team")) ? 1 : 0;
				a += away.equals(g.get("team")) ? 1 : 0;
			}
			return ok(Json.obj("contentId", p.get("id"), "league", s.get("league"), "home", home,
					"away", away, "homeScore", h, "awayScore", a, "minute", s.get("minute"), "goals",
					s.get("goals")));
		}
		case "/sport/football/other": {
			List<Map<String, Object>> table = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Catalogue.<Map<String, Object>>list(s.get("table"))) {
				int w = Catalogue.num(t, "won"), d = Catalogue.num(t, "drawn");
				table.add(Json.obj("team", t.get("team"), "played", t.get("played"), "won", w,
						"drawn", d, "lost", Catalogue.num(t, "played") - w - d, "points", 3 * w + d));
			}
			table.sort(Comparator.comparingInt(t -> -Catalogue.num(t, "points")));
			return ok(Json.obj("contentId", p.get("id"), "leagueType", req.get("leagueType"),
					"league", s.get("league"), "table", table));
		}
		case "/sport/basketball/stat/player": {
			List<Map<String, Object>> players = new ArrayList<Map<String, Object>>(
					Catalogue.<Map<String, Object>>list(s.get("players")));
			players.sort(Comparator.comparingInt(t -> -Catalogue.num(t, "points")));
			return ok(Json.obj("contentId", p.get("id"), "players", players));
		}
		case "/sport/basketball/stat/team":
			return ok(Json.obj("contentId", p.get("id"), "teams",
					List.of(teamStats(s, home), teamStats(s, away))));
		case "/sport/basketball/other":
			return ok(Json.obj("contentId", p.get("id"), "league", s.get("league"), "home", home,
					"away", away, "homeScore", teamStats(s, home).get("points"), "awayScore",
					teamStats(s, away).get("points"), "quarter", s.get("quarter")));
		default:
			return error(404, "no such path " + path);
		}
	}

	private static Map<String, Object> teamStats(Map<String, Object> s, String team) {
		int points = 0, rebounds = 0;
		for (Map<String, Object> pl : Catalogue.<Map<String, Object>>list(s.get("players")))
			if (team.equals(pl.get("team"))) {
				points += Catalogue.num(pl, "points");
				rebounds += Catalogue.num(pl, "rebounds");
			}
		return Json.obj("team", team, "points", points, "rebounds", rebounds);
	}
}
