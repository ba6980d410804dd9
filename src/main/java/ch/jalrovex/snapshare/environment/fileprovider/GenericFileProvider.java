/*
 * Empty subclass of the androidx FileProvider; all behaviour comes from the parent class.
 */
package ch.jalrovex.snapshare.environment.fileprovider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
