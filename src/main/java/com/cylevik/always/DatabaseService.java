package com.cylevik.always;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylevik.always.utils.DatabaseHelper;
import com.cylevik.always.utils.Logger;

/**
 * Provides service for the Data base functions.
 * */
public class DatabaseService {
	
	/**
	 * Adds a new Note to the data base.
	 * If there already note for this date, will add this new note event. 
	 * */
	public static void addNote(int day,int month,int year,String text ,Context context){
		
	    // Static helpers that open the notes database per call and close it before returning.
	    ContentValues values = new ContentValues();
	    
	    DatabaseHelper dbHelper = new DatabaseHelper(context);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // This timestamp in seconds is computed but never put into the row.
	    long curntTime = System.currentTimeMillis()/1000;
	    values.put("Day", day); 
	    values.put("Month", month);
	    values.put("Year", year);
	    values.put("Text", text);
	    
	    try{ 	
	    // Inserts another row even when a note for the date exists, so one date can hold several
	    // notes; readers use only the first.
	    db.insert("notes", null, values);
	    }catch (Exception e) {
			Logger.elad("error"+e);
			e.printStackTrace();
		}
	    try{
	    	db.close();
	    }catch (Exception e) {
	    	Logger.elad("error"+e);
		e.printStackTrace();
	    }
	}
	
	/**
	 * Reads the Count column of the note at the given date.
	 * If there was no such note, will return 0.
	 * If there is more than one note in this date, will use the first one.
	 * 
	 * @param context - just because of the data base instance.
	 * @return the count of the note.
	 * */
	private static int getCount(int day,int month,int year,Context context){
		int res = 0;
		Cursor cursor = null;
	    DatabaseHelper dbHelper = new DatabaseHelper(context);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // search for the note in this date
	    cursor = db.rawQuery("SELECT Count FROM notes where Year="+year+" AND Month="+month+" AND Day="+day, null);


	    // Both branches close the database and the cursor; the cursor is closed after its
	    // database.
	    if( cursor != null ){
	    	if (  cursor.moveToFirst() ) {
	    		// note found!
	    		res = cursor.getInt(cursor.getColumnIndex("Count"));
	    		try{
	    			db.close();
	    			cursor.close();
	    		} catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}else 
	    		{
	    		try{
	    			db.close();
	    			cursor.close();
	    		} catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		
	    	}
	    }
	    
		// Returns 0 when no row matches, which looks the same as a stored count of 0.
		return res;
	}
	
	/**
	 * Search for this note in data base.
	 * Will look for the date in data base (will check year/month/day) and will return the note details.
	 * If there was note, will return the note's text, null otherwise.
	 * If there is more than one note in this date, will return the first one.
	 * 
	 * @param context - just because of the data base instance.
	 * @return String holding the note's text.
	 * */
	public static String searchNote(int day,int month,int year,Context context){
		//data base objects added.
		String textResult = null;
		Cursor cursor = null;
	    DatabaseHelper dbHelper = new DatabaseHelper(context);
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // search for existing notes
	    cursor = db.rawQuery("SELECT Text FROM notes where Year="+year+" AND Month="+month+" AND Day="+day, null);
	    // check result
	    if( cursor != null ){
	    	if (  cursor.moveToFirst() ) {
	    		// note found!
	    		textResult = cursor.getString(cursor.getColumnIndex("Text"));
	    		try{
	    			db.close();
	    			cursor.close();
	    		} catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}else 
	    		{
	    		try{
	    			db.close();
	    			cursor.close();
	    		} catch (Exception e)
				{
					e.printStackTrace();
				}
	    	}
	    }
	    
		// Null means no note for the date; addOrShowNote uses that to open the add popup.
		return textResult;
	}
	

}
