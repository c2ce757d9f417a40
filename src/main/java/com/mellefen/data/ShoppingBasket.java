package com.mellefen.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The books in the basket. getBooks() is the live list, so removing from it changes the basket.
 */
public class ShoppingBasket {
    private List<Book> books = new ArrayList<>();

    public List<Book> getBooks() {
        return books;
    }

    public void addBook(Book book) {
        books.add(book);
    }

    public int getTotalBookCount() {
        return books.size();
    }

    public int getTotalPricee() {
        int total = 0;
        for (Book book : books) {
            total += book.price;
        }
        return total;
    }
}
