package com.amazonaws.mobile.api.id7so37cd9nl;

import com.amazonaws.mobile.api.id7so37cd9nl.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The stage segment is lowercase v0; keep its case, since URL paths are case-sensitive.
 */
@Service(endpoint = "https://attachment-url-api.example/v0")
public interface GetDeviceAttachmentUrlClient {

	/**
	 * Takes no argument, so no body is sent; use execute for that.
	 */
	@Operation(path = "/", method = "POST")
	Empty rootPost();

    /**
     * A generic invoker to invoke any API Gateway endpoint.
     * @param request
     * @return ApiResponse.
     */
    ApiResponse execute(ApiRequest request);
	
}
