/*
 * Turns raw USB frames from the gimbal into a payload byte list, reads its command byte and
 * forwards the result as a Message to a static UI handler of one of several activities, often
 * after writing decoded values into that activity's static fields. handleData passes a buffer to
 * updateReceivedDataHG, which picks dataCheckHGSOK or dataCheckHGOK by product, keeps the payload
 * in the static getData and reads it by index through the recvToGimbal helpers. getData is emptied
 * after each frame, so those helpers only see data during one dispatch. dataCheckHGSOK keeps a
 * partial frame in listData and isDataOK across calls, so buffers must arrive in their order on
 * the wire.
 */
package com.velronor.miniGimbal;

import android.os.Bundle;
import android.os.Message;

import com.hoho.android.usbserial.util.HexDump;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataCheckBase implements Constants {
	public static String TAG = "ll/DataCheckBase--";
	/**
	 * Command byte of the last parsed payload, kept signed, so values above 0x7F match negative
	 * case labels: 0x98 is 152 - 256 = -104.
	 */
	static byte CMD;
	/**
	 * Payload that the recvToGimbal helpers index into; replaced by an empty list after each
	 * dispatch and after any parse failure.
	 */
	static List<Byte> getData;
	private static int id;

//=============================usb data protocol====================================
	static int dataRecvNo0_head = 0;
	/**
	 * Positions in the raw buffer of the two header bytes that both frame parsers compare.
	 */
	static int dataRecvNo1_head = 1;
	static int dataRecvNo2_length_L = 2;
	static int dataRecvNo3_length_H = 3;
	/**
	 * Positions in the payload rather than the raw buffer. The HGS path starts the payload at
	 * buffer[4] and the HG path at buffer[2], so CONTENT1 is buffer[6] or buffer[4].
	 */
	private static int IDIndex = 0;
	private static int CMDIndex = 1;
	private static int CONTENT1 = 2;
	private static int CONTENT2 = 3;
	private static int CONTENT3 = 4;
	private static int CONTENT4 = 5;
	private static int CONTENT5 = 6;
	private static int CONTENT6 = 7;
	private static int CONTENT7 = 8;
	private static int CONTENT8 = 9;

	//=============================usb data==============================================
	static List<Byte> listData = new ArrayList<Byte>();
	static boolean End = false;
	static int isDataOK = 0;
	/**
	 * Loop index shared by the loops in dataCheckHGSOK rather than a local.
	 */
	static int dataPointer = 0;
	static byte temp = 0x00;
	static int listDataSize = 0;
	private static byte[] longData;


	/**
	 * Parses one buffer and sends at most one message. A null from the parser means no usable
	 * frame yet and nothing is sent. A payload shorter than two bytes throws at the command read
	 * and is caught by the first handler. In most cases msg.what equals the command byte and arg1
	 * carries a code built from the id byte.
	 */
	public static void updateReceivedDataHG(byte[] buffer) {
		Message msg = new Message();
		int snReady = 0;
		List<Byte> dataListHGS = null;
		try {
			// The product string alone decides the frame format, so the two formats are never
			// tried one after the other.
			if("HGS".equals(DataUtils.getProduct())) {
				getData = dataCheckHGSOK(buffer);
				if (getData == null) return;	
				// Index 1 is the command byte after header stripping. In the HG path that is
				// buffer[3], and in the HGS path it is buffer[5].
				CMD = getData.get(CMDIndex);
				System.out.println(TAG+ "HGS CMD =  " + CMD);
			}
			else {
				getData = dataCheckHGOK(buffer);
				if (getData == null) return;
				CMD = getData.get(CMDIndex);
				System.out.println(TAG+ "HG5  CMD =  " + CMD);
			}

		}
		catch(Exception e) {
			e.printStackTrace();
			getData = new ArrayList<Byte>();
			return;
		}
		
		System.out.println(TAG+ "CMD =  " + CMD);
		// dispatch the received command byte to the matching screen
		try {
		// Case labels are signed byte values, matching CMD.
		switch(CMD) {
		case -104: {
			msg.what = -104;
			ControlActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -128: {
			msg.what = -128;
			// Masking the high bit makes ids 0x01 and 0x81 both give 1, so arg1 becomes 801 for
			// either.
			msg.arg1 = recvToGimbal(IDIndex) & 0x7f;
			msg.arg1 += 800;
			SettingActivity.uIViewHandler.sendMessage(msg);

			break;
		}
		case -126: {
			msg.what = -126;
			msg.arg1 = recvToGimbal(IDIndex) & 0x7f;
			msg.arg1 += 820;
			SettingActivity.uIViewHandler.sendMessage(msg);

			break;			
		}

		case 48: {
			msg.what = 48;
			msg.arg1 = recvToGimbal(IDIndex) & 0x7f;
			msg.arg1 += 300;
			SettingActivity.uIViewHandler.sendMessage(msg);

			break;			}

		case -127: {
			msg.what = -127;
			id = recvToGimbal(IDIndex);
			// Accepts each id with or without its high bit; any other id leaves arg1 at 0 and the
			// message is still sent.
			if(id == 1 || id == 0x81) {
				msg.arg1 = 811;
			}
			if(id == 2 || id == 0x82) {
				msg.arg1 = 812;
			}
			if(id == 3 || id == 0x83) {
				msg.arg1 = 813;
			}
			SettingMotorActivity.uIViewHandler.sendMessage(msg);

			break;
		}

		case -125: {
			msg.what = -125;
			id = recvToGimbal(IDIndex);
			if(id == 1 || id == 0x81) {
				msg.arg1 = 831;
				// CONTENT2 is read only when the screen has said it shows coefficients; otherwise
				// the stored coefficient keeps its old value.
				SettingMotorActivity.motorPitch = recvToGimbal(CONTENT1);
				//calibration coefficient
				if(SettingMotorActivity.hasCoefficients) {
					SettingMotorActivity.coefficientPitch = recvToGimbal(CONTENT2);
				}
			}
			if(id == 2 || id == 0x82) {
				msg.arg1 = 832;
				SettingMotorActivity.motorRoll = recvToGimbal(CONTENT1);
				if(SettingMotorActivity.hasCoefficients) {
					SettingMotorActivity.coefficientRoll = recvToGimbal(CONTENT2);
				}
			}
			if(id == 3  || id == 0x83) {
				msg.arg1 = 833;
				SettingMotorActivity.motorYaw = recvToGimbal(CONTENT1);
				if(SettingMotorActivity.hasCoefficients) {
					SettingMotorActivity.coefficientYaw = recvToGimbal(CONTENT2);
				}
			}
			SettingMotorActivity.uIViewHandler.sendMessage(msg);

			break;
		}

		case -124:	{
			msg.what = -124;
			// Each angle comes from a low byte then a high byte; see recvToGimbalDegree for the
			// scaling.
			ControlActivity.pitch = recvToGimbalDegree(CONTENT1, CONTENT2);
			ControlActivity.roll = recvToGimbalDegree(CONTENT3, CONTENT4);
			ControlActivity.yaw = recvToGimbalDegree(CONTENT5, CONTENT6);
			ControlActivity.batteryPercent = recvToGimbal(CONTENT7);
			ControlActivity.gimbalState = recvToGimbal(CONTENT8);
			System.out.println(TAG + "--- ControlActivity.batteryPercent:" + ControlActivity.batteryPercent);

			ControlActivity.uIViewHandler.sendMessage(msg);

			break;
		}

		case -123: {
			msg.what = -123;
			id = recvToGimbal(IDIndex);
			if(id == 1|| id == 0x81) {
				msg.arg1 = 851;
				SettingActivity.followPitch = recvToGimbal(CONTENT1);
				SettingActivity.rockerPitch = recvToGimbal(CONTENT2);
				SettingActivity.deadPitch = recvToGimbal(CONTENT3);
			}
			if(id == 2||id == 0x82) {
				msg.arg1 = 852;
				SettingActivity.followRoll = recvToGimbal(CONTENT1);
				SettingActivity.rockerRoll = recvToGimbal(CONTENT2);
				SettingActivity.deadRoll = recvToGimbal(CONTENT3);
			}

			// Unlike the other id checks in this switch, 0x80 is also taken as the third axis
			// here.
			if(id == 0x80 || id == 3|| id == 0x83) {
				msg.arg1 = 853;
				SettingActivity.followYaw = recvToGimbal(CONTENT1);
				SettingActivity.rockerYaw = recvToGimbal(CONTENT2);
				SettingActivity.deadYaw = recvToGimbal(CONTENT3);
				SettingActivity.joysDire = recvToGimbal(CONTENT4);
				// CONTENT5 is read only when hasCharging is set, so a shorter payload is enough
				// otherwise.
				if(SettingActivity.hasCharging) {
					SettingActivity.chargingFun = recvToGimbal(CONTENT5);
				}
			}
			System.out.println(TAG+ "CMD =  " + CMD + "arg1 = " + msg.arg1
					+ "data = " 
					+recvToGimbal(CONTENT1) + " " +recvToGimbal(CONTENT2) + " "+ recvToGimbal(CONTENT3)
					+" chargingFun = "+ SettingActivity.chargingFun);
			SettingActivity.uIViewHandler.sendMessage(msg);

			break;
		}

		case -111: {
			msg.what = -111;
			msg.arg1 = 911;
			// recvToGimbalInt keeps the sign, so a trim byte of 0xFE is stored as -2.
			SettingActivity.pitchTrim = recvToGimbalInt(CONTENT1);
			SettingActivity.rollTrim = recvToGimbalInt(CONTENT2);
			System.out.println(TAG + "CMD =  " + "arg1 = " + msg.arg1
					+ "data = " + "\n"
					+ recvToGimbal(CONTENT1) + " " + recvToGimbal(CONTENT2));
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -110: {
			msg.what = -110;
			id = recvToGimbal(IDIndex);
			if(id == 1 || id == 0x81) {
				msg.arg1 = 921;
			}
			if(id == 2 || id == 0x82) {
				msg.arg1 = 922;
			}
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -15:	{
			msg.what = -15;
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -106:	{

			msg.what = -106;
			Utils.isBackground(SettingActivity.context);
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -32: {
			int flag = recvToGimbal(CONTENT1);
			// recvToGimbal gives the unsigned value, which is what makes the comparison with 0xff
			// able to match.
			if(flag == 0xff){
				msg.what = -32;
			}
			else {
				msg.what = -17;
			}				

			UpgradeActivity.uIViewHandler.sendMessage(msg);

			break;			
		}

		case -13: {
			msg.what = -13;
			CalibAttActivity.uIViewHandler.sendMessage(msg);
			break;			
		}

		case 1:	{
			msg.what = 1;
			CalibAttActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 2:	{
			msg.what = 2;
			CalibAttActivity.uIViewHandler.sendMessage(msg);

			break;
		}
		
		case 76:	{
			msg.what = 76;
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 64: {
			// Each value is a signed 16-bit pair from recvToGimbal(x, y), cast from float to int.
			int[] gyroCalibdata = {(int) recvToGimbal(CONTENT1, CONTENT2),
					(int) recvToGimbal(CONTENT3, CONTENT4), (int) recvToGimbal(CONTENT5, CONTENT6)};
			CalibAttActivity.gyroCalib1 = gyroCalibdata[0];
			CalibAttActivity.gyroCalib2 = gyroCalibdata[1];
			CalibAttActivity.gyroCalib3 = gyroCalibdata[2];
			msg.what = 64;
			CalibAttActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 65: {
			int[] attCalibdata = {(int) recvToGimbal(CONTENT1, CONTENT2),
					(int) recvToGimbal(CONTENT3, CONTENT4), (int) recvToGimbal(CONTENT5, CONTENT6)};
			CalibAttActivity.attCalib1 = attCalibdata[0];
			CalibAttActivity.attCalib2 = attCalibdata[1];
			CalibAttActivity.attCalib3 = attCalibdata[2];
			msg.what = 65;
			CalibAttActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 69: {
			msg.what = 69;
			msg.arg1 = recvToGimbal(CONTENT1);
			System.out.println(TAG + "--- msgNum:" + msg.arg1);
			// Only a single set bit maps to its own code; any other value, such as 0x03 or 0,
			// gives 4500.
			if(msg.arg1 == 0x01) {
				msg.arg1 = 451;
			}
			else if(msg.arg1 == 0x02) {
				msg.arg1 = 452;
			}
			else if(msg.arg1 == 0x04) {
				msg.arg1 = 454;
			} 
			else if(msg.arg1 == 0x08) {
				msg.arg1 = 458;
			}
			else if(msg.arg1 == 0x10) {
				msg.arg1 = 4510;
			}
			else if(msg.arg1 == 0x20) {
				msg.arg1 = 4520;
			} 
			else {
				msg.arg1 = 4500;
			}
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 73: {
			msg.what = 73;
			msg.arg1 = recvToGimbal(IDIndex) & 0x7f;
			msg.arg1 += 490;
			SettingActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 74:	{
			msg.what = 74;
			msg.arg1 = recvToGimbalInt(CONTENT1);
			ControlActivity.uIViewHandler.sendMessage(msg);
			break;
		} 

		case 72: {
			msg.what = 72;
			// arg1 is the signed first content byte, and three angles follow in low/high pairs
			// from CONTENT2 to CONTENT7, passed in the Bundle under "param".
			msg.arg1 = recvToGimbalInt(CONTENT1);
			double[] getdata = new double[3];
			Bundle b = new Bundle();
			getdata[0] = recvToGimbalDegree(CONTENT2, CONTENT3);
			getdata[1] = recvToGimbalDegree(CONTENT4, CONTENT5);
			getdata[2] = recvToGimbalDegree(CONTENT6, CONTENT7);
			b.putDoubleArray("param", getdata);
			msg.setData(b);
			ControlActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case 52:	{
			// The two bytes are sent apart as arg1 and arg2 and are not combined here.
			int low = recvToGimbal(CONTENT3);
			int high = recvToGimbal(CONTENT4);
			msg.what = 52;
			msg.arg1 = low;
			msg.arg2 = high;
			UpgradeActivity.uIViewHandler.sendMessage(msg);
			System.out.println(TAG + "--- GET_IMG_VERSION :"
					+ low + " " + high);
			break;
		}

		case -29:	{
			msg.what = -29;
			int img = recvToGimbal(IDIndex);
			int frameNum = recvToGimbal(CONTENT1);
			// An image number outside 1 to 3, with or without the high bit, leaves arg1 and arg2
			// at 0.
			if(img == 1 || img == 0x81) {
				msg.arg1 = 1;
				msg.arg2 = frameNum;
			}
			if(img == 2 || img == 0x82) {
				msg.arg1 = 2;
				msg.arg2 = frameNum;
			}
			if(img == 3 || img == 0x83) {
				msg.arg1 = 3;
				msg.arg2 = frameNum;
			}
			UpgradeActivity.uIViewHandler.sendMessage(msg);
			break;
		}

		case -100: {
			msg.what = -100;
			// While snReady is 0 this returns at once, without sending and without the getData
			// reset at the end of the method.
			if(snReady != 0) {
				byte[] snData = new byte[16];
				for(int i = 0; i < 16; i++) {				
					snData[i] = dataListHGS.get(i+2);
				}			
				String SN = bytesToAscii(snData, 0, snData.length);

				Bundle bundle = new Bundle();
				bundle.putString("sn", SN);
				msg.setData(bundle);
				UpgradeActivity.uIViewHandler.sendMessage(msg);
				System.out.println("GET_IMG_SN GET DATA finish");
				break;
			}			

			return;
		}

		default:	break;
		}
		}
		catch(IndexOutOfBoundsException e) {
			// A case that reads past the end of the payload stops here before its sendMessage, so
			// nothing is sent for that frame.
			e.printStackTrace();
			getData = new ArrayList<Byte>();
			return;
		}

		// Clearing getData keeps a later call from reading this frame's bytes.
		getData = new ArrayList<Byte>();

	}

	/**
	 * Returns null for a null or empty array, a negative offset, a non-positive length or a range
	 * past the end. ISO-8859-1 maps each byte to the char of the same value from 0 to 255, so 16
	 * bytes give a 16-char string; if the charset lookup fails, null is returned.
	 */
	public static String bytesToAscii(final byte[] bytes, final int offset, final int dataLen) {
		if ((bytes == null) || (bytes.length == 0) || (offset < 0) || (dataLen <= 0) || (offset >= bytes.length) || ((bytes.length - offset) < dataLen)) {
			return null;
		}

		String asciiStr = null;
		byte[] data = new byte[dataLen];
		System.arraycopy(bytes, offset, data, 0, dataLen);
		try {
			asciiStr = new String(data, "ISO8859-1");	
		} catch (UnsupportedEncodingException e) {

		}
		return asciiStr;
	}


	/**
	 * Empties the list in place, one element at a time, through its iterator.
	 */
	public static void removeList(List<Byte> list){  
		Iterator<Byte> iter = list.iterator();  
		while(iter.hasNext()) {
			iter.remove();  
		} 
	}  


	public static void handleData(byte[] data){
		updateReceivedDataHG(data);
	}

	/**
	 * Unsigned value of the byte via its two-digit hex form: (byte)0x9C gives "9C" and then 156.
	 */
	public static int hex2Int(byte data){
		return Integer.parseInt(HexDump.toHexString(data),16);
	}

	/**
	 * Small state machine: state 0 needs buffer[0] to be 0xbb, state 1 needs buffer[1] to be 0x66,
	 * and state 2 copies everything from buffer[2] on. A wrong header byte returns null, but an
	 * exception while reading a header byte moves on to the next state. A buffer with only the two
	 * header bytes copies nothing and so returns null.
	 */
	public static List<Byte> dataCheckHGOK(byte[] buffer) {
		List<Byte> listRecv = new ArrayList<Byte>();  
		//=====================check data===========================
		int dataFlag = 0;
		// Local that hides the static field of the same name; it is set once at least one byte has
		// been copied.
		int isDataOK = 0;
		while(true){
			switch(dataFlag){
			case 0: {
				try {
					if(HexDump.toHexString(buffer[dataRecvNo0_head]).equals(HexDump.toHexString((byte)0xbb))){
						dataFlag = 1;
					}
					else{
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					dataFlag = 1;
				}

				break;
			}

			case 1: {
				try {
					if(HexDump.toHexString(buffer[dataRecvNo1_head]).equals(HexDump.toHexString((byte)0x66))){
						dataFlag = 2;
						System.out.println("data:2");
					}
					else{
						return null;
					}
				} catch (Exception e) {

					e.printStackTrace();
					dataFlag = 2;
				}

				break;
			}

			case 2: {
				try{
					int bufferSize = buffer.length;
					//取出需要的数据
					for(int i = 2; i < bufferSize; i++) {
						listRecv.add(buffer[i]);
						isDataOK = 1;
					}
					dataFlag = 3;			
				}
				catch (Exception e) {
					dataFlag = 3;
				}

				break;
			}

			default: {
				return null;
			}

			}//end switch
			// State 2 always sets 3, so the loop runs at most three rounds.
			if(dataFlag == 3) {
				break;}
		}//end while
		if(isDataOK != 1) {
			listRecv = null;
		}
		return listRecv;
	}

	/**
	 * Reads frames that start with 0xaa 0x55. The payload runs from index 4 to the third-to-last
	 * byte, dropping the header, bytes 2 and 3 and the last two bytes. Only 20-byte buffers are
	 * checked against a checksum; frames of other lengths are taken as they are. A buffer without
	 * the header returns null.
	 */
	public static List<Byte> dataCheckHGSOK(byte[] buffer) {
		List<Byte> listRecv = null;  
		//=====================check data===========================
		int bufferSize = buffer.length;
		// isDataOK is static and persists between calls. While it is 1, the next buffer of any
		// length other than 20 is taken as the tail of a long frame. A 20-byte buffer in that
		// state is a frame of its own: the stored head is dropped and the buffer read anew.
		if(isDataOK == 1){
			if(bufferSize != 20)		//rest of a long buffer, assemble the whole frame
			{
				dataPointer = 0;
				while(dataPointer < bufferSize){					
					listData.add(buffer[dataPointer]);
					dataPointer++;
				}
				// The assembled frame still starts with the stored header, so copying from 4 to
				// size - 3 drops the same bytes as a single frame. A 20-byte head plus a 12-byte
				// tail gives 32 bytes and a payload of indexes 4 to 29, which is 26 bytes.
				dataPointer = 4;
				listRecv = new ArrayList<Byte>();
				while(dataPointer < listData.size()-2) {
					listRecv.add(listData.get(dataPointer));
					dataPointer++;
				}
				listData = new ArrayList<Byte>();
				isDataOK = 0;
			}
			else {
				listData = new ArrayList<Byte>();
				isDataOK = 0;
				// The recursive call sees isDataOK at 0, so it goes one level deep only.
				return dataCheckHGSOK(buffer);
			}
		}
		else if(bufferSize > dataRecvNo1_head
				&& HexDump.toHexString(buffer[dataRecvNo0_head]).equals(HexDump.toHexString((byte)0xaa))
				&& HexDump.toHexString(buffer[dataRecvNo1_head]).equals(HexDump.toHexString((byte)0x55)))
		{
			if(bufferSize == 20) {
				byte temp =0;
				// For 20 bytes this sums buffer[2] through buffer[17] into a byte, wrapping modulo
				// 256, and compares the result with buffer[18]; buffer[19] is not checked.
				for(int i = 2; i <= bufferSize -3/*checksum*/; i++) {
					temp += buffer[i];
				}

				if(buffer[bufferSize -2] == temp) {  
					listRecv = new ArrayList<Byte>();
					for(dataPointer = 4; dataPointer < bufferSize -2/*checksum*/; dataPointer++) {
						listRecv.add(buffer[dataPointer]);
					}
				}
				else {
					// checksum mismatch: first part of a long frame, keep it and wait for the rest
					isDataOK = 1;
					for(dataPointer=0; dataPointer < bufferSize; dataPointer++) {
						listData.add(buffer[dataPointer]);
					}
					longData = new byte[buffer.length];
					System.arraycopy(buffer, 0, longData, 0, buffer.length);
				}
			}
			else {

				listRecv = new ArrayList<Byte>();
				for(dataPointer = 4; dataPointer < bufferSize -2/*checksum*/; dataPointer++) {
					listRecv.add(buffer[dataPointer]);
				}
			}

			return listRecv;
		}
		return listRecv;
	}

	
	/**
	 * Byte sum of every element, wrapping: 0x80 + 0x90 = 0x110 gives 0x10. An empty list gives 0,
	 * and a null element throws when unboxed.
	 */
	public static byte getCheckSum (List<Byte> alist) {
		byte temp = 0;
		for(Byte a:alist){
			temp += a;
		}
		return temp;          
	}

	/**
	 * Returns the command byte at index 1, or 0 for a null list; a list shorter than two bytes
	 * throws.
	 */
	public static byte dataCheckStateHG(List<Byte> StateData){
		byte cmd;
		if(StateData == null) {
			cmd = 0;
		}
		else {
			cmd = StateData.get(CMDIndex);
		}
		return cmd;
	}

	/**
	 * Signed value of the payload byte, from -128 to 127: 0xFF gives -1.
	 */
	public static int recvToGimbalInt(int x){
		return getData.get(x);
	}

	/**
	 * Unsigned value of the payload byte, from 0 to 255: 0xFF gives 255.
	 */
	public static int recvToGimbal(int x){
		return Integer.parseInt(HexDump.toHexString(getData.get(x)),16);
	}

	/**
	 * Builds an unsigned 16-bit value from a low then a high byte, divides it by 182.0 and
	 * subtracts 360 above 180. Bytes 0x00, 0x40 give 16384 / 182 = 90.02; bytes 0x00, 0xC0 give
	 * 49152 / 182 = 270.07, which becomes -89.93.
	 */
	public static float recvToGimbalDegree(int x,int y){
		int ix;
		int iy;
		float recvxy;
		ix = Integer.parseInt(HexDump.toHexString(getData.get(x)),16);
		iy = Integer.parseInt(HexDump.toHexString(getData.get(y)),16);

		recvxy = (iy<<8) + ix;
		recvxy = (float) (recvxy/182.0);
		if(recvxy>180)
			recvxy=recvxy-360;
		return recvxy;
	}

	/**
	 * Shares its name with the one-argument recvToGimbal; the two int arguments choose this signed
	 * 16-bit form, which returns a whole number as a float.
	 */
	public static float recvToGimbal(int x,int y){
		int ix;
		int iy;
		float recvxy;
		// Low byte then high byte, read as a signed 16-bit value. 0xFFFF = 65535 becomes -1 and
		// 0x8000 = 32768 becomes -32768.
		ix = Integer.parseInt(HexDump.toHexString(getData.get(x)),16);
		iy = Integer.parseInt(HexDump.toHexString(getData.get(y)),16) * 256;
		recvxy = ix + iy;
		if(recvxy>=32768)
			recvxy=recvxy-65536;
		System.out.println(TAG + "result " + recvxy);

		return recvxy;
	}


}
