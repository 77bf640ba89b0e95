/*
 * Supplies a ready-made implementation of the BLE manager callbacks in which every method does
 * nothing except link-loss handling. A subclass overrides only the events it cares about, such as
 * connection changes, APDU or ATR responses, card presence or battery level. Link loss is logged
 * and then routed into onDeviceDisconnected, so a subclass that handles only disconnection still
 * hears about dropped connections.
 */
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

/**
 * Simple implementation of {@link BleManagerCallback}, containing all callback needed to implement BLE.
 */
public class BleWrapperCallback implements BleManagerCallback {

    @Override
    public void onStartFlashing() {
    }

    @Override
    public void onStopFlashing() {
    }

    @Override
    public void onStartFlashingWithDelay() {
    }

    @Override
    public void onStopFlashingWithDelay() {
    }

    @Override
    public void onReceivedAPDUResponse(byte[] data) {
    }

    @Override
    public void onStopBeforeFinishFlashing() {
    }

    @Override
    public void onParametersResponse(byte[] data) {
    }

    @Override
    public void onReceivedATRResponse(byte[] data) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice, boolean b) {
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onLinklossOccur(BluetoothDevice bluetoothDevice) {
        RegulaLog.d("Connection loss");
        // This is a virtual call, so a subclass's onDeviceDisconnected also runs for link loss. A
        // subclass that overrides onLinklossOccur without calling super skips both the log and
        // this forwarding.
        onDeviceDisconnected(bluetoothDevice);
    }

    @Override
    public void onDeviceSearching() {
    }

    /**
     * Empty by default; an override here receives both ordinary disconnects and link losses
     * forwarded from onLinklossOccur.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void onDeviceStopSearching() {
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {
    }

    @Override
    public void onCardStatusChanged(byte[] data, boolean isCardPresent) {
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onMtuChanged(int mtu) {
    }

    @Override
    public void onBatteryValueReceived(int level) {
    }
}
