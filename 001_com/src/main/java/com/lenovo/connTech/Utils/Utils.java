/*
 * Holds helpers used to move data across the link. Ints become 4-byte little-endian arrays and
 * back. EditorInfo and ExtractedText become positional JSON arrays and back. IP strings are
 * normalised. Each packet method writes a leading null flag followed by fields in a fixed order,
 * and its matching unpacket method must read them in exactly that order.
 */
package com.lenovo.connTech.Utils;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.android.server.conntech.DMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	private static final String TAG = "Utils";

	/**
	 * Writes the lowest byte first. For example, 0x01020304 becomes {4, 3, 2, 1}.
	 */
	public static byte[] int_to_byte(int data) {
		byte[] buf = new byte[4];
		for (int i = 0; i < 4; i++) {
			buf[i] = (byte) (data >> i * 8 & 0xff);
		}
		return buf;
	}
	
	/**
	 * Reads up to four bytes, lowest first, and stops at the end of the buffer. With {4, 3} at
	 * offset 0 the result is 0x0304. An offset at or past the end gives 0.
	 */
	public static int byte_to_int(byte[] buf, int offset) {
        int data = 0;
        for (int i = 0; i < 4 && (offset + i) < buf.length; i++) {
        	data += (buf[offset + i] & 0xff) << (i * 8);
        }
        return data;
	}
	
	/**
	 * A null argument is written as [true]. Otherwise the output is false followed by the seven
	 * fields, with text last.
	 */
	static public String packetExtractedText(ExtractedText etext) {
		JSONArray ja = new JSONArray();
		if (etext == null)
			ja.put(true);
		else {
			ja.put(false);
			ja.put(etext.flags);
			ja.put(etext.partialEndOffset);
			ja.put(etext.partialStartOffset);
			ja.put(etext.selectionEnd);
			ja.put(etext.selectionStart);
			ja.put(etext.startOffset);
			ja.put(etext.text);
		}
		
		DMessage.Dprintf(TAG, "ExtractedText:" + ja.toString());
		return ja.toString();
	}
	
	/**
	 * Never returns null. For input [true], or on a JSONException, the result is a fresh
	 * ExtractedText with whatever fields were read before the failure.
	 */
	static public ExtractedText unpacketExtractedText(String str_json) {
		ExtractedText etext = new ExtractedText();
		try {
			JSONArray ja = new JSONArray(str_json);
			int index = 0;
			boolean isNULL = ja.getBoolean(index++);
			if (!isNULL) {
				etext.flags = ja.getInt(index++);
				etext.partialEndOffset = ja.getInt(index++);
				etext.partialStartOffset = ja.getInt(index++);
				etext.selectionEnd = ja.getInt(index++);
				etext.selectionStart = ja.getInt(index++);
				etext.startOffset = ja.getInt(index++);
				etext.text = getStringOrNull(ja, index++);
			} else {
				DMessage.Dprintf(TAG, "ExtractedText = null");
			}
			
		} catch (JSONException e) {
			DMessage.Eprintf(TAG, e.toString());
			e.printStackTrace();
		}
		
		return etext;
	}
	
	
	/**
	 * Uses the same layout as packetExtractedText: false, then seven ints, then four strings that
	 * may be null.
	 */
	static public String packetEditorInfo(EditorInfo einfo) {
		JSONArray ja = new JSONArray();
		if (einfo == null)
			ja.put(true);
		else {
			ja.put(false);
			ja.put(einfo.actionId);
			ja.put(einfo.fieldId);
			ja.put(einfo.imeOptions);
			ja.put(einfo.initialCapsMode);
			ja.put(einfo.initialSelEnd);
			ja.put(einfo.initialSelStart);
			ja.put(einfo.inputType);
			ja.put(einfo.actionLabel);
			ja.put(einfo.fieldName);
			ja.put(einfo.hintText);
			ja.put(einfo.privateImeOptions);
		}
		DMessage.Dprintf(TAG, "EditorInfo:" + ja.toString());
		return ja.toString();
	}
	
	/**
	 * As with unpacketExtractedText, a null flag or a parse error still returns a new EditorInfo,
	 * possibly only partly filled.
	 */
	static public EditorInfo unpacketEditorInfo(String str_json) {
		EditorInfo einfo = new EditorInfo();
		try {
			JSONArray ja = new JSONArray(str_json);
			int index = 0;
			boolean isNULL = ja.getBoolean(index++);
			if (!isNULL) {
				einfo.actionId = ja.getInt(index++);
				einfo.fieldId = ja.getInt(index++);
				einfo.imeOptions = ja.getInt(index++);
				einfo.initialCapsMode = ja.getInt(index++);
				einfo.initialSelEnd = ja.getInt(index++);
				einfo.initialSelStart = ja.getInt(index++);
				einfo.inputType = ja.getInt(index++);	
				einfo.actionLabel = getStringOrNull(ja, index++);
				einfo.fieldName = getStringOrNull(ja, index++);
				einfo.hintText = getStringOrNull(ja, index++);
				einfo.privateImeOptions = getStringOrNull(ja, index++);
			}
		} catch (JSONException e) {
			DMessage.Eprintf(TAG, e.toString());
			e.printStackTrace();
		}
				
		return einfo;
	}
	
	/**
	 * A null field, which put writes as JSON null, reads back as null and not as "null".
	 */
	static String getStringOrNull(JSONArray ja, int index) throws JSONException {
		return JSONObject.NULL.equals(ja.get(index)) ? null : ja.getString(index);
	}

	static final String DOT = ".";
	static final String RegularDot = "\\.";
	/**
	 * Returns null for null input or for any element that is not an integer.
	 */
	static public String parseNumericAddress(String ip) {
		String rv = null;  
        
        // Identify if the method has been called sensibly.  
        if (ip != null) {  
              
            // The dot is regex-escaped, because split takes a pattern and a bare "." would match
            // every character.
            String[] ipElements = ip.split(RegularDot);  
              
            StringBuilder result = new StringBuilder();  
              
            try {  
                for (int i = 0; i < ipElements.length; i++) {  
                    Integer elementInt = Integer.parseInt(ipElements[i]);  
                    result.append(elementInt.toString()).append(DOT);  
                }  
                result.deleteCharAt(result.length() - 1);  
                rv = result.toString();  
            } catch (NumberFormatException ex) {  
            	DMessage.Wprintf(TAG, ex.toString());  
            }  
        }  
          
        return rv;  
    }
	
}
