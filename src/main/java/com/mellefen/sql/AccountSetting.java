/*
 * Holds one account's settings, keyed by user id, and saves them through AccountSettingDataSource,
 * opening and closing a new connection for each load, update or delete. Every setter raises
 * isDirty, and the data source calls clean() after a successful read, so update() writes only
 * after a caller changes something. isNew is set when the lookup finds no row or after delete, and
 * it turns the next write into an insert instead of an update.
 */
package com.mellefen.sql;

import android.content.Context;

public class AccountSetting {
	private String userid;
	public boolean isDirty;
	public boolean isNew;
	
	private String allBooksJson;
	private String boughtBooksJson;
	private int music;
	private boolean changePageStyle;
	
	public  String getKey()
	{
		return userid;
	}
	
	public void setKey ( String id)
	{
		userid = id;
		isDirty = true;
	}
	
	
	public void setMusic(int i)
	{
		music = i;
		isDirty = true;
	}
	
	public void setAllBooksJson(String json)
	{
		allBooksJson = json;
		isDirty = true;
	}
	 
	public void setBoughtBooksJson(String json)
	{
		boughtBooksJson = json;
		isDirty = true;
	}
	
	public void setChangePageStyle(boolean isAuto)
	{
		changePageStyle = isAuto;
		isDirty = true;
	}
	
	public void clean ()
	{
		isDirty = false;
	}

	
	public void makeNew ()
	{
		isNew = true;
	}
	
	/**
	 * Assigns the key directly instead of through setKey, so loading alone does not mark the
	 * object dirty.
	 */
	public void load(String id, Context context)
	{ 
		userid = id;
		AccountSettingDataSource dataSource = new AccountSettingDataSource(context);
		dataSource.open();
		dataSource.getAccount(this);
		dataSource.close();	
	}
	
	public void update (Context context)
	{
		 
		
			if ( isDirty)
			{
				AccountSettingDataSource dataSource = new AccountSettingDataSource(context);
				dataSource.open();
				if ( isNew)
				{
					dataSource.createAccount(userid, allBooksJson, boughtBooksJson, changePageStyle, music);
					isNew = false;
				}
				else
				{
					dataSource.updateAccount(userid, allBooksJson, boughtBooksJson, changePageStyle, music);
				}
				isDirty = false;				
				dataSource.close();
				
			
		}
	}
	
	public void delete(Context context)
	{
		AccountSettingDataSource dataSource = new AccountSettingDataSource(context);
		dataSource.open();
		dataSource.deleteAccount(this);
		dataSource.close();
		isNew = true;
	}
	
	@Override
	public String toString() {
		 
		return userid;
	}
	
	
	
}
