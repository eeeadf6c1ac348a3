/*
 * Declares an empty subclass that adds nothing to its base.
 */
package com.ixdaro.sns.adapter;

public class GoogleAdapter extends SNSBaseAdapter {
}
