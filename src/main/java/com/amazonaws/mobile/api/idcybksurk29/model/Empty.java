/*
 * Memberless type returned by GetFullDetailsOfBookClient.rootPost, so that response carries no
 * fields.
 */
package com.amazonaws.mobile.api.idcybksurk29.model;

public class Empty {
}
