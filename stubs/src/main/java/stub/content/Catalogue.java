/*
 * Loads catalogue.json from the classpath once, in the constructor, and records every genre and
 * area in the order first met, so that a genre's or area's id is its index plus one. Each query
 * method builds its answer afresh with Json.obj from the shared items, people, channels and
 * sections lists. Unknown channels, sections, pages, items and clips give null, which
 * ContentServer's get turns into a 404. A section's list is its tagged items followed by any
 * generated copies, cut into pages of 100 (e.g. 230 items give 3 pages, page 3 holding positions
 * 201 to 230). Clip pks pack the item pk times 100 plus the episode, so clip 1203 is episode 3 of
 * item 12.
 */
package stub.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The video catalogue of the stand-in content server (not part of the apps): reads
 * catalogue.json and computes the VOD API's answers (channels, sections, pages, items, related
 * items, search, suggestions, hot words, clip addresses) from it.
 */
final class Catalogue {

	static final int PAGE_SIZE = 100;
	static final String[] QUALITIES = { "low", "normal", "medium", "high", "ultra" };

	final Map<String, Object> data;
	final String base;
	final List<Map<String, Object>> items;
	final List<Map<String, Object>> people;
	private final List<String> genres = new ArrayList<String>();
	private final List<String> areas = new ArrayList<String>();

