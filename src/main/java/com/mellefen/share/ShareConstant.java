package com.mellefen.share;

public class ShareConstant {
    /**
     * The value is a key name, not a URL itself.
     */
    public static String AttachmentUrl = "device_attach_url" ;
}
