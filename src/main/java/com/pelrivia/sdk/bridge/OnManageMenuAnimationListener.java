/*
 * Deprecated callback that is handed an Android Menu to manage.
 */
package com.pelrivia.sdk.bridge;

import android.view.Menu;

@Deprecated
public interface OnManageMenuAnimationListener {
  void onManageMenu(Menu menu);
}
