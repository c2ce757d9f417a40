/*
 * Caches one book's full JSON and detail JSON under a book id and saves them through
 * BookSqlDataSource, opening a new connection for each load, update or delete. Setters mark the
 * object dirty, and update() does nothing unless it is dirty. update() inserts when isNew is set,
 * by a lookup that found nothing or by delete, and otherwise updates the row with the same key.
 */
package com.mellefen.sql;

import android.content.Context;

public class BookSql {
	private String bookId;
	public boolean isDirty;
	public boolean isNew;
	
	private String bookFullJson;
	private String bookDetailsJson;
	
	public  String getKey()
	{
		return bookId;
	}
	
	public void setKey ( String id)
	{
		bookId = id;
		isDirty = true;
	}
	
	public void setBookFullJson(String text)
	{
		bookFullJson = text;
		isDirty = true;
	}
	 
	public void setBookDetailsJson(String text)
	{
		bookDetailsJson = text;
		isDirty = true;
	}
	
	public String getBookDetailsJson()
	{
		return bookDetailsJson;
	}
	
	public String getBookFullJson()
	{
		return bookFullJson;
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
		bookId = id;
		BookSqlDataSource dataSource = new BookSqlDataSource(context);
		dataSource.open();
		dataSource.getBook(this);
		dataSource.close();
	}

	
	public void update (Context context)
	{
			if ( isDirty)
			{
				BookSqlDataSource dataSource = new BookSqlDataSource(context);
				dataSource.open();
				if ( isNew)
				{
					dataSource.createBook(bookId, bookFullJson, bookDetailsJson);
					isNew = false;
				}
				else
				{
					dataSource.updateBook(bookId, bookFullJson, bookDetailsJson);
				}
				isDirty = false;
				
				dataSource.close();
			
		}
	}
	
	public void delete(Context context)
	{
		BookSqlDataSource dataSource = new BookSqlDataSource(context);
		dataSource.open();
		dataSource.deleteBook(this);
		dataSource.close();
		// Marks the object new again, so if it is changed and updated later the row is inserted
		// again instead of updated.
		isNew = true;
	}
	
	@Override
	public String toString() {
		 
		return bookId;
	}
	
	
	
}
