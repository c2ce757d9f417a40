/*
 * Callbacks for a book tapped in the store or in the library.
 */
package com.mellefen.interfaces;

import com.mellefen.data.Book;

public interface BookItemClickListener {
    public void onStoreBookClick(Book book);
    public void onLibraryBookClick(Book book);
}
