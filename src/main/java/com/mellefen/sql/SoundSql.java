/*
 * Holds one sound record, keyed by sound id, with a remote URL and a local path, and saves it
 * through SoundSqlDataSource using a new connection for each load, update or delete. Setters set
 * isDirty, and update() writes only when it is set. update() inserts if isNew is set and otherwise
 * updates the row with the same key.
 */
package com.mellefen.sql;

import android.content.Context;

public class SoundSql {
	private String soundId;
	public boolean isDirty;
	public boolean isNew;
	
	private String soundUrl;
	private String soundLocalUrl;
	
	
	public  String getKey()
	{
		return soundId;
	}
	
	public void setKey ( String id)
	{
		soundId = id;
		isDirty = true;
	}
	
	public void setSoundLocalUrl(String text)
	{
		soundLocalUrl = text;
		isDirty = true;
	}
	 
	public void setSoundUrl(String text)
	{
		soundUrl = text;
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
	

	public void load(String id, Context context)
	{
		soundId = id;
		SoundSqlDataSource dataSource = new SoundSqlDataSource(context);
		dataSource.open();
		dataSource.getSound(this);
		dataSource.close();
	}

	
	public void update (Context context)
	{
			if ( isDirty)
			{
				SoundSqlDataSource dataSource = new SoundSqlDataSource(context);
				dataSource.open();
				if ( isNew)
				{
					dataSource.createSound(soundId, soundUrl, soundLocalUrl);
					isNew = false;
				}
				else
				{
					dataSource.updateSound(soundId, soundUrl, soundLocalUrl);
				}
				isDirty = false;
				
				dataSource.close();
			
		}
	}
	
	public void delete(Context context)
	{
		SoundSqlDataSource dataSource = new SoundSqlDataSource(context);
		dataSource.open();
		dataSource.deleteSound(this);
		dataSource.close();
		// Deleting leaves isDirty as it was and marks the object new, so a later update that finds
		// it dirty inserts it again.
		isNew = true;
	}
	
	@Override
	public String toString() {
		 
		return soundId;
	}
	
	
	
}
