package com.daldavio.sweepin.json.subscription;

import com.daldavio.sweepin.json.WsHeader;

/**
 * whenever an error/failure occurs
 */
public class SubscriptionError extends WsHeader {
}
