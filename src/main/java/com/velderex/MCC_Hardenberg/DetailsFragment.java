/*
 * Shows the detail of one selected item in a WebView, with a title above it. Protocols, news
 * items, guidelines and assistants load prebuilt HTML files from the app's files folder by id. A
 * contact is rendered from a bundled Mustache template and may offer an edit button that opens
 * DialogActivity. setObject and setTitle can be called before the view exists; they store their
 * values, and onCreateView applies them once the widgets are in place. Links tapped in the page go
 * to the application's loadPDF, to the same WebView or to outside activities, and a reload of the
 * update package resets the shown content.
 */
package com.velderex.MCC_Hardenberg;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.InputStream;

import utils.FragmentNavigationActivity;

public class DetailsFragment extends Fragment implements MainActivity.OnReloadUpdatePackageDataListener {

    /**
     * The request code of the edit dialog; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE_OWN_DATA = 2;

    String _title;
    Object _object;

    View _view;

    WebView _webView;

    TextView _titleTextView;

    Button changeData;

    public DetailsFragment() {}

    /**
     * Lets the object be given before the view is created; onCreateView then displays it.
     */
    public DetailsFragment(Object object) {
        this._object = object;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        _view = layoutInflater.inflate(R.layout.detail_fragment, container, false);

       ((WerkafsprakenApplication)getActivity().getApplication()).registerOnReloadUpdatePackageDataListener(this);

        ((TextView) _view.findViewById(R.id.titleTextCategory)).setTextSize(22);

        _titleTextView = (TextView) _view.findViewById(R.id.titleTextCategory);

        changeData = (Button) _view.findViewById(R.id.buttonChangeOwnData);

        changeData.setBackgroundResource(R.drawable.primary_color_button);
        changeData.setOnClickListener(changeOwnDataListener);

        _webView = (WebView)_view.findViewById(R.id.detail_object_fragment);

        _webView.getSettings().setJavaScriptEnabled(true);

        // An object or title that was set before the view existed is shown now.
        if (_object != null)
            setObject(_object);

        // After setObject, which clears the title
        if (_title != null)
            setTitle(_title);

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the URL has been handled and must not be
                // loaded by the view itself.
                boolean actionPerformed = false;
                String lowercaseURL = url.toLowerCase();

                // The check uses the lowercased URL, so "Report.PDF" also goes to loadPDF.
                if (lowercaseURL.endsWith(".pdf")) {
                    WerkafsprakenApplication application = (WerkafsprakenApplication)getActivity().getApplication();
                    application.loadPDF(url);
                    actionPerformed = true;
                } else if (lowercaseURL.endsWith(".jpg") || lowercaseURL.endsWith(".jpeg") || lowercaseURL.endsWith(".png") || lowercaseURL.endsWith(".gif") || lowercaseURL.endsWith(".bmp")) {
                    // Images open in this same WebView.
                    view.loadUrl(url);
                    actionPerformed = false;
                }
                else {
                    if (url != null && url.startsWith("mailto:")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                        actionPerformed = true;
                    } else if (url != null && url.startsWith("tel:")) {
                        // tel: links open the dialer with the number filled in rather than placing
                        // the call.
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_DIAL,Uri.parse(url)));

                        actionPerformed = true;
                    } else {
                        // Any other link, including web pages, opens in an outside activity.
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                        actionPerformed = true;
                    }
                }
                return actionPerformed;
            }
        });

        return _view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_OWN_DATA:
                if (data != null)
                    handleEditContact(data);
                break;
        }
    }

    private void handleEditContact(Intent data) {
        // The dialog reports changes through the "modified" extra; without that extra nothing is
        // updated.
        boolean bChanges = data.getBooleanExtra("modified", false);

        if (bChanges) {
            // On extra-large screens the master and detail frames are both present, so the contact
            // list is refreshed and the contact is redrawn in place. On smaller screens the detail
            // is popped off the stack.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0) {
                DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.detail_frame_layout);
                ContactsFragment contactsFragment = (ContactsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.master_frame_layout);
                contactsFragment._adapter.notifyDataSetChanged();
                contactsFragment.getListView().invalidate();

                setObject(_object);
                detailsFragment.setTitle(((Contact) _object).getFullName());

            } else {
                ((FragmentNavigationActivity) getActivity()).popFragment(true);
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Configuration c = getResources().getConfiguration();

        if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRetainInstance(true);

        } else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRetainInstance(true);
        }
    }

    /**
     * If the view does not exist yet, only the object is stored. Every call ends by clearing the
     * title, so callers must set the title afterwards.
     */
    void setObject(Object object) {
        _object = object;

        if (_webView != null) {

            // The button is hidden by default; only an editable contact shows it.
            changeData.setVisibility(View.GONE);

            if (object == null) {
                // A null object blanks the page.
                _webView.loadData("", "text/html", "utf-8");
            } else if (_object instanceof Protocol) {

                changeData.setVisibility(View.GONE);

                // Example: a protocol with id 12 loads <files folder>/html/protocol_12.html; the
                // other types differ only in the prefix.
                _webView.loadUrl("file:///" + getActivity().getApplicationContext().getFilesDir() + "/html/protocol_" + ((Protocol) _object).getId() + ".html");

            } else if (_object instanceof NewsItems) {

                changeData.setVisibility(View.GONE);

                _webView.loadUrl("file:///" + getActivity().getApplicationContext().getFilesDir() + "/html/news_item_" + ((NewsItems) _object).getId() + ".html");
            } else if (_object instanceof Guideline) {

                changeData.setVisibility(View.GONE);

                _webView.loadUrl("file:///" + getActivity().getApplicationContext().getFilesDir() + "/html/guideline_" + ((Guideline) _object).getId() + ".html");
            } else if (_object instanceof Assistant) {

                changeData.setVisibility(View.GONE);

                _webView.loadUrl("file:///" + getActivity().getApplicationContext().getFilesDir() + "/html/assistant_" + ((Assistant) _object).getId() + ".html");
            } else if (_object instanceof Contact) {

                if (((Contact) _object).getAllowEdit()) {
                    changeData.setVisibility(View.VISIBLE);
                } else {
                    changeData.setVisibility(View.GONE);
                }

                WerkafsprakenApplication application = (WerkafsprakenApplication)getActivity().getApplication();
                // The contact is shared through the application object, because the edit dialog
                // started from this screen gets no extras in its intent.
                application.contactToEdit = (Contact)_object;

                AssetManager assetManager = getActivity().getAssets();
                InputStream inputStream = null;
                String jString = "";

                try {
                    // The tablet template is used on extra-large screens.
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
                        inputStream = assetManager.open("contact_tablet.html.mustache");
                    else
                        inputStream = assetManager.open("contact.html.mustache");

                    // If reading fails, jString stays empty and the template renders an empty
                    // page.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();
                    jString = new String(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Template tmpl = Mustache.compiler().compile(jString);

                // Mustache fills the template fields from the Contact's fields or getters of the
                // same names.
                String htmlString = tmpl.execute(_object);

                _webView.getSettings().setJavaScriptEnabled(true);
                // The asset base URL lets relative references in the template, such as styles or
                // images, resolve from the app's assets.
                _webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", "");


            }
        }

        _titleTextView.setText("");
    }

    public void setTitle(String title) {
        _title = title;

        if (_titleTextView != null)
            _titleTextView.setText(title);
    }

    private View.OnClickListener changeOwnDataListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The dialog is started for a result, so onActivityResult can refresh the screen after
            // an edit.
            Intent intent = new Intent(getActivity().getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, REQUEST_CODE_OWN_DATA);
        }
    };

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        ((WerkafsprakenApplication)getActivity().getApplication()).unregisterOnReloadUpdatePackageDataListener(this);
    }

    @Override
    public void onReloadUpdatePackageDataListener() {
        // After new package data is loaded, a tablet clears the detail pane, while a phone returns
        // to the root fragment.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0)
            _webView.loadData("", "text/html", "utf-8");
        else
            ((FragmentNavigationActivity) getActivity()).popToRootFragment(true);
    }
}
