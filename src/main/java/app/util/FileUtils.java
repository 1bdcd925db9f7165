/*
 * Copies data into files and manages them: class resources, raw resources and other files are
 * copied into a target file, directories are cleared, files renamed and byte arrays written.
 * copyResourceToFile and copyRawResource open a stream and hand it to writeStream, which owns and
 * closes it, while copyFile repeats the same copy loop between two files. Each method first offers
 * its arguments to the dispatcher hook and returns the hook's result when it is supported. The
 * boolean methods report failure by returning false.
 */
package app.util;

import android.content.Context;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FileUtils {
    // Hook through which a patch can take over the static methods of this class.
    public static ChangeHolder dispatcher;

    /**
     * Copies the whole stream into file and closes both, so this method owns inputStream. "rw"
     * does not truncate, so the file is cut to the copied length afterwards.
     */
    private static boolean writeStream(InputStream inputStream, File file) {
        Object[] args = new Object[]{inputStream, file};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1754, new Class[]{InputStream.class, File.class}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            int read;
            // Copies in 2 KB chunks; a stream that ends at once writes nothing and the file is cut
            // to length 0.
            byte[] buffer = new byte[2048];
            while ((read = inputStream.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, read);
            }
            // Example: an old 5000-byte file overwritten with 3000 bytes leaves the pointer at
            // 3000, so the trailing 2000 old bytes are removed.
            randomAccessFile.setLength(randomAccessFile.getFilePointer());
            return true;
        } catch (Exception exception) {
            // A failed copy can leave a partly written file in place.
            exception.printStackTrace();
            return false;
        } finally {
            try {
                randomAccessFile.close();
            } catch (Exception e) {
            }

            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An existing file is left untouched and reported as success unless overwrite is set. The name
     * is resolved by Class.getResourceAsStream, relative to this class's package unless it starts
     * with a slash.
     */
    public static boolean copyResourceToFile(String resourceName, File file, boolean overwrite) {
        Object[] args = new Object[]{resourceName, file, new Byte(overwrite ? (byte)1 : 0)};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1757, new Class[]{String.class, File.class, Boolean.TYPE}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        if (file.exists()) {
            if (!overwrite) return true;
        }
        return FileUtils.writeStream(FileUtils.class.getResourceAsStream(resourceName), file);
    }

    /**
     * Same existing-file rule, with an Android raw resource id opened from the context's
     * resources.
     */
    public static boolean copyRawResource(Context context, int resId, File file, boolean overwrite) {
        Object[] args = new Object[]{context, resId, file, new Byte(overwrite ? (byte)1 : 0)};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1756, new Class[]{Context.class, Integer.TYPE, File.class, Boolean.TYPE}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        if (file.exists()) {
            if (!overwrite) return true;
        }
        return FileUtils.writeStream(context.getResources().openRawResource(resId), file);
    }

    public static boolean copyFile(File in, File out) {
        Object[] args = new Object[]{in, out};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1755, new Class[]{File.class, File.class}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        // A missing source returns false. The target opens in "rw" mode and is cut to the copied
        // length, as in writeStream. Both files are closed on every exit.
        if (!in.exists()) {
            return false;
        }
        try (RandomAccessFile source = new RandomAccessFile(in, "r");
             RandomAccessFile target = new RandomAccessFile(out, "rw")) {
            int read;
            byte[] buffer = new byte[2048];
            while ((read = source.read(buffer)) != -1) {
                target.write(buffer, 0, read);
            }
            target.setLength(target.getFilePointer());
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Deletes each entry directly inside path and keeps the directory itself; list returns null
     * when path is not a readable directory, which makes this a no-op. The results of delete are
     * ignored, so a non-empty subdirectory stays.
     */
    public static void clearDirectory(String path) {
        Object[] args = new Object[]{path};
        if (ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1753, new Class[]{String.class}, Void.TYPE).supported) return;
        String[] listFiles = new File(path, "").list();
        if (listFiles == null) return;
        int index = 0;
        while (index < listFiles.length) {
            new File(path, listFiles[index]).delete();
            ++index;
        }
    }

    /**
     * A missing source gives false; otherwise the result of File.renameTo is returned, which can
     * be false without any exception.
     */
    public static boolean renameFile(File in, File out) {
        Object[] args = new Object[]{in, out};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1751, new Class[]{File.class, File.class}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        if (!in.exists()) {
            return false;
        }
        try {
            return in.renameTo(out);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Creates dirPath and its parents if needed, then replaces fileName inside it with data, since
     * FileOutputStream truncates an existing file. A failure while flushing or closing is only
     * printed and does not change the value already returned.
     */
    public static boolean writeBytesToFile(String dirPath, String fileName, byte[] data) {
        Object[] args = new Object[]{dirPath, fileName, data};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1752, new Class[]{String.class, String.class, byte[].class}, Boolean.TYPE);
        if (dispatchResult.supported) return (Boolean) dispatchResult.result;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(dirPath);
            file.mkdirs();
            File file2 = new File(file, fileName);
            fileOutputStream = new FileOutputStream(file2);
            fileOutputStream.write(data);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stream for resourceName, or null when the resource is not found; the caller must
     * close it.
     */
    public static InputStream openResource(String resourceName) {
        Object[] args = new Object[]{resourceName};
        DispatchResult dispatchResult = ChangeDispatcher.dispatch(args, null, FileUtils.dispatcher, true, 1758, new Class[] {String.class}, InputStream.class);
        if (dispatchResult.supported) return (InputStream) dispatchResult.result;
        return FileUtils.class.getResourceAsStream(resourceName);
    }
}
