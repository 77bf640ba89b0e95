/*
 * Wraps a Bluetooth LE device manager whose class is looked up by name at run time, and relays its
 * events. The manager is created either by the three-argument constructor or lazily by connect;
 * the other constructors leave it null. Status queries fall back to false, 0 or STATE_SEARCHING
 * when the manager is missing or a call fails. disconnect discards both the manager and all
 * callbacks. APDU exchanges are asynchronous: transmitApdu stores a single listener, which is
 * answered from onReceivedAPDUResponse, or with a single zero byte from onDeviceDisconnected.
 */
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives com.ralnevio.btdevice.RegulaBleManager only through reflection, so this class loads without
 * that library. The manager receives this wrapper as its callback, and every event is passed on to
 * each registered callback in order of registration.
 */
public class BLEWrapper implements BleManagerCallback {

    /**
     * Public, static and not final, so one value is shared by every instance. It is 0 until
     * initializeBleManager copies the manager class's own STATE_SEARCHING field, and
     * getConnectionState returns it when the manager cannot answer.
     */
    public static int STATE_SEARCHING = 0;

    /**
     * Typed as Object because the manager class is known only at run time. It is null before
     * initialization and after disconnect.
     */
    private Object bleManager;
    private Context context;
    /**
     * Events are dispatched with for-each loops over this ArrayList, so adding or removing a
     * callback from inside an event handler throws ConcurrentModificationException.
     */
    private List<BleManagerCallback> mCallbacks;
    /**
     * Holds at most one listener: each transmitApdu call replaces it. It stays set after
     * answering, until removeApduListener or another transmitApdu call.
     */
    private IBleNfcApduListener apduListener;
    /**
     * Read only when the manager is created, so a later change has no effect until a new manager
     * is built.
     */
    private boolean isChangeMTU;

    /**
     * The only constructor that builds the manager immediately, so it is the only one that throws
     * NullPointerException at construction if the manager class is absent.
     */
    public BLEWrapper(Context context, boolean isChangeMTU, BleManagerCallback callback) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
        this.mCallbacks.add(callback);
        this.isChangeMTU = isChangeMTU;

