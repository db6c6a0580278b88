/*
 * Entry screen. Once permissions allow, it scans for Bluetooth LE devices and lists each named
 * device once. A tap stops the scan, stores the device name as the product code and connects
 * through DataUtils. A grid of four labels opens the screen at the same position in SCREENS.
 */
package com.velronor.miniGimbal;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.velronor.GimSet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: scans for gimbals and lists them by name. A tap connects to one and makes its name
 * the product code; the grid opens the screens.
 */
public class MainActivity extends Activity implements Constants {
	private static String TAG = "ll/MainActivity--";
	/**
	 * SCREENS and SCREEN_NAMES are matched by index: the label at grid position i opens
	 * SCREENS[i], so both arrays must keep the same order and length.
	 */
	private static final Class<?>[] SCREENS = { ControlActivity.class, SettingActivity.class,
			CalibAttActivity.class, UpgradeActivity.class };
	private static final int[] SCREEN_NAMES = { R.string.control, R.string.setting,
			R.string.calibration, R.string.upgrade };

	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> deviceAdapter;
	private BluetoothLeScanner scanner;

	/**
	 * Unnamed devices are skipped because the name becomes the product code. contains() stops
	 * repeated scan results from adding a device twice. Since devices and the adapter are appended
	 * together, a list position indexes both.
	 */
	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			if (device.getName() != null && !devices.contains(device)) {
				devices.add(device);
				deviceAdapter.add(device.getName());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);

		deviceAdapter = new ArrayAdapter<String>(this, R.layout.text_list, R.id.text);
		ListView deviceList = (ListView) findViewById(R.id.device_list);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name set here picks the HG or HGS frame layout for every later command.
				scanner.stopScan(scanCallback);
				BluetoothDevice device = devices.get(position);
				DataUtils.setProduct(device.getName());
				DataUtils.connect(MainActivity.this, device);
			}
		});

		List<String> names = new ArrayList<String>();
		for (int name : SCREEN_NAMES) {
			names.add(getString(name));
		}
		GridView gridViewMode = (GridView) findViewById(R.id.gridViewMode);
		gridViewMode.setAdapter(new ArrayAdapter<String>(this, R.layout.text_list, R.id.text, names));
		gridViewMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, SCREENS[position]));
			}
		});

		// With permissions already granted the scan starts at once. Otherwise it starts from
		// onRequestPermissionsResult, which rechecks every permission rather than reading
		// grantResults.
		if (hasPermissions()) {
			scan();
		} else {
			requestPermissions(permissions(), 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (hasPermissions()) {
			scan();
		}
	}

	/**
	 * API 31 and later need the scan and connect permissions; earlier versions need fine location
	 * to receive LE scan results.
	 */
	private static String[] permissions() {
		if (Build.VERSION.SDK_INT >= 31) {
			return new String[] { Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT };
		}
		return new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
	}

	private boolean hasPermissions() {
		// Before API 23 permissions are granted at install, so there is nothing to check.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		for (String permission : permissions()) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void scan() {
		scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		scanner.startScan(scanCallback);
		System.out.println(TAG + "scanning");
	}

	@Override
	protected void onDestroy() {
		// scanner stays null when permission was never granted, since only scan() sets it.
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		super.onDestroy();
	}
}
