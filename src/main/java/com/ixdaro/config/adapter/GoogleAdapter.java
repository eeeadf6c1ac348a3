/*
 * Declares an empty subclass that adds nothing to its base.
 */
package com.ixdaro.config.adapter;

public class GoogleAdapter extends ConfigBaseAdapter {
}
