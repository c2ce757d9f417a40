/*
 * Reads and writes the sound table for SoundSql objects through a writable SQLite handle from its
 * own DatabaseHelper. database is set only by open(), so every other method needs open() first and
 * close() afterwards. getSound fills a caller's object in place, while getSoundLocalUrl returns
 * just the local path for an id.
 */
package com.mellefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SoundSqlDataSource {
	
	
	
	
	private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;
	  /**
	   * getSound and getSoundLocalUrl read by position: 1 is the remote URL and 2 the local path.
	   */
	  private String[] allColumns = { DatabaseHelper.TABLE_Sound_Key, DatabaseHelper.TABLE_Sound_Url,
			  DatabaseHelper.TABLE_Sound_Local_Url };
	  
	  public SoundSqlDataSource(Context context) {
		    dbHelper = new DatabaseHelper(context);
		     
		  }

	  public void open() throws SQLException {
				    database = dbHelper.getWritableDatabase();
		  }

	  public void close() {
				    dbHelper.close();
		  }

		  public void createSound(String id, String  soundUrl, String  soundLocalUrl) {
		    ContentValues values = new ContentValues();
		    values.put(DatabaseHelper.TABLE_Sound_Key, id );
		    values.put(DatabaseHelper.TABLE_Sound_Url, soundUrl);
		    values.put(DatabaseHelper.TABLE_Sound_Local_Url, soundLocalUrl );
		     
		    
		    database.insert(DatabaseHelper.TABLE_Sound, null,
		        values);
		    
		  }
		
		  public void updateSound(String id, String  soundUrl, String  soundLocalUrl)
		  {
			    ContentValues values = new ContentValues();
			    // 更新 
			    values.put(DatabaseHelper.TABLE_Sound_Key, id);
			    values.put(DatabaseHelper.TABLE_Sound_Url, soundUrl);
			    values.put(DatabaseHelper.TABLE_Sound_Local_Url, soundLocalUrl); 
			    
			    String whereClause = DatabaseHelper.TABLE_Sound_Key + " = ?";
			    String[] whereArgs = new String[] { id }; 
			        
			     // Rewrites the key column with the same id. If no row has that id, the update
			     // changes nothing and no row is added.
			     database.update(DatabaseHelper.TABLE_Sound, values, whereClause, whereArgs); 
			  }
		  
		  
		  public Boolean deleteSound (SoundSql Sound)
		  {
			  String key = Sound.getKey();
			  if (key == null)
				  return false;
			  // Returns true only if a row was deleted; a null key returns false with no query.
			  return database.delete(DatabaseHelper.TABLE_Sound, DatabaseHelper.TABLE_Sound_Key
					  + " = ?", new String[] { key }) > 0;
		  }
				 

		  public void getSound ( SoundSql Sound)
		  {
			  
			    String whereClause = DatabaseHelper.TABLE_Sound_Key + " = ?";
			    String[] whereArgs = new String[] { Sound.getKey() }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Sound,
				        allColumns,whereClause,whereArgs, null, null, null); 
			    
			    // If a row is found, the first row is copied in and clean() drops the dirty flag
			    // the setters raised, so a later update skips writing. If no row is found, the
			    // sound is flagged new so its next update, once dirty, inserts it.
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
				    
			    while (!cursor.isAfterLast()) {
			    	Sound.setSoundUrl(cursor.getString(1));
			    	Sound.setSoundLocalUrl(cursor.getString(2));
			    	Sound.clean();
			      break;
			    }
			    }
			    else
			    {
			    	Sound.makeNew();
			    }

				    cursor.close();
			  	  
		  }
		  
		  /**
		   * 返回本地路径，没有记录时返回 null
		   * */
		  public String getSoundLocalUrl( String soundid ) 
		  {
			  String retValue = null;
			  String whereClause = DatabaseHelper.TABLE_Sound_Key + " = ?";
			    String[] whereArgs = new String[] { soundid }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Sound,
				        allColumns,whereClause,whereArgs, null, null, null);
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
			    	// Reads only the first matching row's local path; the key is a primary key, so
			    	// at most one row matches.
			    	retValue = cursor.getString(2);
			    	
			    	
				}
			    
			    cursor.close();
			    
			    return retValue;
		  }

}
