/*
 * Empty FileProvider subclass, kept from code shrinking by @Keep.
 */
package com.zendano.zuma.mz;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;

@Keep
public class AppFileProvider extends FileProvider {
}
