/*
 * Memberless type returned by AddBookToUsereClient.rootPost, so that response carries no fields.
 */
package com.amazonaws.mobile.api.idlpm8oz6d92.model;

public class Empty {
}
