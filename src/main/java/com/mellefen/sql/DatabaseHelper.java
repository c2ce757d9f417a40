/*
 * Defines the table and column names shared by the data source classes and builds the schema the
 * first time the database file is opened. SQLiteOpenHelper calls onCreate when the file does not
 * exist yet, and it calls onUpgrade when the stored version is lower than DATABASE_VERSION. The
 * upgrade drops all four tables and recreates them, so raising the version erases every stored
 * book, account, photo and sound row.
 */
package com.mellefen.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the four tables in the "mellefen" database; each data source opens its own instance of
 * this helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 3; //数据库版本   
	public static final String TABLE_Book = "BookTable"; // 表名
	public static final String TABLE_Book_Key = "BookKey";
	public static final String TABLE_Book_FullJson = "BookFullJson";
	public static final String TABLE_Book_DetailsJson = "BookDetailsJson";
	
	public static final String TABLE_Photo = "PhotoTable"; // 表名
	public static final String TABLE_Photo_Key = "PhotoKey"; // ID
	public static final String TABLE_Photo_Url = "PhotoUrl";
	public static final String TABLE_Photo_Local_Url = "PhotoLocalUrl"; // 本地路径
	
	public static final String TABLE_Sound = "SoundTable"; // 表名
	public static final String TABLE_Sound_Key = "SoundKey"; // ID
	public static final String TABLE_Sound_Url = "SoundUrl";
	public static final String TABLE_Sound_Local_Url = "SoundLocalUrl"; // 本地路径
		 
	public static final String TABLE_Account = "AccountTable"; // 表名
	public static final String TABLE_Account_Key = "AccountKey"; // ID
	public static final String TABLE_Account_AllBooks = "AccountAllBooks";
	public static final String TABLE_Account_BoughtBooks = "AccountBoughtBooks";
	public static final String TABLE_Account_Music = "AccountMusic";
	public static final String TABLE_Account_PageStyle = "AccountPageStyle";
	
	
	  
    /**
     * Each table keys on a text primary key, so a second insert with the same key fails instead of
     * duplicating the row.
     */
    private static final String Book_CREATE = "create table " + TABLE_Book + "("
    		+ TABLE_Book_Key + " text primary key, " 
      + TABLE_Book_FullJson + " text, " 
      + TABLE_Book_DetailsJson + " text" 
              + ");"; 
    
    /**
     * Music and page style are integer columns; the page-style flag is written as a boolean and
     * stored as 1 or 0.
     */
    private static final String Account_CREATE = "create table " + TABLE_Account + "("
    		+ TABLE_Account_Key + " text primary key, "
    		+ TABLE_Account_AllBooks + " text, "
    		+ TABLE_Account_BoughtBooks + " text, "
    		+ TABLE_Account_Music + " integer, "
    		+ TABLE_Account_PageStyle + " integer"
    		+ ");"; 
    
    
    private static final String Photo_CREATE = "create table " + TABLE_Photo + "("
    		+ TABLE_Photo_Key + " text primary key, " 
    		+ TABLE_Photo_Url + " text, " 
    		+ TABLE_Photo_Local_Url + " text" 
              + ");"; 
    
    private static final String Sound_CREATE = "create table " + TABLE_Sound + "("
    		+ TABLE_Sound_Key + " text primary key, " 
    		+ TABLE_Sound_Url + " text, " 
    		+ TABLE_Sound_Local_Url + " text" 
    		+ ");"; 
    
    private static final String DATABASE_NAME = "mellefen"; //数据库名

	
	public DatabaseHelper(Context context) {  
        
        // Passing null selects the default cursor factory. The version passed here is compared
        // with the one stored in the file to decide whether onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  
	}
	
	@Override  
    public void onCreate(SQLiteDatabase db) {  
  
        db.execSQL(Book_CREATE);   
        db.execSQL(Account_CREATE);  
        db.execSQL(Photo_CREATE);
        db.execSQL(Sound_CREATE);
    }  
  
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Book);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Account);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Photo);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Sound);
		// Recreating the tables after the drops leaves them empty with the current schema,
		// whatever oldVersion was.
		onCreate(db);
		
		
	}

}
