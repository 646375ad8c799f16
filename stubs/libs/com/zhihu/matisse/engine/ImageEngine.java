package com.zhihu.matisse.engine;

/**
 * Stand-in for the photo picker's image engine (the picker is not served here). The stand-in
 * picker shows the system's own picker, so it calls nothing on the engine.
 */
public interface ImageEngine {
}
