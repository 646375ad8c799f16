package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse photo picker, which no registry here serves. forResult opens the
 * system's picker for the chosen MIME types from the fragment, so the result comes back to the
 * fragment's onActivityResult; obtainPathResult gives the file path of each picked item.
 */
public final class Matisse {
    private static Context appContext;

    private final Fragment fragment;
    private Set<MimeType> mimeTypes = MimeType.ofAll();
    private int maxSelectable = 1;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        appContext = fragment.getContext().getApplicationContext();
        return new Matisse(fragment);
    }

    public Matisse choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    /** The system's picker numbers nothing: kept for the caller. */
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** The system's picker offers no camera: kept for the caller. */
    public Matisse capture(boolean enable) {
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public Matisse imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /**
     * Matisse opens its own picker screen, but this stub sends an ACTION_GET_CONTENT intent to the
     * system. As a result, the image engine, capture strategy and countable settings have no
     * effect.
     */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType mimeType : mimeTypes) {
            types[i++] = mimeType.mimeTypeName;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Matisse reads the paths from a list extra that its picker sets. This stub instead resolves
     * the URIs in the intent's clip data or data, and a content URI with no readable data column
     * gives a null path.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(pathOf(uri));
        }
        return paths;
    }

    private static String pathOf(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return null;
        }
        return uri.getPath();
    }
}
