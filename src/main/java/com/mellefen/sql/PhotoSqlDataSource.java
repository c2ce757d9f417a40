/*
 * Reads and writes the photo table for PhotoSql objects through a writable handle from its own
 * DatabaseHelper, usable only between open() and close(). Besides filling a caller's object in
 * place, it can build a new PhotoSql from an id. It can also fetch just the local path for an id
 * without building an object.
 */
package com.mellefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PhotoSqlDataSource {
	
	
	
	
	private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;
	  /**
	   * Queries rely on this order: index 1 is the remote URL and index 2 the local path.
	   */
	  private String[] allColumns = { DatabaseHelper.TABLE_Photo_Key, DatabaseHelper.TABLE_Photo_Url,
			  DatabaseHelper.TABLE_Photo_Local_Url };
	  
	  public PhotoSqlDataSource(Context context) {
		    dbHelper = new DatabaseHelper(context);
		     
		  }

	  public void open() throws SQLException {
				    database = dbHelper.getWritableDatabase();
		  }

	  public void close() {
				    dbHelper.close();
		  }

		  public void createPhoto(String id, String  photoUrl, String  photoLocalUrl) {
		    ContentValues values = new ContentValues();
		    values.put(DatabaseHelper.TABLE_Photo_Key, id );
		    values.put(DatabaseHelper.TABLE_Photo_Url, photoUrl);
		    values.put(DatabaseHelper.TABLE_Photo_Local_Url, photoLocalUrl );
		     
		    
		    database.insert(DatabaseHelper.TABLE_Photo, null,
		        values);
		    
		  }
		
		  public void updatePhoto(String id, String  photoUrl, String  photoLocalUrl)
		  {
			    ContentValues values = new ContentValues();
			    // 更新 
			    values.put(DatabaseHelper.TABLE_Photo_Key, id);
			    values.put(DatabaseHelper.TABLE_Photo_Url, photoUrl);
			    values.put(DatabaseHelper.TABLE_Photo_Local_Url, photoLocalUrl); 
			    
			    String whereClause = DatabaseHelper.TABLE_Photo_Key + " = ?";
			    String[] whereArgs = new String[] { id }; 
			        
			     database.update(DatabaseHelper.TABLE_Photo, values, whereClause, whereArgs); 
			  }
		  
		  
		  public Boolean deletePhoto (PhotoSql Photo)
		  {
			  String key = Photo.getKey();
			  if (key == null)
				  return false;
			  // Returns true only when a row was removed; a null key returns false with no query.
			  return database.delete(DatabaseHelper.TABLE_Photo, DatabaseHelper.TABLE_Photo_Key
					  + " = ?", new String[] { key }) > 0;
		  }
				 

		  public void getPhoto ( PhotoSql Photo)
		  {
			  
			    String whereClause = DatabaseHelper.TABLE_Photo_Key + " = ?";
			    String[] whereArgs = new String[] { Photo.getKey() }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Photo,
				        allColumns,whereClause,whereArgs, null, null, null); 
			    
			    // The first matching row is copied in and clean() clears the flag the setters
			    // raised. When nothing matches, the photo is flagged new instead.
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
				    
			    while (!cursor.isAfterLast()) {
			    	Photo.setPhotoUrl(cursor.getString(1));
			    	Photo.setPhotoLocalUrl(cursor.getString(2));
			    	Photo.clean();
			      break;
			    }
			    }
			    else
			    {
			    	Photo.makeNew();
			    }

				    cursor.close();
			  	  
		  }
		  
		  /**
		   * setKey marks the new object dirty, and a found row clears that through clean(). When
		   * no row exists, the object stays dirty and new, so calling update on it inserts a row
		   * for this id. open() must have been called first.
		   */
		  public PhotoSql getPhoto(String photo_id) {
			  PhotoSql photo = new PhotoSql();
			  photo.setKey(photo_id);
			  getPhoto(photo);
			  return photo;
		  }
		  
		  
		  /**
		   * 返回本地路径，没有记录时返回 null
		   * */
		  public String getPhotoLocalUrl( String photoid ) 
		  {
			  String retValue = null;
			  String whereClause = DatabaseHelper.TABLE_Photo_Key + " = ?";
			    String[] whereArgs = new String[] { photoid }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Photo,
				        allColumns,whereClause,whereArgs, null, null, null);
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
			    	// Index 2 is the local path column in allColumns, and only the first matching
			    	// row is read.
			    	retValue = cursor.getString(2);
			    	
			    	
				}
			    
			    cursor.close();
			    
			    return retValue;
		  }
	  
		  
		  
}
