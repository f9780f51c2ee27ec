package androidx.work.impl.background.systemalarm.internal

import java.io.File

/**
 * Calculates the extension of a given file.
 * Note that it's the substring after the final '.',
 * e.g. 'name.kt' => 'kt'.
 */
fun File.getFileExtension(): String = name.substringAfterLast('.', "")
