package com.amazonaws.mobile.api.idih525jmvyi;

import com.amazonaws.mobile.api.idih525jmvyi.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The stage segment is uppercase V0, and URL paths are case-sensitive.
 */
@Service(endpoint = "https://all-books-api.example/V0")
public interface GetAllBooksClient {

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
