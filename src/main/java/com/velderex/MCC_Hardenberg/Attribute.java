/*
 * Holder for one contact attribute. The constructor only starts an empty values list; id, label
 * and type keep their defaults until assigned.
 */
package com.velderex.MCC_Hardenberg;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A kind of contact data (phone, department, ...). ContactsFragment sets the fields from the
 * "attributes" of contacts.json; values holds the choices of an attribute that has them.
 */
public class Attribute
{
	public int idAttribute;
	public String label;
	public String valueType;
	public ArrayList<String> values;

	public Attribute(JSONObject json)
	{
		values = new ArrayList<String>();
	}

	public int getIdAttribute()
	{
		return idAttribute;
	}
}
