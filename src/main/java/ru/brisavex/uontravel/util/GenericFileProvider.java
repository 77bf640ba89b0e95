/*
 * Subclasses the AndroidX FileProvider unchanged, so the app has a provider class of its own.
 */
package ru.brisavex.uontravel.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
