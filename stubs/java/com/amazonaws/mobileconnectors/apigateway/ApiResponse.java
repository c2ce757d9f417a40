// Stand-in for the API Gateway mobile connector's ApiResponse: holds the body of one HTTP reply.
package com.amazonaws.mobileconnectors.apigateway;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ApiResponse {
    private final byte[] content;

    ApiResponse(byte[] content) {
        this.content = content;
    }

    /** A fresh stream over the reply body. */
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }
}
