/*
 * Response type with no fields beyond the shared response details.
 */
package com.pelrivia.sdk.json.model.loyalty;

import com.pelrivia.sdk.json.ApiResponse;

public class LoyaltyError extends ApiResponse {
}
