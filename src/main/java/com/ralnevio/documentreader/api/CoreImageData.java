package com.ralnevio.documentreader.api;

import com.ralnevio.core.ImageResult;

/**
 * One image and its metadata, as the library hands it to the core: the core's own ImageResult,
 * so the library's images go to the core as they are.
 */
public class CoreImageData extends ImageResult {
}
