/*
 * Assigns fixed integer ids to the binding variables content and title, with zero for _all.
 */
package com.chad.library;

public class BR {
  public static final int _all = 0;

  public static final int content = 1;

  public static final int title = 2;
}
