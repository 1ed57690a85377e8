/*
 * Reads a JSON document whose "maps" array lists map entries, then hands the entries out one at a
 * time. parseContent, from a file or a string, sets mValid and mJsonArray. finished and getNext
 * then move the cursor mActiveJsonItem through the array.
 */
package com.pritalia.ui.fragment.plan.visiocore.Blocks;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VgMyMapManagerListParser {
	private JSONArray mJsonArray = null;
	boolean mValid = false;
	private int mActiveJsonItem = 0;

	/**
	 * A field whose key is absent keeps its default (null or 0). mValid is true only when its
	 * array element was read without a JSONException.
	 */
	public class Entry
	{
		public long mID = 0;
		public String mVersion;
		public String mExpiryDate;
		public String mLicenseID;
		public long mSecretCode;
		public String mName;
		
		public boolean mValid = false;
	};
	
	public boolean parseContent(File pJsonFile) {
		String lJsonString = getJsonStringFromFile(pJsonFile);
		return parseContent(lJsonString);
	}

	/**
	 * Returns true only when the text parses and "maps" is a non-empty array. Malformed JSON or a
	 * missing "maps" key throws JSONException, which is caught and yields false. An empty array
	 * also yields false.
	 */
	public boolean parseContent(String pContent) {
		boolean lResult = true;
		mValid = false;
		boolean lParsingSuccessful = false;

		try {
			JSONObject lJsonObject = new JSONObject(pContent);
			if (null != lJsonObject)
				lParsingSuccessful = true;

			mJsonArray = lJsonObject.getJSONArray("maps");

			if (mJsonArray.length() > 0)
				mValid = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if( false == lParsingSuccessful || false == mValid )
			lResult = false;
		
		return lResult;
		
	}
	
	public boolean isValid() {
		return mValid;
	}
	
	public boolean finished() {
		// Checking mValid first stops the length call from touching mJsonArray, which is null
		// before any successful parse.
		return !mValid || mActiveJsonItem >= mJsonArray.length();
	}

	/**
	 * Always returns an Entry; once finished, it is a default entry with mValid false. The cursor
	 * advances even when an element fails, so a bad element is skipped. With 2 maps, the third
	 * call returns an invalid entry.
	 */
	public Entry getNext(){

		Entry lEntry = new Entry();
		
		if(false == finished()) {

			JSONObject lJsonObject;
			try 
			{

				lJsonObject = (JSONObject) mJsonArray.getJSONObject(mActiveJsonItem);

				if (lJsonObject.has("version"))
				{
					lEntry.mVersion = lJsonObject.getString("version");
				}
				
				if (true == lJsonObject.has("id")) 
				{
					// getString coerces a bare JSON number to text, so both "7" and 7 are read the
					// same way by Long.valueOf.
					lEntry.mID = Long.valueOf(lJsonObject.getString("id"));
				}
				if (true == lJsonObject.has("expiry_date")) 
				{
					lEntry.mExpiryDate = lJsonObject.getString("expiry_date");
				}
				if (true == lJsonObject.has("license_id")) 
				{
					lEntry.mLicenseID = lJsonObject.getString("license_id");
				}

				if (true == lJsonObject.has("secret_code")) 
				{
					lEntry.mSecretCode = Long.valueOf(lJsonObject.getString("secret_code"));
				}

				if (true == lJsonObject.has("name")) 
				{
					lEntry.mName = lJsonObject.getString("name");
				}
				
				lEntry.mValid = true;
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

			++mActiveJsonItem;
		}

		return lEntry;
	}

	/**
	 * Joins the lines without newlines using the default charset. On any error it prints the trace
	 * and returns what was read so far, possibly empty, which parseContent then rejects.
	 */
	private static String getJsonStringFromFile(File lJsonFile) {
		String json = null;

		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(lJsonFile));
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String line = reader.readLine();
			while (null != line) {
				sb.append(line);
				line = reader.readLine();
			}
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		json = sb.toString();

		return json;
	}
}
