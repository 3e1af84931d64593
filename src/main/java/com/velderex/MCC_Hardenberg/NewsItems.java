/*
 * Holds one news item, with its id and title read from a database cursor row, and sorts items by
 * title.
 */
package com.velderex.MCC_Hardenberg;

import android.database.Cursor;

import java.util.Comparator;

public class NewsItems implements Searchable
{
	private String _category;
	private int _id;
	private String _title;

	/**
	 * Reads the cursor's current row; the "id" and "title" columns must be present, since
	 * getColumnIndex returns -1 for a missing column.
	 */
	public NewsItems(Cursor cursor)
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
	
	/**
	 * Casts both arguments to NewsItems, so the list must hold only news items; String.compareTo
	 * is case-sensitive, so "Zorg" sorts before "afspraak".
	 */
	public static Comparator<Object> nieuwsItemsComparator = new Comparator<Object>()
	{
		public int compare(Object lhs, Object rhs)
		{
			return ((NewsItems)lhs).getTitle().compareTo(((NewsItems)rhs).getTitle());
		}
	};
}
