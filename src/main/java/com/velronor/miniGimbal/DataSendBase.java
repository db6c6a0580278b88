package com.velronor.miniGimbal;

/**
 * Builds the frames that go to the gimbal, in the layouts that DataCheckBase reads:
 * HG frames are bb 66 followed by the payload; HGS frames are 20 bytes, aa 55 00 00, the payload
 * zero-padded to 14 bytes (bytes 4..17), the byte sum of bytes 2..17 at 18 and 00 at 19.
 */
public class DataSendBase {
	public static byte ID_HG;
	public static byte CMD_HG;
	public static byte CONTENT1_HG;

	/**
	 * The HG frame of ID_HG, CMD_HG and CONTENT1_HG.
	 */
	public static byte[] dataHG_1() {
		return frameHG(new byte[] { ID_HG, CMD_HG, CONTENT1_HG });
	}

	public static void dataHG_Command(byte[] payload) {
		DataUtils.sendData(frameHG(payload));
	}

	public static void dataHGS_Command(byte[] payload) {
		DataUtils.sendData(frameHGS(payload));
	}

	static byte[] frameHG(byte[] payload) {
		byte[] frame = new byte[payload.length + 2];
		frame[0] = (byte) 0xbb;
		frame[1] = 0x66;
		System.arraycopy(payload, 0, frame, 2, payload.length);
		return frame;
	}

	static byte[] frameHGS(byte[] payload) {
		byte[] frame = new byte[20];
		frame[0] = (byte) 0xaa;
		frame[1] = 0x55;
		System.arraycopy(payload, 0, frame, 4, Math.min(payload.length, 14));
		byte sum = 0;
		for (int i = 2; i <= 17; i++) {
			sum += frame[i];
		}
		frame[18] = sum;
		return frame;
	}
}
