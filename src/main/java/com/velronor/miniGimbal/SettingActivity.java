/*
 * Shows a gimbal's settings on sliders and toggles, writes each change to the device, and asks
 * whether to save before leaving. onCreate builds the views and dialogs, shows a wait dialog and
 * starts Thread_Title, which each second has its handler call readRunnable on the main thread.
 * readRunnable keeps requesting the settings and then the trim until uIViewHandler has filled the
 * sliders and set the matching flags; it then allows slider sends and stops the loop. Slider
 * releases, long touches and toggles send values through funSendSettingSeekbar or DataUtils, and
 * the write replies set the change flags that the exit paths check. Almost all of this state is
 * held in static fields, because the static uIViewHandler reads and writes it.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.velronor.GimSet.R;

import java.util.concurrent.TimeUnit;

/**
 * One instance is the listener for every slider and click target that findView wires, so
 * onProgressChanged, onStopTrackingTouch and onClick each dispatch on the view id.
 */
public class SettingActivity extends Activity implements Constants,SeekBar.OnSeekBarChangeListener,View.OnClickListener{
	
	/**
	 * Its click is handled by onBtnClick, which switches on the view id; no listener is attached
	 * to it in this class.
	 */
	private Button btnSettingRestore;

	//开关图标
	public static ImageView imgFollowPitch;
	/**
	 * Status icon for each row. A slider release sets it to state_wait, a read reply to state_ok
	 * and a write reply to state_succse.
	 */
	public static ImageView imgFollowRoll;
	public static ImageView imgFollowYaw;
	public static ImageView imgRockerPitch;
	public static ImageView imgRockerRoll;
	public static ImageView imgRockerYaw;
	public static ImageView imgDeadPitch;
	public static ImageView imgDeadRoll;
	public static ImageView imgDeadYaw;
	public static ImageView imgTrimPitch;
	public static ImageView imgTrimRoll;

	//加减按钮
	private static MyAddSubBtn imgFollowPitchAdd;
	/**
	 * Step buttons. The long-touch listeners in initAddSub move the matching slider by one and
	 * send the new value.
	 */
	private static MyAddSubBtn imgFollowRollAdd;
	private static MyAddSubBtn imgFollowYawAdd;
	private static MyAddSubBtn imgRockerPitchAdd;
	private static MyAddSubBtn imgRockerRollAdd;
	private static MyAddSubBtn imgRockerYawAdd;
	private static MyAddSubBtn imgDeadPitchAdd;
	private static MyAddSubBtn imgDeadRollAdd;
	private static MyAddSubBtn imgDeadYawAdd;
	private static MyAddSubBtn imgTrimPitchAdd;
	private static MyAddSubBtn imgTrimRollAdd;
	private static MyAddSubBtn imgFollowPitchSub;
	private static MyAddSubBtn imgFollowRollSub;
	private static MyAddSubBtn imgFollowYawSub;
	private static MyAddSubBtn imgRockerPitchSub;
	private static MyAddSubBtn imgRockerRollSub;
	private static MyAddSubBtn imgRockerYawSub;
	private static MyAddSubBtn imgDeadPitchSub;
	private static MyAddSubBtn imgDeadRollSub;
	private static MyAddSubBtn imgDeadYawSub;
	private static MyAddSubBtn imgTrimPitchSub;
	private static MyAddSubBtn imgTrimRollSub;

	//开关
	private static ImageView btnRockerpitch;
	/**
	 * Toggle images whose on/off drawable mirrors isRockerpitchRever, isRockerYawRever and
	 * openCharging.
	 */
	private static ImageView btnRockerYaw;
	private static ImageView btnChargingFunction;
	/**
	 * findView makes this row visible only when hasCharging is true; otherwise its visibility
	 * comes from the layout.
	 */
	private static TableRow TRChargingFunction;
	private static TableRow TRMonitorSettings;
	
	//方向
	public static RadioButton rbtnRockerPitchYes;
	public static RadioButton rbtnRockerPitchNo;
	public static RadioButton rbtnRockerYawYes;
	public static RadioButton rbtnRockerYawNo;

	//滑块
	public static SeekBar sbarFollowPitch;
	/**
	 * Slider progress is offset from the device value. Follow and rocker sliders use value minus
	 * Min, dead-zone sliders use the raw value, and trim sliders use value plus 40. For example,
	 * followPitch 30 becomes progress 20 and is sent back as 20 + 10 = 30.
	 */
	public static SeekBar sbarFollowRoll;
	public static SeekBar sbarFollowYaw;
	public static SeekBar sbarRockerPitch;
	public static SeekBar sbarRockerRoll;
	public static SeekBar sbarRockerYaw;
	public static SeekBar sbarDeadPitch;
	public static SeekBar sbarDeadRoll;
	public static SeekBar sbarDeadYaw;
	public static SeekBar sbarTrimPitch;
	public static SeekBar sbarTrimRoll;

	// 数值
	private static TextView txtFollowPitch;
	/**
	 * Labels refreshed by onProgressChanged. The trim labels are also set directly by
	 * uIViewHandler when a trim read arrives.
	 */
	private static TextView txtFollowRoll;
	private static TextView txtFollowYaw;
	private static TextView txtRockerPitch;
	private static TextView txtRockerRoll;
	private static TextView txtRockerYaw;
	private static TextView txtDeadPitch;
	private static TextView txtDeadRoll;
	private static TextView txtDeadYaw;
	private static TextView txtTrimPitch;
	private static TextView txtTrimRoll;

	private static String TAG = "ll/SettingActivity--";
	/**
	 * Set by every acknowledged write and by the charging toggles. Exit paths prompt while it is
	 * true and isSettingSave is false.
	 */
	public static boolean isSettingChanged = false;//已经要保存设置
	/**
	 * Set when the device acknowledges a save (-15). While the loading loop runs, it adds a second
	 * wait to each tick and makes readRunnable finish the activity.
	 */
	private static boolean isSettingSave = false;//已经保存设置
	/**
	 * Set by any trim write reply. onCreate clears it, and the exit paths then prompt.
	 */
	private static boolean trimDataChanged = false;
	/**
	 * Keeps the Thread_Title loop alive. readRunnable clears it when loading is done, and onPause
	 * and the logo dialog buttons also clear it.
	 */
	private static boolean threadFlag = false;
	/**
	 * Slider releases send to the device only while this is true. It becomes true when loading
	 * completes and false again on a factory-restore reply.
	 */
	private static boolean isInSetting = false;//在设置中
	/**
	 * Set when a restore is confirmed and not cleared in this class, so afterwards every exit path
	 * shows the save prompt.
	 */
	private static boolean isSettingRestore = false;//已经恢复出厂设置
	/**
	 * Becomes true once all three axis read replies have arrived, and stays true. After a restore
	 * the loop therefore re-reads only the trim, and case 76 sends the settings read itself.
	 */
	private boolean getSettingData;//是否已读取到所有角度数据
	private static boolean isRockerpitchRever = false;
	private static boolean isRockerYawRever = false;
	/**
	 * openCharging is the toggle's current state. chargingStatus is the state last read from the
	 * device. The logo exit compares the two to detect an unsaved charging change.
	 */
	private static boolean openCharging = false;//充电功能
	/**
	 * Set in onCreate when the product is "XG1" and never set back to false here.
	 */
	public static boolean hasCharging = false;
	private static boolean chargingStatus = false;
	/**
	 * Only 1 and 0 change the toggle when settings arrive. Any other value, including the initial
	 * -1, leaves it as it was.
	 */
	public static int chargingFun = -1;
	
