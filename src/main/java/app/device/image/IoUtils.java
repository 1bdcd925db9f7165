/*
 * Static file and stream helpers: reading a Reader into a String, closing without checked
 * exceptions, and deleting a directory's contents. Each helper first offers its call to
 * ChangeDispatcher with a null instance and only runs its own body when that call is not handled.
 */
package app.device.image;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;

public final class IoUtils {
    public static ChangeHolder redirector;
    public static final Charset asciiCharset;
    public static final Charset utf8Charset;

    private IoUtils() {
    }

    /**
     * Reads in chunks of 1024 characters until read returns -1. The reader is closed in finally,
     * so it is closed on both success and exception.
     */
    public static String readToString(Reader reader) throws IOException {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{reader}, null, redirector, true, 2053, new Class[]{Reader.class}, String.class)).handled) {
            return (String)dispatchResult.value;
        } else {
            try {
                StringWriter writer = new StringWriter();
                char[] buffer = new char[1024];

                while(true) {
                    int count = reader.read(buffer);
                    if (count == -1) {
                        return writer.toString();
                    }

                    writer.write(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Accepts null. RuntimeExceptions from close are rethrown, and checked exceptions are ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        DispatchResult dispatchResult;
        if (!(dispatchResult = ChangeDispatcher.dispatch(new Object[]{closeable}, null, redirector, true, 2055, new Class[]{Closeable.class}, Void.TYPE)).handled) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (RuntimeException rethrown) {
                    throw rethrown;
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Empties the directory but does not delete the directory itself.
     */
    public static void deleteRecursively(File directory) throws IOException {
        DispatchResult dispatchResult;
        if (!(dispatchResult = ChangeDispatcher.dispatch(new Object[]{directory}, null, redirector, true, 2054, new Class[]{File.class}, Void.TYPE)).handled) {
            File[] entries = directory.listFiles();
            // listFiles returns null for a path that is not a directory or cannot be read, and
            // that case becomes an IOException.
            if (entries == null) {
                throw new IOException("not a readable directory: " + directory);
            } else {
                int length = entries.length;

                for(int index = 0; index < length; ++index) {
                    File child = entries[index];
                    if (child.isDirectory()) {
                        // A subdirectory is emptied first because File.delete fails on a directory
                        // that still has entries.
                        deleteRecursively(child);
                    }

                    if (!child.delete()) {
                        // The first entry that cannot be deleted stops the walk, leaving any later
                        // entries in place.
                        throw new IOException("failed to delete file: " + child);
                    }
                }

            }
        }
    }

    static {
        asciiCharset = Charset.forName("US-ASCII");
        utf8Charset = Charset.forName("UTF-8");
    }
}
