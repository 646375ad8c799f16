package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the photo picker's capture settings (the picker is not served here): where a
 * captured photo would be stored, and the FileProvider authority that shares it.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
