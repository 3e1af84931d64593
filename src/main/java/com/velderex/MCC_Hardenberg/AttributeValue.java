/*
 * Reads attribute_id and value from one JSON entry and links the entry to the matching Attribute
 * in the given list.
 */
package com.velderex.MCC_Hardenberg;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One value of a contact, joined to the Attribute it belongs to.
 */
public class AttributeValue
{
	public Attribute attribute;
	public String value;

	/**
	 * Throws when the entry names no known attribute, so the caller drops it.
	 */
	public AttributeValue(JSONObject json, ArrayList<Attribute> attributes) throws JSONException
	{
		int attributeId = json.getInt("attribute_id");
		value = json.getString("value");
		// The whole list is scanned, so with duplicate ids the last match wins. An empty list
		// always throws.
		for (Attribute candidate : attributes)
		{
			if (candidate.getIdAttribute() == attributeId)
				attribute = candidate;
		}
		if (attribute == null)
			throw new JSONException("Unknown attribute " + attributeId);
	}
}
