/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdaro;

public class NativeNotification {
}
