package com.ralnevio.documentreader.api.nfc;

/**
 * A chip the core talks to with APDUs, over NFC or over the BLE reader.
 */
public interface IUniversalNfcTag {
    void connect();

    byte[] sendApduCommand(byte[] apdu);

    void setTranscieveTimeout(int timeout);

    int getTranscieveTimeout();
}
