package com.ralnevio.btdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

import standin.PassportChip;
import standin.SceneCamera;

/**
 * Stand-in for the maker's library for its BLE device, which can't be had: a connected UV torch
 * with a battery, and a card reader holding a chip stand-in. It has the members the library calls
 * by name, and answers on the main looper, a little later, as the device would.
 */
public class RegulaBleManager {

    /** Searching for the device; apart from BluetoothProfile's states. */
    public static final int STATE_SEARCHING = 4;

    /** Whether the device can be found, its battery level, and the card on its reader. */
    public static volatile boolean inRange = true;
    public static volatile int battery = 80;
    public static volatile PassportChip card;
    private static RegulaBleManager current;

    private final BleManagerCallback callback;
    private final boolean changeMtu;
    private final Handler device = new Handler(Looper.getMainLooper());
    private final BluetoothDevice torch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    private int state = BluetoothProfile.STATE_DISCONNECTED;
    private long connectingSince;
    private boolean flashing, writing, polling, powered, linkLost;

    public RegulaBleManager(Context context, boolean isChangeMTU, Object callback) {
        this.callback = (BleManagerCallback) callback;
        this.changeMtu = isChangeMTU;
        current = this;
    }

    /** The device goes out of range: the link to it drops. */
    public static void outOfRange() {
        inRange = false;
        RegulaBleManager manager = current;
        if (manager != null && manager.state == BluetoothProfile.STATE_CONNECTED) {
            manager.linkLost = true;
            manager.device.post(() -> {
                manager.state = BluetoothProfile.STATE_DISCONNECTED;
                manager.callback.onDeviceDisconnected(manager.torch);
            });
        }
    }

    /** A card is laid on the reader, or taken off with null; a polling reader tells its status. */
    public static void place(PassportChip chip) {
        card = chip;
        RegulaBleManager manager = current;
        if (manager != null && manager.polling) {
            manager.device.post(() -> manager.callback.onCardStatusChanged(new byte[]{(byte) (chip != null ? 1 : 0)}, chip != null));
        }
    }

    /** The device is back in range: a lost link connects again. */
    public static void backInRange() {
        inRange = true;
        RegulaBleManager manager = current;
        if (manager != null && manager.linkLost) {
            manager.linkLost = false;
            manager.device.post(manager::connect);
        }
    }

    public void connect() {
        connectingSince = SystemClock.uptimeMillis();
        state = STATE_SEARCHING;
        device.post(callback::onDeviceSearching);
        device.postDelayed(() -> {
            if (!inRange) {
                state = BluetoothProfile.STATE_DISCONNECTED;
                callback.onDeviceStopSearching();
                return;
            }
            state = BluetoothProfile.STATE_CONNECTING;
            callback.onDeviceConnecting(torch);
        }, 200);
        device.postDelayed(() -> {
            if (state != BluetoothProfile.STATE_CONNECTING) return;
            state = BluetoothProfile.STATE_CONNECTED;
            callback.onDeviceConnected(torch);
            if (changeMtu) {
                callback.onParametersResponse(new byte[]{0x01});
                callback.onMtuChanged(185);
            }
        }, 400);
    }

    public void connect(String address) {
        connect();
    }

    public void disconnect() {
        state = BluetoothProfile.STATE_DISCONNECTED;
        polling = false;
        powered = false;
    }

    public boolean isConnected() {
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    /** Ten seconds without a link since connecting began. */
    public boolean isConnectionTimeExpired() {
        return state != BluetoothProfile.STATE_CONNECTED && SystemClock.uptimeMillis() - connectingSince > 10000;
    }

    public int getBatteryValue() {
        return isConnected() ? battery : -1;
    }

    public void readBatteryLevel() {
        device.post(() -> callback.onBatteryValueReceived(getBatteryValue()));
    }

    public boolean isCommandWriting() {
        return writing;
    }

    public boolean isFlashing() {
        return flashing;
    }

    /**
     * One flash cycle: UV on, then off, then white light; the camera films the scene under UV
     * while it is on.
     */
    public void requestFlashing() {
        if (!isConnected() || flashing) return;
        flashing = true;
        writing = true;
        device.post(() -> {
            writing = false;
            callback.onStartFlashing();
        });
        device.postDelayed(() -> {
            SceneCamera.uvLight = true;
            callback.onStartFlashingWithDelay();
        }, 200);
        device.postDelayed(callback::onStopBeforeFinishFlashing, 500);
        device.postDelayed(() -> {
            SceneCamera.uvLight = false;
            flashing = false;
            callback.onStopFlashing();
        }, 800);
        device.postDelayed(callback::onStopFlashingWithDelay, 1000);
    }

    public void startPolling() {
        polling = true;
    }

    public void stopPolling() {
        polling = false;
    }

    /** Powers the card on the reader, which answers with its ATR. */
    public void powerOn() {
        if (card == null) return;
        powered = true;
        device.post(() -> callback.onReceivedATRResponse(new byte[]{0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01}));
    }

    public void powerOff() {
        powered = false;
    }

    public void transmitApdu(byte[] apdu) {
        PassportChip chip = card;
        callback.onReceivedAPDUResponse(powered && chip != null ? chip.answer(apdu) : new byte[]{0x6F, 0x00});
    }
}
