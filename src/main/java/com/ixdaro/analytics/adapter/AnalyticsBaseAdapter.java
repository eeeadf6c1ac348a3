/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdaro.analytics.adapter;

public class AnalyticsBaseAdapter {
}
