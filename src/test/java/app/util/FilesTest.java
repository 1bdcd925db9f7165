/*
 * Runs FileUtils and IoUtils against real files in a per-test TemporaryFolder. It covers copying
 * class-path resources, writing, copying, renaming and clearing directories, reading a Reader to
 * the end, closing quietly and deleting recursively. Several steps write longer content first and
 * then shorter content. A write that did not truncate would leave a tail of old bytes that the
 * equality checks would catch.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device.image.IoUtils;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FileUtils and IoUtils on real files. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the whole file as UTF-8 text for comparison.
     */
    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesClassPathResourcesToFiles() throws Exception {
        File out = new File(tmp.getRoot(), "r.properties");
        // The leading "/" resolves from the class-path root; the copied test resource is expected
        // to begin with "sdk=35".
        assertTrue(FileUtils.copyResourceToFile("/robolectric.properties", out, false));
        String copied = read(out);
        assertTrue(copied.startsWith("sdk=35"));
        // an existing file stays unless overwrite is asked for; overwritten, no old byte is left
        Files.write(out.toPath(), ("sdk=34x" + copied).getBytes());
        assertTrue(FileUtils.copyResourceToFile("/robolectric.properties", out, false));
        assertEquals("sdk=34x" + copied, read(out));
        // With overwrite true, the file must equal the resource exactly, which also proves the
        // old, longer content was truncated.
        assertTrue(FileUtils.copyResourceToFile("/robolectric.properties", out, true));
        assertEquals(copied, read(out));
        // A missing resource returns false instead of throwing.
        assertFalse(FileUtils.copyResourceToFile("/absent.txt", new File(tmp.getRoot(), "a"), false));

        try (InputStream in = FileUtils.openResource("/robolectric.properties")) {
            assertNotNull(in);
        }
        // A missing resource gives null rather than an empty stream.
        assertNull(FileUtils.openResource("/absent.txt"));
    }

    @Test
    public void writesCopiesRenamesAndClears() throws Exception {
        String dir = new File(tmp.getRoot(), "a/b").getPath();
        // Directory "a/b" does not exist yet, so writeBytesToFile must create the missing parents.
        assertTrue(FileUtils.writeBytesToFile(dir, "f.txt", "longer text".getBytes()));
        assertTrue(FileUtils.writeBytesToFile(dir, "f.txt", "short".getBytes()));
        File f = new File(dir, "f.txt");
        assertEquals("short", read(f));

        File copy = new File(dir, "copy.txt");
        // The target is pre-filled with longer text so that copyFile must truncate it.
        Files.write(copy.toPath(), "longer text".getBytes());
        assertTrue(FileUtils.copyFile(f, copy));
        assertEquals("short", read(copy));
        // A missing source returns false.
        assertFalse(FileUtils.copyFile(new File(dir, "none"), copy));

        File moved = new File(dir, "moved.txt");
        assertTrue(FileUtils.renameFile(copy, moved));
        assertFalse(copy.exists());
        assertEquals("short", read(moved));
        // The source was already moved away, so the rename fails and f is left in place.
        assertFalse(FileUtils.renameFile(copy, f));

        // only direct entries go; a non-empty subdirectory stays
        File sub = new File(dir, "sub");
        // Creates the subdirectory with one file in it, so it is not empty.
        assertTrue(FileUtils.writeBytesToFile(sub.getPath(), "g", new byte[] {1}));
        FileUtils.clearDirectory(dir);
        assertArrayEquals(new String[] {"sub"}, new File(dir).list());
        // A missing directory is accepted without an exception.
        FileUtils.clearDirectory(new File(dir, "none").getPath());
    }

    @Test
    public void ioUtilsReadsClosesAndDeletes() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds "0,1,…,499," for 1890 characters of input.
        for (int i = 0; i < 500; i++) {
            text.append(i).append(',');
        }
        StringReader reader = new StringReader(text.toString());
        assertEquals(text.toString(), IoUtils.readToString(reader));
        // StringReader throws IOException once closed, so this shows readToString closed the
        // reader it was given.
        try {
            reader.read();
            fail("reader left open");
        } catch (IOException expected) {
        }

        // Null is accepted, and an IOException from close is swallowed.
        IoUtils.closeQuietly(null);
        IoUtils.closeQuietly(() -> {
            throw new IOException("swallowed");
        });
        try {
            // The cast selects the Closeable overload; unchecked exceptions from close are not
            // swallowed.
            IoUtils.closeQuietly((Closeable) () -> {
                throw new IllegalStateException("thrown");
            });
            fail();
        } catch (IllegalStateException expected) {
        }

        File root = tmp.newFolder("tree");
        assertTrue(new File(root, "x/y").mkdirs());
        Files.write(new File(root, "x/y/z").toPath(), new byte[] {1});
        Files.write(new File(root, "top").toPath(), new byte[] {1});
        // The contents go, but the root itself is kept as an empty directory.
        IoUtils.deleteRecursively(root);
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        try {
            // A path that does not exist throws IOException.
            IoUtils.deleteRecursively(new File(root, "missing"));
            fail();
        } catch (IOException expected) {
        }
    }
}
