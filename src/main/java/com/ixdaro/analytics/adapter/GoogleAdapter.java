/*
 * Declares an empty subclass that adds nothing to its base.
 */
package com.ixdaro.analytics.adapter;

public class GoogleAdapter extends AnalyticsBaseAdapter {
}
