/*
 * Holds an id, a title and an ordered list of rows. The cursor constructor reads id and title from
 * a database row; the empty constructor leaves both unset for groups built in code.
 */
package com.velderex.MCC_Hardenberg;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A titled group of rows: protocols from the database, or contacts from the server.
 */
public class Category
{
	private int _id;
	private String _title;
	/**
	 * Untyped so that both protocol and contact rows fit; callers cast them.
	 */
	private ArrayList<Object> _items = new ArrayList<Object>();

	/**
	 * ContactsAdapter lists a category's contacts only while this is true.
	 */
	public boolean expanded = false;

	public Category()
	{
	}

	public Category(Cursor cursor)
	{
		_id = cursor.getInt(cursor.getColumnIndex("id"));
		_title = cursor.getString(cursor.getColumnIndex("title"));
	}

	public int getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public ArrayList<Object> getItems()
	{
		return _items;
	}

	public void addItem(Object item)
	{
		_items.add(item);
	}

	/**
	 * Orders by title and is case-sensitive; a null title throws.
	 */
	public static Comparator<Object> categoryComparator = new Comparator<Object>()
	{
		public int compare(Object lhs, Object rhs)
		{
			return ((Category)lhs).getTitle().compareTo(((Category)rhs).getTitle());
		}
	};
}
