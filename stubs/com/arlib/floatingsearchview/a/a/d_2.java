/*
 * Stand-in for the product's hidden decoder of its recitations, which it keeps in this library's
 * package. It decodes nothing and holds no key: it reads the asset at path through the Context and
 * returns its bytes unchanged; the key argument (FloatingSearchView.getSelectedColor(), 0) is
 * ignored. The assets are plain placeholders.
 */
package com.arlib.floatingsearchview.a.a;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class d_2 {

    public static byte[] a(Context context, String path, int key) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }
}
