/*
 * Empty NativeWebView subclass, kept from code shrinking by @Keep.
 */
package com.zendano.zuma.mz;

import androidx.annotation.Keep;

@Keep
public class AppWebView extends com.ixdaro.NativeWebView {
}
