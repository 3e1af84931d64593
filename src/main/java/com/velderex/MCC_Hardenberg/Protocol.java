/*
 * Holds one protocol built from a database cursor row, where the type and file columns are
 * optional, and sorts protocols by title.
 */
package com.velderex.MCC_Hardenberg;

import android.database.Cursor;

import java.util.Comparator;

public class Protocol implements Searchable
{
	private int _id;
	private String _title;
	private String _type;
	private String _file;

	public Protocol(Cursor cursor)
	{
		_id = cursor.getInt(cursor.getColumnIndex("id"));
		// Trimming stops stray leading or trailing spaces from affecting display and title
		// sorting.
		_title = cursor.getString(cursor.getColumnIndex("title")).trim();

		// getColumnIndex returns -1 when the query lacks the column; in that case the type
		// defaults to "fields".
		if (cursor.getColumnIndex("type") >= 0)
			_type = cursor.getString(cursor.getColumnIndex("type"));
		else 
			_type = "fields";

		// Left null when the query has no "file" column.
		if (cursor.getColumnIndex("file") >= 0)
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
	
	public String getType()
	{
		return _type;
	}
	
	public String getFile()
	{
		return _file;
	}
	
	/**
	 * Casts to Protocol and compares titles case-sensitively, so every element of the sorted list
	 * must be a Protocol.
	 */
	public static Comparator<Object> protocolComparator = new Comparator<Object>()
	{
		public int compare(Object lhs, Object rhs)
		{
			return ((Protocol)lhs).getTitle().compareTo(((Protocol)rhs).getTitle());
		}
	};	

}
