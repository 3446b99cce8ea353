package com.valvirel.watasiha.mylibrary;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small working replacement for the maker's own library, which no registry serves: file copies
 * between paths and document Uris. The booleans tell whether the copy succeeded.
 */
public class mFile {
    private static final mFile instance = new mFile();

    public static mFile getInstance() {
        return instance;
    }

    public interface Callback {
        void write(FileOutputStream fileOutputStream);
    }

    public boolean copy(Context context, String srcPath, Uri dst) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = openOutput(context, dst)) {
            copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("mFile", "copy to " + dst + " failed", e);
            return false;
        }
    }

    public boolean copy(Context context, Uri src, String dstPath) {
        try (InputStream in = openInput(context, src);
             OutputStream out = new FileOutputStream(dstPath)) {
            copy(in, out);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("mFile", "copy from " + src + " failed", e);
            return false;
        }
    }

    public boolean copy(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dstPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e("mFile", "copy " + srcPath + " failed", e);
            return false;
        }
    }

    public void deleteFilesInDirectory(String dir, String exceptPath) {
        File except = new File(exceptPath).getAbsoluteFile();
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile() && !file.getAbsoluteFile().equals(except)) {
                file.delete();
            }
        }
    }

    public boolean saveToUri(Context context, Uri uri, Callback callback) {
        try (FileOutputStream out = openOutput(context, uri)) {
            callback.write(out);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("mFile", "save to " + uri + " failed", e);
            return false;
        }
    }

    private FileOutputStream openOutput(Context context, Uri uri) throws IOException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
        if (descriptor == null) throw new IOException("no descriptor for " + uri);
        return new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
    }

    private FileInputStream openInput(Context context, Uri uri) throws IOException {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) throw new IOException("no descriptor for " + uri);
        return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
