/*
 * Stream, file and touch helpers: byte and text copying that reuses one 8 KB buffer per thread,
 * zip extraction guarded to its target directory, recursive deletion, and touch handling that
 * swaps a view between pressed and unpressed looks and fires tap or long-press callbacks. copy and
 * toString(in) leave streams open; toString(in, true), close and unpackZip close them.
 * setPressableTintState builds tint runnables and hands them to setPressableStates, which installs
 * the touch listener.
 */
package net.zalvotix.androidresub.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IOUtils {

    private static final String TAG = "IOUtils";

    /**
     * Accepts and discards every byte, for callers that need a write target but not the output.
     */
    public static final OutputStream EMPTY_OUTPUT_SINK = new OutputStream() {
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {}
        @Override
        public void write(int oneByte) throws IOException {}
    };

    /**
     * Each thread gets its own 8 KB buffer on first use and keeps it, so copy does not allocate
     * per call and threads never share a buffer.
     */
    private static final ThreadLocal<byte[]> sByteArrayBuffer = new ThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() {
            return new byte[8 * 1024];
        }
    };

    private static final ThreadLocal<char[]> sCharArrayBuffer = new ThreadLocal<char[]>() {
        @Override
        protected char[] initialValue() {
            return new char[8 * 1024];
        }
    };

    /**
     * Copies until read returns -1, writing only the count read each time; neither stream is
     * flushed or closed, so the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = sByteArrayBuffer.get();
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 through the per-thread char buffer and leaves the stream
     * open.
     */
    public static String toString(InputStream in) throws IOException {
        char[] buffer = sCharArrayBuffer.get();
        Writer writer = new StringWriter();
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } catch (UnsupportedEncodingException e) {
            // Java is required to support UTF-8; should never get here
            throw new IOException(e);
        }
    }


    /**
     * When close is true, the finally block releases the stream whether decoding succeeds or
     * throws.
     */
    public static String toString(InputStream in, boolean close) throws IOException {
        try {
            return toString(in);
        } catch (UnsupportedEncodingException e) {
            // Java is required to support UTF-8; should never get here
            throw new IOException(e);
        } finally {
            if (close) close(in);
        }
    }

    /**
     * Close the given resource, swallowing any non fatal exceptions and logging them.
     */
    public static void close(Closeable resource) {
        // Null is ignored, so callers can close a resource that may never have been opened.
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not close stream", e);
        }
    }

    public static void log(String msg, String tag, Throwable tr) {
    }

    public static void log(String msg, Throwable tr) {
    }

    /**
     * Extracts every entry under dst and always closes the zip stream. Any error is logged and
     * stops extraction, and the return value is then false.
     */
    public static boolean unpackZip(File dst, ZipInputStream zipInputStream) {
        try {
            try {
                byte[] buffer = new byte[8192];
                // Canonical paths resolve .. segments, so the prefix test below compares real
                // locations.
                String dstPath = dst.getCanonicalPath();

                ZipEntry zipEntry;
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                    File file = new File(dst, zipEntry.getName());

                    // skip entries that would be written outside the target directory
                    String filePath = file.getCanonicalPath();
                    // An entry passes only if it resolves to dst itself or below dst plus a
                    // separator; the separator keeps /data/out2 from matching /data/out. Example:
                    // entry ../x.txt under /data/out resolves to /data/x.txt and is skipped.
                    if (!filePath.equals(dstPath) && !filePath.startsWith(dstPath + File.separator)) {
                        Log.e(TAG, "Skipping zip entry outside target directory: " + zipEntry.getName());
                        continue;
                    }

                    // For a file, its parent folder is created, since an archive need not list
                    // directory entries before their files.
                    File dir = zipEntry.isDirectory() ? file : file.getParentFile();

                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    }
                    if (zipEntry.isDirectory()) {
                        // nothing to do here
                        continue;
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int count;
                        // After getNextEntry, read returns -1 at the end of the current entry, so
                        // this loop copies exactly one entry.
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                }
            } finally {
                zipInputStream.close();
            }
        } catch (Exception ze) {
            // Files written before the failure stay on disk.
            Log.e(TAG, "Exception unzipping", ze);
            return false;
        }
        return true;
    }

    /**
     * Deletes depth-first, because delete fails on a non-empty directory. Stops at the first entry
     * that cannot be removed and returns false, leaving the rest in place; null also returns
     * false.
     */
    public static boolean deleteFile(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String aChildren : children) {
                    boolean success = deleteFile(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }
        return false;
    }

    /**
     * Counts as up the raw action code 10 plus cancel, outside, up, move, pointer-up and
     * hover-move; setPressableStates relies on the move actions being included to re-check whether
     * the finger is still over the view.
     */
    public static boolean isMotionEventUp(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        return (10 == action) ||
                (MotionEvent.ACTION_CANCEL == action) ||
                (MotionEvent.ACTION_OUTSIDE == action) ||
                (MotionEvent.ACTION_UP == action) ||
                (MotionEvent.ACTION_MOVE == action) ||
                (MotionEvent.ACTION_POINTER_UP == action) ||
                (MotionEvent.ACTION_HOVER_MOVE == action);
    }

    /**
     * Tints the image translucent black while pressed and clears the tint otherwise.
     */
    public static void setPressableTintState(Context context, final View v, final Runnable pressAction) {
        if (!(v instanceof ImageView)) {
            throw new Error("This method only works for ImageView or ImageButton");
        }

        // up state
        Runnable upDrawableManager = new Runnable() {
            @Override
            public void run() {
                if (v instanceof ImageButton) {
                    ((ImageButton) v).setColorFilter(Color.argb(0, 0, 0, 0));
                }
                ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0));
            }
        };

        Runnable pressedDrawableManager = new Runnable() {
            @Override
            public void run() {
                if (v instanceof ImageButton) {
                    ((ImageButton) v).setColorFilter(Color.argb(80, 0, 0, 0));
                }
                ((ImageView) v).setColorFilter(Color.argb(80, 0, 0, 0));
            }
        };
        Runnable t = new Runnable() {
            @Override
            public void run() {
                pressAction.run();
            }
        };
        // The five-argument overload passes no long-press action, so the listener's manual
        // tracking path is used; the up runnable then sets the initial look.
        setPressableStates(context, v, upDrawableManager, pressedDrawableManager, t);

        // by default should show as up state
        upDrawableManager.run();
    }

    public static void setPressableStates(Context context, final View v, final Runnable upDrawableManager, final Runnable pressedDrawableManager, final Runnable pressAction) {
        setPressableStates(context, v, upDrawableManager, pressedDrawableManager, pressAction, null);
    }

    /**
     * Installs one touch listener on v. With a long-press action, a GestureDetector drives the
     * tint, tap and long press; without one, the listener tracks down, move and up itself and
     * cancels the tap when the finger leaves the view.
     */
    public static void setPressableStates(Context context, final View v, final Runnable upDrawableManager, final Runnable pressedDrawableManager, final Runnable pressAction, final Runnable longPressAction) {
        // implement gesture detector to enable long press
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(TAG, "long press");
                // The tint resets before longPressAction runs; the detector does not report a
                // single tap after a long press, so pressAction does not also fire.
                upDrawableManager.run();
                longPressAction.run();
                super.onLongPress(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(TAG, "down");
                pressedDrawableManager.run();
                // Returning true here makes the detector go on to report tap-up and long press for
                // this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "tap up");
                upDrawableManager.run();
                pressAction.run();
                return true;
            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener flag, set while the finger is outside the view, so a release there does
            // not count as a press; cleared after every non-move up event.
            boolean isCanceling = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (longPressAction != null) {
                    boolean handled = gestureDetector.onTouchEvent(motionEvent);
                    final int masked = motionEvent.getActionMasked();
                    // The detector has no callback for a plain release or cancel, so the unpressed
                    // look is restored here.
                    if (masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_CANCEL) {
                        upDrawableManager.run();
                    }
                    return handled;
                } else {

                    final int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressedDrawableManager.run();
                        return true;
                    } else if (IOUtils.isMotionEventUp(motionEvent)) {

                        // cancel on move
                        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_HOVER_MOVE) {
                            Rect backgroundRect = new Rect();
                            // The drawing rect and getX/getY are both in the view's own
                            // coordinates. Example: in a 100x50 view, a move to x=120 cancels and
                            // shows unpressed; moving back to x=40 re-arms the press.
                            v.getDrawingRect(backgroundRect);
                            if (!backgroundRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                                isCanceling = true;
                                // just draw the image as unpressed
                                upDrawableManager.run();
                            } else {
                                isCanceling = false;
                                // just draw the image as pressed
                                pressedDrawableManager.run();
                            }
                        } else {
                            upDrawableManager.run();

                            // Only a real release fires pressAction; cancel and outside just
                            // restore the look.
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                                if (!isCanceling) {
                                    pressAction.run();
                                }
                            }
                            isCanceling = false;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });
    }


}
