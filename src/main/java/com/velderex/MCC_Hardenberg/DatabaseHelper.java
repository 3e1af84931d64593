/*
 * Keeps the app's read-only SQLite database current from a remote package. UpdateDatabase asks for
 * the server timestamp; the first call only starts a background download of it and returns, and
 * that task calls UpdateDatabase again once the value is stored. If that value differs from the
 * timestamp saved in shared preferences, the user is asked whether to update. Accepting closes the
 * open database and starts a second task, which downloads a zip, unpacks it and copies the
 * database file into place. That task then saves the new timestamp and has the application reload
 * its data and notify its listeners.
 */
package com.velderex.MCC_Hardenberg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The folder where the downloaded database is copied and then opened; openDataBase and
     * copyDataBase build the same path from the package name.
     */
    public static String DB_PATH = "/data/data/com.velderex.MCC_Hardenberg/databases/";


    private String newTimeStamp = null;
    private String oldTimeStamp = null;
    private ProgressDialog _progressDialog;
    private Context _dialogContext;
    private Resources _resources;
    private Boolean FinishedDownLoad = false;
    /**
     * Holds the timestamp fetched by downloadTimeStampTask between the two UpdateDatabase passes.
     * The "not set" literal marks that no fetch has finished, and getOnlineTimeStamp resets it to
     * that literal after reading.
     */
    private String tempTimeStamp = "not set";
    public static String DB_Name = "data.db";
    /**
     * The unpacked file in the files folder has the same name as the database it replaces.
     */
    public static String DB_NAME_ZIP = "data.db";
    private SQLiteDatabase _ConnectDatabase;
    /**
     * The package endpoint; the timestamp is read as a single line from its "/time" sub-path.
     */
    private String _url = ApiClient.baseUrl() + "package";
    private String _timestamp = "";


    private final Context _context;

    public DatabaseHelper(Context context) {
        super(context, DB_Name, null, 1);
        this._context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * On the first pass checkTimestampNewer is false because no timestamp is loaded yet, so no
     * dialog is shown. The second pass, started by the timestamp task, can show the dialog.
     * dialogContext is kept for the dialogs the tasks show later.
     */
    public void UpdateDatabase(Context dialogContext) throws IOException
    {
        _dialogContext = dialogContext;

        if (checkTimestampNewer() && newTimeStamp != null && !newTimeStamp.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setMessage(R.string.update_available)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both answers close the connection first, so it is not open while the
                            // zip task overwrites its file.
                            close();
                            getUpdate();
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            close();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public void getUpdate()
    {
        downloadUpdateZipTask updateZipTask = new downloadUpdateZipTask();
        updateZipTask.execute(_url);
    }

    private class downloadTimeStampTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urlString) {
            URL url = null;
            BufferedReader reader = null;
            String stream = null;
            try {
                url = new URL(urlString[0]);
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
                stream = reader.readLine();
                reader.close();

            } catch (MalformedURLException e) {
                Log.d("ERROR", "MALFORMED URL EXCEPTION");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stores the result for the next getOnlineTimeStamp call, which comes from
            // onPostExecute on the main thread.
            tempTimeStamp = stream;
            return stream;
        }

        @Override
        protected void onPostExecute(String result) {
            // The timestamp is here: the check goes on, and asks if the package is newer
            try {
                UpdateDatabase(_dialogContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean checkTimestampNewer() {
        newTimeStamp = getOnlineTimeStamp();
        oldTimeStamp = getTimeOldTimeStamp();
        // Any difference counts as newer, not only a later value. An empty stored value, the
        // default when none was saved, therefore brings up the prompt as soon as a timestamp
        // arrives.
        if (newTimeStamp != null && !newTimeStamp.equals(oldTimeStamp)) {
            return true;
        } else {
            return false;
        }
    }

    public String getOnlineTimeStamp()
    {
        // The main thread does not wait: without a downloaded timestamp the background task is
        // started and there is none yet; its onPostExecute runs the check again.
        if (tempTimeStamp == "not set") {
            downloadTimeStampTask timeStampTask = new downloadTimeStampTask();
            timeStampTask.execute(_url + "/time");
            return null;
        }
        // Consumes the stored value: it is reset to "not set", so the next check downloads a fresh
        // one.
        _timestamp = tempTimeStamp;
        tempTimeStamp = "not set";
        return _timestamp;
    }

    public Boolean checkValidTimeStamp()
    {
        return true;
    }

    private class downloadUpdateZipTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            _progressDialog = ProgressDialog.show(_dialogContext,_context.getResources().getString(R.string.update_retrieval),_context.getResources().getString(R.string.patience));
            _progressDialog.show();
            close();
        }

        @Override
        protected String doInBackground(String... urlString) {
            try{
                URL url = new URL(urlString[0]);
                String fileName = "package.zip";
                URLConnection connection = url.openConnection();
                connection.connect();

                // The size reported by the server is used for the percentage. Example: with
                // 1,000,000 bytes in total and 250,000 read, publishProgress gets 25.
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                // The zip is written into the app's files folder, and Decompress is given that
                // same folder.
                String unzipLocation = _context.getApplicationContext().getFilesDir().getPath() + "/";
                OutputStream output = new FileOutputStream(unzipLocation + fileName );

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) > 0)
                {
                    total += count;

                    publishProgress((int) (total*100/lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                Decompress decompress = new Decompress(fileName, unzipLocation, _context);
                decompress.unzipRemotePackage();

                // Copies the unpacked data.db from the files folder over the database file. An I/O
                // failure here is caught below, and the method then returns null.
                copyDataBase(_context);
                // Only a package that is downloaded, unpacked and copied whole is marked as done
                return newTimeStamp;

            }catch (MalformedURLException e) {
                Log.d("ERROR", "MALFORMED URL EXCEPTION");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // On the failure path the result is null, so onPostExecute leaves the saved timestamp
            // unchanged and the same package is offered again at the next check.
            FinishedDownLoad = true;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The timestamp is saved only on success; the data is reloaded and the listeners are
            // notified in either case.
            if (result != null)
                saveTimeStamp(newTimeStamp);
            FinishedDownLoad = true;
            _progressDialog.dismiss();

            WerkafsprakenApplication application = (WerkafsprakenApplication)_context.getApplicationContext();
            application.loadData();
            application.notifyOnReloadUpdatePackageDataListeners();


        }
    }

    public String getTimeOldTimeStamp()
    {
        // Returns an empty string when no timestamp has been saved yet.
        SharedPreferences appSharedPrefs = _context.getSharedPreferences("mcchardenbergSettings", Context.MODE_PRIVATE);
        return appSharedPrefs.getString("TimeStamp","");
    }


    public void saveTimeStamp(String _TimeStamp)
    {
        _resources = _context.getResources();
        SharedPreferences appSharedPrefs = _context.getSharedPreferences("mcchardenbergSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = appSharedPrefs.edit();
        settings.putString("TimeStamp",_TimeStamp);
        // commit writes synchronously, so the value is stored before onPostExecute goes on to
        // reload the data.
        settings.commit();
    }

    public void copyDataBase(Context context) throws IOException {
        try {

            // Creates the databases folder in case it does not exist yet.
            File f = new File("/data/data/"+context.getPackageName()+"/databases/");
            f.mkdirs();

            // The source is the unpacked file in the files folder; the target below is overwritten
            // byte for byte.
            InputStream input =  new FileInputStream(_context.getFilesDir() + "/" + DB_NAME_ZIP);

            String outFileNam = "/data/data/"+context.getPackageName()+"/databases/"+DB_Name;
            OutputStream output = new FileOutputStream(outFileNam);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer))>0) {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Logs and rethrows, so the zip task's catch treats the update as failed.
            throw e;
        }
    }

    public void seedData(SQLiteDatabase db) {
    }

    public String openDataBase(Context context) throws SQLException {
            String path = "/data/data/" + context.getPackageName() + "/databases/"  + DB_Name;
            // Opened read-only and without localized collators; acquireReference adds a reference
            // on top of the one from opening.
            _ConnectDatabase = SQLiteDatabase.openDatabase(       path,
                    null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS |
                            SQLiteDatabase.OPEN_READONLY
            );
           _ConnectDatabase.acquireReference();
        return "";
    }

    public SQLiteDatabase getDatabase(Context context)
    {
        // Reopens only a connection that exists and has been closed, as after close() for an
        // update. Before the first openDataBase call it returns null.
        if (_ConnectDatabase != null && !_ConnectDatabase.isOpen()) {
            openDataBase(context);
        }
        return this._ConnectDatabase;
    }

    @Override
    public synchronized void close() {
        // The separately opened connection is closed as well, because super.close only closes the
        // database the helper opened itself.
        if(_ConnectDatabase != null)
            _ConnectDatabase.close();

        super.close();

    }
}
