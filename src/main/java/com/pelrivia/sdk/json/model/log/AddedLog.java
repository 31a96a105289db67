/*
 * Response type with no fields beyond the shared response details.
 */
package com.pelrivia.sdk.json.model.log;

import com.pelrivia.sdk.json.ApiResponse;

public class AddedLog extends ApiResponse {
}
