/*
 * Shows a searchable list of contacts, fetched as JSON, grouped by category or sorted
 * alphabetically, and swaps it for a login panel when the user is not authenticated. onCreateView
 * inflates the layout, registers a local receiver for "UpdateLoginStatus" and creates the empty
 * _contacts and _categories lists. onStart then builds the adapter over those same lists, wires
 * the segment control and search box, and calls updateLoginStatus, which either starts
 * loadContacts or shows the login panel. loadContacts clears and refills the shared lists in place
 * and then notifies the adapter, so onCreateView must run before onStart. Row taps either expand a
 * category or show details, beside the list on extra large screens and as a pushed fragment
 * otherwise.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import segmented.SegmentedRadioGroup;

import utils.FragmentNavigationActivity;

/**
 * The hosting activity must implement OnContactListener, which onAttach checks. On screens that
 * are not extra large it must also be a FragmentNavigationActivity, because row clicks and logout
 * cast getActivity() to that type.
 */
public class ContactsFragment extends ListFragment {

    private static final String loginURL = "users/login.json";
    /**
     * Request path that loadContacts passes to ApiClient.get.
     */
    private static final String loadContactURL = "contacts.json";
    /**
     * Static, so every instance shares it and it holds the most recently inflated layout.
     * loadContacts, updateLoginStatus and backListener all look up views or window tokens through
     * it.
     */
    static View _view;
    Button _loginBtn;
    Button _backBtn;
    LinearLayout refresh;
    EditText _searchTerm;
    /**
     * Kept so that onStart can remove the previous watcher before it adds a new one, which stops a
     * second start from installing two watchers that both push the search term.
     */
    private TextWatcher _searchWatcher;
    ContactsAdapter _adapter;
    /**
     * loadContacts clears and refills this list and _categories instead of assigning new lists.
     * updateLoginStatus hands this same instance back to the adapter's _contacts field.
     */
    ArrayList<Contact> _contacts;
    ArrayList<Category> _categories;
    /**
     * A new receiver is registered on each onCreateView. It is unregistered at the start of the
     * next onCreateView and in onDestroy.
     */
    private BroadcastReceiver _loginBroadcastReceiver;
    private OnContactListener _onContactListener;
    private ProgressDialog _progressDialog;
    /**
     * Opens LoginActivity for a result with request code 0.
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivityForResult(intent, 0);
        }
    };
    /**
     * Hides the soft keyboard using the window token of the shared _view, then forwards a back key
     * press to the activity through onBackPressed.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(_view.getWindowToken(), 0);
            }
            onBackPressed();
        }
    };
    /**
     * Tapping the refresh area reloads the whole contact list from the server.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadContacts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanteState) {
        // The view returned by the superclass is discarded; the inflated contacts layout below is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanteState);
        // The view is created again after a pushed fragment is popped; the receiver of the
        // previous view goes, so that none outlives this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this._loginBroadcastReceiver);

        // Any local broadcast with the action "UpdateLoginStatus" re-reads the authentication flag
        // through updateLoginStatus. That either reloads the contacts or shows the login panel.
        this._loginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLoginStatus();
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(this._loginBroadcastReceiver,
                new IntentFilter("UpdateLoginStatus"));

        // Inflated with a null parent, so the result is not attached to the container; the
        // returned view is what the framework adds.
        _view = inflater.inflate(R.layout.contacts_fragment, null);

        TextView _contactsTitle = (TextView) _view.findViewById(R.id.titleTextCategory);
        _contactsTitle.setText("Portrettengalerij");
        _contactsTitle.setTextSize (22);
        _loginBtn = (Button) _view.findViewById(R.id.logInButton);
        _loginBtn.setBackgroundResource(R.drawable.primary_color_button);
        _backBtn = (Button) _view.findViewById(R.id.btnBack);
        _backBtn.setBackgroundResource(R.drawable.primary_color_button);
        _searchTerm =(EditText) _view.findViewById(R.id.edtSearchsContacts);
        refresh = (LinearLayout) _view.findViewById(R.id.refreshContacts);
        // The back button starts hidden; nothing in this fragment makes it visible again.
        _backBtn.setVisibility(View.GONE);
        _loginBtn.setOnClickListener(loginListener);
        _backBtn.setOnClickListener(backListener);
        refresh.setOnClickListener(refreshListener);
        // Fresh, empty lists are created for each new view. The adapter built in onStart and the
        // loader both work on these instances.
        _categories = new ArrayList<>();
        _contacts = new ArrayList<>();
        return _view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is made on every start over the current lists, replacing any adapter from
        // an earlier start.
        _adapter = new ContactsAdapter(getActivity(), _categories, _contacts);
        ListView list = getListView();
        list.setAdapter(_adapter);
        // Any change of scroll state hides the keyboard, including the change back to idle when a
        // fling ends.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        SegmentedRadioGroup segmentText = (SegmentedRadioGroup) _view.findViewById(R.id.segmentText);
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two button ids change the mode; any other checked id leaves the
                // adapter's display mode as it is.
                if (checkedId == R.id.button_one) {
                    _adapter.setDisplayMode(ContactsAdapter.DisplayMode.Categorized);
                } else if (checkedId == R.id.button_three) {
                    _adapter.setDisplayMode(ContactsAdapter.DisplayMode.Alphabetized);
                }
            }
        };
        segmentText.setOnCheckedChangeListener(radioGroupListener);
        // The listener is called once by hand so the adapter matches the segment that is already
        // checked, since registering a listener does not report the current state. If no button is
        // checked, the id is -1 and neither branch runs.
        radioGroupListener.onCheckedChanged(segmentText, segmentText.getCheckedRadioButtonId());
        // onStart runs again on a restart; the watcher of the previous run goes
        _searchTerm.removeTextChangedListener(_searchWatcher);
        _searchTerm.addTextChangedListener(_searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each edit the whole current text, not just the changed part, is sent to the
                // adapter as the search term.
                _adapter.setSearchTerm(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On extra large screens the details are shown beside the list
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0 ) {
            // On extra large screens, every start puts a fresh, empty DetailsFragment into the
            // detail frame, replacing whatever was shown there before.
            Fragment detailFragment = new DetailsFragment();

            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.detail_frame_layout, detailFragment);
            transaction.commit();
        }
        // Must come after the adapter is created, because updateLoginStatus writes
        // _adapter._contacts in both of its branches.
        updateLoginStatus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown as a ClassCastException whose message starts with the
            // activity's toString().
            this._onContactListener = (OnContactListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnHeadLineSelectedListener");

        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        super.onListItemClick(l, v, pos, id);

        // getRow resolves the list position to either a Category header or a content object,
        // depending on the adapter's current display mode.
        Object object = _adapter.getRow(pos);

        if (object instanceof Category)
        {
            Category category = (Category) object;
            // Flips the category's expanded flag and asks the adapter to redraw; no data is
            // loaded.
            category.expanded = !category.expanded;
            _adapter.notifyDataSetChanged();
        }
        else {
            DetailsFragment detailsFragment;
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0 ) {
                // Reuses the DetailsFragment that onStart placed in the detail frame. It is
                // updated in place, and the row is marked as selected in the adapter.
                detailsFragment = (DetailsFragment)
                        getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);

                detailsFragment.setObject(object);

                _adapter.setSelectedObject(object);
            } else {
                // On smaller screens each click builds a new DetailsFragment for the object and
                // pushes it onto the activity's navigation stack.
                detailsFragment = new DetailsFragment(object);

                ((FragmentNavigationActivity) getActivity()).pushFragment(detailsFragment, true);
            }

            // Only Contact rows set a title (the full name). Other kinds of objects keep whatever
            // title the details fragment already has.
            if (object instanceof Contact) {
                detailsFragment.setTitle(((Contact) object).getFullName());
            }
        }

        // The keyboard is hidden after every row click, including a click that only toggles a
        // category.
        InputMethodManager inputManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Pairs with the registration in onCreateView; without it the receiver would still call
        // updateLoginStatus after the fragment is gone.
        localBroadcastManager.unregisterReceiver(this._loginBroadcastReceiver);
    }

    public void onBackPressed() {
        // Sends a back key to the activity's onKeyDown with a null event, so that activity's back
        // handling decides what happens.
        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    /**
     * Hides the list, shows the loading panel and requests the contacts. On success it parses
     * attributes first, then categories, then contacts, because each contact's attribute values
     * and attribute ids are resolved against the attribute list built in the same response.
     */
    public void loadContacts() {
        final LinearLayout displayContactsLinearLayout = (LinearLayout) _view.findViewById(R.id.displayContactsLinearLayout);
        final LinearLayout contactLoadLinearLayout = (LinearLayout) _view.findViewById(R.id.loadContactsLinearLayout);
        displayContactsLinearLayout.setVisibility(View.GONE);
        contactLoadLinearLayout.setVisibility(View.VISIBLE);
        // The timeout is given in milliseconds: 120 * 1000 = 120000 ms, which is two minutes.
        ApiClient.setTimeout(120 * 1000);
        ApiClient.get(ContactsFragment.loadContactURL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // An answer that comes after the user left the screen is dropped
                if (getActivity() == null)
                    return;
                // This becomes true only when the status is "ok" and parsing gets past every step
                // up to the adapter notification. Any other outcome hides both panels at the end.
                boolean success = false;

                String[] nameCombinationAttributes = { "prefix", "first_name", "middle_name", "last_name", "suffix"};

                if (response != null) {
                    try {
                        // Fetch the data from the response JSON
                        String status = response.getString("status");
                        // Only "ok" fills the lists. "not authenticated" clears the application's
                        // flag, and any other status changes nothing but the panels.
                        if (status.equals("ok")) {
                            ArrayList<Attribute> attributes = new ArrayList<>();
                            JSONArray json_attributes = response.getJSONArray("attributes");

                            // Each attribute is parsed in its own try, so an entry that lacks
                            // "id", "label", "value_type" or "options" is logged and skipped while
                            // the rest are kept.
                            for (int att_idx = 0; att_idx < json_attributes.length(); att_idx++) {
                                try {
                                    JSONObject json_attr = json_attributes.getJSONObject(att_idx);

                                    /* Build new attribute object */
                                    Attribute attribute = new Attribute(response);

                                    attribute.idAttribute = json_attr.getInt("id");
                                    attribute.label = json_attr.getString("label");
                                    attribute.valueType = json_attr.getString("value_type");
                                    // "options" counts only when it is a JSON object with a
                                    // "values" array of labels. For any other type,
                                    // attribute.values is not assigned here, and a single bad
                                    // label is skipped without dropping the others.
                                    Object option = json_attr.get("options");
                                    if(option instanceof JSONObject){
                                        try {
                                            JSONObject options = (JSONObject)option;
                                            JSONArray jsonArray = options.getJSONArray("values");
                                            attribute.values = new ArrayList<>();
                                            for (int i2 = 0; i2 < jsonArray.length(); ++i2) {
                                                try {
                                                    String label = jsonArray.getString(i2);
                                                    attribute.values.add(label);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    attributes.add(attribute);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("Error loading Attribute", "error error " + e.getMessage());
                                }
                            }

                            ((WerkafsprakenApplication) getActivity().getApplication()).contactAttributes = attributes;

                            // The lists are cleared only after the status is "ok" and the
                            // attributes have parsed. If the "contacts" array is missing after
                            // this point, the outer catch leaves both lists empty and the adapter
                            // is not notified.
                            _contacts.clear();
                            _categories.clear();

                            // "categories" is optional. When present, its titles are added first
                            // and in server order, so categories named only by contacts come after
                            // them.
                            if (response.has("categories")) {
                                JSONArray json_categories = response.getJSONArray("categories");

                                for (int cat_idx = 0; cat_idx < json_categories.length(); cat_idx++) {
                                    Category category = new Category();
                                    category.setTitle(json_categories.getString(cat_idx));
                                    _categories.add(category);
                                }
                            }

                            JSONArray json_contacts = response.getJSONArray("contacts");
                            // Each contact is built in its own try. A missing required field such
                            // as "middle_name", "photo" or "attribute_values" drops that contact,
                            // which is logged, and the loop goes on with the next one.
                            for (int con_idx = 0; con_idx < json_contacts.length(); con_idx++) {
                                try {
                                    JSONObject json_contact = json_contacts.getJSONObject(con_idx);

                                    /* Build new contact object */
                                    Contact contact = new Contact(null);

                                    contact.id = json_contact.getInt("id");
                                    contact.firstName = json_contact.getString("first_name");
                                    contact.middleName = json_contact.getString("middle_name");
                                    contact.lastName = json_contact.getString("last_name");
                                    contact.photoURL = json_contact.getString("photo");
                                    contact.photoThumbnailURL = json_contact.getString("thumbnail");
                                    contact.prefix = json_contact.getString("prefix");
                                    contact.suffix = json_contact.getString("suffix");

                                    // "allow_edit" is optional; when it is absent, allowEdit keeps
                                    // the value the Contact was constructed with.
                                    try {
                                        contact.allowEdit = json_contact.getBoolean("allow_edit");
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONArray attributevalues = json_contact.getJSONArray("attribute_values");
                                    contact.attributeValues = new ArrayList<>();

                                    // Each attribute value is built from its JSON object and the
                                    // attribute list parsed above; an entry that fails to parse is
                                    // skipped on its own.
                                    for(int index = 0; index < attributevalues.length(); index++) {
                                        try {
                                            JSONObject json_attributevalue = attributevalues.getJSONObject(index);
                                            AttributeValue attributeValue = new AttributeValue(json_attributevalue, attributes);

                                            contact.attributeValues.add(attributeValue);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    JSONArray contactAttributes = json_contact.getJSONArray("attribute_ids");
                                    contact.attributes = new ArrayList<>();

                                    // Attributes are matched in the order of the server's
                                    // attribute list, and an attribute is added once for each time
                                    // its id appears. For example, with attributes [3, 7] and
                                    // attribute_ids [7, 3, 7], the result is [3, 7, 7].
                                    for(int attributeIndex = 0; attributeIndex < attributes.size(); attributeIndex ++) {
                                        Attribute attribute = attributes.get(attributeIndex);

                                        try {
                                            for(int index = 0; index < contactAttributes.length(); index ++) {
                                                int identifier = contactAttributes.getInt(index);

                                                if(attribute.getIdAttribute() == identifier) {
                                                    contact.attributes.add(attribute);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    JSONArray contactCategories = json_contact.getJSONArray("categories");

                                    // Each category title is looked up by exact title with a
                                    // linear search. An unknown title creates a new Category at
                                    // the end of _categories, and a title listed twice adds the
                                    // contact to that category twice.
                                    for(int index = 0; index < contactCategories.length(); index ++) {
                                        String contactCategory = contactCategories.getString(index);

                                        Category foundCategory = null;
                                        for(Category category : _categories) {
                                            if(category.getTitle().equals(contactCategory)) {
                                                foundCategory = category;
                                                break;
                                            }
                                        }

                                        if(foundCategory == null) {
                                            foundCategory = new Category();
                                            foundCategory.setTitle(contactCategory);
                                            _categories.add(foundCategory);
                                        }

                                        foundCategory.addItem(contact);
                                        contact.categories.add(foundCategory);
                                    }

                                    _contacts.add(contact);

                                } catch (JSONException e) {
                                    Log.e("mdl", "Error while loading contact from JSON: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            // Sorting runs once after all contacts are parsed: the flat list and
                            // every category's items use the same comparator, so both display
                            // modes show the same order.
                            Collections.sort(_contacts, Contact.contactComparator);
                            for (Category category : _categories) {
                                Collections.sort(category.getItems(), Contact.contactComparator);
                            }
                            // A single notification after all the changes redraws the list with
                            // the new contents.
                            _adapter.notifyDataSetChanged();

                            success = true;
                        }
                        else if (status.equals("not authenticated")) {
                            ((WerkafsprakenApplication) getActivity().getApplication()).setUserIsAuthenticated(false);
                        }
                    } catch (JSONException e) {
                        Log.e("mdl", "Error while loading contacts from JSON: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // If parsing failed, or the status was not "ok", both the list and the loading
                // panel end up hidden.
                if (success) {
                    displayContactsLinearLayout.setVisibility(View.VISIBLE);
                    contactLoadLinearLayout.setVisibility(View.GONE);
                }else{
                    displayContactsLinearLayout.setVisibility(View.GONE);
                    contactLoadLinearLayout.setVisibility(View.GONE);
                }
            }

            // An unreachable server answers with no body, which the library reports here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                // Forwards the failure to the String variant with a null body, so both failure
                // paths share one handler.
                onFailure(statusCode, headers, (String) null, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // A failure that arrives after the fragment has left its activity is ignored,
                // since the dialog needs an activity.
                if (getActivity() == null)
                    return;

                // When the user is not authenticated, pressing OK sets the flag to false again,
                // and the loading panel stays visible behind the dialog.
                if (!((WerkafsprakenApplication) getActivity().getApplication()).userIsAuthenticated()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.unexpected_error);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((WerkafsprakenApplication) getActivity().getApplication()).setUserIsAuthenticated(false);
                        }
                    });
                    builder.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.unexpected_error);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                    // The list panel is shown again with whatever _contacts still held before this
                    // request, and the loading panel is hidden.
                    displayContactsLinearLayout.setVisibility(View.VISIBLE);
                    contactLoadLinearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called from onStart and from the "UpdateLoginStatus" receiver. While the user is
     * authenticated, every call sends a new contacts request.
     */
    public void updateLoginStatus() {
        LinearLayout loginLinearLayout = (LinearLayout) _view.findViewById(R.id.loginLinearLayout);
        LinearLayout contactsLinearLayout = (LinearLayout) _view.findViewById(R.id.contactsLinearLayout);

        if (((WerkafsprakenApplication) getActivity().getApplication()).userIsAuthenticated())
        {
            loginLinearLayout.setVisibility(View.GONE);
            contactsLinearLayout.setVisibility(View.VISIBLE);
            // A logout dropped the adapter's reference; the lists that loadContacts fills are these.
            _adapter._contacts = _contacts;

            this.loadContacts();

        } else {
            loginLinearLayout.setVisibility(View.VISIBLE);
            contactsLinearLayout.setVisibility(View.GONE);

            // clear view contact in DetailsFragment
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0 ) {
                // The detail frame is cleared only when it holds a DetailsFragment; any other
                // fragment there is left alone.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout) instanceof DetailsFragment) {
                    DetailsFragment detailFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
                    detailFragment.setObject(null);
                }
            } else {
                ((FragmentNavigationActivity) getActivity()).popToRootFragment(true);
            }
            // Only the adapter's reference is dropped; _contacts keeps its entries until the next
            // successful load clears it.
            _adapter._contacts = null;
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * The hosting activity must implement this interface; onAttach stores the activity as this
     * listener.
     */
    public interface OnContactListener {
        public void onContactListener(Object object);
    }
}
