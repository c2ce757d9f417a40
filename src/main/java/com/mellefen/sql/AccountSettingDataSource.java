/*
 * Reads and writes rows of the account table for AccountSetting objects through a writable SQLite
 * handle from its own DatabaseHelper. open() must run before any query or write, because database
 * is assigned only there, and close() releases the helper's connection. The write methods take
 * plain field values. getAccount and deleteAccount take the AccountSetting itself, and a read
 * pushes column values back into it through its setters.
 */
package com.mellefen.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AccountSettingDataSource {
	
	
	
	
	private SQLiteDatabase database;
	  private DatabaseHelper dbHelper;
	  /**
	   * getAccount reads by position, so this order matters: 0 is the key, 1 all books, 2 bought
	   * books, 3 music and 4 page style.
	   */
	  private String[] allColumns = { DatabaseHelper.TABLE_Account_Key, DatabaseHelper.TABLE_Account_AllBooks,
			  DatabaseHelper.TABLE_Account_BoughtBooks, DatabaseHelper.TABLE_Account_Music, DatabaseHelper.TABLE_Account_PageStyle };
	  
	  public AccountSettingDataSource(Context context) {
		    dbHelper = new DatabaseHelper(context);
		  }

	  public void open() throws SQLException {
				    database = dbHelper.getWritableDatabase();
		  }

	  public void close() {
				    dbHelper.close();
		  }

		  public void createAccount(String id, String allbooks, String boughtbooks, boolean changePageStyle,int music) {
		    ContentValues values = new ContentValues();
		    values.put(DatabaseHelper.TABLE_Account_Key, id);
		    values.put(DatabaseHelper.TABLE_Account_AllBooks, allbooks);
		    values.put(DatabaseHelper.TABLE_Account_BoughtBooks, boughtbooks  );
		    values.put(DatabaseHelper.TABLE_Account_Music, music  );
		    // The boolean is stored as 1 or 0 in the integer column, and getAccount turns it back
		    // with a greater-than-zero test.
		    values.put(DatabaseHelper.TABLE_Account_PageStyle, changePageStyle  );
		    
		    
		    // The key is a primary key, so inserting an id that already exists makes insert return
		    // -1 and adds no second row.
		    database.insert(DatabaseHelper.TABLE_Account, null,
		        values);
		    
		  }
		
		  public void updateAccount(String id, String allbooks, String boughtbooks, boolean changePageStyle,int music)
		  {
			    ContentValues values = new ContentValues();
			    // 更新
			    values.put(DatabaseHelper.TABLE_Account_Key, id);
			    values.put(DatabaseHelper.TABLE_Account_AllBooks, allbooks);
			    values.put(DatabaseHelper.TABLE_Account_BoughtBooks, boughtbooks  );
			    values.put(DatabaseHelper.TABLE_Account_Music, music  );
			    values.put(DatabaseHelper.TABLE_Account_PageStyle, changePageStyle  );
			    
			    String whereClause = DatabaseHelper.TABLE_Account_Key + " = ?";
			    String[] whereArgs = new String[] { id }; 
			        
			     database.update(DatabaseHelper.TABLE_Account, values, whereClause, whereArgs); 
			  }
		  
		  
		  public Boolean deleteAccount (AccountSetting account)
		  {
			  String key = account.getKey();
			  if (key == null)
				  return false;
			  // Returns true only when at least one row matched; a null key returns false without
			  // touching the database.
			  return database.delete(DatabaseHelper.TABLE_Account, DatabaseHelper.TABLE_Account_Key
					  + " = ?", new String[] { key }) > 0;
		  }
				 

		  public void getAccount ( AccountSetting account)
		  {
			  
			    String whereClause = DatabaseHelper.TABLE_Account_Key + " = ?";
			    String[] whereArgs = new String[] { account.getKey() }; 
			        
			    Cursor cursor = database.query(DatabaseHelper.TABLE_Account,
				        allColumns,whereClause,whereArgs, null, null, null); 
			    
			    // If no row matches, the account is flagged new so its next update inserts.
			    // Otherwise the first row is copied in, and clean() clears the dirty flag the
			    // setters raised.
			    cursor.moveToFirst();
			    if ( cursor.getCount()>0 )
			    {
				    
			    while (!cursor.isAfterLast()) {
			    	account.setAllBooksJson(cursor.getString(1));
			    	account.setBoughtBooksJson(cursor.getString(2));
			    	account.setMusic(cursor.getInt(3));
			    	account.setChangePageStyle(cursor.getInt(4)>0);
					account.clean();
			      break;
			    }
			    }
			    else
			    {
			    	account.makeNew();
			    }

				    cursor.close();
			  	  
		  }
}
