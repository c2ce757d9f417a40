/*
 * Memberless type returned by CreateUserClient.rootPost, so that response carries no fields.
 */
package com.amazonaws.mobile.api.idmsad9ve908.model;

public class Empty {
}