        initializeBleManager();
    }

    /**
     * Leaves isChangeMTU false and the manager null; the first connect call builds the manager.
     */
    public BLEWrapper(Context context, BleManagerCallback callback) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
        this.mCallbacks.add(callback);
    }

    /**
     * Starts with no callbacks, so events reach nobody until addCallback is called.
     */
    public BLEWrapper(Context context) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
    }

    /**
     * A missing class is reported as a NullPointerException with a message. Failures of the
     * constructor itself are only logged and leave bleManager null.
     */
    public void initializeBleManager() {
        Class<?> clazz;
        try {
            clazz = Class.forName("com.ralnevio.btdevice.RegulaBleManager");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("BTDevice API is absent. You should include BTDevice API to your project for working with UV torch functionality in your project.");
        }

        try {
            // Looks up a constructor taking (Context, boolean, Object) and passes this wrapper as
            // the third argument.
            bleManager = clazz.getConstructor(Context.class, boolean.class, Object.class).newInstance(this.context, this.isChangeMTU, this);
        } catch (InstantiationException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        }

        // This runs even if construction failed, so STATE_SEARCHING can still be updated. If the
        // field lookup fails, the previous value stays.
        try {
            STATE_SEARCHING = clazz.getField("STATE_SEARCHING").getInt(null);

        } catch (NoSuchFieldException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }
    }

    /**
     * Builds the manager on first use. If building fails, bleManager stays null and the call below
     * ends in the caught NullPointerException, so connect returns with no sign of failure.
     */
    public void connect() {
        if (bleManager == null) {
            initializeBleManager();
        }

        try {
            Class.forName(bleManager.getClass().getName()).getMethod("connect").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    /**
     * Uses the same lazy creation as connect(); the address is passed to the manager's
     * connect(String).
     */
    public void connect(String address) {
        if (bleManager == null) {
            initializeBleManager();
        }

        try {
            Class.forName(bleManager.getClass().getName()).getMethod("connect", String.class).invoke(bleManager, address);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    /**
     * The manager's disconnect is attempted first, then all callbacks are dropped and the manager
     * is discarded. A later connect therefore builds a new manager that reports to no callback
     * until addCallback registers one again.
     */
    public void disconnect() {
        Log.d("BLEWrapper", "disconnect");
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("disconnect").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }

        mCallbacks.clear();
        bleManager = null;
    }

    /**
     * Returns false both when the manager is missing and when the call fails, so false does not
     * tell "not connected" apart from "no manager".
     */
    public boolean isConnected() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isConnected").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
        return false;
    }

    /**
     * On any failure the fallback is STATE_SEARCHING, so callers see a missing manager as
     * searching.
     */
    public int getConnectionState() {
        try {
            return (int) Class.forName(bleManager.getClass().getName()).getMethod("getConnectionState").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
        return STATE_SEARCHING;
    }

    public boolean isConnectionTimeExpired() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isConnectionTimeExpired").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }

        return false;
    }

    /**
     * Returns 0 both for a failure and for a real reading of 0.
     */
    public int getBatteryValue() {
        try {
            return (int) Class.forName(bleManager.getClass().getName()).getMethod("getBatteryValue").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
        return 0;
    }

    /**
     * Nothing is returned here, and failures are only logged.
     */
    public void readBatteryLevel() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("readBatteryLevel").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }

    }

    public boolean isCommandWriting() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isCommandWriting").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
        return false;
    }

    /**
     * Returns false on any failure, and nothing here caches the flashing state; each call asks the
     * manager again.
     */
    public boolean isFlashing() {
        try {
            return (boolean) Class.forName(bleManager.getClass().getName()).getMethod("isFlashing").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }

        return false;
    }

    public void requestFlashing() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("requestFlashing").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    /**
     * No local field records whether polling is on; only the manager knows.
     */
    public void startPolling() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("startPolling").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    public void stopPolling() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("stopPolling").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    /**
     * No NullPointerException is caught here, so a manager must already exist: calling this while
     * bleManager is null throws to the caller.
     */
    public void powerOn() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("powerOn").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        }
    }

    /**
     * As with powerOn, a null manager makes this throw NullPointerException to the caller.
     */
    public void powerOff() {
        try {
            Class.forName(bleManager.getClass().getName()).getMethod("powerOff").invoke(bleManager);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        }
    }

    /**
     * The listener is stored before the request is sent, so even an answer that arrives at once
     * finds it. The reply comes later through onReceivedAPDUResponse, not as a return value.
     */
    public void transmitApdu(byte[] request, BLEWrapper.IBleNfcApduListener apduListener) {
        this.apduListener = apduListener;

        try {
            Class.forName(bleManager.getClass().getName()).getMethod("transmitApdu", byte[].class).invoke(bleManager, request);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        } catch (NullPointerException e) {
            //BLE manager not created
        }
    }

    /**
     * Duplicates are allowed, so a callback added twice receives each event twice, and
     * removeCallback removes only one occurrence.
     */
    public void addCallback(BleManagerCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(BleManagerCallback callback) {
        mCallbacks.remove(callback);
    }

    public void removeAllCallbacks() {
        mCallbacks.clear();
    }

    public void removeApduListener() {
        this.apduListener = null;
    }

    /**
     * Affects only a manager created afterwards, for example by connect after disconnect.
     */
    public void setChangeMTU(boolean changeMTU) {
        this.isChangeMTU = changeMTU;
    }

    @Override
    public void onDeviceSearching() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceSearching();
        }
    }

    @Override
    public void onDeviceStopSearching() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceStopSearching();
        }
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceConnecting(device);
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceConnected(device);
        }
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceDisconnecting(device);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Callbacks are told first. Then any listener still set gets a single zero byte, so a
        // caller waiting on transmitApdu receives an answer instead of none.
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onDeviceDisconnected(device);
        }
        if (apduListener != null) {
            apduListener.onResponseApduAvailable(new byte[]{(byte) 0x00});
        }
    }

    @Override
    public void onLinklossOccur(BluetoothDevice device) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onLinklossOccur(device);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onServicesDiscovered(device, optionalServicesFound);
        }
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onError(device, message, errorCode);
        }
    }

    @Override
    public void onBatteryValueReceived(int value) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onBatteryValueReceived(value);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onCharacteristicWrite(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onCharacteristicNotified(gatt, characteristic);
        }
    }

    @Override
    public void onCardStatusChanged(byte[] data, boolean isCardPresent) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onCardStatusChanged(data, isCardPresent);
        }
    }

    @Override
    public void onReceivedAPDUResponse(byte[] answer) {
        // Callbacks see the answer before the APDU listener does.
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onReceivedAPDUResponse(answer);
        }

        if (apduListener != null) {
            apduListener.onResponseApduAvailable(answer);
        }
    }

    @Override
    public void onMtuChanged(int mtu) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onMtuChanged(mtu);
        }
    }

    @Override
    public void onReceivedATRResponse(byte[] data) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onReceivedATRResponse(data);
        }
    }

    @Override
    public void onParametersResponse(byte[] data) {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onParametersResponse(data);
        }
    }

    @Override
    public void onStartFlashing() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onStartFlashing();
        }
    }

    @Override
    public void onStartFlashingWithDelay() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onStartFlashingWithDelay();
        }
    }

    @Override
    public void onStopBeforeFinishFlashing() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onStopBeforeFinishFlashing();
        }
    }

    @Override
    public void onStopFlashing() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onStopFlashing();
        }
    }

    @Override
    public void onStopFlashingWithDelay() {
        for (BleManagerCallback bleManagerCallback : mCallbacks) {
            bleManagerCallback.onStopFlashingWithDelay();
        }
    }

    /**
     * Receives one response array per delivery; after a disconnect that array is the single byte
     * {0}.
     */
    public interface IBleNfcApduListener {
        void onResponseApduAvailable(byte[] responseApdu);
    }
}
