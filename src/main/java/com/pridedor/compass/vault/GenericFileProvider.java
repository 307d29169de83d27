/*
 * Empty FileProvider subclass; all its behaviour comes from androidx FileProvider.
 */
package com.pridedor.compass.vault;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
