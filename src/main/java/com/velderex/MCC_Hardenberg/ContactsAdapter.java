/*
 * Turns the categories and contacts into a flat list of rows for a ListView. getCount rebuilds
 * _rows from the current mode, the search term and each category's expanded flag. getItem, getView
 * and getItemViewType then read that list, so they stay in step because the framework calls
 * getCount first. Each setter only stores its value and calls notifyDataSetChanged, and the next
 * getCount does the rebuilding.
 */
package com.velderex.MCC_Hardenberg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the portrait gallery: categories with their contacts, or all contacts A-Z, both
 * filtered by the search term on the full name.
 */
public class ContactsAdapter extends BaseAdapter
{
	public enum DisplayMode {Categorized, Alphabetized}

	private DisplayMode _displayMode = DisplayMode.Categorized;
	private String _searchTerm = "";
	private Object selectedObject;
	Context _context;
	LayoutInflater _inflater;
	/**
	 * Read only in categorized mode. A null _contacts means nothing is loaded yet and gives no
	 * rows in either mode.
	 */
	ArrayList<Category> _categories;
	ArrayList<Contact> _contacts;
	ArrayList<Object> _rows = new ArrayList<Object>();

	public ContactsAdapter(Context context, ArrayList<Category> categories, ArrayList<Contact> contacts)
	{
		_context = context;
		_inflater = LayoutInflater.from(context);
		_categories = categories;
		_contacts = contacts;
	}

	private boolean matches(Object contact)
	{
		// A case-insensitive substring test; the empty term matches every contact.
		return ((Contact)contact).getFullName().toLowerCase().contains(_searchTerm.toLowerCase());
	}

	private void updateRows()
	{
		_rows.clear();
		if (_contacts == null)
			return;

		if (_displayMode == DisplayMode.Categorized)
		{
			for (Category category : _categories)
			{
				ArrayList<Object> found = new ArrayList<Object>();
				for (Object contact : category.getItems())
				{
					if (matches(contact))
						found.add(contact);
				}
				// While searching, a category without a match is left out.
				if (_searchTerm.length() > 0 && found.isEmpty())
					continue;
				// Without a search, a category row shows even when empty or collapsed. Its
				// matching contacts follow only while it is expanded.
				_rows.add(category);
				if (category.expanded)
					_rows.addAll(found);
			}
		}
		else
		{
			for (Contact contact : _contacts)
			{
				if (matches(contact))
					_rows.add(contact);
			}
		}
	}

	public void setDisplayMode(DisplayMode displayMode)
	{
		_displayMode = displayMode;
		notifyDataSetChanged();
	}

	public void setSearchTerm(String searchTerm)
	{
		_searchTerm = searchTerm;
		notifyDataSetChanged();
	}

	public void setSelectedObject(Object object)
	{
		selectedObject = object;
		notifyDataSetChanged();
	}

	public Object getRow(int position)
	{
		// Same as getItem: both index the list built at the last getCount.
		return _rows.get(position);
	}

	public int getCount()
	{
		updateRows();
		return _rows.size();
	}

	public Object getItem(int position)
	{
		return _rows.get(position);
	}

	public long getItemId(int position)
	{
		// The position serves as the id, so ids are not stable across a rebuild.
		return position;
	}

	public int getItemViewType(int position)
	{
		// Category rows are type 0 and contact rows type 1, which matches the count of 2.
		return _rows.get(position) instanceof Category ? 0 : 1;
	}

	public int getViewTypeCount()
	{
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object row = _rows.get(position);
		TextView titleTextView;

		if (row instanceof Category)
		{
			Category category = (Category)row;
			// A new view is inflated every time and convertView is never reused, so a row never
			// carries state over from a recycled one.
			convertView = _inflater.inflate(R.layout.category_list_item, null);
			titleTextView = (TextView)convertView.findViewById(R.id.title);
			titleTextView.setText(category.getTitle());
			((ImageView)convertView.findViewById(R.id.imgArrow)).setImageResource(category.expanded ? R.drawable.collapse : R.drawable.expand);
		}
		else
		{
			convertView = _inflater.inflate(R.layout.protocol_list_item, null);
			titleTextView = (TextView)convertView.findViewById(R.id.title);
			titleTextView.setText(((Contact)row).getFullName());
			// Compared by reference: only the very object passed to setSelectedObject gets the
			// gray background.
			titleTextView.setBackgroundColor(_context.getResources().getColor(row == selectedObject ? R.color.gray : R.color.primary_color_background_item));
		}
		return convertView;
	}
}
