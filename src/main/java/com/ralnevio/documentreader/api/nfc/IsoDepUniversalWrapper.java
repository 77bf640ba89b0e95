package com.ralnevio.documentreader.api.nfc;

import android.nfc.tech.IsoDep;

import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;

/**
 * Wraps an IsoDep tag as an IUniversalNfcTag
 */
public class IsoDepUniversalWrapper implements IUniversalNfcTag {
    private IsoDep tag;

    public IsoDepUniversalWrapper(IsoDep tag) {
        this.tag = tag;
    }

    /**
     * Send APDU command to the chip and take the response from it
     * @param apdu Bytes representing APDU command
     * @return Chip's response, byte array
     */
    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        // On IOException the result is null, unlike BleNfcTag, which never returns null, so
        // callers must handle both.
        try {
            return tag.transceive(apdu);
        } catch (IOException e) {
            RegulaLog.d(e);
        }
        return null;
    }

    /**
     * Get the NFC transceive timeout that is currently set
     * @return Timeout in milliseconds
     */
    @Override
    public int getTranscieveTimeout() {
        return tag.getTimeout();
    }

    /**
     * Set the NFC transceive timeout for the communication with the chip
     * @param timeout Timeout in milliseconds
     */
    @Override
    public void setTranscieveTimeout(int timeout) {
        // In milliseconds; applies to later transceive calls.
        tag.setTimeout(timeout);
    }

    @Override
    public void connect() {
        // Connects only when not yet connected, so repeated calls are harmless; a connect failure
        // is logged, not thrown.
        if (!tag.isConnected())
            try {
                tag.connect();
            } catch (IOException e) {
                RegulaLog.d(e);
            }
    }
}
