package com.lorverex.gameplanet.utils;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The image engine handed to the photo picker.
 */
public class GlideEngine implements ImageEngine {
}
