package com.pelralor.jxc.printerUtil;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.pelralor.jxc.utils.LogUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The printer service: one work thread talks to the Bluetooth printer over RFCOMM and tells every
 * registered Handler how a connect (100005) or print (100101 text, 100109 picture) went, arg1 1
 * on success.
 */
public class WorkService extends Service {
    public static final int WHAT_CONNECT = 100005;
    public static final int WHAT_PRINT_TEXT = 100101;
    public static final int WHAT_PRINT_PICTURE = 100109;

    public static WorkThread workThread;
    /**
     * CopyOnWriteArrayList lets handlers be added or removed while notifyHandlers iterates on the
     * printer thread.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Only reports whether handler is registered; nothing is fetched.
     */
    public static boolean getHandler(Handler handler) {
        return handlers.contains(handler);
    }

    public static void addHandler(Handler handler) {
        // Adding the same handler twice keeps a single entry, so it is told once.
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public static void delHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Runs on the printer thread. Each Handler gets its own Message, handled on that Handler's
     * looper.
     */
    static void notifyHandlers(int what, boolean success) {
        for (Handler handler : handlers) {
            Message message = handler.obtainMessage(what);
            message.arg1 = success ? 1 : 0;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // workThread is static, so a repeated onCreate keeps the existing thread and its
        // connection.
        if (workThread == null) workThread = new WorkThread();
    }

    @Override
    public void onDestroy() {
        if (workThread != null) {
            workThread.disconnectBt();
            // quitSafely still runs jobs already due, then stops the thread. Later posts are
            // dropped.
            workThread.quit();
            workThread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the printer jobs one after another on its own thread.
     */
    @SuppressLint("MissingPermission")
    public static class WorkThread {
        /**
         * Serial Port Profile service UUID, which RFCOMM serial printers listen on.
         */
        private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        private final HandlerThread thread = new HandlerThread("printer");
        private final Handler jobs;
        /**
         * volatile because isConnected reads it from other threads while jobs replace it.
         */
        private volatile BluetoothSocket socket;

        WorkThread() {
            thread.start();
            jobs = new Handler(thread.getLooper());
        }

        public boolean isConnected() {
            return socket != null && socket.isConnected();
        }

        /**
         * Queued behind any running job. The result reaches every Handler as WHAT_CONNECT.
         */
        public void connectBt(final String address) {
            jobs.post(() -> {
                // Any earlier socket is closed first, so at most one connection is open.
                close();
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Discovery is cancelled because it slows the RFCOMM connect.
                    adapter.cancelDiscovery();
                    BluetoothSocket newSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks this thread until it succeeds or fails, holding back every
                    // queued job.
                    newSocket.connect();
                    // Set only after connect succeeds, so isConnected never sees a half-open
                    // socket.
                    socket = newSocket;
                    notifyHandlers(WHAT_CONNECT, true);
                } catch (Exception e) {
                    LogUtils.INSTANCE.e("connectBt " + e.getMessage());
                    close();
                    notifyHandlers(WHAT_CONNECT, false);
                }
            });
        }

        public void disconnectBt() {
            close();
        }

        /** Sends the bytes; the Handlers are told under what. */
        public void write(final byte[] data, final int what) {
            jobs.post(() -> {
                try {
                    // With no connection socket is null. The exception is caught and reported as a
                    // failure under what.
                    OutputStream out = socket.getOutputStream();
                    out.write(data);
                    out.flush();
                    // Success means the bytes were flushed to the socket, not that the printer
                    // printed them.
                    notifyHandlers(what, true);
                } catch (Exception e) {
                    LogUtils.INSTANCE.e("print " + e.getMessage());
                    notifyHandlers(what, false);
                }
            });
        }

        /**
         * Close errors are ignored, and socket is cleared either way.
         */
        private void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }

        void quit() {
            thread.quitSafely();
        }
    }
}
