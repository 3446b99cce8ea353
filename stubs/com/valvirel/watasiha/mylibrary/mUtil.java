package com.valvirel.watasiha.mylibrary;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Small working replacement for the maker's own library, which no registry serves: sharing,
 * clipboard, PendingIntent flags and a reversible escape.
 */
public class mUtil {
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // Every char other than an ASCII letter or digit becomes \\uXXXX, so the result holds no
    // ',', ';' or '=' and each backslash in it starts an escape.
    public static String convertToUnicode(String original) {
        StringBuilder builder = new StringBuilder(original.length());
        for (int i = 0; i < original.length(); i++) {
            char c = original.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                builder.append(String.format("\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    public static String convertToOiginal(String unicode) {
        StringBuilder builder = new StringBuilder(unicode.length());
        for (int i = 0; i < unicode.length(); i++) {
            char c = unicode.charAt(i);
            if (c == '\\') {
                builder.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
