/*
 * Saves a PNG of an activity or dialog window for the UI tests, and searches a view tree for a
 * ListView. Both public save overloads hand the window's decor view to one private method that
 * draws and writes it.
 */
package com.valvirel.watasiha.timestamp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: draws a window into target/screens/NAME.png and finds views in it. */
public final class Screens {
    private Screens() {
    }

    public static File save(Activity activity, String name) throws Exception {
        return save(activity.getWindow().getDecorView(), name);
    }

    public static File save(Dialog dialog, String name) throws Exception {
        return save(dialog.getWindow().getDecorView(), name);
    }

    private static File save(View root, String name) throws Exception {
        // Idling first applies pending layout before drawing.
        ShadowLooper.idleMainLooper();
        // A view that was never laid out has zero size, and createBitmap throws on zero, so 1080
        // by 1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates the folder on first use,
        // and an existing file of the same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first ListView in a window, such as the address bar's list of children. */
    public static ListView findList(View view) {
        // The search is depth-first in child order and returns the first match, which may be the
        // root itself. It returns null when the tree holds no ListView.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
