// Stand-in for the API Gateway mobile connector's ApiRequest: method, path, headers, query parameters and body.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.http.HttpMethodName;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {
    private final String apiName;
    private String path = "/";
    private HttpMethodName httpMethod = HttpMethodName.GET;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private byte[] body;

    public ApiRequest(String apiName) {
        this.apiName = apiName;
    }

    public ApiRequest withPath(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest withHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public ApiRequest withHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public ApiRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public ApiRequest withParameters(Map<String, String> parameters) {
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        return this;
    }

    public ApiRequest withBody(byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * These getters are package-private here, so only classes in this package can read a request;
     * the real ApiRequest exposes them publicly.
     */
    String getApiName() {
        return apiName;
    }

    String getPath() {
        return path;
    }

    HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    Map<String, String> getParameters() {
        return parameters;
    }

    byte[] getBody() {
        return body;
    }
}
