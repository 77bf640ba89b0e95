/*
 * Relays APDU commands to a chip through a BLEWrapper and blocks the calling thread until either
 * the response listener or cardAbsent releases a shared CountDownLatch. sendApduCommand replaces
 * that latch on every call, so cardAbsent only releases the wait that is in progress.
 */
package com.ralnevio.documentreader.api.nfc;

import android.util.Log;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.BLEWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Boilerplate class for the emulated NFC tag.
 */
public class BleNfcTag implements IUniversalNfcTag{

    private static final String TAG = BleNfcTag.class.getSimpleName();
    /**
     * Lookup table for bytesToHex, where index 0-15 gives one uppercase hex digit.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private BLEWrapper bleManager;
    private CountDownLatch latch = new CountDownLatch(1);

    public BleNfcTag(BLEWrapper bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void connect() {
    }

    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        Log.d(TAG, "Command to BLE: " + bytesToHex(apdu));
        // A one-element array lets the anonymous listener hand the response back. Until a response
        // arrives it holds a single zero byte, which is also what gets returned when bleManager is
        // null.
        final byte[][] bleBytes = new byte[1][1];
        long time = System.currentTimeMillis();
        if (bleManager == null) {
            return bleBytes[0];
        }
        // A new latch is needed for each command, because a latch already counted down to zero
        // would let the next await return at once.
        latch = new CountDownLatch(1);
        bleManager.transmitApdu(apdu, new BLEWrapper.IBleNfcApduListener() {
            @Override
            public void onResponseApduAvailable(byte[] response) {
                Log.d(TAG, "Response from BLE: " + bytesToHex(response));
                bleBytes[0] = response;
                bleManager.removeApduListener();
                latch.countDown();
            }
        });
        try {
            // Waits at most 2000 ms and ignores the result, so a timeout, an interrupt (kept for the
            // caller) or cardAbsent returns the one zero byte placeholder.
            latch.await(2000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            RegulaLog.d(e);
            Thread.currentThread().interrupt();
        }
        // The elapsed time covers both the transmission and the wait.
        Log.d(TAG, "APDU to CORE (" + (System.currentTimeMillis() - time) + " ms): " + bytesToHex(bleBytes[0]));
        return bleBytes[0];
    }

    public BLEWrapper getBleManager() {
        return bleManager;
    }

    /**
     * The only wait is the fixed 2000 ms in sendApduCommand, so this setter ignores its argument
     * and the getter reports 0.
     */
    @Override
    public void setTranscieveTimeout(int timeout) {

    }

    @Override
    public int getTranscieveTimeout() {
        return 0;
    }

    /**
     * Each byte becomes two digits, high nibble first. For 0x9F, v = 159, 159 >>> 4 = 9 gives '9',
     * and 159 & 0x0F = 15 gives 'F'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Releases the current latch, so a pending sendApduCommand stops waiting and returns whatever
     * the holder contains.
     */
    public void cardAbsent() {
        latch.countDown();
    }
}