	//获取信号量
	private static boolean pitchBoo = false;
	/**
	 * Each flag is set by one read reply (851, 852, 853 or -111). readRunnable consumes the three
	 * axis flags together.
	 */
	private static boolean rollBoo = false;
	private static boolean yawBoo = false;
	private static boolean trimBoo = false;

	/**
	 * Device values that uIViewHandler copies onto the sliders when a read reply arrives. This
	 * class only reads them.
	 */
	public static int rockerPitch = 0;
	public static int rockerRoll = 0;
	public static int rockerYaw = 0;
	public static int followPitch = 0;
	public static int followRoll = 0;
	public static int followYaw = 0;
	public static int deadPitch = 0;
	public static int deadRoll = 0;
	public static int deadYaw = 0;
	
	public static int trimPitch = 0;
	public static int trimRoll = 0;
	public static int rollTrim = 0;
	/**
	 * Trim values are in tenths of a degree. For example, pitchTrim -15 gives slider progress 25
	 * and the label "-1.5°".
	 */
	public static int pitchTrim = 0;
	/**
	 * uIViewHandler turns the values 21, 22, 37 and 38 into the two reverse toggles, using the
	 * same table that setRockerData sends.
	 */
	public static int joysDire = 0;
	
	/**
	 * Offset between follow/rocker slider progress and the value sent or shown.
	 */
	private static int Min = 10;

	/**
	 * The latest instance. The static handler casts it to SettingActivity in order to call
	 * startReading after a restore.
	 */
	public static Context context = null;
	static Dialog dialogSure;
	static Dialog dialogCharging;
	static MyProgressDialog dlgWait;
	
	/**
	 * Built in initView. Each one shows a fixed message and is displayed for 1000 when the
	 * matching direction reply arrives.
	 */
	static AutoCloseDialog autoDialogPitchYes;
	static AutoCloseDialog autoDialogPitchNo;
	static AutoCloseDialog autoDialogRollYes;
	static AutoCloseDialog autoDialogRollNo;
	static AutoCloseDialog autoDialogYawYes;
	static AutoCloseDialog autoDialogYawNo;
	static AutoCloseDialog autoDialogSave;
	static AutoCloseDialog autoDialogRestore;
	static AutoCloseDialog autoDialogRocker;
	static AutoCloseDialog autoDialogCharge;
	static String autoDialogTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		context = this;
		if(DataUtils.getProduct().equals("XG1")){
			hasCharging = true;
		}
		// A new visit starts without a pending save prompt. A pause keeps it.
		isSettingChanged = false;
		trimDataChanged = false;
		findView();
		initView();
		initAddSub();
		initDlg();
		dlgWait.show();
		threadFlag = true;
		System.out.println("onCreate");
		new Thread(new Thread_Title()).start();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Registers the instance with SysApplication again when it is brought forward with a new
		// intent.
		SysApplication.getInstance().addActivity(this);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		// Clears the per-read flags so that a resumed visit waits for fresh read replies before it
		// is considered loaded.
		isSettingSave = false;
		pitchBoo = false;
		rollBoo = false;
		yawBoo = false;
		// The loading loop stopped on pause: it runs again and reads trim anew.
		startReading();
		System.out.println("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// trimBoo is cleared as well, so on return the loop asks for the trim again before it
		// enables slider sends.
		super.onPause();
		// Stops the polling loop while the screen is in the background. Pending changes stay, so
		// leaving after a return still asks to save.
		threadFlag = false;
		trimBoo=false;
		isSettingSave = false;
		pitchBoo = false;
		rollBoo = false;
		yawBoo = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SettingMotorActivity reports through the "change" extra whether motor data was altered.
		// A visit without a change keeps an earlier one. Any other result code leaves
		// motorDataChanged as it is.
		switch(resultCode){
			case Activity.RESULT_OK:
				motorDataChanged = motorDataChanged || data.getBooleanExtra("change", false);
				break;
			default:
				break;
		}
	}

	boolean isExit = false;
	/**
	 * Set only from SettingMotorActivity's result and cleared only by the logo dialog buttons.
	 */
	boolean motorDataChanged = false;

	@Override
	public void onBackPressed() {
		saveSettingData();
	}

