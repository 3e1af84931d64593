/*
 * Lists search results for the text typed into an EditText and reruns the lookup on every edit.
 * SearchResultsForTerm queries a SQLite term index for matching content types and ids, then picks
 * the matching protocols, news items and assistants out of lists held by WerkafsprakenApplication.
 * A click either opens a file through the application's loadPDF or shows the item in a
 * DetailsFragment: in the side pane on extra-large screens, or pushed onto the host's fragment
 * stack otherwise. While its view exists, the fragment is registered with the application for
 * reload notifications and answers them by running onStart again.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import utils.FragmentNavigationActivity;

public class SearchFragment extends ListFragment implements MainActivity.OnReloadUpdatePackageDataListener
{
    SearchAdapter _adapter;
    private OnSearchSelectedListener _callBack;
    DatabaseHelper _databaseHelper;
    private View _view;
    private EditText _searchTerm;
    private TextWatcher _searchWatcher;

    public interface OnSearchSelectedListener
    {
        /**
         * Implemented by the host activity, which onAttach checks.
         */
        public void onSearchSelectedListener(Object searchObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        _view = inflater.inflate(R.layout.search_fragment, container, false);

        WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
        // Paired with the unregister call in onDestroyView, so the application holds this fragment
        // only while its view exists.
        werkafsprakenApplication.registerOnReloadUpdatePackageDataListener(this);

        TextView titleTextApplication = (TextView)_view.findViewById(R.id.titleTextApplication);
        titleTextApplication.setTextSize(22.0f);

        _searchTerm = (EditText)_view.findViewById(R.id.search_term);

        _adapter = new SearchAdapter(this.getActivity());
        ListView listView = (ListView)_view.findViewById(android.R.id.list);
        listView.setAdapter(_adapter);

        // Fetched once here; SearchResultsForTerm uses it for every query, so queries depend on
        // onCreateView having run.
        _databaseHelper = werkafsprakenApplication.getDatabaseHelper();

        return _view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Configuration config = getResources().getConfiguration();

        // Either orientation marks the fragment to be kept across activity re-creation; any other
        // orientation value leaves the setting as it was.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            setRetainInstance(true);
        else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRetainInstance(true);
    }

    public void onStart()
    {
        super.onStart();

        // Start off using any text in the text view
        String termValue = _searchTerm.getText().toString();

        // Text already in the field is searched at once; an empty field leaves the adapter's
        // current results untouched.
        if (termValue.length() > 0)
        {
            ArrayList<Searchable> results = SearchResultsForTerm(termValue);
            _adapter.setResults(results);
        }

        // onStart runs again on a restart or reload; the watcher of the previous run goes
        _searchTerm.removeTextChangedListener(_searchWatcher);
        // The watcher is kept in a field so the next onStart can detach exactly this instance.
        _searchTerm.addTextChangedListener(_searchWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                // Runs on every edit, including deletions; once the text drops below two
                // characters the search returns an empty list and the list clears.
                ArrayList<Searchable> results = SearchResultsForTerm(charSequence.toString());
                _adapter.setResults(results);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    public ArrayList<Searchable> SearchResultsForTerm(String term)
    {
        ArrayList<Searchable> results = new ArrayList<Searchable>();

        // Terms shorter than two characters return the empty list without opening the database:
        // "a" yields nothing, while "ab" is queried.
        if (term.length() >= 2)
        {
            WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
            ArrayList<Protocol> searchProtocols = new ArrayList<Protocol>();
            ArrayList<NewsItems> searchNewsItems = new ArrayList<NewsItems>();
            ArrayList<Assistant> searchAssistants = new ArrayList<Assistant>();

            // The term is bound as a parameter and handed to LIKE unchanged, with no wildcards
            // added. It therefore matches stored terms equal to it, ignoring ASCII case under
            // SQLite's default LIKE: "Pain" finds "pain" but not "painkiller". A % or _ typed by
            // the user acts as a wildcard.
            String[] params = {term};
            SQLiteDatabase database = _databaseHelper.getDatabase(this.getActivity());
            String query = "SELECT st.occurrences, sc.content_type, sc.content_id FROM search_terms st LEFT JOIN searchable_content sc ON sc.id = st.searchable_content_id " +
                    "WHERE term LIKE ?";
            query += " ORDER BY st.occurrences DESC";

            Cursor cursor = database.rawQuery(query, params);
            // On an empty result the cursor sits after the last row, so the isAfterLast check
            // skips the loop.
            cursor.moveToFirst();

            if (!cursor.isAfterLast())
            {
                do
                {
                    int contentTypeColumnIndex = cursor.getColumnIndex("content_type");

                    String contentType = cursor.getString(contentTypeColumnIndex);

                    int contentIdColumnIndex = cursor.getColumnIndex("content_id");

                    Integer contentID = cursor.getInt(contentIdColumnIndex);

                    // Each row is matched against the application's full in-memory list of its
                    // type. No de-duplication is done, so an item referenced by two matching rows
                    // is added twice.
                    if (contentType.equals("protocol"))
                    {
                        // Find the protocol matching the ID
                        ArrayList<Protocol> protocols = werkafsprakenApplication.getProtocols();

                        for (Protocol protocol : protocols)
                        {
                            if (protocol.getId() == contentID)
                            {
                                searchProtocols.add(protocol);
                            }
                        }
                    }

                    if (contentType.equals("news_item"))
                    {
                        // Find the news item matching the ID
                        ArrayList<NewsItems> newsItems = werkafsprakenApplication.getNewsItems();

                        for (NewsItems newsItem : newsItems)
                        {
                            if (newsItem.getId() == contentID)
                            {
                                searchNewsItems.add(newsItem);
                            }
                        }
                    }

                    if (contentType.equals("assistant"))
                    {
                        // Find the assistant matching the ID
                        ArrayList<Assistant> assistants = werkafsprakenApplication.getAssistant();

                        for (Assistant assistant : assistants)
                        {
                            if (assistant.getId() == contentID)
                            {
                                searchAssistants.add(assistant);
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            // Results are grouped as protocols, then news items, then assistants, each in
            // occurrence order; SearchAdapter.setResults then re-sorts the whole list by title.
            results.addAll(searchProtocols);
            results.addAll(searchNewsItems);
            results.addAll(searchAssistants);
        }

        return results;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Any host that does not implement OnSearchSelectedListener makes attachment fail with
            // a ClassCastException.
            _callBack = (OnSearchSelectedListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + "must implement OnHeadLineSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Object row = _adapter.getItem(position);

        // The same screen-size bit test as the host activity chooses between the side pane and a
        // pushed fragment.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
        {
            if (row instanceof Assistant)
            {
                WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
                Assistant selectedAssistant = (Assistant)row;
                werkafsprakenApplication.loadPDF("file:///" + this.getActivity().getApplicationContext().getFilesDir() + "/html/" + selectedAssistant.getFile());
            }
            else if (row instanceof Protocol && ((Protocol)row).getType().equals("file"))
            {
                WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
                Protocol selectedProtocol = (Protocol)row;
                werkafsprakenApplication.loadPDF("file:///" + this.getActivity().getApplicationContext().getFilesDir() + "/html/" + selectedProtocol.getFile());
            }
            else
            {
                // Updates the details fragment that the host placed in the side pane, then shades
                // the clicked row; only this path marks a selection.
                DetailsFragment frag = (DetailsFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
                frag.setObject(row);
                _adapter.setSelectedObject(row);
            }
        }
        else
        {
            if (row instanceof Assistant)
            {
                WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
                Assistant selectedAssistant = (Assistant)row;
                werkafsprakenApplication.loadPDF("file:///" + this.getActivity().getApplicationContext().getFilesDir() + "/html/" + selectedAssistant.getFile());
            }
            else if (row instanceof Protocol && ((Protocol)row).getType().equals("file"))
            {
                WerkafsprakenApplication werkafsprakenApplication = (WerkafsprakenApplication)(this.getActivity().getApplication());
                Protocol selectedProtocol = (Protocol)row;
                werkafsprakenApplication.loadPDF("file:///" + this.getActivity().getApplicationContext().getFilesDir() + "/html/" + selectedProtocol.getFile());
            }
            else
            {
                // On smaller screens no row is shaded, and a new details fragment goes onto the
                // master stack.
                DetailsFragment detailsFragment = new DetailsFragment(row);
                ((FragmentNavigationActivity)getActivity()).pushFragment(detailsFragment, true, "detailsFragment");
            }
        }

        // Hides the soft keyboard after any click, using the clicked row's window token.
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        ((WerkafsprakenApplication)(this.getActivity().getApplication())).unregisterOnReloadUpdatePackageDataListener(this);
    }

    @Override
    public void onReloadUpdatePackageDataListener()
    {
        // Reruns the current search against the reloaded data; onStart also swaps the text
        // watcher, so repeated reloads leave only one attached.
        onStart();
    }
}
