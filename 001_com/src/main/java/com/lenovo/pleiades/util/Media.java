/*
 * Turns JSON text into media entity objects: Gson maps channel lists and the top video directly,
 * while org.json is walked by hand for paged containers, media details, nested clips, expenses,
 * subitems, attribute lists and keyword arrays. getTVHome and getSearchResult read count and
 * num_pages and hand the objects array to the JSONArray overload of getMediaDetail. That overload
 * and the String overload call getAttributes and jsonToExpense for nested objects. Errors are
 * caught and logged or printed rather than thrown, so callers get null, a partly filled object or
 * an array with null slots instead of an exception. The Gson instance and the type field are
 * per-instance state, and type is rewritten on every getChannels call.
 */
package com.lenovo.pleiades.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lenovo.pleiades.entity.Actor;
import com.lenovo.pleiades.entity.Area;
import com.lenovo.pleiades.entity.Attendee;
import com.lenovo.pleiades.entity.Attributes;
import com.lenovo.pleiades.entity.Channel;
import com.lenovo.pleiades.entity.Clip;
import com.lenovo.pleiades.entity.Director;
import com.lenovo.pleiades.entity.Expense;
import com.lenovo.pleiades.entity.Genre;
import com.lenovo.pleiades.entity.MediaContainer;
import com.lenovo.pleiades.entity.MediaContent;
import com.lenovo.pleiades.entity.MediaDetails;
import com.lenovo.pleiades.entity.Subitem;
import com.lenovo.pleiades.entity.TopVideo;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Media {

	/**
	 * Tag passed to Log.e by the two Gson-based parsers.
	 */
	private static final String TAG = "media";
	
	private Gson gson = new Gson();
	
	/**
	 * Gson target type for getChannels; its only assignment is there, so it always holds the
	 * List<Channel> token after the first call.
	 */
	private Type type;
	
	public List<Channel> getChannels(String inputStr){
		List<Channel> channels = null;
		// Null passes the empty-string test because "".equals(null) is false, so the second test
		// is the one that rejects it; both cases return null.
		if( !"".equals(inputStr) && inputStr != null ){
			// The TypeToken subclass keeps the List element type that erasure would drop, so Gson
			// builds Channel objects rather than generic maps.
			type = new TypeToken<List<Channel>>(){}.getType();
			try {
				channels = gson.fromJson(inputStr, type);
			} catch( Exception e ){
				Log.e(TAG, e.toString());
			}
		}
		return channels;
	}
	
	public TopVideo getTopVideo( String inputStr ){
		TopVideo tv = null;
		// Same guard as getChannels; a Gson failure is logged and null returned.
		if( !"".equals(inputStr) && inputStr != null ){
			try {
				tv = gson.fromJson(inputStr, TopVideo.class);
			} catch( Exception e ){
				Log.e(TAG, e.toString());
			}
		}
		return tv;
	}
	
	public MediaContainer getTVHome(String jsonString){
		MediaContainer mc = null;
		if( !"".equals(jsonString) && jsonString != null){
			try {
				JSONTokener jsonParser = new JSONTokener(jsonString);
				// The cast throws when the top-level value is not an object, and since the
				// container is created only after it, that case returns null; a missing count,
				// num_pages or objects instead leaves a non-null, partly filled container.
				JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
				mc = new MediaContainer();
				mc.setCount(jsonObject.getInt("count"));
				mc.setNum_pages(jsonObject.getInt("num_pages"));
				mc.setObjects(getMediaDetail(jsonObject.getJSONArray("objects")));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mc;
	}
	
	public MediaContainer getSearchResult(String jsonString){
		MediaContainer mc =null;
		try {
			// Created before parsing and with no input check, so unlike getTVHome a parse failure
			// yields an empty or partly filled container rather than null.
			mc = new MediaContainer();
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
			mc.setCount(jsonObject.getInt("count"));
			mc.setNum_pages(jsonObject.getInt("num_pages"));
			mc.setObjects(getMediaDetail(jsonObject.getJSONArray("objects")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mc;
	}
	
	/**
	 * Reads a JSON array of objects and keeps each one's title. If entry i fails, slot i keeps the
	 * empty string set just before and later slots stay null, e.g. three entries where the second
	 * lacks title give {"a", "", null}. Returns null when the top level is not an array.
	 */
	public String[] getHotwords(String jsonString) {
		String[] keywords = null;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONArray jsonObject = (JSONArray) jsonParser.nextValue();
			int num = jsonObject.length();
			keywords = new String[num];
			for (int i = 0; i < num; i++) {
				keywords[i] = new String();
				JSONObject keywordObj = (JSONObject) jsonObject.get(i);
				keywords[i] = keywordObj.getString("title");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keywords;
	}

	/**
	 * Same as getHotwords, but the array holds plain values read with getString, with the same
	 * partial fill when an entry fails.
	 */
	public String[] getSuggest(String jsonString){
		String[] keywords = null;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONArray jsonObject = (JSONArray)jsonParser.nextValue();
			int i;
			int num = jsonObject.length();
			keywords = new String[num];
			for (i=0;i<num;i++) {
				keywords[i] = new String();
				keywords[i] = jsonObject.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return keywords;
	}
	
	/**
	 * Constant names are used verbatim as attribute keys and are visited in declaration order by
	 * getAttributes.
	 */
	private enum Element {
		director,
		genre,
		actor,
		area,
		attendee,
		singer,
		language
	}
	
	/**
	 * Required fields use the throwing getters inside one try, so the first missing or mistyped
	 * field ends parsing. Fields set before it stay, later ones keep their defaults, and the
	 * object is still returned rather than null, so setter order decides what survives a bad
	 * record.
	 */
	public MediaDetails getMediaDetail(String jsonString) {
		MediaDetails mediaDetails = null;
		try {
			mediaDetails = new MediaDetails();
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			mediaDetails.setAdlet_url(jsonObject.getString("adlet_url"));
			// Nested objects are optional: they are skipped when the key is absent, holds JSON
			// null, or reads as the text null.
			if ( jsonObject.has("attributes") 
					&& !jsonObject.isNull("attributes") 
					&&!("null".equalsIgnoreCase(jsonObject.getString("attributes")))) {
				// getAttributes can throw JSONException; caught below, it stops every later field
				// in this method from being read.
				mediaDetails.setAttributes(getAttributes(jsonObject.getJSONObject("attributes")));
			}
			mediaDetails.setBean_score(jsonObject.getString("bean_score"));
			mediaDetails.setCaption(jsonObject.getString("caption"));
			if ( jsonObject.has("clip") 
					&& !jsonObject.isNull("clip") 
					&&!("null".equalsIgnoreCase(jsonObject.getString("clip")))) {
				mediaDetails.setClip(jsonToClip(jsonObject.getJSONObject("clip")));
			}
			mediaDetails.setContent_model(jsonObject.getString("content_model"));
			mediaDetails.setCounting_count(jsonObject.getInt("counting_count"));
			mediaDetails.setDescription(jsonObject.getString("description"));
			mediaDetails.setEpisode(jsonObject.getInt("episode"));
			if ( jsonObject.has("expense") 
					&& !jsonObject.isNull("expense") 
					&&!("null".equalsIgnoreCase(jsonObject.getString("expense")))) {
				mediaDetails.setExpense(jsonToExpense(jsonObject.getJSONObject("expense")));
			}
			mediaDetails.setFocus(jsonObject.getString("focus"));
			mediaDetails.setIs_3d(jsonObject.getBoolean("is_3d"));
			mediaDetails.setIs_complex(jsonObject.getBoolean("is_complex"));
			mediaDetails.setItem_pk(jsonObject.getInt("item_pk"));
			// isNull is true for a missing key as well as for JSON null, so live_video is optional
			// while its neighbours are not.
			if( !jsonObject.isNull("live_video") )
				mediaDetails.setLive_video(jsonObject.getBoolean("live_video"));
			mediaDetails.setLogo(jsonObject.getString("logo"));
			mediaDetails.setLogo_3d(jsonObject.getString("logo_3d"));
			mediaDetails.setPk(jsonObject.getInt("pk"));
			mediaDetails.setPoster_url(jsonObject.getString("poster_url"));
			mediaDetails.setPublish_date(jsonObject.getString("publish_date"));
			mediaDetails.setQuality(jsonObject.getInt("quality"));
			mediaDetails.setRated(jsonObject.getInt("rated"));
			mediaDetails.setRating_average(jsonObject.getInt("rating_average"));
			mediaDetails.setRating_count(jsonObject.getInt("rating_count"));
			if ( jsonObject.has("subitems") 
					&& !jsonObject.isNull("subitems") 
					&&!("null".equalsIgnoreCase(jsonObject.getString("subitems")))) {
				mediaDetails.setSubitems(getSubitemsFromJSONArray(jsonObject.getJSONArray("subitems")));
			}
			mediaDetails.setThumb_url(jsonObject.getString("thumb_url"));
			mediaDetails.setTitle(jsonObject.getString("title"));
			mediaDetails.setVendor(jsonObject.getString("vendor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return mediaDetails;
	}

	/**
	 * Failures are caught here, so the caller still gets a Clip, with only the fields read before
	 * the failure set.
	 */
	private Clip jsonToClip(JSONObject jsonObject){
		
		Clip clip = new Clip();
		try {
			clip.setLength(jsonObject.getString("length"));
			clip.setPk(jsonObject.getInt("pk"));
			clip.setUrl(jsonObject.getString("url"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return clip;
	}
	
	/**
	 * Same pattern as jsonToClip; price and subprice are read as doubles.
	 */
	private Expense jsonToExpense(JSONObject jsonObject){
		
		Expense expense = new Expense();
		try {
			expense.setDuration(jsonObject.getString("duration"));
			expense.setPrice(jsonObject.getDouble("price"));
			expense.setSubprice(jsonObject.getDouble("subprice"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return expense;
	}
	
	/**
	 * The result always has the input's length. An entry that is not an object leaves its slot
	 * null, and one that fails on a later field leaves a partly filled Subitem.
	 */
	private Subitem[] getSubitemsFromJSONArray(JSONArray jsonArray){
		
		Subitem[] rtnArray;
		JSONObject jsonObject;
		int i = 0;
		int num = jsonArray.length();
		rtnArray = new Subitem[num];
		for (i=0;i<num;i++) {
			// a broken entry is skipped, the remaining ones are still parsed
			try {
				jsonObject = (JSONObject) jsonArray.get(i);
				rtnArray[i] = new Subitem();
				rtnArray[i].setAdlet_url(jsonObject.getString("adlet_url"));
				jsonObject = jsonArray.getJSONObject(i);
				if ( jsonObject.has("clip") 
						&& !jsonObject.isNull("clip") 
						&&!("null".equalsIgnoreCase(jsonObject.getString("clip")))) {
					rtnArray[i].setClip(jsonToClip(jsonObject.getJSONObject("clip")));
				}
				rtnArray[i].setPk(jsonObject.getInt("pk"));
				rtnArray[i].setPosition(jsonObject.getInt("position"));
				rtnArray[i].setPoster_url(jsonObject.getString("poster_url"));
				rtnArray[i].setPublish_date(jsonObject.getString("publish_date"));
				rtnArray[i].setThumb_url(jsonObject.getString("thumb_url"));
				rtnArray[i].setTitle(jsonObject.getString("title"));
				rtnArray[i].setUrl(jsonObject.getString("url"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtnArray;
	}
	
	/**
	 * Every field is optional through has(), but one try encloses the whole loop, so a failing
	 * entry ends it: for five entries where the third is not an object, slots 0 and 1 are filled
	 * and slots 2 to 4 stay null.
	 */
	public MediaContent[] getMediaDetail(JSONArray jsonArray) {
		MediaContent[] movieDetail = null;
		try {
			int i;
			JSONObject jsonObject;
			int num = jsonArray.length();
			movieDetail = new MediaContent[num];
			for (i = 0; i < num; i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				movieDetail[i] = new MediaContent();
				if (jsonObject.has("image")) {
					movieDetail[i].setImage(jsonObject.getString("image"));
				}
				if (jsonObject.has("focus")) {
					movieDetail[i].setFocus(jsonObject.getString("focus"));
				}
				if (jsonObject.has("bean_score")) {
					movieDetail[i].setBean_score(jsonObject.getString("bean_score"));
				}
				if (jsonObject.has("content_model")) {
					movieDetail[i].setContent_model(jsonObject.getString("content_model"));
				}
				if (jsonObject.has("quality")) {
					movieDetail[i].setQuality(jsonObject.getInt("quality"));
				}
				if (jsonObject.has("rated")) {
					movieDetail[i].setRated(jsonObject.getInt("rated"));
				}
				if (jsonObject.has("title")) {
					movieDetail[i].setTitle(jsonObject.getString("title"));
				}
				if (jsonObject.has("adlet_url")) {
					movieDetail[i].setAdlet_url(jsonObject.getString("adlet_url"));
				}
				if (jsonObject.has("poster_url")) {
					movieDetail[i].setPoster_url(jsonObject.getString("poster_url"));
				}
				if (jsonObject.has("pk")) {
					movieDetail[i].setPk(jsonObject.getInt("pk"));
				}
				if (jsonObject.has("item_url")) {
					movieDetail[i].setItem_url(jsonObject.getString("item_url"));
				}
				if (jsonObject.has("attributes")
						&& !jsonObject.isNull("attributes")
						&& !("null".equalsIgnoreCase(jsonObject.getString("attributes")))) {
					movieDetail[i].setAttributes(getAttributes(jsonObject.getJSONObject("attributes")));
				}
				if (jsonObject.has("episode")) {
					movieDetail[i].setEpisode(jsonObject.getInt("episode"));
				}
				if (jsonObject.has("expense")
						&& !jsonObject.isNull("expense")
						&& !("null".equalsIgnoreCase(jsonObject.getString("expense")))) {
					movieDetail[i].setExpense(jsonToExpense(jsonObject.getJSONObject("expense")));
				}
				if (jsonObject.has("thumb_url")) {
					movieDetail[i].setThumb_url(jsonObject.getString("thumb_url"));
				}
				if (jsonObject.has("live_video")) {
					movieDetail[i].setLive_video(jsonObject.getBoolean("live_video"));
				}
				if (jsonObject.has("url")) {
					movieDetail[i].setUrl(jsonObject.getString("url"));
				}
				if (jsonObject.has("caption")) {
					movieDetail[i].setCaption(jsonObject.getString("caption"));
				}
				if (jsonObject.has("publish_date")) {
					movieDetail[i].setPublish_date(jsonObject.getString("publish_date"));
				}
				if (jsonObject.has("is_complex")) {
					movieDetail[i].setIs_complex(jsonObject.getBoolean("is_complex"));
				}
				if (jsonObject.has("position")) {
					movieDetail[i].setPosition(jsonObject.getInt("position"));
				}
				if (jsonObject.has("item_pk")) {
					movieDetail[i].setItem_pk(jsonObject.getInt("item_pk"));
				}
				if (jsonObject.has("model_name")) {
					movieDetail[i].setModel_name(jsonObject.getString("model_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return movieDetail;
	}
	
	// Each attribute is an array of [id, name] pairs; area is a single flat pair.
	private Attributes getAttributes(JSONObject jsonObject) throws JSONException{

		// A JSONException from a mistyped value is not caught here and propagates to the calling
		// parser's try.
		Attributes attributes = null;
		if( jsonObject == null )
			return null;
		attributes = new Attributes();
		Director[] director = null;
		Genre[] genre = null;
		Actor[] actor = null;
		Area[] area = null;
		Attendee[] attendee = null;
		
		for( Element e : Element.values() ){
			// optJSONArray returns null when the key is missing or not an array, so such keys
			// leave their array null in the result.
			JSONArray celebrity_ja = jsonObject.optJSONArray(e.name());
			int sizei = 0;
			int sizej = 0;
			if( celebrity_ja != null ){ 
				sizei = celebrity_ja.length();
				// Enum names are lowercase, hence the case-insensitive comparison with the
				// capitalised literals.
				if(e.name().equalsIgnoreCase("Director"))
					director = new Director[sizei];
				else if(e.name().equalsIgnoreCase("Actor"))
					actor = new Actor[sizei];
				else if(e.name().equalsIgnoreCase("Genre"))
					genre = new Genre[sizei];
				else if(e.name().equalsIgnoreCase("Attendee"))
					attendee = new Attendee[sizei];
				for( int i=0; i<sizei; i++ ){
					if(e.name().equalsIgnoreCase("Director"))
						director[i] = new Director();
					else if(e.name().equalsIgnoreCase("Actor"))
						actor[i] = new Actor();
					else if(e.name().equalsIgnoreCase("Genre"))
						genre[i] = new Genre();
					else if(e.name().equalsIgnoreCase("Attendee"))
						attendee[i] = new Attendee();
					Object object = celebrity_ja.get(i);
					if( object instanceof JSONArray ) {
						JSONArray sub_array = (JSONArray) object;
						sizej = sub_array.length();
						for( int j=0; j<sizej; j++ ){
							if(e.name().equalsIgnoreCase("Director")){
								// Even indexes are ids and odd ones are names, so a longer inner
								// array keeps its last pair: [1, "x", 2, "y"] ends as id 2, name
								// y.
								if( j%2 == 0 )
									director[i].setId(sub_array.getInt(j));
								else
									director[i].setName(sub_array.getString(j));
							}
							else if(e.name().equalsIgnoreCase("Actor")){
								if( j%2 == 0 )
									actor[i].setId(sub_array.getInt(j));
								else
									actor[i].setName(sub_array.getString(j));
							}
							else if(e.name().equalsIgnoreCase("Genre")){
								if( j%2 == 0 )
									genre[i].setId(sub_array.getInt(j));
								else
									genre[i].setName(sub_array.getString(j));
							}
							else if(e.name().equalsIgnoreCase("Attendee")){
								if( j%2 == 0 )
									attendee[i].setId(sub_array.getInt(j));
								else
									attendee[i].setName(sub_array.getString(j));
							}
						}
					} 
					else {
						// The flat form reads the whole outer array as id, name pairs. It runs for
						// each non-array element and rebuilds the same single Area each time, so
						// "area": [12, "North"] yields one Area with id 12 and name North.
						area = new Area[1];
						area[0] = new Area();
						for( int k=0; k<sizei; k++ ){
							if( k%2 == 0 )
								area[0].setId(celebrity_ja.getInt(k));
							else
								area[0].setName(celebrity_ja.getString(k));
						}
					}
				}
			}
				
		}
		attributes.setDirector(director);
		attributes.setGenre(genre);
		attributes.setActor(actor);
		attributes.setArea(area);
		attributes.setAttendee(attendee);
		
		// air_date is optional; a missing key leaves it unset.
		if(jsonObject.has("air_date"))
			attributes.setAir_date(jsonObject.getString("air_date"));
		
		return attributes;
	}
}
