/*
 * Stores and fetches per-book JSON in a local SQL table keyed by book id, keeping the details text
 * and the full-book text in separate columns of the same BookSql record. Each save first loads the
 * existing record by key, so the other column keeps its value, then sets one column and calls
 * update. Each get loads the record and returns one column. Every method opens and closes its own
 * data source.
 */
package com.mellefen.share;

import android.content.Context;

import com.mellefen.sql.BookSql;
import com.mellefen.sql.BookSqlDataSource;

public class BookDownloadManager {

    Context context;
    BookSqlDataSource bookSqlDataSource ;


    public BookDownloadManager(Context context){
        this.context = context;
        bookSqlDataSource = new BookSqlDataSource(context);
    }

    public void saveDetails(String book_id,String details){
        BookSql bookSql = new BookSql();
        bookSql.setKey(book_id);

        BookSqlDataSource bookSqlDataSource = new BookSqlDataSource(context);
        bookSqlDataSource.open();
        // getBook fills the record in place from its key; that same object is then changed and
        // written back.
        bookSqlDataSource.getBook(bookSql);
        bookSql.setBookDetailsJson(details);

        bookSql.update(context);

        bookSqlDataSource.close();
    }
    public String getBookDetails(String book_id){
        BookSql bookSql = new BookSql();
        bookSql.setKey(book_id);

        BookSqlDataSource bookSqlDataSource = new BookSqlDataSource(context);
        bookSqlDataSource.open();
        bookSqlDataSource.getBook(bookSql);

        bookSqlDataSource.close();

        return bookSql.getBookDetailsJson() ;
    }

    public void saveFullBook(String book_id,String full_book){
        BookSql bookSql = new BookSql();
        bookSql.setKey(book_id);

        BookSqlDataSource bookSqlDataSource = new BookSqlDataSource(context);
        bookSqlDataSource.open();
        bookSqlDataSource.getBook(bookSql);
        bookSql.setBookFullJson(full_book);

        bookSql.update(context);

        bookSqlDataSource.close();
    }
    public String getFullBook(String book_id){
        BookSql bookSql = new BookSql();
        bookSql.setKey(book_id);

        BookSqlDataSource bookSqlDataSource = new BookSqlDataSource(context);
        bookSqlDataSource.open();
        bookSqlDataSource.getBook(bookSql);

        bookSqlDataSource.close();

        return bookSql.getBookFullJson() ;
    }


}
