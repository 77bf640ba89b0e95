package com.ralnevio.documentreader.api.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Interface representing BLE callback methods.
 */
public interface BleManagerCallback {
    /**
     * No arguments are passed, so any state about the flashing run must be kept by the
     * implementer. It is paired with onStopFlashing, while onStopBeforeFinishFlashing separately
     * reports a run that ends early.
     */
    void onStartFlashing();


    /**
     * Ends the run begun by onStartFlashing. BleWrapperCallback leaves it empty, so overriding
     * only this method is enough to react to the stop.
     */
    void onStopFlashing();


    /**
     * This is the delayed counterpart of onStartFlashing and is paired with
     * onStopFlashingWithDelay, not with onStopFlashing. Keep the two pairs apart when tracking
     * state.
     */
    void onStartFlashingWithDelay();


    /**
     * Closes the run opened by onStartFlashingWithDelay. Like the other flashing callbacks it
     * carries no data, and the default implementation does nothing.
     */
    void onStopFlashingWithDelay();


    /**
     * Represents callback to handle APDU response.
     *
     * @param response response as byte array.
     */
    void onReceivedAPDUResponse(byte[] response);

    /**
     * Represents callback which is called when flashing stops before it finishes.
     */
    void onStopBeforeFinishFlashing();
    /**
     * Represents callback which handles parameters response.
     *
     * @param data response as byte array
     */
    void onParametersResponse(byte[] data);

    /**
     * Represents callback to handle ATR response.
     *
     * @param response response as byte array.
     */
    void onReceivedATRResponse(byte[] response);

    /**
     * Called whenever some characteristic was written to device.
     *
     * @param gatt           is {@link BluetoothGatt} of device
     * @param characteristic identifier
     */
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);


    /**
     * Called when device is connected.
     *
     * @param device its {@link BluetoothDevice}
     */
    void onDeviceConnected(BluetoothDevice device);

    /**
     * Called when device is connecting.
     *
     * @param device its {@link BluetoothDevice}
     */
    void onDeviceConnecting(BluetoothDevice device);

    /**
     * Called when device is disconnecting.
     *
     * @param device its {@link BluetoothDevice}
     */
    void onDeviceDisconnecting(BluetoothDevice device);

    /**
     * Called when device loss connection.
     *
     * @param device its {@link BluetoothDevice}
     */
    void onLinklossOccur(BluetoothDevice device);

    /**
     * Called when device is searching.
     */
    void onDeviceSearching();

    /**
     * Called when device is disconnected.
     *
     * @param device its {@link BluetoothDevice}
     */
    void onDeviceDisconnected(BluetoothDevice device);

    /**
     * Called when device stopped searching.
     */
    void onDeviceStopSearching();

    /**
     * Called when an error occurs.
     *
     * @param device    its {@link BluetoothDevice}
     * @param message   error message
     * @param errorCode errorCode
     */
    void onError(BluetoothDevice device, String message, int errorCode);

    /**
     * Called when services where discovered.
     *
     * @param device its {@link BluetoothDevice}
     * @param optionalServicesFound optional services found in device
     */
    void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound);

    /**
     * Called when Mtu was changed.
     *
     * @param mtu received value
     */
    void onMtuChanged(int mtu);

    /**
     * Called when card was inserted or removed from device.
     *
     * @param data data from device
     * @param isCardPresent card is inserted in device or not
     */
    void onCardStatusChanged(byte[] data, boolean isCardPresent);

    /**
     * Called when characteristic in device was notified.
     *
     * @param gatt           is {@link BluetoothGatt} of device
     * @param characteristic identifier
     */
    void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Callback which handle battery level with received value
     * @param value battery value
     */
    void onBatteryValueReceived(int value);
}
