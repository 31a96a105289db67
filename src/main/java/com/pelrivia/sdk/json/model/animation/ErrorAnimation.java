/*
 * Response type with no fields beyond the shared response details.
 */
package com.pelrivia.sdk.json.model.animation;

import com.pelrivia.sdk.json.ApiResponse;

public class ErrorAnimation extends ApiResponse {
}
