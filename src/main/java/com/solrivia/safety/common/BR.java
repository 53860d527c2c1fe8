/*
 * Integer ids for binding variables, matching the names in InnerBrLookup of DataBinderMapperImpl.
 */
package com.solrivia.safety.common;

public class BR {
  public static final int _all = 0;

  public static final int content = 1;

  public static final int title = 2;
}
