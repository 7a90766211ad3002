/*
 * Extends the AndroidX FileProvider with no added behaviour, so it serves files exactly as
 * FileProvider does.
 */
package com.app.chkfake.incidentreporting.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
