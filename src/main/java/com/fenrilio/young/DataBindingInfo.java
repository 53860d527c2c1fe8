/*
 * Declares an empty class with no fields or methods, marked to suppress unused warnings.
 */
package com.fenrilio.young;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