	/**
	 * Prompts if motor data changed, if a write was acknowledged with no save reply yet, if a
	 * restore was requested, or if trim was written; otherwise it just finishes. Unlike the logo
	 * path, it does not compare openCharging with chargingStatus.
	 */
	public void saveSettingData(){
		if(motorDataChanged || (!isSettingSave&&isSettingChanged) || isSettingRestore||trimDataChanged) {
			// dialogSure is shared with the restore prompt, so its texts and both listeners are
			// set again each time it is used.
			dialogSure.show();
			dlgMainTxt.setText(R.string.setting_no_save_exit);
			dlgMinorTxt.setText(R.string.setting_no_save_exit_txt);
			btnSureYes.setText(R.string.save);
			btnSureNo.setText(R.string.exit);
			btnSureNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSure.dismiss();
					Intent it = new Intent(SettingActivity.this,MainActivity.class);
					// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
					// a new one.
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
					finish();
				}
			});
			btnSureYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogSure.dismiss();
					// Save command. The device's -15 reply is handled in uIViewHandler, but the
					// activity finishes here without waiting for it.
					DataUtils.setSendData_0(0,(byte) -15);//保存设置
					Intent it = new Intent(SettingActivity.this,MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
					finish();
				}
			});

		} else {
			finish();
		}
	}
	/**
	 * Starts the loading loop unless it is running.
	 */
	private void startReading() {
		// The check stops a second loop thread from running at the same time, since both would
		// post ticks.
		if (!threadFlag) {
			threadFlag = true;
			new Thread(new Thread_Title()).start();
		}
	}

	/**
	 * Ticks once a second while threadFlag is true and asks the handler to run readRunnable. After
	 * a save it waits one extra second per tick.
	 */
	class Thread_Title implements Runnable{

		@Override
		public void run() {
			// The loop only ends when threadFlag is false. readRunnable clears it once loading is
			// done, and onPause also clears it.
			while(threadFlag){
				try {
					// Each tick posts message 1 and then repeats until threadFlag is cleared. If
					// isSettingSave is set, the gap between ticks becomes two seconds.
					TimeUnit.MILLISECONDS.sleep(1000);
					Message message= new Message();
					message.what=1;
					handler.sendMessage(message);
					if(isSettingSave){
						TimeUnit.MILLISECONDS.sleep(1000);
					}
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}
		/**
		 * Created without a Looper, so it binds to the thread that constructs Thread_Title. That
		 * thread is the main thread in onCreate, startReading and the handler, so readRunnable
		 * runs on the UI thread.
		 */
		Handler handler=new Handler(){
			public void handleMessage(Message msg){
				readRunnable();
				super.handleMessage(msg);
			}
		};
	}
	
	
	/**
	 * Runs once per tick as a three-step machine. Step one: while not all three axis replies have
	 * arrived, it sends the settings read (-123). Step two: once 851, 852 and 853 have set their
	 * flags, the same call switches to the trim read. Step three: after the -111 reply sets
	 * trimBoo, the next tick enables slider sends, stops the loop and closes the wait dialog.
	 */
	public void readRunnable(){

		if(isSettingSave){//设置保存后返回
			// The one-second sleep blocks the thread running the handler before the activity
			// finishes.
			try {
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException e) {
			}
			finish();
			isSettingSave = false;
		}

		System.out.println(TAG+"pitchBoo "+pitchBoo+" rollBoo "+rollBoo+" yawBoo ="+yawBoo+" trimBoo = "+trimBoo);
		if(pitchBoo &&rollBoo&&yawBoo){
			// The three flags are reset because getSettingData now holds the result, and onResume
			// and onPause clear them for a fresh read.
			pitchBoo=false;
			rollBoo=false;
			yawBoo=false;
			getSettingData = true;
			System.out.println(TAG+"get all setting data");
		}
		if(!getSettingData){
			DataUtils.setSendData_0(0,(byte) -123);//读取设置
		}else if(!trimBoo){
			// Trim read request, repeated every tick until a -111 reply sets trimBoo.
			DataUtils.setSendData_0(-127,(byte) -111);
			System.out.println(TAG+"get all trim data");
		}else{
			isInSetting = true;
			threadFlag = false;
			dlgWait.dismiss();
		}

	}

	/**
	 * 对话框初始化
	 */
	Button btnSureYes,btnSureNo,btnChargingYes, btnChargingNo;
	TextView dlgMainTxt;
	TextView dlgMainTxt1;
	TextView dlgMinorTxt;
	TextView dlgMinorTxt1;
	/**
	 * Builds dialogSure, whose texts vary with each use, the wait dialog, and dialogCharging,
	 * whose texts and buttons are fixed here.
	 */
	private void initDlg(){
		dialogSure = new Dialog(this,R.style.calib_dialog);
		dialogSure.setContentView(R.layout.activity_dialog);
		// Only dialogSure refuses outside touches; dialogCharging keeps the default.
		dialogSure.setCanceledOnTouchOutside(false);
		Window  window = dialogSure.getWindow();
		btnSureYes = (Button) window.findViewById(R.id.btnDlgYes);
		btnSureNo = (Button) window.findViewById(R.id.btnDlgNo);
		dlgMainTxt = (TextView) window.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt = (TextView) window.findViewById(R.id.dlgMinorTxt);

		// Shown in onCreate and dismissed only by readRunnable once loading finishes.
		dlgWait = new MyProgressDialog(SettingActivity.this, getResources().getString(R.string.loading),R.anim.frame);

		dialogCharging = new Dialog(SettingActivity.this,R.style.calib_dialog);
		dialogCharging.setContentView(R.layout.activity_dialog);
		Window  window1 = dialogCharging.getWindow();
		btnChargingYes = (Button) window1.findViewById(R.id.btnDlgYes);
		btnChargingNo = (Button) window1.findViewById(R.id.btnDlgNo);
		dlgMainTxt1 = (TextView) window1.findViewById(R.id.dlgMainTxt);
		dlgMinorTxt1 = (TextView) window1.findViewById(R.id.dlgMinorTxt);
		btnChargingYes.setText(R.string.sure);
		btnChargingNo.setText(R.string.cancel);
		dlgMainTxt1.setText(R.string.charging_main);
		dlgMinorTxt1.setText(R.string.charging_reminder);
		btnChargingYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开启充电功能
				DataUtils.setSendData_1(-127,(byte) -106,1);
				openCharging = true;
				btnChargingFunction.setImageResource(R.drawable.btn_on);
				dialogCharging.dismiss();
				isSettingChanged = true;

			}
		});
		btnChargingNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCharging.dismiss();
			}
		});
	}
	
	/**
	 * Handles device replies. msg.what is the command code and arg1 the status. Write replies mark
	 * a row with a success icon and set isSettingChanged. Read replies fill in the sliders.
	 */
	static Handler uIViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println(TAG+"msg.what = "+msg.what);
			
			int status;
			switch(msg.what){
				// Settings read reply. arg1 851, 852 or 853 selects the axis whose follow, rocker
				// and dead values have arrived.
				case -123:
					status = msg.arg1;
					switch (status) {
						case 851:
							pitchBoo=true;
							System.out.println(TAG+"followPitch= "+followPitch+" rockerPitch="+rockerPitch+" deadPitch ="+deadPitch);
							// Follow and rocker values have Min removed to fit the slider, and
							// dead is used as is. For example, followPitch 25 becomes progress 15,
							// which onProgressChanged shows as "25°/s".
							sbarFollowPitch.setProgress(followPitch-Min);
							sbarRockerPitch.setProgress(rockerPitch-Min);
							sbarDeadPitch.setProgress(deadPitch);
							imgFollowPitch.setBackgroundResource(R.drawable.state_ok);
							imgRockerPitch.setBackgroundResource(R.drawable.state_ok);
							imgDeadPitch.setBackgroundResource(R.drawable.state_ok);
							break;
						case 852:
							rollBoo=true;
							System.out.println(TAG+"followRoll= "+followRoll+" rockerRoll ="+rockerRoll+" deadRoll= "+deadRoll);
							sbarFollowRoll.setProgress(followRoll-Min);
							sbarRockerRoll.setProgress(rockerRoll-Min);
							sbarDeadRoll.setProgress(deadRoll);
							imgFollowRoll.setBackgroundResource(R.drawable.state_ok);
							imgRockerRoll.setBackgroundResource(R.drawable.state_ok);
							imgDeadRoll.setBackgroundResource(R.drawable.state_ok);
							break;
						case 853:
							yawBoo=true;
							System.out.println(TAG+"followYaw= "+followYaw+" rockerYaw="+rockerYaw+" deadYaw= "+deadYaw);
							sbarFollowYaw.setProgress(followYaw-Min);
							sbarRockerYaw.setProgress(rockerYaw-Min);
							sbarDeadYaw.setProgress(deadYaw);
							imgFollowYaw.setBackgroundResource(R.drawable.state_ok);
							imgRockerYaw.setBackgroundResource(R.drawable.state_ok);
							imgDeadYaw.setBackgroundResource(R.drawable.state_ok);
							System.out.println(TAG+" joysDire = "+joysDire);
							// Inverse of setRockerData. The toggles are set without sending
							// anything back, and any other joysDire value leaves them unchanged.
							if(joysDire==21){
								isRockerpitchRever = false;
								btnRockerpitch.setImageResource(R.drawable.btn_off);
								isRockerYawRever = false;
								btnRockerYaw.setImageResource(R.drawable.btn_off);
							}else if(joysDire==22){
								isRockerpitchRever = true;
								btnRockerpitch.setImageResource(R.drawable.btn_on);
								isRockerYawRever = false;
								btnRockerYaw.setImageResource(R.drawable.btn_off);

							}else if(joysDire==37){
								isRockerpitchRever = false;
								btnRockerpitch.setImageResource(R.drawable.btn_off);
								isRockerYawRever = true;
								btnRockerYaw.setImageResource(R.drawable.btn_on);
							}else if(joysDire==38){
								isRockerpitchRever = true;
								btnRockerpitch.setImageResource(R.drawable.btn_on);
								isRockerYawRever = true;
								btnRockerYaw.setImageResource(R.drawable.btn_on);
							}
							if(chargingFun ==1){
								// Both openCharging and chargingStatus are set, so a freshly read
								// state counts as unchanged at the logo exit.
								btnChargingFunction.setImageResource(R.drawable.btn_on);
								openCharging = true;
								chargingStatus = true;
							}else if(chargingFun == 0){
								btnChargingFunction.setImageResource(R.drawable.btn_off);
								openCharging = false;
								chargingStatus = false;
							}

							break;
						default:
							break;
					}



				break;

				// Rocker write replies for the three axes.
				case -128:
					status = msg.arg1;
					switch (status) {
						case 801:
							isSettingChanged = true;
							imgRockerPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 802:
							isSettingChanged = true;
							imgRockerRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 803:
							isSettingChanged = true;
							imgRockerYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
				break;

				// Follow write replies for the three axes.
				case 48:
					status = msg.arg1;
					switch (status) {
						case 301:
							isSettingChanged = true;
							imgFollowPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 302:
							isSettingChanged = true;
							imgFollowRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 303:
							isSettingChanged = true;
							imgFollowYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
				break;
				// Dead-zone write replies for the three axes.
				case -126:
					status = msg.arg1;
					switch (status) {
						case 821:
							isSettingChanged = true;
							imgDeadPitch.setBackgroundResource(R.drawable.state_succse);
							break;
						case 822:
							isSettingChanged = true;
							imgDeadRoll.setBackgroundResource(R.drawable.state_succse);
							break;
						case 823:
							isSettingChanged = true;
							imgDeadYaw.setBackgroundResource(R.drawable.state_succse);
							break;
					}
				break;
				
				case -15:
					// Closes the prompt if it is still open.
					if(dialogSure.isShowing()){
						dialogSure.dismiss();
					}
					// If the loading loop is still running, its next tick finishes the activity.
					// The flag also lets the logo exit treat acknowledged writes as saved.
					isSettingSave = true;
					break;
					
				case -110:
					// Set before the status is checked, so any trim write reply counts as a
					// change, including ones with an unrecognised status.
					trimDataChanged = true;

					status = msg.arg1;
					if (status == 921) {
						imgTrimPitch.setBackgroundResource(R.drawable.state_succse);
					}
					if (status == 922) {
						imgTrimRoll.setBackgroundResource(R.drawable.state_succse);
					}

					break;

				case -111:
					// trimBoo is set for any -111 reply, but the sliders update only when the
					// status is 911.
					trimBoo=true;
					status = msg.arg1;
					if (status == 911){
						// Adds 40 to move the signed trim onto the slider. For example, pitchTrim
						// -15 gives progress 25.
						sbarTrimPitch.setProgress(pitchTrim + 40);
						imgTrimPitch.setBackgroundResource(R.drawable.state_ok);

						sbarTrimRoll.setProgress(rollTrim + 40);
						imgTrimRoll.setBackgroundResource(R.drawable.state_ok);

						setDegreeFor0(txtTrimPitch, pitchTrim);
						setDegreeFor0(txtTrimRoll, rollTrim);
					}
				break;

				case 999:
					String respStr=msg.getData().getString("data");
					System.out.println(TAG+"get "+respStr);
				break;
				
				case 69:
					// Direction write replies. Each sets isSettingChanged and briefly shows its
					// confirmation.
					status = msg.arg1;
					switch(status){
						case 451:
							isSettingChanged = true;
							autoDialogPitchYes.show(1000);
							break;
						case 452:
							isSettingChanged = true;
							autoDialogPitchNo.show(1000);
							break;
						case 454:
							isSettingChanged = true;
							autoDialogRollYes.show(1000);
							break;
						case 458:
							isSettingChanged = true;
							autoDialogRollNo.show(1000);
							break;
						case 4500:
							isSettingChanged = true;
							autoDialogRocker.show(1000);
							break;
						case 4510:
							isSettingChanged = true;
							autoDialogYawYes.show(1000);
							break;
						case 4520:
							isSettingChanged = true;
							autoDialogYawNo.show(1000);
							break;
					}
					break;
				// Factory restore reply. Slider sends stop, and the settings are read again so the
				// sliders show the restored values. The loading loop reads trim anew and then
				// enables slider sends again.
				case 76:
					isInSetting = false;
					// The loop will not repeat the settings read, because getSettingData is still
					// true, so it is sent here directly.
					DataUtils.setSendData_0(0,(byte) -123);//读取设置
					trimBoo = false;
					((SettingActivity) context).startReading();
					break;
				default:
					break;
			}
		}
	};
	
	static Handler uIAddSubHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
		}
	};
	
	Window window;

	/**
	 * Assigns the static view fields and registers this instance as the listener. It must run
	 * before initAddSub, which attaches to the same buttons.
	 */
	private void findView() {
		btnSettingRestore = (Button) findViewById(R.id.btnSettingRestore);
		
		imgFollowPitch = (ImageView) findViewById(R.id.imgFollowPitch);
		imgFollowRoll = (ImageView) findViewById(R.id.imgFollowRoll);
		imgFollowYaw = (ImageView) findViewById(R.id.imgFollowYaw);
		imgRockerPitch = (ImageView) findViewById(R.id.imgRockerPitch);
		imgRockerRoll = (ImageView) findViewById(R.id.imgRockerRoll);
		imgRockerYaw = (ImageView) findViewById(R.id.imgRockerYaw);
		imgDeadPitch = (ImageView) findViewById(R.id.imgDeadPitch);
		imgDeadRoll = (ImageView) findViewById(R.id.imgDeadRoll);
		imgDeadYaw = (ImageView) findViewById(R.id.imgDeadYaw);
		imgTrimPitch = (ImageView) findViewById(R.id.imgTrimPitch);
		imgTrimRoll = (ImageView) findViewById(R.id.imgTrimRoll);

		btnRockerpitch = (ImageView) findViewById(R.id.btnRockerpitch);
		btnRockerYaw = (ImageView) findViewById(R.id.btnRockerYaw);
		btnChargingFunction = (ImageView) findViewById(R.id.btn_charging_function);
		TRChargingFunction = (TableRow) findViewById(R.id.tr_charging);
		if(hasCharging){
			TRChargingFunction.setVisibility(View.VISIBLE);
		}
		TRMonitorSettings = (TableRow) findViewById(R.id.tr_monitor);


		txtFollowPitch  = (TextView) findViewById(R.id.txtFollowPitch);
		txtFollowRoll = (TextView) findViewById(R.id.txtFollowRoll);
		txtFollowYaw  = (TextView) findViewById(R.id.txtFollowYaw);
		txtRockerPitch = (TextView) findViewById(R.id.txtRockerPitch);
		txtRockerRoll = (TextView) findViewById(R.id.txtRockerRoll);
		txtRockerYaw = (TextView) findViewById(R.id.txtRockerYaw);
		txtDeadPitch = (TextView) findViewById(R.id.txtDeadPitch);
		txtDeadRoll = (TextView) findViewById(R.id.txtDeadRoll);
		txtDeadYaw = (TextView) findViewById(R.id.txtDeadYaw);
		txtTrimPitch = (TextView) findViewById(R.id.txtTrimPitch);
		txtTrimRoll = (TextView) findViewById(R.id.txtTrimRoll);

		sbarFollowPitch = (SeekBar) findViewById(R.id.sbarFollowPitch);
		sbarFollowRoll = (SeekBar) findViewById(R.id.sbarFollowRoll);
		sbarFollowYaw = (SeekBar) findViewById(R.id.sbarFollowYaw);
		sbarRockerPitch = (SeekBar) findViewById(R.id.sbarRockerPitch);
		sbarRockerRoll = (SeekBar) findViewById(R.id.sbarRockerRoll);
		sbarRockerYaw = (SeekBar) findViewById(R.id.sbarRockerYaw);
		sbarDeadPitch = (SeekBar) findViewById(R.id.sbarDeadPitch);
		sbarDeadRoll = (SeekBar) findViewById(R.id.sbarDeadRoll);
		sbarDeadYaw = (SeekBar) findViewById(R.id.sbarDeadYaw);
		sbarTrimPitch = (SeekBar) findViewById(R.id.sbarTrimPitch);
		sbarTrimRoll = (SeekBar) findViewById(R.id.sbarTrimRoll);

		imgFollowPitchAdd = (MyAddSubBtn) findViewById(R.id.imgFollowPitchAdd);
		imgFollowRollAdd = (MyAddSubBtn) findViewById(R.id.imgFollowRollAdd);
		imgFollowYawAdd = (MyAddSubBtn) findViewById(R.id.imgFollowYawAdd);
		imgRockerPitchAdd = (MyAddSubBtn) findViewById(R.id.imgRockerPitchAdd);
		imgRockerRollAdd = (MyAddSubBtn) findViewById(R.id.imgRockerRollAdd);
		imgRockerYawAdd = (MyAddSubBtn) findViewById(R.id.imgRockerYawAdd);
		imgDeadPitchAdd = (MyAddSubBtn) findViewById(R.id.imgDeadPitchAdd);
		imgDeadRollAdd = (MyAddSubBtn) findViewById(R.id.imgDeadRollAdd);
		imgDeadYawAdd = (MyAddSubBtn) findViewById(R.id.imgDeadYawAdd);
		imgTrimPitchAdd = (MyAddSubBtn) findViewById(R.id.imgTrimPitchAdd);
		imgTrimRollAdd = (MyAddSubBtn) findViewById(R.id.imgTrimRollAdd);

		imgFollowPitchSub = (MyAddSubBtn) findViewById(R.id.imgFollowPitchSub);
		imgFollowRollSub = (MyAddSubBtn) findViewById(R.id.imgFollowRollSub);
		imgFollowYawSub = (MyAddSubBtn) findViewById(R.id.imgFollowYawSub);
		imgRockerPitchSub = (MyAddSubBtn) findViewById(R.id.imgRockerPitchSub);
		imgRockerRollSub = (MyAddSubBtn) findViewById(R.id.imgRockerRollSub);
		imgRockerYawSub = (MyAddSubBtn) findViewById(R.id.imgRockerYawSub);
		imgDeadPitchSub = (MyAddSubBtn) findViewById(R.id.imgDeadPitchSub);
		imgDeadRollSub = (MyAddSubBtn) findViewById(R.id.imgDeadRollSub);
		imgDeadYawSub = (MyAddSubBtn) findViewById(R.id.imgDeadYawSub);
		imgTrimPitchSub = (MyAddSubBtn) findViewById(R.id.imgTrimPitchSub);
		imgTrimRollSub = (MyAddSubBtn) findViewById(R.id.imgTrimRollSub);

		// 设置滑块监听
		sbarFollowPitch.setOnSeekBarChangeListener(this);
		sbarFollowRoll.setOnSeekBarChangeListener(this);
		sbarFollowYaw.setOnSeekBarChangeListener(this);
		sbarRockerPitch.setOnSeekBarChangeListener(this);
		sbarRockerRoll.setOnSeekBarChangeListener(this);
		sbarRockerYaw.setOnSeekBarChangeListener(this);
		sbarDeadPitch.setOnSeekBarChangeListener(this);
		sbarDeadRoll.setOnSeekBarChangeListener(this);
		sbarDeadYaw.setOnSeekBarChangeListener(this);
		sbarTrimPitch.setOnSeekBarChangeListener(this);
		sbarTrimRoll.setOnSeekBarChangeListener(this);

		// 设置加减号监听
		imgFollowPitchSub.setOnClickListener(this);
		imgFollowRollSub.setOnClickListener(this);
		imgFollowYawSub.setOnClickListener(this);
		imgFollowPitchAdd.setOnClickListener(this);
		imgFollowRollAdd.setOnClickListener(this);
		imgFollowYawAdd.setOnClickListener(this);

		imgRockerPitchSub.setOnClickListener(this);
		imgRockerRollSub.setOnClickListener(this);
		imgRockerYawSub.setOnClickListener(this);
		imgRockerPitchAdd.setOnClickListener(this);
		imgRockerRollAdd.setOnClickListener(this);
		imgRockerYawAdd.setOnClickListener(this);

		imgDeadPitchSub.setOnClickListener(this);
		imgDeadRollSub.setOnClickListener(this);
		imgDeadYawSub.setOnClickListener(this);
		imgDeadPitchAdd.setOnClickListener(this);
		imgDeadRollAdd.setOnClickListener(this);
		imgDeadYawAdd.setOnClickListener(this);

		imgTrimPitchSub.setOnClickListener(this);
		imgTrimRollSub.setOnClickListener(this);
		imgTrimPitchAdd.setOnClickListener(this);
		imgTrimRollAdd.setOnClickListener(this);

		btnRockerpitch.setOnClickListener(this);
		btnRockerYaw.setOnClickListener(this);
		btnChargingFunction.setOnClickListener(this);
		// Opens the motor screen, whose result is merged in onActivityResult.
		TRMonitorSettings.setOnClickListener(this);

		
	}
	/**
	 * Builds the auto-close dialogs and the logo exit handler. The same builder is reused, and its
	 * message is changed before each create, so each dialog keeps the message it was created with.
	 */
	private void initView() {
		//自动关闭对话框初始化
		AlertDialog.Builder dlgA =new AlertDialog.Builder(SettingActivity.this);
		dlgA.setMessage(R.string.pitch_forward_ok);
		AlertDialog alertDialog = dlgA.create();
		autoDialogPitchYes = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.pitch_reverse_ok);
		alertDialog = dlgA.create();
		autoDialogPitchNo = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.roll_forward_ok);
		alertDialog = dlgA.create();
		autoDialogRollYes = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.roll_reverse_ok);
		alertDialog = dlgA.create();
		autoDialogRollNo = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.yaw_forward_ok);
		alertDialog = dlgA.create();
		autoDialogYawYes = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.yaw_reverse_ok);
		alertDialog = dlgA.create();
		autoDialogYawNo = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.joystick_direction_ok);
		alertDialog = dlgA.create();
		autoDialogRocker = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.save_success);
		alertDialog = dlgA.create();
		autoDialogSave = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.restore_ok);
		alertDialog = dlgA.create();
		autoDialogRestore = new AutoCloseDialog(alertDialog);
		dlgA.setMessage(R.string.charging_change_ok);
		alertDialog = dlgA.create();
		autoDialogCharge = new AutoCloseDialog(alertDialog);


		ImageButton imgLogo = (ImageButton) findViewById(R.id.imgLogo);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The screen is clean only if charging matches the read state, motor data is
				// unchanged, writes are saved or absent, no restore was requested and no trim was
				// written. For example, openCharging true with chargingStatus false makes the XOR
				// true, so the prompt opens.
				if (!(openCharging ^ chargingStatus) && !motorDataChanged
						&&(isSettingSave || !isSettingChanged) && !isSettingRestore && !trimDataChanged) { // 结束直接进入到主页面
					// Clears the loop and the loading flags so that a later visit starts a fresh
					// read.
					threadFlag = false;
					isSettingChanged = false;
					isSettingSave = false;
					pitchBoo=false;
					rollBoo=false;
					yawBoo=false;
					isInSetting = false;
					Intent it = new Intent(SettingActivity.this,MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
					finish();
				}else{

					dialogSure.show();
					dlgMainTxt.setText(R.string.setting_no_save_exit);
					dlgMinorTxt.setText(R.string.setting_no_save_exit_txt);
					btnSureYes.setText(R.string.save);
					btnSureNo.setText(R.string.exit);
					btnSureNo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Both buttons clear the same state before leaving; only the Yes
							// button also sends the save command.
							motorDataChanged = false;
							threadFlag = false;
							isSettingChanged = false;
							isSettingSave = false;
							pitchBoo=false;
							rollBoo=false;
							yawBoo=false;
							isInSetting = false;
							isSettingChanged = false;
							dialogSure.dismiss();
							Intent it = new Intent(SettingActivity.this,MainActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(it);
							finish();
						}
					});
					btnSureYes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							motorDataChanged = false;
							threadFlag = false;
							isSettingChanged = false;
							isSettingSave = false;
							pitchBoo=false;
							rollBoo=false;
							yawBoo=false;
							isInSetting = false;
							dialogSure.dismiss();
							DataUtils.setSendData_0(0, (byte) -15);//保存设置
							Intent it = new Intent(SettingActivity.this,MainActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(it);
							finish();
						}
					});
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG,"onClick");
		switch(v.getId()){
			case R.id.btnRockerpitch://俯仰轴遥杆反向
				// Flips one direction and then sends the combined state of both, because the
				// device takes both directions in one value.
				if(!isRockerpitchRever) {
					isRockerpitchRever = true;
					btnRockerpitch.setImageResource(R.drawable.btn_on);
				}else {
					isRockerpitchRever = false;
					btnRockerpitch.setImageResource(R.drawable.btn_off);
				}
				setRockerData(isRockerpitchRever,isRockerYawRever);
				break;
			case R.id.btnRockerYaw://航向轴遥杆反向
				if(!isRockerYawRever) {
					isRockerYawRever = true;
					btnRockerYaw.setImageResource(R.drawable.btn_on);
				}else {
					isRockerYawRever = false;
					btnRockerYaw.setImageResource(R.drawable.btn_off);
				}
				setRockerData(isRockerpitchRever,isRockerYawRever);
				break;
			case R.id.tr_monitor:
				Intent it = new Intent(SettingActivity.this,SettingMotorActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 0. onActivityResult reads only the result code and the "change"
				// extra.
				startActivityForResult(it, 0);
				break;
			case R.id.btn_charging_function:
				// Turning charging on goes through the confirmation dialog. Turning it off sends
				// immediately and marks the settings as changed.
				if(!openCharging){
					//充电功能弹窗
					dialogCharging.show();

				}else{
					//关闭充电功能
					DataUtils.setSendData_1(-127, (byte) -106,0);
					openCharging = false;
					btnChargingFunction.setImageResource(R.drawable.btn_off);
					isSettingChanged = true;
				}
				break;
		}	
	}

	/**
	 * 发送摇杆方向
	 * @param isRockerpitchRever
	 * @param isRockerYawRever
	 */
	private void setRockerData(boolean isRockerpitchRever, boolean isRockerYawRever) {
		// Packs both reverse flags into one command 69 value: 21 for neither, 22 for pitch only,
		// 37 for yaw only and 38 for both. uIViewHandler decodes the same table from joysDire.
		if(!isRockerpitchRever && !isRockerYawRever){
			DataUtils.setSendData_1(-128,(byte) 69,21);//俯仰正向 航向正向
		}else if(isRockerpitchRever && !isRockerYawRever ){
			DataUtils.setSendData_1(-128,(byte) 69,22);//俯仰反向 航向正向
		}else if(!isRockerpitchRever && isRockerYawRever){
			DataUtils.setSendData_1(-128,(byte) 69,37);//俯仰正向 航向反向
		}else if(isRockerpitchRever && isRockerYawRever){
			DataUtils.setSendData_1(-128,(byte) 69,38);//俯仰反向 航向反向
		}
	}
	
	private void initAddSub() {

		// 跟随减少数值
		imgFollowPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowPitch.setProgress(sbarFollowPitch.getProgress() - 1);
				sendFollowPitch();
			}
		}, 150);
		// 跟随增加数值
		imgFollowPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowPitch.setProgress(sbarFollowPitch.getProgress() + 1);
				sendFollowPitch();
			}
		}, 150);
		// 跟随减少数值
		imgFollowRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowRoll.setProgress(sbarFollowRoll.getProgress() - 1);
				sendFollowRoll();
			}
		}, 150);

		// 跟随增加数值
		imgFollowRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowRoll.setProgress(sbarFollowRoll.getProgress() + 1);
				sendFollowRoll();
			}
		}, 150);
		// 跟随减少数值
		imgFollowYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowYaw.setProgress(sbarFollowYaw.getProgress() - 1);
				sendFollowYaw();
			}
		}, 150);
		// 跟随增加数值
		imgFollowYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarFollowYaw.setProgress(sbarFollowYaw.getProgress() + 1);
				sendFollowYaw();
			}
		}, 150);

		// 摇杆减少数值
		imgRockerPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerPitch.setProgress(sbarRockerPitch.getProgress() - 1);
				sendRockerPitch();
			}
		}, 150);
		// 摇杆增加数值
		imgRockerPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerPitch.setProgress(sbarRockerPitch.getProgress() + 1);
				sendRockerPitch();
			}
		}, 150);
		// 摇杆减少数值
		imgRockerRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerRoll.setProgress(sbarRockerRoll.getProgress() - 1);
				sendRockerRoll();
			}
		}, 150);
		// 摇杆增加数值
		imgRockerRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerRoll.setProgress(sbarRockerRoll.getProgress() + 1);
				sendRockerRoll();
			}
		}, 150);

		// 摇杆减少数值
		imgRockerYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerYaw.setProgress(sbarRockerYaw.getProgress() - 1);
				sendRockerYaw();
			}
		}, 150);
		// 摇杆增加数值
		imgRockerYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarRockerYaw.setProgress(sbarRockerYaw.getProgress() + 1);
				sendRockerYaw();
			}
		}, 150);

		// 死区减少数值
		imgDeadPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadPitch.setProgress(sbarDeadPitch.getProgress() - 1);
				sendDeadPitch();
			}
		}, 150);
		// 死区增加数值
		imgDeadPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadPitch.setProgress(sbarDeadPitch.getProgress() + 1);
				sendDeadPitch();
			}
		}, 150);
		// 死区减少数值
		imgDeadRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadRoll.setProgress(sbarDeadRoll.getProgress() - 1);
				sendDeadRoll();
			}
		}, 150);
		// 死区增加数值
		imgDeadRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadRoll.setProgress(sbarDeadRoll.getProgress() + 1);
				sendDeadRoll();
			}
		}, 150);
		// 死区减少数值
		imgDeadYawSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadYaw.setProgress(sbarDeadYaw.getProgress() - 1);
				sendDeadYaw();
			}
		}, 150);

		// 死区增加数值
		imgDeadYawAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarDeadYaw.setProgress(sbarDeadYaw.getProgress() + 1);
				sendDeadYaw();
			}
		}, 150);

		// 自动微调减少数值
		imgTrimPitchSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarTrimPitch.setProgress(sbarTrimPitch.getProgress() - 1);
				sendTrimPitch();
			}
		}, 150);
		// 自动微调增加数值
		imgTrimPitchAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarTrimPitch.setProgress(sbarTrimPitch.getProgress() + 1);
				sendTrimPitch();
			}
		}, 150);
		// 自动微调减少数值
		imgTrimRollSub.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarTrimRoll.setProgress(sbarTrimRoll.getProgress() - 1);
				sendTrimRoll();
			}
		}, 150);
		// 自动微调增加数值
		imgTrimRollAdd.setOnLongTouchListener(new MyAddSubBtn.LongTouchListener() {

			@Override
			public void onLongTouch() {
				sbarTrimRoll.setProgress(sbarTrimRoll.getProgress() + 1);
				sendTrimRoll();
			}
		}, 150);
	}

	/**
	 * 按钮监听事件
	 * @param view
	 */
	public void onBtnClick(View view){
		// Only the restore button is handled here. Confirming sets isSettingRestore and sends
		// command 76; the device's 76 reply then makes uIViewHandler reload the values.
		int id = view.getId();
		switch(id){
			case R.id.btnSettingRestore://恢复出厂设置
				dialogSure.show();
				dlgMainTxt.setText(R.string.restore_main);
				dlgMinorTxt.setText(R.string.restore_txt);
				btnSureYes.setText(R.string.restore);
				btnSureNo.setText(R.string.cancel);
				btnSureNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogSure.dismiss();
					}
				});
				btnSureYes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isSettingRestore = true;
						DataUtils.setSendData_0(0, (byte) 76);//恢复出厂设置   76
						dialogSure.dismiss();
					}
				});
				break;
				default:
					break;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates labels only; sending happens when tracking stops or on a long touch. The update
		// is skipped whenever Utils.isFastDoubleClick returns true for this slider's id.
		if (!Utils.isFastDoubleClick(seekBar.getId())) {
			int id = seekBar.getId();
			if (id == R.id.sbarFollowPitch) {
				setDegreeForS(txtFollowPitch, progress);
			}
			if (id == R.id.sbarFollowRoll) {
				setDegreeForS(txtFollowRoll, progress);
			}
			if (id == R.id.sbarFollowYaw) {
				setDegreeForS(txtFollowYaw, progress);
			}
			if (id == R.id.sbarRockerPitch) {
				setDegreeForS(txtRockerPitch, progress);
			}
			if (id == R.id.sbarRockerRoll) {
				setDegreeForS(txtRockerRoll, progress);
			}
			if (id == R.id.sbarRockerYaw) {
				setDegreeForS(txtRockerYaw, progress);
			}
			if (id == R.id.sbarDeadPitch) {
				setDeadDegreeFor0(txtDeadPitch, progress);
			}
			if (id == R.id.sbarDeadRoll) {
				setDeadDegreeFor0(txtDeadRoll, progress);
			}
			if (id == R.id.sbarDeadYaw) {
				setDeadDegreeFor0(txtDeadYaw, progress);
			}
			if (id == R.id.sbarTrimPitch) {
				// Converts the progress back to signed tenths. For example, progress 55 gives 15,
				// shown as "1.5°".
				progress = progress - 40;
				setDegreeFor0(txtTrimPitch, progress);
			}
			if (id == R.id.sbarTrimRoll) {
				progress = progress - 40;
				setDegreeFor0(txtTrimRoll, progress);
			}

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		int id = seekBar.getId();
		System.out.println(TAG+"onStopTrackingTouch progress =  "+progress);
		if (id == R.id.sbarFollowPitch) {
			imgFollowPitch.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendFollowPitch();
			}
		}else if(id == R.id.sbarFollowRoll){
			imgFollowRoll.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendFollowRoll();
			}
		}else if(id == R.id.sbarFollowYaw){
			imgFollowYaw.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendFollowYaw();
			}
		}else if(id == R.id.sbarRockerPitch){
			imgRockerPitch.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendRockerPitch();
			}
		}else if(id == R.id.sbarRockerRoll){
			imgRockerRoll.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendRockerRoll();
			}
		}else if(id == R.id.sbarRockerYaw){
			imgRockerYaw.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendRockerYaw();
			}
		}else if(id == R.id.sbarDeadPitch){
			imgDeadPitch.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendDeadPitch();
			}
		}else if(id == R.id.sbarDeadRoll){
			imgDeadRoll.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendDeadRoll();
			}
		}else if(id == R.id.sbarDeadYaw){
			imgDeadYaw.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendDeadYaw();
			}
		}else if(id == R.id.sbarTrimPitch){
			imgTrimPitch.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendTrimPitch();
			}
		}else if(id == R.id.sbarTrimRoll){
			imgTrimRoll.setBackgroundResource(R.drawable.state_wait);
			if(isInSetting){
				sendTrimRoll();
			}
		}
	}

	public void sendFollowPitch(){
		// Axis ids 1, 2 and 3 go with command 48. The value sent is progress plus Min; for
		// example, progress 20 sends 30.
		int id = 1;
		byte cmd = 48;
		funSendSettingSeekbar(id,cmd,sbarFollowPitch.getProgress()+Min);
	}

	public void sendFollowRoll(){
		int id = 2;
		byte cmd = 48;
		funSendSettingSeekbar(id,cmd,sbarFollowRoll.getProgress()+Min);
	}
	public void sendFollowYaw(){
		int id = 3;
		byte cmd = 48;
		funSendSettingSeekbar(id,cmd,sbarFollowYaw.getProgress()+Min);
	}

	public void sendRockerPitch(){
		// Rocker values use command -128 with the same axis ids and Min offset.
		int id = 1;
		byte cmd = -128;
		funSendSettingSeekbar(id,cmd,sbarRockerPitch.getProgress()+Min);
	}
	public void sendRockerRoll(){
		int id = 2;
		byte cmd = -128;
		funSendSettingSeekbar(id,cmd,sbarRockerRoll.getProgress()+Min);
	}
	public void sendRockerYaw(){
		int id = 3;
		byte cmd = -128;
		funSendSettingSeekbar(id,cmd,sbarRockerYaw.getProgress()+Min);
	}

	public void sendDeadPitch(){
		// Dead-zone values use command -126 and are sent as raw progress.
		int id = 1;
		byte cmd = -126;
		funSendSettingSeekbar(id,cmd,sbarDeadPitch.getProgress());
	}
	public void sendDeadRoll(){
		int id = 2;
		byte cmd = -126;
		funSendSettingSeekbar(id,cmd,sbarDeadRoll.getProgress());
	}
	public void sendDeadYaw(){
		int id = 3;
		byte cmd = -126;
		funSendSettingSeekbar(id,cmd,sbarDeadYaw.getProgress());
	}

	/**
	 * Only the two trim senders hold the activity lock. It serialises them with each other, not
	 * with the other send methods. Trim is sent as progress minus 40.
	 */
	public synchronized void sendTrimPitch(){
		// Trim uses -127 and -126 in the id position, both with command -110. For example,
		// progress 25 sends -15.
		int id = -127;
		byte cmd = -110;
		funSendSettingSeekbar(id,cmd,sbarTrimPitch.getProgress()-40);
	}
	public synchronized void sendTrimRoll(){
		int id = -126;
		byte cmd = -110;
		funSendSettingSeekbar(id,cmd,sbarTrimRoll.getProgress()-40);
	}


	/**
	 * For HGS, the id, command and value go out as one three-byte array. For other products, the
	 * three shared DataSendBase fields must all be assigned before dataHG_1 builds the packet.
	 * Both paths cast the value to a byte, so 200 would be sent as -56 and -15 stays -15.
	 */
	public void funSendSettingSeekbar(int id,byte cmd,int value) {
		String pro = DataUtils.getProduct();
		if("HGS".equals(pro)) {
			byte[] sendData = {(byte)id,cmd,(byte)value};
			DataSendBase.dataHGS_Command(sendData);
		}else{
			DataSendBase.ID_HG = (byte) id;
			DataSendBase.CMD_HG = cmd;
			DataSendBase.CONTENT1_HG = (byte) value;
			DataUtils.sendData(DataSendBase.dataHG_1());
		}
	}
	
	/**
	 * Expects slider progress, not the device value, because it adds Min itself. For example, 20
	 * gives "30°/s".
	 */
	public void setDegreeForS(TextView label, int value) {
		String o = "°/s";
		label.setText((value + Min) + o);
	}

	/**
	 * Static so that the static handler can call it. It divides by 10.0, so -15 gives "-1.5°".
	 */
	public static void setDegreeFor0(TextView label, int value) {
		String o = "°";
		label.setText((value / 10.0) + o);
	}
	
	/**
	 * Needs the instance for its resources. It shows the value in tenths between two resource
	 * strings; for example, 25 gives value_str + "2.5" + degree_str.
	 */
	public void setDeadDegreeFor0(TextView label, int value) {
		String o = getResources().getString(R.string.degree_str);
		String v = getResources().getString(R.string.value_str);
		label.setText(v+(value / 10.0) + o);
	}

}
