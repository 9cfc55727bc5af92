/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.seldarel.dazzcam.Utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
