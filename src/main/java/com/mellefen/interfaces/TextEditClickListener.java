/*
 * A single callback fired when the done action of a text edit is clicked.
 */
package com.mellefen.interfaces;

public interface TextEditClickListener {
    public void onDoneClicked();
}
