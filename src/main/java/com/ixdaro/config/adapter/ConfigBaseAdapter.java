/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdaro.config.adapter;

public class ConfigBaseAdapter {
}
