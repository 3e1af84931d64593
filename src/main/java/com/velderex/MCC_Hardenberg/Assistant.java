/*
 * Reads one row of a database cursor into id, title and file; the comparator orders such rows by
 * title.
 */
package com.velderex.MCC_Hardenberg;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Row built from a cursor on the assistants table; its file is a PDF under html/.
 */
public class Assistant implements Searchable
{
	private int _id;
	private String _title;
	private String _file;

	public Assistant(Cursor cursor)
	{
		_id = cursor.getInt(cursor.getColumnIndex("id"));
		_title = cursor.getString(cursor.getColumnIndex("title"));
		_file = cursor.getString(cursor.getColumnIndex("file"));
	}

	public int getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getFile()
	{
		return _file;
	}

	/**
	 * Typed on Object so that it can sort lists of Object. Any element that is not an Assistant
	 * throws ClassCastException. The order is case-sensitive.
	 */
	public static Comparator<Object> assistantComparator = new Comparator<Object>()
	{
		public int compare(Object lhs, Object rhs)
		{
			return ((Assistant)lhs).getTitle().compareTo(((Assistant)rhs).getTitle());
		}
	};
}
