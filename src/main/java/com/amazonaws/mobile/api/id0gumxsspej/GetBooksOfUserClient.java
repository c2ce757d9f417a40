package com.amazonaws.mobile.api.id0gumxsspej;

import com.amazonaws.mobile.api.id0gumxsspej.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The stage segment is uppercase V0, and URL paths are case-sensitive.
 */
@Service(endpoint = "https://user-books-api.example/V0")
public interface GetBooksOfUserClient {

	/**
	 * Bare POST to the root; only execute can carry a payload or headers.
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
