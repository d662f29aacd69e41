/*
 * Downloads one file per Task on its own thread, continuing an earlier partial file with an HTTP
 * Range request. start and resume both go through run, which spawns the worker running download; a
 * worker that is still alive makes them only clear the pause flag. download checks the folder and
 * free space, streams the body into the file in 64 KB chunks while posting progress, then asks
 * Callback.verifyFile and reports onFinished or onError through the main looper. The volatile
 * paused flag is the only state shared with the worker, and setRequest and setCallback take effect
 * on the next run.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Resumable download of one file over HTTP. A task writes to dir/fileName, asking the server for
 * the bytes after the part already on disk (Range). Progress, errors and the end are reported on
 * the main thread; verifyFile runs on the download thread before onFinished.
 * Error reasons: 2 network error, 3 not enough space, 4 verification failed, 5 other error,
 * 6 connection timed out.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        @WorkerThread
        boolean verifyFile(File file);

        void onError(int reason, long progress);

        void onProgress(long len, long total);

        void onResumed(long progress);

        void onFinished(File file);
    }

    /**
     * Immutable description of one download; size and offset are counted in bytes.
     */
    public static class Request {
        final String url;
        final String dir;
        final String fileName;
        /** 文件总大小，0 表示以服务器返回为准 */
        final long size;
        /** 从这个字节开始下载，之前的部分已在本地文件中 */
        final long offset;

        public Request(String url, String dir, String fileName, long size, long offset) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
            this.size = size;
            this.offset = offset;
        }
    }

    public static Task newTask() {
        return new Task();
    }

    public static class Task {
        /**
         * Bound to the main looper, so every callback except verifyFile runs on the main thread,
         * in the order it was posted.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private Request request;
        private Callback callback;
        private Thread worker;
        /**
         * volatile so the worker sees a pause set from another thread at its next chunk check.
         */
        private volatile boolean paused;

        public void setRequest(Request request) {
            this.request = request;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * Starts downloading at the request's offset. Does nothing while a download runs.
         */
        public synchronized void start() {
            if (request != null) {
                // If a worker is alive, run only clears paused, so a pause asked for earlier is
                // undone rather than the call being ignored.
                run(request.offset, false);
            }
        }

        /**
         * Stops after the current chunk; the part on disk is kept for resume.
         */
        public synchronized void pause() {
            paused = true;
        }

        /**
         * Continues after the part on disk.
         */
        public synchronized void resume() {
            if (request != null) {
                File file = new File(request.dir, request.fileName);
                // The offset is the file's current length, so a file holding 3000 bytes resumes at
                // byte 3000; a missing file starts from 0.
                run(file.isFile() ? file.length() : 0L, true);
            }
        }

        private void run(final long offset, final boolean resumed) {
            // One worker at a time: a live worker keeps running and only loses a pending pause,
            // and the given offset and resumed flag are dropped.
            if (worker != null && worker.isAlive()) {
                paused = false;
                return;
            }
            paused = false;
            // Request and callback are captured now, so later setRequest or setCallback calls
            // don't reach this worker.
            final Request req = request;
            final Callback cb = callback;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(req, cb, offset, resumed);
                }
            }, TAG);
            worker.start();
        }

        @WorkerThread
        private void download(Request req, final Callback cb, long offset, boolean resumed) {
            File dir = new File(req.dir);
            // A folder that neither exists nor can be made ends the task with reason 5 before any
            // network use.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                postError(cb, 5, offset);
                return;
            }
            final File file = new File(dir, req.fileName);
            // A missing file, or one shorter than the offset, can't be continued, so the download
            // restarts from byte 0.
            if (!file.isFile() || file.length() < offset) {
                offset = 0;
            }
            // Only the bytes still to come need room: size 10000 with 4000 on disk needs 6000
            // free. With size 0 the check is skipped.
            if (req.size > 0 && dir.getUsableSpace() < req.size - offset) {
                postError(cb, 3, offset);
                return;
            }
            // Reports the offset actually used, which is 0 if the check above reset it.
            if (resumed) {
                final long from = offset;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onResumed(from);
                    }
                });
            }

            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            long progress = offset;
            try {
                conn = (HttpURLConnection) new URL(req.url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // Only a non-zero offset sends Range; a 206 reply continues the file, while a 200
                // reply carries it whole.
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server ignored the range: start the file again.
                    progress = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    // Any status other than 200 or 206 ends the task with reason 5 and the
                    // starting offset.
                    postError(cb, 5, offset);
                    return;
                }
                long length = conn.getContentLength();
                // Total is the request size when known, else the bytes kept plus the reply length:
                // 1000 kept and a Content-Length of 4000 gives 5000. An unknown length (-1) makes
                // total -1.
                final long total = req.size > 0 ? req.size : (length >= 0 ? progress + length : -1);
                in = conn.getInputStream();
                // Appends only when continuing; progress 0 opens the file fresh, which discards
                // old data after a 200 reply.
                out = new FileOutputStream(file, progress > 0);
                if (progress > 0) {
                    // Cuts off any bytes past progress, so the new bytes follow directly after the
                    // kept part.
                    out.getChannel().truncate(progress);
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Any write failure is reported as reason 3 with the bytes written so far.
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        postError(cb, 3, progress);
                        return;
                    }
                    progress += read;
                    final long len = progress;
                    // Each chunk posts its own update with a fixed copy of the count, since
                    // progress keeps changing.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) cb.onProgress(len, total);
                        }
                    });
                    // A pause ends the worker after this chunk with no onError, verification or
                    // onFinished; the finally block still closes the streams, so resume can
                    // continue from the file length.
                    if (paused) {
                        return;
                    }
                }
                out.flush();
            } catch (SocketTimeoutException e) {
                // Caught before IOException, of which it is a subclass, so a timeout gets reason 6
                // instead of 2.
                postError(cb, 6, progress);
                return;
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());
                postError(cb, 2, progress);
                return;
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                postError(cb, 5, progress);
                return;
            } finally {
                IoUtils.close(in);
                IoUtils.close(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Runs on the worker after the streams are closed. A file that fails is deleted, so
            // the error reports progress 0; with no callback, verification is skipped.
            if (cb != null && !cb.verifyFile(file)) {
                file.delete();
                postError(cb, 4, 0L);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) cb.onFinished(file);
                }
            });
        }

        private void postError(final Callback cb, final int reason, final long progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The callback is checked on the main thread, and a null callback makes every
                    // report a no-op.
                    if (cb != null) cb.onError(reason, progress);
                }
            });
        }

        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }
}