	Catalogue(String base) throws IOException {
		this.base = base;
		data = map(Json.parse(new String(resource("catalogue.json"), StandardCharsets.UTF_8)));
		items = list(data.get("items"));
		people = list(data.get("people"));
		for (Map<String, Object> it : items) {
			for (Object g : list(it.get("genre")))
				if (!genres.contains(g))
					genres.add((String) g);
			if (!areas.contains(it.get("area")))
				areas.add((String) it.get("area"));
		}
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = Catalogue.class.getResourceAsStream("/stub/content/" + name);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(Object o) {
		return o == null ? new ArrayList<T>() : (List<T>) o;
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : ((Number) v).intValue();
	}

	String image(String name) {
		return base + "/static/img/" + name;
	}

	String itemUrl(int pk) {
		return base + "/api/item/" + pk + "/";
	}

	Map<String, Object> item(int pk) {
		for (Map<String, Object> it : items)
			if (num(it, "pk") == pk)
				return it;
		return null;
	}

	int personId(String name) {
		for (int i = 0; i < people.size(); i++)
			if (name.equals(people.get(i).get("name")))
				return i + 1;
		return 0;
	}

	Map<String, Object> person(String name) {
		int id = personId(name);
		return id == 0 ? null : people.get(id - 1);
	}

	private List<Map<String, Object>> inSection(String slug) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> it : items)
			if (list(it.get("sections")).contains(slug))
				l.add(it);
		for (Map<String, Object> s : Catalogue.<Map<String, Object>>list(data.get("sections")))
			if (slug.equals(s.get("slug")) && s.get("generated") != null)
				l.addAll(generated(map(s.get("generated"))));
		return l;
	}

	/**
	 * A section's computed items (only in its pages, not in search, related or hot words): count
	 * copies of item "like", numbered 1..count into "title" and pk "pk"+n.
	 */
	private List<Map<String, Object>> generated(Map<String, Object> rule) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (int n = 1; n <= num(rule, "count"); n++) {
			Map<String, Object> it = new java.util.LinkedHashMap<String, Object>(item(num(rule, "like")));
			it.put("pk", num(rule, "pk") + n);
			it.put("title", String.format((String) rule.get("title"), n));
			l.add(it);
		}
		return l;
	}

	/** GET api/mobile/channels/ */
	List<Object> channels() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> c : Catalogue.<Map<String, Object>>list(data.get("channels"))) {
			String ch = (String) c.get("channel");
			boolean chargeable = false;
			for (Map<String, Object> it : items)
				if (ch.equals(it.get("model")) && it.get("price") != null)
					chargeable = true;
			l.add(Json.obj("channel", ch, "name", c.get("name"), "chargeable", chargeable,
					"icon_url", image((String) c.get("icon")), "icon_focus_url",
					image((String) c.get("icon")), "template", 0, "url",
					base + "/api/mobile/sections/" + ch + "/"));
		}
		return l;
	}

	/** GET api/mobile/sections/{channel}/, null for an unknown channel */
	List<Object> sections(String channel) {
		boolean known = false;
		for (Map<String, Object> c : Catalogue.<Map<String, Object>>list(data.get("channels")))
			known |= channel.equals(c.get("channel"));
		if (!known)
			return null;
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> s : Catalogue.<Map<String, Object>>list(data.get("sections")))
			if (channel.equals(s.get("channel")))
				l.add(Json.obj("slug", s.get("slug"), "title", s.get("title"), "count",
						inSection((String) s.get("slug")).size(), "url",
						base + "/api/mobile/section/" + s.get("slug") + "/"));
		return l;
	}

	/** GET api/mobile/section/{slug}/{page}/, null for an unknown section or page */
	Map<String, Object> section(String slug, int page) {
		for (Map<String, Object> s : Catalogue.<Map<String, Object>>list(data.get("sections")))
			if (slug.equals(s.get("slug")))
				return page(inSection(slug), page);
		return null;
	}

	private Map<String, Object> page(List<Map<String, Object>> all, int page) {
		int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		if (page < 1 || page > pages)
			return null;
		List<Object> objects = new ArrayList<Object>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++)
			objects.add(content(all.get(i), i + 1));
		return Json.obj("count", all.size(), "num_pages", pages, "objects", objects);
	}

	/** GET api/topvideo/ */
	Map<String, Object> topVideo() {
		Map<String, Object> b = map(data.get("banner"));
		Map<String, Object> it = item(num(b, "item"));
		return Json.obj("item_pk", num(it, "pk"), "title", it.get("title"), "image_url",
				image((String) b.get("image")), "url", itemUrl(num(it, "pk")));
	}

	private Object expense(Map<String, Object> it) {
		if (it.get("price") == null)
			return null;
		return Json.obj("duration", it.get("duration"), "price", it.get("price"), "subprice",
				((Number) it.get("price")).doubleValue() / 2);
	}

	private List<Object> pairs(Map<String, Object> it, String key) {
		List<Object> l = new ArrayList<Object>();
		for (Object n : list(it.get(key))) {
			int id = key.equals("genre") ? genres.indexOf(n) + 1 : personId((String) n);
			l.add(List.of(id, n));
		}
		return l;
	}

	private Map<String, Object> attributes(Map<String, Object> it) {
		return Json.obj("director", pairs(it, "director"), "actor", pairs(it, "actor"), "genre",
				pairs(it, "genre"), "area", List.of(areas.indexOf(it.get("area")) + 1, it.get("area")),
				"air_date", it.get("date"));
	}

	/** One MediaContent of a list: a section page, tvhome, search hits or related items. */
	Map<String, Object> content(Map<String, Object> it, int position) {
		int pk = num(it, "pk");
		String img = image((String) it.get("image"));
		return Json.obj("image", img, "focus", it.get("description"), "bean_score", it.get("score"),
				"content_model", it.get("model"), "quality", 3, "rated", 0, "title", it.get("title"),
				"adlet_url", img, "poster_url", img, "pk", pk, "item_url", itemUrl(pk),
				"attributes", attributes(it), "episode", num(it, "episodes"), "expense", expense(it),
				"thumb_url", img, "live_video", false, "url", itemUrl(pk), "caption", "",
				"publish_date", it.get("date"), "is_complex", num(it, "episodes") > 0, "position",
				position, "item_pk", pk, "model_name", "item");
	}

	/** A clip's pk: the item's pk times 100, plus the episode number for an episode. */
	private Map<String, Object> clip(Map<String, Object> it, int episode) {
		int pk = num(it, "pk") * 100 + episode;
		return Json.obj("length", String.valueOf(num(it, "length")), "pk", pk, "url",
				base + "/api/clip/" + pk + "/");
	}

	/** GET api/item/{pk}/, null for an unknown item; keys in the order Media reads them */
	Map<String, Object> detail(int pk) {
		Map<String, Object> it = item(pk);
		if (it == null)
			return null;
		String img = image((String) it.get("image"));
		int episodes = num(it, "episodes");
		List<Object> subitems = null;
		if (episodes > 0) {
			subitems = new ArrayList<Object>();
			LocalDate first = LocalDate.parse((String) it.get("date"));
			for (int n = 1; n <= episodes; n++)
				subitems.add(Json.obj("adlet_url", img, "clip", clip(it, n), "pk", pk * 100 + n,
						"position", n, "poster_url", img, "publish_date",
						first.plusWeeks(n - 1).toString(), "thumb_url", img, "title",
						it.get("title") + " " + n, "url", itemUrl(pk)));
		}
		double score = Double.parseDouble((String) it.get("score"));
		return Json.obj("adlet_url", img, "attributes", attributes(it), "bean_score",
				it.get("score"), "caption", "", "clip", clip(it, episodes > 0 ? 1 : 0),
				"content_model", it.get("model"), "counting_count", episodes, "description",
				it.get("description"), "episode", episodes, "expense", expense(it), "focus",
				it.get("description"), "is_3d", false, "is_complex", episodes > 0, "item_pk", pk,
				"live_video", false, "logo", image("logo.png"), "logo_3d", image("logo.png"), "pk",
				pk, "poster_url", img, "publish_date", it.get("date"), "quality", 3, "rated", 0,
				"rating_average", (int) Math.round(score), "rating_count", num(it, "views"),
				"subitems", subitems, "thumb_url", img, "title", it.get("title"), "vendor",
				"stand-in");
	}

	/**
	 * The other items, most alike first: a shared genre counts 2, a shared section or person 1;
	 * ties go to the most viewed. Null for an unknown item.
	 */
	List<Map<String, Object>> related(int pk, int max) {
		final Map<String, Object> it = item(pk);
		if (it == null)
			return null;
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(items);
		l.remove(it);
		l.sort(Comparator.comparingInt((Map<String, Object> o) -> -likeness(it, o))
				.thenComparingInt(o -> -num(o, "views")));
		return l.subList(0, Math.min(max, l.size()));
	}

	private static int likeness(Map<String, Object> a, Map<String, Object> b) {
		int n = 2 * shared(a, b, "genre") + shared(a, b, "sections");
		return n + shared(a, b, "director") + shared(a, b, "actor");
	}

	private static int shared(Map<String, Object> a, Map<String, Object> b, String key) {
		List<Object> l = new ArrayList<Object>(list(a.get(key)));
		l.retainAll(list(b.get(key)));
		return l.size();
	}

	/** GET api/mobile/relate/{pk}/ */
	List<Object> relate(int pk) {
		List<Map<String, Object>> r = related(pk, 6);
		if (r == null)
			return null;
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < r.size(); i++)
			l.add(content(r.get(i), i + 1));
		return l;
	}

	private static boolean matches(Map<String, Object> it, String kw) {
		if (((String) it.get("title")).toLowerCase().contains(kw))
			return true;
		for (String key : new String[] { "director", "actor", "genre" })
			for (Object n : list(it.get(key)))
				if (((String) n).toLowerCase().contains(kw))
					return true;
		return false;
	}

	/** GET api/mobile/search/{keyword}/{page}/: titles, people and genres holding the keyword */
	Map<String, Object> search(String keyword, int page) {
		String kw = keyword.trim().toLowerCase();
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> it : items)
			if (!kw.isEmpty() && matches(it, kw))
				hits.add(it);
		return page(hits, page);
	}

	/** GET api/mobile/suggest/{text}/: titles and names holding the text, spaces ignored */
	List<Object> suggest(String text) {
		String t = text.replace(" ", "").toLowerCase();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> it : items)
			names.add((String) it.get("title"));
		for (Map<String, Object> p : people)
			names.add((String) p.get("name"));
		List<Object> l = new ArrayList<Object>();
		for (String n : names)
			if (!t.isEmpty() && n.replace(" ", "").toLowerCase().contains(t) && l.size() < 10)
				l.add(n);
		return l;
	}

	/** GET api/mobile/hotwords/: the titles of the eight most viewed items */
	List<Object> hotwords() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(items);
		l.sort(Comparator.comparingInt(o -> -num(o, "views")));
		List<Object> words = new ArrayList<Object>();
		for (Map<String, Object> it : l.subList(0, Math.min(8, l.size())))
			words.add(Json.obj("title", it.get("title")));
		return words;
	}

	/** The item a clip pk belongs to, or null when no such clip exists. */
	Map<String, Object> clipItem(int clipPk) {
		Map<String, Object> it = item(clipPk / 100);
		int episode = clipPk % 100;
		if (it == null || episode > num(it, "episodes") || (episode == 0) != (num(it, "episodes") == 0))
			return null;
		return it;
	}

	/** GET api/clip/{pk}/: the stream addresses, null for the qualities the item lacks */
	Map<String, Object> streams(int clipPk) {
		Map<String, Object> it = clipItem(clipPk);
		if (it == null)
			return null;
		List<Object> has = it.get("streams") == null ? List.of((Object[]) QUALITIES) : list(it.get("streams"));
		Map<String, Object> m = Json.obj();
		for (String q : QUALITIES)
			m.put(q, has.contains(q) ? base + "/media/" + clipPk + "/" + q + ".mp4" : null);
		return m;
	}

	boolean hasStream(int clipPk, String quality) {
		Map<String, Object> s = streams(clipPk);
		return s != null && s.get(quality) != null;
	}

	/** Free items need no order; a paid one is open only to a token marked paid for it. */
	boolean isFree(int pk) {
		Map<String, Object> it = item(pk);
		return it != null && it.get("price") == null;
	}

}
