/*
 * Parses a vote question and its options from JSON through voteCreator. The object's contentId,
 * questionId and question go into fields, and the options array goes to parseOptions, which builds
 * one Option per array element. Unknown keys are skipped at both levels.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.util.JsonToken;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Vote extends IData {

	public static class Option {
		public String optionContent;
		public int optionId;
		/**
		 * Filled from the "optionCount" key.
		 */
		public int votes;
	}

	public String contentId;
	public List<Option> options;
	public String question;
	public int questionId;

	public static final Creator<Vote> voteCreator = new Creator<Vote>() {

		public Vote parse(EpgJsonReader reader) throws IOException {
			Vote vt = new Vote();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("contentId".equals(name)) {
					vt.contentId = reader.nextString();
				} else if ("questionId".equals(name)) {
					// A non-numeric questionId reads as -1.
					vt.questionId = reader.nextInt();
				} else if ("question".equals(name)) {
					vt.question = reader.nextString();
				} else if ("options".equals(name)) {
					vt.options = parseOptions(reader);
				} else {
					// unknow name
					reader.skipValue();
				}
			}
			reader.endObject();
			return vt;
		}

		private List<Option> parseOptions(EpgJsonReader reader)
				throws IOException {

			// A JSON null for options leaves the list null rather than empty, so callers must
			// check for null as well as for size.
			if (reader.peek() != JsonToken.NULL) {
				List<Option> optionList = new ArrayList<Option>();
				reader.beginArray();
				while (reader.hasNext()) {
					Option option = new Option();
					reader.beginObject();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if ("optionId".equals(name)) {
							option.optionId = reader.nextInt();
						} else if ("optionContent".equals(name)) {
							option.optionContent = reader.nextString();
						} else if ("optionCount".equals(name)) {
							option.votes = reader.nextInt();
						} else {
							// unknow name
							reader.skipValue();
						}

					}
					reader.endObject();
					// Options keep array order; missing keys leave optionId and votes at 0.
					optionList.add(option);

				}
				reader.endArray();
				return optionList;
			}

			return null;
		}
	};

}
