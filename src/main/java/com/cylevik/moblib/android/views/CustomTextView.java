/*
 * A TextView that can use a font stored as a raw resource. The constructor reads the view's tag as
 * a raw resource name and passes its id to setFont. copyToLocal copies that resource once into
 * app-private files as name.otf, and setFont builds a Typeface from that file path; later calls
 * reuse the copied file.
 */
package com.cylevik.moblib.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cylevik.always.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CustomTextView extends TextView
	{

	public CustomTextView(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		// The tag is usually set in the layout XML; the cast assumes it is a String.
		String initialFontName = (String) getTag();
		if (!TextUtils.isEmpty(initialFontName))
			{
			// getIdentifier returns 0 when no such resource exists; getResourceEntryName then
			// throws, and setFont's catch logs it.
			int id = context.getResources().getIdentifier(initialFontName, "raw", context.getPackageName());
			setFont(id);
			}
		}

	public void setFont(int resId)
		{
		try
			{
			String path = copyToLocal(resId);
			Logger.l("set font: " + path);
			// Null when the file could neither be found nor written.
			if (null != path)
				{
				Typeface typeface = Typeface.createFromFile(path);
				if (null != typeface)
					setTypeface(typeface);
				}
			}
		catch (Exception e)
			{
			Logger.l(e);
			}
		}

	private String copyToLocal(int resId)
		{
		String retVal = null;

		// The name comes from the resource's name, which stays the same when a build renumbers the
		// ids.
		String fileName = getResources().getResourceEntryName(resId) + ".otf";
		// check if file is already in data folder
		try
			{
			File file = getContext().getFileStreamPath(fileName);
			if (file.exists())
				retVal = file.getAbsolutePath();
			}
		catch (Exception e)
			{
			// doesnt exist
			}

		// if not, copy it
		if (TextUtils.isEmpty(retVal))
			{
			Resources res = getResources();
			InputStream in = null;
			FileOutputStream out = null;
			try
				{
				in = res.openRawResource(resId);
				out = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

				// Copies in 512 KiB chunks; read returns -1 at end of stream, which ends the loop.
				int bufsize = 512 * 1024;
				byte buff[] = new byte[bufsize];

				int nRead = in.read(buff);

				while (nRead > 0)
					{
					out.write(buff, 0, nRead);
					nRead = in.read(buff);
					}
				System.gc();
				}
			catch (Exception e)
				{
				// error
				getContext().deleteFile(fileName);
				}
			if (out != null)
				{
				try
					{
					out.close();
					}
				catch (Exception e)
					{
					// error
					}
				}
			if (in != null)
				{
				try
					{
					in.close();
					}
				catch (Exception e)
					{
					// error
					}
				}
			}
		try
			{
			// Checked again after the copy; a failed copy deleted the file, so retVal stays null.
			File file = getContext().getFileStreamPath(fileName);
			if (file.exists())
				retVal = file.getAbsolutePath();
			}
		catch (Exception e)
			{
			// something went wrong
			}

		return retVal;
		}
	}
