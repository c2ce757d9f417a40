/*
 * Callbacks for hiding the settings bar, updating books and toggling a spinner.
 */
package com.mellefen.interfaces;

public interface SettingItemListener {

    public void hideSettingBar();
    public void updateBooks();
    public void showSpinner();
    public void hideSpinner();
}
