/*
 * GimbalStandIn: a stand-in for the handheld camera gimbal that the app talks to over Bluetooth LE.
 * It is not a rebuild of the device or of its firmware. It is a plain peripheral, used under
 * Robolectric by the tests and by the README's start command. It keeps a small state and answers
 * the app's frames in the layout that the app's parser (DataCheckBase) expects. It works on bytes
 * only: one frame in, zero or more frames out.
 *
 * Frames: "bb 66" + payload (HG), or 20 bytes "aa 55 00 00" + 14 payload bytes + checksum + 00
 * (HGS, checksum = byte sum of indexes 2..17). Payload = {id, cmd, c1, c2, ...}. A reply uses the
 * same layout as the request that caused it.
 */
package gimbal;

import java.util.ArrayList;
import java.util.List;

public class GimbalStandIn {
	// Defaults in one place. restoreSettings() (cmd 76) resets the settings to these.
	private static final int DEF_FOLLOW = 30, DEF_ROCKER = 40, DEF_DEAD = 20;
	private static final int DEF_TRIM_PITCH = -15, DEF_TRIM_ROLL = 5;
	private static final int DEF_DIRECTION = 21, DEF_CHARGING = 0;
	private static final int[] DEF_MOTOR = {60, 61, 62};
	private static final int DEF_COEFFICIENT = 1;
	private static final int DEF_BATTERY = 90, DEF_MODE = 0x80;
	private static final int[] DEF_GYRO_CALIB = {12, -34, 56}, DEF_ATT_CALIB = {-7, 8, -9};
	private static final int DEF_FW_HIGH = 2, DEF_FW_LOW = 5;
	private static final int LAPSE_POLLS = 3;	// quiet -124 polls before a motion-lapse reports done

	private static final int HGS_LENGTH = 20, HGS_PAYLOAD = 14;

	private final String name;

	// Attitude in degrees, battery percent and the gimbal state byte reported by -124.
	public double pitch, roll, yaw;
	public int battery = DEF_BATTERY;
	public int mode = DEF_MODE;

	// Settings, per axis index 0..2 = pitch, roll, yaw (ids 1..3).
	private final int[] follow = new int[3], rocker = new int[3], dead = new int[3];
	private final int[] motor = new int[3], coefficient = new int[3];
	private int trimPitch, trimRoll;	// tenths of a degree, signed
	private int direction, charging;

	private final int[] gyroCalib = DEF_GYRO_CALIB.clone(), attCalib = DEF_ATT_CALIB.clone();
	public int firmwareHigh = DEF_FW_HIGH, firmwareLow = DEF_FW_LOW;

	// Motion-lapse: interval in seconds, run flag and the poll countdown.
	public long lapseInterval;
	private boolean lapseRunning;
	private int lapseCountdown;

	/** name: the product name the device advertises, e.g. HGS, XG1, HG5, DG1 or DGS. */
	public GimbalStandIn(String name) {
		this.name = java.util.Objects.requireNonNull(name, "name");
		restoreSettings();
	}

	public String getName() {
		return name;
	}

