// Stand-in for the API Gateway mobile connector's ApiClientFactory: builds a client whose execute()
// sends the request over HttpURLConnection to the interface's @Service endpoint (requests are not signed).
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ApiClientFactory {
    /** System property (or, in capitals, environment variable) pointing the endpoints at another base URL. */
    static final String BASE_PROPERTY = "mellefen.api.base";
    static final String BASE_ENV = "MELLEFEN_API_BASE";

    private AWSCredentialsProvider credentialsProvider; // kept, not used to sign

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.credentialsProvider = provider;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(final Class<T> type) {
        Service service = type.getAnnotation(Service.class);
        if (service == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Service endpoint");
        }
        final String endpoint = service.endpoint();
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    String name = method.getName();
                    if (name.equals("equals")) {
                        return proxy == args[0];
                    }
                    if (name.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    return type.getSimpleName() + " client for " + endpoint; // toString
                }
                if (method.getName().equals("execute") && args != null && args.length == 1
                        && args[0] instanceof ApiRequest) {
                    return execute(endpoint, (ApiRequest) args[0]);
                }
                // Only execute(ApiRequest) is served: any other interface method, including one
                // marked with @Operation, throws here, whereas the real factory turns @Operation
                // methods into requests to the endpoint.
                throw new UnsupportedOperationException(method.getName() + " is not supported; use execute");
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** The endpoint, or BASE + "/" + host + path of the endpoint when the base setting is present. */
    static String resolveEndpoint(String endpoint) {
        // This base-URL override is the stub's own, not the library's, which calls the @Service
        // endpoint as written; with the setting present, an endpoint with host h and path /prod
        // becomes base + "/h/prod", after trailing slashes are cut from base.
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            base = System.getenv(BASE_ENV);
        }
        if (base == null || base.trim().isEmpty()) {
            return endpoint;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        try {
            URL url = new URL(endpoint);
            return base + "/" + url.getHost() + url.getPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("bad endpoint " + endpoint, e);
        }
    }

    static String buildUrl(String endpoint, ApiRequest request) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(resolveEndpoint(endpoint));
        String path = request.getPath() == null ? "" : request.getPath();
        if (url.length() > 0 && url.charAt(url.length() - 1) == '/' && path.startsWith("/")) {
            path = path.substring(1);
        }
        url.append(path);
        char separator = url.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> p : request.getParameters().entrySet()) {
            url.append(separator)
                    .append(URLEncoder.encode(p.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            separator = '&';
        }
        return url.toString();
    }

    static ApiResponse execute(String endpoint, ApiRequest request) {
        String address = null;
        HttpURLConnection connection = null;
        try {
            address = buildUrl(endpoint, request);
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.getHttpMethod().name());
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (!"Content-Length".equalsIgnoreCase(h.getKey()) && h.getValue() != null) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 200 && status < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse(readAll(in));
        } catch (IOException e) {
            throw new RuntimeException("request " + request.getApiName() + " to " + address + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
