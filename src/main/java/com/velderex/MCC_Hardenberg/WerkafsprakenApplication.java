/*
 * Holds the app-wide content read from a bundled SQLite database, plus shared state that screens
 * use. When checkContentExists reports no content, onCreate unzips package.zip into the files
 * directory, copies the database file from there into the databases folder and records the bundled
 * timestamp. loadData then reads categories, protocols, their links, assistants and news items
 * into lists that the getters return. Screens register reload listeners, and
 * notifyOnReloadUpdatePackageDataListeners calls each one. The login state is a SharedPreferences
 * flag, and setting it broadcasts UpdateLoginStatus locally.
 */
package com.velderex.MCC_Hardenberg;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class WerkafsprakenApplication extends Application
{
    /**
     * Archive name handed to Decompress in onCreate.
     */
    private String zipFile = "package.zip";
    private DatabaseHelper _databaseHelper;
    private ArrayList<Category> _categories;
    private ArrayList<Protocol> _protocols;
    private ArrayList<NewsItems> _newsItems;
    private ArrayList<Assistant> _assistant;
    public Contact contactToEdit;

    /* HttpClient */
    static DefaultHttpClient _httpclient = new DefaultHttpClient();
    /**
     * Static, so this context and the client above are single instances for the whole process, and
     * the getters return them.
     */
    static HttpContext _httpContext = new BasicHttpContext();

    /**
     * Created on the first registration; until then it is null, which the unregister and notify
     * methods check for.
     */
    private ArrayList<MainActivity.OnReloadUpdatePackageDataListener> _updatePackageDataListeners;

    private String _unzipLocation;
    private Resources _resources;
    /**
     * Built lazily by getIconBitmapCache.
     */
    private LruCache<String, Bitmap> _iconBitmapCache;
    public ArrayList<Attribute> contactAttributes;

    public static Handler _handler;

    @Override
    public void onCreate()
    {
        /* Persistent Cookie Store */
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        // Installed before any request, so ApiClient calls keep their cookies across app restarts.
        ApiClient.setCookieStore(persistentCookieStore);

        // Files directory path with a trailing slash; Decompress unpacks into it.
        _unzipLocation = getApplicationContext().getFilesDir().getPath() + "/";
        // The unpack and the database copy run only when checkContentExists reports no content;
        // loadData runs on every start.
        Decompress d = new Decompress(zipFile, _unzipLocation, getApplicationContext());
        //the check checks if data is already inside
        if (!d.checkContentExists(this))
        {
            // Start unzipping
            d.unzip();
            // Copy the database
            copyDataBase(this);

            // The bundled package's timestamp string is stored under "TimeStamp" only together
            // with a fresh unpack.
            SharedPreferences _sharedPreferences = getSharedPreferences("mcchardenbergSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = _sharedPreferences.edit();
            editor.putString("TimeStamp", getResources().getString(R.string.timestamp));
            editor.commit();
        }

        loadData();
    }

    public void loadData()
    {
        // A new helper on each call, so running loadData again reopens the database and rebuilds
        // every list from scratch.
        _databaseHelper = new DatabaseHelper(this);
        try
        {
            _databaseHelper.openDataBase(this);
        }
        catch (Exception e)
        {
            // An open failure throws an Error with no message, and startup stops here.
            throw new Error();
        }

        // Each table is read in its own try, so one failing query leaves the other lists loaded; a
        // table that fails midway keeps the rows added before the failure.
        try
        {
            _categories = new ArrayList<Category>();
            Cursor cursor = _databaseHelper.getDatabase(this).rawQuery("SELECT * FROM categories", null);
            // moveToFirst plus the isAfterLast check skips the do-while for an empty table,
            // leaving an empty, unsorted list.
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                do
                {
                    Category category = new Category(cursor);
                    _categories.add(category);
                }
                while (cursor.moveToNext());
                Collections.sort(_categories, Category.categoryComparator);
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            _protocols = new ArrayList<Protocol>();
            Cursor cursor = _databaseHelper.getDatabase(this).rawQuery("SELECT * FROM protocols", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                do
                {
                    Protocol protocol = new Protocol(cursor);
                    _protocols.add(protocol);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Links protocols to categories. For each (category_id, protocol_id) row, the matching
            // category gets every protocol with that id, and an id matching nothing adds nothing.
            // It needs the category and protocol lists loaded above, and its cost is rows ×
            // categories × protocols comparisons.
            Cursor cursor = _databaseHelper.getDatabase(this).rawQuery("SELECT * FROM category_protocols", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                do
                {
                    int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                    int protocolId = cursor.getInt(cursor.getColumnIndex("protocol_id"));
                    for (Category c : _categories)
                    {
                        if (c.getId() == categoryId)
                        {
                            for (Protocol p : _protocols)
                            {
                                if (p.getId() == protocolId)
                                    c.addItem(p);
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
                //Sort all category protocols
                for (Category c : _categories)
                {
                    // The sort runs once, after all links are in, and only when the link table has
                    // rows.
                    Collections.sort(c.getItems(), Protocol.protocolComparator);
                }
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            _assistant = new ArrayList<Assistant>();
            Cursor cursor = _databaseHelper.getDatabase(this).rawQuery("SELECT * FROM assistants", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                do
                {
                    Assistant assistance = new Assistant(cursor);
                    _assistant.add(assistance);
                }
                while (cursor.moveToNext());
                Collections.sort(_assistant, Assistant.assistantComparator);
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        try
        {
            _newsItems = new ArrayList<NewsItems>();
            // The SQL puts the highest id first, and the list keeps that order with no sort in
            // Java.
            Cursor cursor = _databaseHelper.getDatabase(this).rawQuery("SELECT * FROM news_items ORDER BY id DESC", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                do
                {
                    NewsItems newsItems = new NewsItems(cursor);
                    _newsItems.add(newsItems);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Closes the open helper before the database file is replaced, then copies files/DB_NAME_ZIP
     * byte by byte to databases/DB_Name, creating the folder and file when missing. An IOException
     * is printed and ends the copy.
     */
    public void copyDataBase(Context context)
    {
        try
        {
            if (_databaseHelper != null)
                _databaseHelper.close();
            File databaseFile = new File("/data/data/" + context.getPackageName() + "/databases/");
            databaseFile.mkdirs();
            // Open your local db as the input stream
            InputStream myInput = new FileInputStream(getFilesDir() + "/" + DatabaseHelper.DB_NAME_ZIP);
            // Path to the just created empty db
            String outFileName = "/data/data/" + context.getPackageName() + "/databases/" + DatabaseHelper.DB_Name;
            // Open the empty db as the output stream
            File data = new File(outFileName);

            data.createNewFile();
            OutputStream myOutput = new FileOutputStream(data);
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, and the loop stops on any result not above
            // 0.
            while ((length = myInput.read(buffer)) > 0)
            {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public DatabaseHelper getDatabaseHelper()
    {
        return _databaseHelper;
    }

    public ArrayList<Category> getCategories()
    {
        return _categories;
    }

    public ArrayList<Protocol> getProtocols()
    {
        return _protocols;
    }

    public ArrayList<NewsItems> getNewsItems()
    {
        return _newsItems;
    }

    public ArrayList<Assistant> getAssistant() {
        return _assistant;
    }

    public void registerOnReloadUpdatePackageDataListener(MainActivity.OnReloadUpdatePackageDataListener listener)
    {
        // ArrayList keeps duplicates: a listener registered twice is notified twice, and one
        // unregister removes one copy.
        if (_updatePackageDataListeners == null)
            _updatePackageDataListeners = new ArrayList<MainActivity.OnReloadUpdatePackageDataListener>();
        _updatePackageDataListeners.add(listener);
    }

    public void unregisterOnReloadUpdatePackageDataListener(MainActivity.OnReloadUpdatePackageDataListener listener)
    {
        if (_updatePackageDataListeners != null)
            _updatePackageDataListeners.remove(listener);
    }

    public void notifyOnReloadUpdatePackageDataListeners()
    {
        // Calls listeners in registration order; a TOCFragment responds by rerunning its onStart.
        if (_updatePackageDataListeners != null)
            for (MainActivity.OnReloadUpdatePackageDataListener listener : _updatePackageDataListeners)
                listener.onReloadUpdatePackageDataListener();
    }

    public LruCache getIconBitmapCache()
    {
        if (_iconBitmapCache == null)
        {
            // 1024 * 1024 * 4 * 1 = 4194304, and sizeOf counts bitmap bytes, so about 4 MiB of
            // bitmaps fit before the least recently used are evicted. A 100×100 ARGB_8888 icon is
            // 40000 bytes, so about 104 such icons fit.
            final int cacheSize = 1024 * 1024 * 4 * 1;

            _iconBitmapCache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    return bitmap.getByteCount();
                }
            };
        }
        return _iconBitmapCache;
    }

    public DefaultHttpClient getHttpClient()
    {
        return _httpclient;
    }

    public HttpContext getHttpContext()
    {
        return _httpContext;
    }

    public void loadPDF(String pdfToOpen)
    {

        final int BUFFER = 1024;
        int read;
        Environment.getExternalStorageState();

        String file = pdfToOpen.replace("file:///", "");


        //Copy the PDF to the external cache folder of the application
        File cacheDir = getExternalCacheDir();
        // Every PDF is copied to the same temp.pdf, so opening another replaces the previous copy.
        File cacheFile = new File(cacheDir, "temp.pdf");

        FileInputStream in;
        OutputStream out;

        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[BUFFER];


            while ( (read = in.read(buffer)) > 0 ) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Log.e("Copy to temp", "pdf", e);
        }

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        try {
            pdfIntent.setDataAndType(Uri.fromFile(cacheFile), "application/pdf");
            // NEW_TASK is required because the activity is started from the Application context
            // rather than from an Activity.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " No PDF Viewer Installed", Toast.LENGTH_LONG).show();
        }
    }

    public void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // Hides the keyboard for the window the given view belongs to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean userIsAuthenticated()
    {
        // The flag is read fresh on each call from its own preferences file and defaults to false,
        // so a first launch counts as logged out.
        SharedPreferences _loginStatuspreferences = getSharedPreferences("userIsAuthenticated", Context.MODE_PRIVATE);
        return _loginStatuspreferences.getBoolean("userIsAuthenticated", false);
    }

    public void setUserIsAuthenticated(boolean isLoggedIn)
    {
        SharedPreferences sharedPreferences = getSharedPreferences("userIsAuthenticated", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("userIsAuthenticated", isLoggedIn);
        // commit writes synchronously, so the new value is stored before the broadcast goes out
        // and receivers that call userIsAuthenticated see it.
        editor.commit();

        /* Broadcast that login status was updated */
        LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(this);
        // TOCFragment's receiver listens for this action and calls updateLoginStatus.
        Intent intent = new Intent("UpdateLoginStatus");
        localBroadCastManager.sendBroadcast(intent);
    }
}
