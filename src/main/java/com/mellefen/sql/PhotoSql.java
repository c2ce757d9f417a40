/*
 * Represents one photo record, keyed by photo id, with a remote URL and a local path, and saves it
 * through PhotoSqlDataSource with a new connection for each call. Setters raise isDirty, and
 * update() writes only when it is set. update() inserts if isNew was set by a lookup that found
 * nothing or by delete, and otherwise updates the row with the same key.
 */
package com.mellefen.sql;

import android.content.Context;

public class PhotoSql {
	private String photoId;
	public boolean isDirty;
	public boolean isNew;
	
	private String photoLocalUrl;
	private String photoUrl;
	
	public  String getKey()
	{
		return photoId;
	}
	
	public void setKey ( String id)
	{
		photoId = id;
		isDirty = true;
	}
	
	public void setPhotoLocalUrl(String text)
	{
		photoLocalUrl = text;
		isDirty = true;
	}
	 
	public void setPhotoUrl(String text)
	{
		photoUrl = text;
		isDirty = true;
	}
	
	public String getPhotoLocalUrl()
	{
		return photoLocalUrl;
	}
	
	public String getPhotoUrl()
	{
		return photoUrl;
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
		photoId = id;
		PhotoSqlDataSource dataSource = new PhotoSqlDataSource(context);
		dataSource.open();
		dataSource.getPhoto(this);
		dataSource.close();
	}

	
	public void update (Context context)
	{
			if ( isDirty)
			{
				PhotoSqlDataSource dataSource = new PhotoSqlDataSource(context);
				dataSource.open();
				if ( isNew)
				{
					// The arguments go in the order id, remote URL, local path, which is the order
					// the data source methods expect.
					dataSource.createPhoto(photoId, photoUrl, photoLocalUrl);
					isNew = false;
				}
				else
				{
					dataSource.updatePhoto(photoId, photoUrl, photoLocalUrl);
				}
				isDirty = false;
				
				dataSource.close();
			
		}
	}
	
	public void delete(Context context)
	{
		PhotoSqlDataSource dataSource = new PhotoSqlDataSource(context);
		dataSource.open();
		dataSource.deletePhoto(this);
		dataSource.close();
		isNew = true;
	}
	
	@Override
	public String toString() {
		 
		return photoId;
	}
	
	
	
}
