/*
 * Declares a FileProvider subclass that adds nothing to the library's behaviour.
 */
package com.dalbefen.healthyhost;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
