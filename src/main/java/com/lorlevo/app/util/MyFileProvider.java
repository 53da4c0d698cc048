/*
 * An unchanged FileProvider subclass, giving the app its own provider class.
 */
package com.lorlevo.app.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
