/*
 * Plain class with no fields or methods, used as an empty model.
 */
package com.amazonaws.mobile.api.ids0yb1vcfm5.model;

public class Empty {
}
