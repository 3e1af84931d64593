/*
 * Writes every entry of a zip stream below _location and creates folders as needed. The asset
 * variant logs and swallows read errors, while the downloaded variant passes them on to its
 * caller. checkContentExists looks only for the database file in the files folder.
 */
package com.velderex.MCC_Hardenberg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a content package (data.db and html/) into location: the bundled one from the assets,
 * or a downloaded one that lies at location + zipFile.
 */
public class Decompress
{
	private String _zipFile;
	private String _location;
	private Context _context;

	public Decompress(String zipFile, String location, Context context)
	{
		_zipFile = zipFile;
		_location = location;
		_context = context;
	}

	/**
	 * The content is present once the package's database lies in the files folder.
	 */
	public boolean checkContentExists(Context context)
	{
		// Tests only that the database file exists, not that html/ was unpacked.
		return new File(context.getFilesDir(), DatabaseHelper.DB_NAME_ZIP).exists();
	}

	public void unzip()
	{
		try
		{
			// Here the zip name is an asset path; in unzipRemotePackage it is a file name under
			// location.
			unzip(_context.getAssets().open(_zipFile));
		}
		catch (IOException e)
		{
			Log.e("Decompress", "unzip", e);
		}
	}

	/** A failure goes to the caller, which must not take a package that is not whole. */
	public void unzipRemotePackage() throws IOException
	{
		unzip(new FileInputStream(_location + _zipFile));
	}

	private void unzip(InputStream inputStream) throws IOException
	{
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		// Copies in 8 KB chunks. read returns -1 at the end of each entry, which ends the inner
		// loop.
		byte[] buffer = new byte[8192];
		ZipEntry entry;
		while ((entry = zipInputStream.getNextEntry()) != null)
		{
			// Entry names are taken relative to location, so html/a.html lands in
			// location/html/a.html.
			File file = new File(_location, entry.getName());
			if (entry.isDirectory())
			{
				file.mkdirs();
				continue;
			}
			// Parent folders are made for each file even when the zip lists no directory entry for
			// them.
			file.getParentFile().mkdirs();
			FileOutputStream outputStream = new FileOutputStream(file);
			int count;
			while ((count = zipInputStream.read(buffer)) > 0)
				outputStream.write(buffer, 0, count);
			outputStream.close();
			zipInputStream.closeEntry();
		}
		// Closing the zip stream also closes the underlying input stream.
		zipInputStream.close();
	}
}
