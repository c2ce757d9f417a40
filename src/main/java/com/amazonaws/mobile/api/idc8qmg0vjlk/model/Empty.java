/*
 * Memberless type returned by GetPartialDetailsOfBookClient.rootPost, so that response carries no
 * fields.
 */
package com.amazonaws.mobile.api.idc8qmg0vjlk.model;

public class Empty {
}
