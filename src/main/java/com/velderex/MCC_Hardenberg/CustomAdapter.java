/*
 * Feeds a list view from six kinds of content and uses the display mode to choose which rows to
 * show. Each getCount call rebuilds the flat _rows list from the held lists for the current mode.
 * getItem, getRow and getView then index into that list, so they depend on getCount having run
 * first. getView picks a layout by the runtime class of each row and shades the row that is
 * identical to the selected object. Changing the mode or the selection calls notifyDataSetChanged,
 * which makes the list ask for the count and the views again.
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

public class CustomAdapter extends BaseAdapter {

    /**
     * The current mode decides which held list updateRows copies into _rows; it starts as
     * Categorized.
     */
    public enum DisplayMode {Categorized, Alphabetized, Guidelines, NewsItems, SearchItems, Assistant}

    private DisplayMode _displayMode = DisplayMode.Categorized;
    Context _context;
    LayoutInflater _inflater;
    /**
     * These lists are kept by reference, so changes made to them elsewhere show up at the next
     * getCount.
     */
    ArrayList<Category> _categories;
    ArrayList<Guideline> _guidelineses;
    ArrayList<Protocol> _protocols;
    ArrayList<NewsItems> _newsItems;
    ArrayList<Assistant> _assistants;

    /**
     * A flat, mixed list of the rows now shown: held model objects, plus the "login" string when
     * Guidelines mode is used while logged out. It stays null until the first getCount.
     */
    ArrayList<Object> _rows;

    /**
     * The row shown in gray; it is matched by identity, not by equals.
     */
    private Object selectedObject;

    public CustomAdapter(Context context, ArrayList<Category> categories,
                         ArrayList<Guideline> guidelineses,
                         ArrayList<Protocol> protocols,
                         ArrayList<NewsItems> newsItems,
                         ArrayList<Assistant> assistants) {

        this._context = context;
        this._inflater = LayoutInflater.from(_context);
        this._categories = categories;
        this._guidelineses = guidelineses;
        this._protocols = protocols;
        this._newsItems = newsItems;
        this._assistants = assistants;
    }

    /**
     * One list instance is kept and refilled from scratch, so positions always refer to the latest
     * build.
     */
    private void updateRows() {
        if (_rows == null)
            _rows = new ArrayList<Object>();
        else
            _rows.clear();

        switch (_displayMode) {
            // Each category is followed by its items only when expanded. Example: category A,
            // expanded with 3 items, and category B, collapsed, give 5 rows: A, its 3 items, then
            // B.
            case Categorized:
                if (_categories != null) {
                    for (Category category : _categories) {
                        _rows.add(category);

                        if (category.expanded) {
                            for (Object object : category.getItems()) {
                                _rows.add(object);
                            }
                        }
                    }
                }
                break;

            case Alphabetized:
                if (_protocols != null) {
                    for (Protocol protocol : _protocols) {
                        _rows.add(protocol);
                    }
                }
                break;

            case Guidelines:

                // Guidelines are listed only for an authenticated user. Otherwise a single "login"
                // marker row is shown, and getView turns it into the login layout.
                if (((WerkafsprakenApplication)_context.getApplicationContext()).userIsAuthenticated() ) {
                    if (_guidelineses != null) {
                        for (Guideline guideline : _guidelineses) {
                            _rows.add(guideline);
                        }
                    }
                }
                else {
                    _rows.add("login");
                }

                break;

            case NewsItems:

                if (_newsItems != null) {
                    for (NewsItems newsItems : _newsItems) {
                        _rows.add(newsItems);
                    }
                }

                break;

            // Lists the same protocols as Alphabetized mode.
            case SearchItems:
                for (Protocol protocol : _protocols) {
                    _rows.add(protocol);
                }
                break;

            case Assistant:
                if (_assistants != null) {
                    for (Assistant assistant : _assistants) {
                        _rows.add(assistant);
                    }
                }

                break;
        }
    }

    public Object getRow(int position) {
        return _rows.get(position);
    }

    public DisplayMode getDisplayMode() {
        return _displayMode;
    }

    public void setDisplayMode(DisplayMode _displayMode) {
        this._displayMode = _displayMode;

        notifyDataSetChanged();
    }

    /**
     * _rows is rebuilt on every count, so the count reflects the current mode, the expansion state
     * and the login state.
     */
    public int getCount() {
        updateRows();
        return _rows.size();
    }

    public Object getItem(int position) {
        return _rows.get(position);
    }

    /**
     * The position doubles as the id, so the same id can point to a different object after a
     * rebuild.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = _rows.get(position);

        if (row instanceof Category) {
            Category category = (Category) row;
            // A recycled view is reused only when its tag matches this constant; otherwise a fresh
            // category layout is inflated.
            if (convertView == null || convertView.getTag() != "category")
                convertView = _inflater.inflate(R.layout.category_list_item, null);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
            titleTextView.setText(category.getTitle());

            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            // The arrow shows collapse for an expanded category and expand for a collapsed one.
            if (category.expanded)
                imgArrow.setImageResource(R.drawable.collapse);
            else
                imgArrow.setImageResource(R.drawable.expand);
        } else if (row instanceof Protocol) {
            Protocol protocol = (Protocol) row;
            if (convertView == null || convertView.getTag() != "protocol")
                convertView = _inflater.inflate(R.layout.protocol_list_item, null);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

            titleTextView.setText(protocol.getTitle());

            // Only the object last passed to setSelectedObject gets the gray background; every
            // other row gets the normal item background.
            if (row == selectedObject)
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.gray));
            else
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.primary_color_background_item));
        } else if (row instanceof Guideline) {
            Guideline guideline = (Guideline) row;
            if (convertView == null || convertView.getTag() != "guideline")
                convertView = _inflater.inflate(R.layout.guidline_list_item, null);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

            titleTextView.setText(guideline.getTitle());

            if (row == selectedObject)
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.gray));
            else
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.primary_color_background_item));
        } else if (row instanceof NewsItems) {
            NewsItems newsItems = (NewsItems) row;
            if (convertView == null || convertView.getTag() != "news_item")
                convertView = _inflater.inflate(R.layout.news_list_item, null);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

            titleTextView.setText(newsItems.getTitle());

            if (row == selectedObject)
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.gray));
            else
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.primary_color_background_item));
        } else if (row instanceof Assistant) {
            Assistant assistant = (Assistant) row;
            if (convertView == null || convertView.getTag() != "assistant")
                convertView = _inflater.inflate(R.layout.assistant_list_item, null);

            TextView titleTextView = (TextView) convertView.findViewById(R.id.title);

            titleTextView.setText(assistant.getTitle());

            if (row == selectedObject)
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.gray));
            else
                titleTextView.setBackgroundColor(_context.getResources().getColor(R.color.primary_color_background_item));
        } else if (row == "login") {
            if (convertView == null || convertView.getTag() != "login")
                convertView = _inflater.inflate(R.layout.login_list_item, null);
        }

        // For a row of none of these kinds, convertView is returned as it was given.
        return convertView;
    }

    /**
     * Categories form one view type and every other kind of row forms the other, matching the two
     * types from getViewTypeCount.
     */
    public int getItemViewType(int position) {
        Object row = _rows.get(position);
        if (row instanceof Category)
            return 0;
        else
            return 1;
    }

    public void setSelectedObject(Object selectedObject) {
        this.selectedObject = selectedObject;

        notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 2;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Reports non-empty even when _rows holds no entries.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
}
