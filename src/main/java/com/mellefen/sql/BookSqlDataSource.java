/*
 * Maps BookSql objects to rows of the book table, holding a writable SQLite handle from its own
 * DatabaseHelper between open() and close(). Every query and write uses database, which stays null
 * until open() runs. getBook fills the object passed in rather than returning a new one.
 */
package com.mellefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BookSqlDataSource {
	
	
	
	
	private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;
	  /**
	   * getBook reads by these positions: 1 is the full JSON and 2 the details JSON, while index
	   * 0, the key, is not read back.
	   */
	  private String[] allColumns = { DatabaseHelper.TABLE_Book_Key, DatabaseHelper.TABLE_Book_FullJson,
			  DatabaseHelper.TABLE_Book_DetailsJson };
	  
	  public BookSqlDataSource(Context context) {
		    dbHelper = new DatabaseHelper(context);
		     
		  }

	  public void open() throws SQLException {
				    database = dbHelper.getWritableDatabase();
		  }

	  public void close() {
				    dbHelper.close();
		  }

		  public void createBook(String id, String  fulljson, String  details) {
		    ContentValues values = new ContentValues();
		    values.put(DatabaseHelper.TABLE_Book_Key, id );
		    values.put(DatabaseHelper.TABLE_Book_FullJson, fulljson);
		    values.put(DatabaseHelper.TABLE_Book_DetailsJson, details );
		    
		    
		    database.insert(DatabaseHelper.TABLE_Book, null,
		        values);
		    
		  }
		
		  public void updateBook(String id, String  fulljson, String  detailsjson)
		  {
			    ContentValues values = new ContentValues();
			    // 更新
			    values.put(DatabaseHelper.TABLE_Book_Key, id);
			    values.put(DatabaseHelper.TABLE_Book_FullJson, fulljson);
			    values.put(DatabaseHelper.TABLE_Book_DetailsJson, detailsjson);
			    
			    String whereClause = DatabaseHelper.TABLE_Book_Key + " = ?";
			    String[] whereArgs = new String[] { id }; 
			        
			     // Matches on the key only, so if no row has this id nothing is written and no row
			     // is created.
			     database.update(DatabaseHelper.TABLE_Book, values, whereClause, whereArgs); 
			  }
		  
		  
		  public Boolean deleteBook (BookSql Book)
		  {
			  String key = Book.getKey();
			  if (key == null)
				  return false;
			  return database.delete(DatabaseHelper.TABLE_Book, DatabaseHelper.TABLE_Book_Key
					  + " = ?", new String[] { key }) > 0;
		  }
				 

		  public void getBook ( BookSql Book)
		  {
			  
			    String whereClause = DatabaseHelper.TABLE_Book_Key + " = ?";
			    String[] whereArgs = new String[] { Book.getKey() }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Book,
				        allColumns,whereClause,whereArgs, null, null, null); 
			    
			    // With at least one row, the first row is copied in and clean() clears the dirty
			    // flag the two setters raised. With none, the book is flagged new so that
			    // BookSql.update inserts it.
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
				    
			    while (!cursor.isAfterLast()) {
			    	Book.setBookFullJson(cursor.getString(1));
			    	Book.setBookDetailsJson(cursor.getString(2));
			    	Book.clean();
			      break;
			    }
			    }
			    else
			    {
			    	Book.makeNew();
			    }

				    cursor.close();
			  	  
		  }
}
