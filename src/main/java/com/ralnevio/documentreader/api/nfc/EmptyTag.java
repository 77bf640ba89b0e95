/*
 * A tag that does nothing: every APDU gets a new empty array, the timeout reads 0, and setting it
 * is ignored.
 */
package com.ralnevio.documentreader.api.nfc;

public class EmptyTag implements IUniversalNfcTag {
    @Override
    public void connect() {
    }

    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        return new byte[0];
    }

    @Override
    public void setTranscieveTimeout(int timeout) {

    }

    @Override
    public int getTranscieveTimeout() {
        return 0;
    }
}
