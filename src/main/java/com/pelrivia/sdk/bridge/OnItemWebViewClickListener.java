/*
 * Deprecated callback for a clicked identifier that returns a boolean result.
 */
package com.pelrivia.sdk.bridge;

@Deprecated
public interface OnItemWebViewClickListener {
  boolean onItemWebViewClick(String identifier);
}
