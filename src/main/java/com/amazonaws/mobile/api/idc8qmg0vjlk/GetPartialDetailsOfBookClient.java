package com.amazonaws.mobile.api.idc8qmg0vjlk;

import com.amazonaws.mobile.api.idc8qmg0vjlk.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The stage segment is uppercase V0, and URL paths are case-sensitive.
 */
@Service(endpoint = "https://partial-book-api.example/V0")
public interface GetPartialDetailsOfBookClient {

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
