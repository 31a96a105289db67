/*
 * Response type for follow and unfollow calls, carrying only the inherited header fields.
 */
package com.daldavio.sweepin.json.follow;

import com.daldavio.sweepin.json.WsHeader;

public class BaseFollow extends WsHeader {
}
