/*
 * Fixed integer ids for the bindable properties _all, content and title.
 */
package com.fenrilio.young;

public class BR {
  public static final int _all = 0;

  public static final int content = 1;

  public static final int title = 2;
}
