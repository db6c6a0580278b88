package com.velronor.miniGimbal;

import java.util.UUID;

/**
 * Values shared by the screens and the Bluetooth LE link: the gimbal's service and characteristic,
 * and the link states that DataUtils.getmState() reports.
 */
public interface Constants {
	UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	int STATE_CONNECTED = 20;
	int STATE_DISCONNECTED = 21;
}
