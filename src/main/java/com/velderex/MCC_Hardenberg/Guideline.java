/*
 * Reads a guideline's id and title from JSON; getInt and getString throw JSONException when either
 * is missing or not convertible.
 */
package com.velderex.MCC_Hardenberg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the server's guidelines.json; its page is html/guideline_<id>.html.
 */
public class Guideline
{
	private int _id;
	private String _title;

	public Guideline(JSONObject json) throws JSONException
	{
		_id = json.getInt("id");
		_title = json.getString("title");
	}

	public int getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}
}
