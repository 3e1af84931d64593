/*
 * Backs the search list: it holds Searchable results sorted by title and draws each one as a title
 * row, shading the single selected object gray and the rest white. Both setResults and
 * setSelectedObject call notifyDataSetChanged so the list redraws.
 */
package com.velderex.MCC_Hardenberg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SearchAdapter extends BaseAdapter
{

    Context 			_context;
    LayoutInflater 		_layoutInflater;
    private ArrayList<Searchable> _results;
    private Object selectedObject;

    public SearchAdapter(Context context)
    {
        _context = context;
        _layoutInflater = LayoutInflater.from(context);
        _results = new ArrayList<Searchable>();

    }

    public void setResults(ArrayList<Searchable> results)
    {
        // The given list is kept by reference and sorted in place, so the caller's list is
        // reordered too.
        _results = results;
        Collections.sort(_results, Searchable.searchComparator);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _results.size();
    }

    @Override
    public Object getItem(int i)
    {
        return _results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift whenever the results are replaced.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Searchable result = _results.get(i);
        convertView = _layoutInflater.inflate(R.layout.search_list_item, null );

        TextView textView = (TextView)convertView.findViewById(R.id.title);
        textView.setText(result.getTitle());

        // Compared by reference, so only the very instance passed to setSelectedObject is shaded.
        if (result == selectedObject)
        {
            textView.setBackgroundColor(_context.getResources().getColor(R.color.gray));
        }
        else
        {
            textView.setBackgroundColor(_context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    public void setSelectedObject(Object object)
    {
        selectedObject = object;
        notifyDataSetChanged();
    }
}
