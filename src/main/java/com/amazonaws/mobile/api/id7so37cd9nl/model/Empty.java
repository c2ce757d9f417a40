/*
 * Memberless type returned by rootPost in both GetDeviceAttachmentUrlClient and
 * SetDeviceAttachmentJsonClient.
 */
package com.amazonaws.mobile.api.id7so37cd9nl.model;

public class Empty {
}
