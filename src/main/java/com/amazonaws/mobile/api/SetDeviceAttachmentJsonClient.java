package com.amazonaws.mobile.api;

import com.amazonaws.mobile.api.id7so37cd9nl.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * Imports Empty from package id7so37cd9nl, so removing that class breaks this interface.
 */
@Service(endpoint = "https://set-attachment-api.example/V0")
public interface SetDeviceAttachmentJsonClient {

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
