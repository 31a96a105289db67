/*
 * Response type with no fields beyond the shared response details.
 */
package com.pelrivia.sdk.json.model.error;

import com.pelrivia.sdk.json.ApiResponse;

public class ErrorData extends ApiResponse {
}
