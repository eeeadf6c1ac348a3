/*
 * Empty NativeNotification subclass, kept from code shrinking by @Keep.
 */
package com.zendano.zuma.mz;

import androidx.annotation.Keep;

@Keep
public class AppNotification extends com.ixdaro.NativeNotification {
}
