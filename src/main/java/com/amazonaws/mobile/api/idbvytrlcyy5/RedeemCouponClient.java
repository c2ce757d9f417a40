package com.amazonaws.mobile.api.idbvytrlcyy5;

import com.amazonaws.mobile.api.idbvytrlcyy5.model.Empty;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The stage segment is lowercase v0; keep its case, since URL paths are case-sensitive.
 */
@Service(endpoint = "https://coupon-api.example/v0")
public interface RedeemCouponClient {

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
