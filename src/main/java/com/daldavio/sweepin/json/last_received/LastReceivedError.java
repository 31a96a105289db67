package com.daldavio.sweepin.json.last_received;

import com.daldavio.sweepin.json.WsHeader;

/**
 * whenever an error/failure occurs
 */
public class LastReceivedError extends WsHeader {
}
