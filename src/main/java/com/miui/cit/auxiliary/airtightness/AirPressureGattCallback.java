/*
 * GATT callback for the air tightness check's pressure meter. It keeps the activity's connection
 * flags and turns link events into messages for the activity's handler. After connecting it starts
 * service discovery. On success it stores the service's characteristics in static fields of
 * CitAirTightnessCheck, turns on notifications for the receive characteristic and reports
 * readiness. Each notified or successfully read value is forwarded as raw bytes.
 */
package com.miui.cit.auxiliary.airtightness;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * BLE link to the air pressure meter of the air tightness check: connection state (1002 / 1003),
 * the meter's service found and notifications on (1004), each notified pressure value (1005).
 */
class AirPressureGattCallback extends BluetoothGattCallback {
    private static final UUID SERVER = UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb");
    private static final UUID RECV_DATA = UUID.fromString("0000fe03-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_DATA = UUID.fromString("0000fe02-0000-1000-8000-00805f9b34fb");
    private static final UUID DES = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final CitAirTightnessCheck mActivity;

    AirPressureGattCallback(CitAirTightnessCheck activity) {
        mActivity = activity;
    }

    /**
     * Messages are dropped while the activity's handler is null.
     */
    private void send(int what, Object obj) {
        if (mActivity.mHandler != null) {
            mActivity.mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any state change ends the connecting phase; states other than connected or disconnected
        // change no other flag.
        mActivity.isConnecting = false;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mActivity.isConnect = true;
            send(CitAirTightnessCheck.MSG_BT_STATE_CONN, null);
            // Discovery starts only after the link is up, and onServicesDiscovered continues the
            // setup.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            mActivity.isConnect = false;
            send(CitAirTightnessCheck.MSG_BT_STATE_DISCONN, null);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVER);
        // A failed discovery or a missing meter service ends setup silently, so MSG_BT_SEND_READY
        // is never sent.
        if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
            return;
        }
        CitAirTightnessCheck.gattCharacteristicList = service.getCharacteristics();
        CitAirTightnessCheck.targetReadCharacteristic = service.getCharacteristic(RECV_DATA);
        CitAirTightnessCheck.targetWriteCharacteristic = service.getCharacteristic(WRITE_DATA);
        BluetoothGattCharacteristic read = CitAirTightnessCheck.targetReadCharacteristic;
        if (read != null) {
            gatt.setCharacteristicNotification(read, true);
            // setCharacteristicNotification only enables delivery locally; the meter starts
            // notifying only after this descriptor write.
            BluetoothGattDescriptor descriptor = read.getDescriptor(DES);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
        // Readiness is reported even when the receive characteristic or its descriptor is missing.
        send(CitAirTightnessCheck.MSG_BT_SEND_READY, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        send(CitAirTightnessCheck.MSG_BT_READ_PRESSURE_DATA, characteristic.getValue());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            send(CitAirTightnessCheck.MSG_BT_READ_PRESSURE_DATA, characteristic.getValue());
        }
    }
}
