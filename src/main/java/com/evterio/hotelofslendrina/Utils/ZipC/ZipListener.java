/*
 * Callback that ZipUtils invokes with each file once it has been fully written.
 */
package com.evterio.hotelofslendrina.Utils.ZipC;

import java.io.File;

/**
 * Told about each file as it is unpacked.
 */
public interface ZipListener {
    void onZipFile(File zipFile);
}
