package com.pelrivia.sdk.json.model.partner;

import com.pelrivia.sdk.json.ApiResponse;

/**
 * @class PartnerError
 * @brief Model to hold errors coming from Webservice
 */

public class PartnerError extends ApiResponse {
}
