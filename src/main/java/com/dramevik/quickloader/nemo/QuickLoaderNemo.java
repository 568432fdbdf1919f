/*
 * Singleton bridge to the native "quickloader" library: public methods forward to private native
 * methods, and notifyObservers(int, ...) wraps its arguments in a QlCallbackData and broadcasts it
 * to registered Observers. For message type 3 the calling thread blocks until another thread calls
 * setCallbackResponse, then returns 1 for yes or 0 for no. Other message types return 0 at once.
 * The qlCallbackResponse field is the state shared between these two methods.
 */
package com.dramevik.quickloader.nemo;

import com.dramevik.android.nemo.usb.USBManagerNemo;

import java.util.Observable;

public class QuickLoaderNemo extends Observable implements IQuickLoaderNemo {
    static {
        try {
            System.loadLibrary("quickloader");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static QuickLoaderNemo ourInstance = new QuickLoaderNemo();

    public static QuickLoaderNemo getInstance() {
        return ourInstance;
    }

    /**
     * It is volatile so that a write from setCallbackResponse on another thread is seen by the
     * polling loop.
     */
    private volatile QlCallbackResponse qlCallbackResponse = QlCallbackResponse.NONE;

    private QuickLoaderNemo() {
    }

    @Override
    public String getDescriptor(String path, int fd) {
        return get_Descriptor(path, fd);
    }

    // For message type 3, blocks until setCallbackResponse() supplies an answer
    public int notifyObservers(int type, String msg, int currentChunk, int maxChunk, int ret) throws InterruptedException {
        final QlCallbackData data = new QlCallbackData(
                type, msg, currentChunk, maxChunk, ret);

        // The reset comes before notifying, so an answer an observer gives during notification is
        // kept and a stale one is discarded.
        qlCallbackResponse = QlCallbackResponse.NONE;
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(data);

        if (type == 3) {
            // This polls every 100 ms with no timeout; interrupting the thread ends the wait with
            // InterruptedException.
            while (qlCallbackResponse == QlCallbackResponse.NONE) {
                Thread.sleep(100);
            }

            final boolean response = (qlCallbackResponse == QlCallbackResponse.YES);
            // The answer is cleared so that the next type-3 message waits for a fresh one.
            qlCallbackResponse = QlCallbackResponse.NONE;

            return response ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public int openNative(String serial, int quickLoaderMode) {
        return open_native(serial, quickLoaderMode);
    }

    @Override
    public void setCallbackResponse(boolean rebootAccepted) {
        if (rebootAccepted)
            qlCallbackResponse = QlCallbackResponse.YES;
        else
            qlCallbackResponse = QlCallbackResponse.NO;
    }

    @Override
    public int startUpgrade(String filename, String serial) {
        // The flag is true only while the native upgrade call runs.
        USBManagerNemo.waitReboot = true;
        int value = start_upgrade(filename, serial);
        USBManagerNemo.waitReboot = false;

        return value;
    }


    private native String get_Descriptor(String path, int fd);

    private native int open_native(String serial, int quickLoaderMode);

    private native int start_upgrade(String filename, String serial);
}
