package com.velronor.miniGimbal;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import gimbal.GimbalStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part under Robolectric: the gimbal stand-in advertises as a named BLE device, its
 * connection reaches the app's BluetoothGatt, every frame the app writes goes to the stand-in
 * (and is kept in written), and each answer reaches the app's onCharacteristicChanged on the main
 * looper.
 */
public class GimbalHost implements Constants {
	static final String ADDRESS = "00:11:22:33:44:55";
	final GimbalStandIn gimbal;
	final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	GimbalHost(String product) {
		gimbal = new GimbalStandIn(product);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(product);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Shows the stand-in to every scan that is running. */
	void advertise() {
		ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
		for (ScanCallback scan : new ArrayList<ScanCallback>(shadowOf(
				BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
			scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
		}
	}

	void disconnect() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}

	/** Hands a frame that the gimbal sends by itself to the app. */
	void push(byte[] frame) {
		main.post(() -> {
			BluetoothGattCharacteristic notified = characteristic();
			notified.setValue(frame);
			app.onCharacteristicChanged(gatt, notified);
		});
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = characteristic();
		service.addCharacteristic(characteristic);
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(characteristic);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Forwarder());
		shadow.notifyConnection(ADDRESS);
	}

	private static BluetoothGattCharacteristic characteristic() {
		return new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
	}

	/** Passes every callback on to the app's; each write also goes to the stand-in. */
	private class Forwarder extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] frame = c.getValue().clone();
			written.add(frame);
			app.onCharacteristicWrite(g, c, status);
			for (byte[] answer : gimbal.receive(frame)) {
				push(answer);
			}
		}
	}
}
