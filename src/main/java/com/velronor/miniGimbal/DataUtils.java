package com.velronor.miniGimbal;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The Bluetooth LE link to the gimbal. Frames go out through sendData; every notification of the
 * characteristic goes to DataCheckBase.handleData. The product code (the device's name) decides
 * the frame layout: "HGS" frames for the HGS, HG frames for every other product.
 */
public class DataUtils implements Constants {
	private static String TAG = "ll/DataUtils--";
	private static String product = "";
	private static int mState = STATE_DISCONNECTED;
	private static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic characteristic;

	public static String getProduct() {
		return product;
	}

	public static void setProduct(String product) {
		DataUtils.product = product;
	}

	public static int getmState() {
		return mState;
	}

	public static void connect(Context context, BluetoothDevice device) {
		if (gatt != null) {
			gatt.close();
		}
		characteristic = null;
		gatt = device.connectGatt(context, false, gattCallback);
	}

	private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mState = STATE_CONNECTED;
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mState = STATE_DISCONNECTED;
				characteristic = null;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			if (service == null) {
				System.out.println(TAG + "no gimbal service");
				return;
			}
			characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
			gatt.setCharacteristicNotification(characteristic, true);
			// The gimbal only notifies once its client configuration asks for it.
			BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
			if (config != null) {
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(config);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			DataCheckBase.handleData(ch.getValue());
		}
	};

	/**
	 * Writes one frame to the gimbal. Nothing is sent before the services are found.
	 */
	public static synchronized boolean sendData(byte[] frame) {
		if (gatt == null || characteristic == null) {
			System.out.println(TAG + "not connected, frame dropped");
			return false;
		}
		characteristic.setValue(frame);
		return gatt.writeCharacteristic(characteristic);
	}

	public static void setSendData_0(int id, byte cmd) {
		send(new byte[] { (byte) id, cmd });
	}

	public static void setSendData_1(int id, byte cmd, int content1) {
		send(new byte[] { (byte) id, cmd, (byte) content1 });
	}

	public static void setSendData_2(int id, byte cmd, int content1, int content2) {
		send(new byte[] { (byte) id, cmd, (byte) content1, (byte) content2 });
	}

	private static void send(byte[] payload) {
		if ("HGS".equals(product)) {
			DataSendBase.dataHGS_Command(payload);
		} else {
			DataSendBase.dataHG_Command(payload);
		}
	}
}