	/** One frame the app wrote; returns the answer frames (possibly empty), in order. */
	public synchronized List<byte[]> receive(byte[] frame) {
		List<byte[]> out = new ArrayList<byte[]>();
		if (frame == null || frame.length < 2) {
			return out;
		}
		boolean hgs = (frame[0] & 0xff) == 0xaa && (frame[1] & 0xff) == 0x55;
		if (!hgs && !((frame[0] & 0xff) == 0xbb && (frame[1] & 0xff) == 0x66)) {
			return out;	// neither header: no answer
		}
		int start = hgs ? 4 : 2;
		int end = hgs ? Math.min(frame.length, 4 + HGS_PAYLOAD) : frame.length;
		byte[] p = new byte[Math.max(end - start, 0) + 8];	// missing bytes read as 0
		if (end > start) {
			System.arraycopy(frame, start, p, 0, end - start);
		}
		int id = p[0];
		int axis = (id & 0x7f) - 1;	// 1..3 (or 0x81..0x83) -> 0..2
		boolean axisOk = axis >= 0 && axis < 3;

		switch (p[1]) {
		case -124: {
			byte[] a = angles();
			out.add(frame(hgs, id, -124, a[0], a[1], a[2], a[3], a[4], a[5], battery, mode));
			if (lapseRunning) {
				if (lapseCountdown > 0) {
					lapseCountdown--;
				} else {
					out.add(frame(hgs, id, 74, 2));
				}
			}
			break;
		}
		case -123:
			out.add(frame(hgs, 1, -123, follow[0], rocker[0], dead[0]));
			out.add(frame(hgs, 2, -123, follow[1], rocker[1], dead[1]));
			out.add(frame(hgs, 3, -123, follow[2], rocker[2], dead[2], direction, charging));
			break;
		case -111:
			out.add(frame(hgs, id, -111, trimPitch, trimRoll));
			break;
		case 48:
		case -128:
		case -126:
			if (axisOk) {
				int[] target = p[1] == 48 ? follow : p[1] == -128 ? rocker : dead;
				target[axis] = p[2] & 0xff;
				out.add(frame(hgs, id, p[1], p[2]));
			}
			break;
		case -110:
			if ((id & 0xff) == 0x81) {
				trimPitch = p[2];
			} else if ((id & 0xff) == 0x82) {
				trimRoll = p[2];
			}
			out.add(frame(hgs, id, -110, p[2]));
			break;
		case -127:
			if (axisOk) {
				motor[axis] = p[2] & 0xff;
				out.add(frame(hgs, id, -127, p[2]));
			}
			break;
		case -125:
			for (int i = 0; i < 3; i++) {
				out.add(frame(hgs, i + 1, -125, motor[i], coefficient[i]));
			}
			break;
		case 69:
			direction = p[2] & 0xff;
			out.add(frame(hgs, id, 69, p[2]));
			break;
		case -106:
			charging = p[2] != 0 ? 1 : 0;
			out.add(frame(hgs, id, -106, p[2]));
			break;
		case 76:
			restoreSettings();
			out.add(frame(hgs, id, 76));
			break;
		case -15:
			out.add(frame(hgs, id, -15));
			break;
		case -104:
			roll = (short) ((p[2] & 0xff) | (p[3] & 0xff) << 8) / 182.0;
			out.add(frame(hgs, id, -104, p[2], p[3]));
			break;
		case 52:
			out.add(frame(hgs, id, 52, 0, 0, firmwareLow, firmwareHigh));
			break;
		case 64:
		case 65: {
			int[] v = p[1] == 64 ? gyroCalib : attCalib;
			out.add(frame(hgs, id, p[1], v[0], v[0] >> 8, v[1], v[1] >> 8, v[2], v[2] >> 8));
			break;
		}
		case 72: {
			byte[] a = angles();
			out.add(frame(hgs, id, 72, p[2], a[0], a[1], a[2], a[3], a[4], a[5]));
			break;
		}
		case 32:
			mode = p[2] & 0xff;
			break;
		case 100:
			pitch = clamp(pitch + p[2] / 10.0);
			roll = clamp(roll);
			yaw = wrap(yaw + p[3] / 10.0);
			break;
		case 71:
			pitch = roll = yaw = 0;
			break;
		case -103:
			lapseInterval = (p[2] & 0xffL) | (p[3] & 0xffL) << 8 | (p[4] & 0xffL) << 16 | (p[5] & 0xffL) << 24;
			break;
		case 74:
			lapseRunning = p[2] != 0;
			lapseCountdown = LAPSE_POLLS;
			break;
		default:	// 78 (reverse) and anything unknown: no state, no reply
			break;
		}
		return out;
	}

	/** Resets the settings (not attitude, battery, mode or calibration) to the defaults. */
	private void restoreSettings() {
		for (int i = 0; i < 3; i++) {
			follow[i] = DEF_FOLLOW;
			rocker[i] = DEF_ROCKER;
			dead[i] = DEF_DEAD;
			motor[i] = DEF_MOTOR[i];
			coefficient[i] = DEF_COEFFICIENT;
		}
		trimPitch = DEF_TRIM_PITCH;
		trimRoll = DEF_TRIM_ROLL;
		direction = DEF_DIRECTION;
		charging = DEF_CHARGING;
	}

	/** pitch, roll, yaw as low/high bytes of degrees*182, negative angles as 360 - |angle|. */
	private byte[] angles() {
		double[] d = {pitch, roll, yaw};
		byte[] b = new byte[6];
		for (int i = 0; i < 3; i++) {
			int v = (int) Math.round((d[i] + 360) % 360 * 182);
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	private static double clamp(double deg) {
		return Math.max(-90, Math.min(90, deg));
	}

	private static double wrap(double deg) {
		while (deg > 180) {
			deg -= 360;
		}
		while (deg < -180) {
			deg += 360;
		}
		return deg;
	}

	/** Builds {id, cmd, contents...} (each value's low byte) in the HG or HGS layout. */
	private static byte[] frame(boolean hgs, int id, int cmd, int... contents) {
		byte[] payload = new byte[2 + contents.length];
		payload[0] = (byte) id;
		payload[1] = (byte) cmd;
		for (int i = 0; i < contents.length; i++) {
			payload[2 + i] = (byte) contents[i];
		}
		if (!hgs) {
			byte[] f = new byte[2 + payload.length];
			f[0] = (byte) 0xbb;
			f[1] = (byte) 0x66;
			System.arraycopy(payload, 0, f, 2, payload.length);
			return f;
		}
		byte[] f = new byte[HGS_LENGTH];
		f[0] = (byte) 0xaa;
		f[1] = (byte) 0x55;
		System.arraycopy(payload, 0, f, 4, Math.min(payload.length, HGS_PAYLOAD));
		byte sum = 0;
		for (int i = 2; i <= 17; i++) {
			sum += f[i];
		}
		f[18] = sum;
		return f;
	}
}
