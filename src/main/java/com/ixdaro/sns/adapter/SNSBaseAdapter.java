/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdaro.sns.adapter;

public class SNSBaseAdapter {
}
