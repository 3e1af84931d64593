/*
 * Holds one contact's names, photo addresses, edit flag and attribute values. From the name fields
 * it builds a display name and a sort order. The constructor creates only the categories list; the
 * other fields keep their initial values until assigned from outside.
 */
package com.velderex.MCC_Hardenberg;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A person of the portrait gallery. ContactsFragment fills the fields from contacts.json; the
 * contact templates read them by name.
 */
public class Contact
{
	public int id;
	public String firstName;
	public String middleName;
	public String lastName;
	public String prefix;
	public String suffix;
	public String photoURL;
	public String photoThumbnailURL;
	public boolean allowEdit = false;
	public ArrayList<AttributeValue> attributeValues = new ArrayList<AttributeValue>();
	public ArrayList<Attribute> attributes = new ArrayList<Attribute>();
	public ArrayList<Category> categories;

	public Contact(JSONObject json)
	{
		categories = new ArrayList<Category>();
	}

	/**
	 * Prefix, first, middle and last name and suffix, leaving out the empty ones.
	 */
	public String getFullName()
	{
		StringBuilder fullName = new StringBuilder();
		// For example, prefix "Dr.", first " Ann ", middle null and last "Lee" give "Dr. Ann Lee".
		// If every part is empty, the result is "".
		for (String part : new String[] { prefix, firstName, middleName, lastName, suffix })
		{
			if (part != null && part.trim().length() > 0)
			{
				if (fullName.length() > 0)
					fullName.append(' ');
				fullName.append(part.trim());
			}
		}
		return fullName.toString();
	}

	public boolean getAllowEdit()
	{
		return allowEdit;
	}

	/**
	 * Orders by last name, then by first name, ignoring case.
	 */
	public static Comparator<Object> contactComparator = new Comparator<Object>()
	{
		public int compare(Object lhs, Object rhs)
		{
			Contact a = (Contact)lhs;
			Contact b = (Contact)rhs;
			// Last names must not be null. A tie falls through to first names, and a tie there too
			// returns 0.
			int result = a.lastName.compareToIgnoreCase(b.lastName);
			return result != 0 ? result : a.firstName.compareToIgnoreCase(b.firstName);
		}
	};
}
