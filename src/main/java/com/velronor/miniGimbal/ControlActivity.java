/*
 * Runs a screen that drives a handheld gimbal. It shows the pitch, roll, yaw and battery level,
 * and the user can pick a follow or lock mode, steer with a touch joystick, set roll with a seek
 * bar, and build a motion-lapse from recorded points and an interval. onResume starts three loops
 * that post to their own handlers every 500 ms, 1000 ms and 50 ms. These refresh the connection
 * icon, call DataUtils.setSendData_0(3, -124), and send joystick values while a drag lasts;
 * threadFlag and threadFlagReadState end the loops. Values stored in static fields are put on
 * screen by messages to the static uIViewHandler, which updates the readouts, mode buttons,
 * recorded points and finish dialog. Most state is static, so the handler, the threads and the
 * activity instance all share it.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velronor.GimSet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every button registered in initView, so onClick dispatches on the
 * view ID.
 */
public class ControlActivity extends Activity implements Constants,
		OnClickListener {
	private static String TAG = "ll/ControlActivity--";
	/**
	 * A private message code. uIViewHandler receives it 5 s after the roll bar is released and
	 * then copies the live roll back onto the bar.
	 */
	private static final int GET_BAR_DATA = 1000;
	/**
	 * Set in onCreate. addPage and initDialog use it to inflate views and build dialogs.
	 */
	public static Context context = null;
	/**
	 * Capability flags, chosen in onCreate from the product string. initView reads them to show
	 * the optional buttons, so they must be set before it runs.
	 */
	boolean hasSony = false;
	boolean hasAllFollow = false;
	boolean hasMotionlapse = false;
	/**
	 * threadFlag keeps the rocker loop running. threadFlagReadState keeps the title and read-state
	 * loops running.
	 */
	public static boolean threadFlag = false;
	public static boolean threadFlagReadState = false;

	public static TextView txtPitch, txtRoll, txtYaw;
	public static ImageView imgBattery;
	/**
	 * Its progress is roll + 30, so progress 30 means 0°. For roll -12.4 the int cast gives 17.6 →
	 * 17.
	 */
	private static SeekBar barRoll;
	private static TextView barRollData;

	public static Button btnPitchFollow, btnYawFollow, btnAllFollow,
			btnAllLock;
	public static TextView btnCamera, btnReturn, btnSony, btnReverse;
	private static TextView btnCancel, btnNext;

	public static RelativeLayout rLayoutRocker;
	public static DrawView rockerView;

	private static pointAdpter pointAdpter;
	private static ViewPager pointPager;

	public static RelativeLayout layoutBattery;
	public static LinearLayout layoutCamera;

	private static pointAdpter timeAdapter;
	private static ViewPager timePager;
	private static TextView timeBack, timeStart;
	private static ListView timelv;
	private String[] timeArray;

	/**
	 * Number of the next point to record, starting at 1, so count - 1 points are recorded. An
	 * accepted point in message 72 raises it, and updateMotionlapseUI(false) resets it to 1.
	 */
	private static int count = 1;
	/**
	 * viewList holds the recorded point pages and timeList the interval pages. Each adapter keeps
	 * a direct reference to its list, so later additions show up after notifyDataSetChanged.
	 */
	private static List<View> viewList = new ArrayList<View>();
	private static List<View> timeList = new ArrayList<View>();

	public static double yaw = 0, pitch = 0, roll = 0;
	/**
	 * rockerX/rockerY are the joystick targets after the dead zone, within -100..100.
	 * rockerXSend/rockerYSend ease toward them, and Thread_Rocker sends those.
	 */
	public static double rockerX = 0, rockerY = 0;
	public static double rockerXSend = 0, rockerYSend = 0;
	/**
	 * Seconds per minute and per hour, used to build DTime.
	 */
	private static int MIN = 60;
	private static int HOUR = 3600;
	public static byte workMode = 1;
	private int rockerWidth;
	private int rockerHeight;
	private float rockerRange;
	private float downX = rockerWidth / 2;
	private float downY = rockerHeight / 2;
	/**
	 * Read by the -124 case of uIViewHandler: gimbalState picks the highlighted mode and
	 * batteryPercent feeds the smoothed battery level.
	 */
	public static int gimbalState;
	public static int batteryPercent;
	public static int barData;
	/**
	 * Asks the user to confirm ending a running motion-lapse. Back and the logo show it while
	 * MotionlapseNow is set.
	 */
	static Dialog interruptDialog;
	/**
	 * True only while the joystick is dragged. It gates the sends in Thread_Rocker, and onClick
	 * disables any button clicked during a drag.
	 */
	public static boolean rockerFlag = false;
	/**
	 * Set by time_start. Cleared by message 74 or by updateMotionlapseUI(false).
	 */
	private static boolean MotionlapseNow=false;
	static int sleepCount=ControlActivity.SLEEPTIME;
	static boolean needSleep=false;

	/**
	 * Smoothed battery level. It stays -1 until the first -124 message seeds it with the raw
	 * value.
	 */
	public static int batteryPercentNew=-1;

	public static LinearLayout layoutTime;
	public static RelativeLayout motionlapseLY;
	static Dialog pointDialog, toonearDialog;

	static Dialog finishDialog;
	static Dialog inMotionlapingDialog;
	/**
	 * Created as a static field, so it is bound to the looper of the thread that first loads the
	 * class, and it updates views from that thread.
	 */
	static Handler uIViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what = " + msg.what);
			switch (msg.what) {
			// Acts only after a user drag set changeNow. Clearing the flag lets later -124
			// messages move the bar again.
			case GET_BAR_DATA:
				if (changeNow) {
					barRoll.setProgress((int) (roll + 30));
					barRollData.setText(String.format("%.1f", roll) + "°");
					changeNow = false;
					System.out.println("lllll---set data  " + roll);
				}

				break;
			// Writes the stored angles into the readouts. It skips the roll bar while a user
			// change is pending.
			case -124:
				if (!changeNow) {
					barRoll.setProgress((int) (roll + 30));
					barRollData.setText(String.format("%.1f", roll) + "°");
				}
				txtPitch.setText(String.format("%.1f", pitch) + "°");
				txtRoll.setText(String.format("%.1f", roll) + "°");
				txtYaw.setText(String.format("%.1f", yaw) + "°");

				// Seeding with the first raw value keeps the average from starting at -1.
				if (batteryPercentNew==-1){
					batteryPercentNew=batteryPercent;
				}
				// Integer moving average with weight 1/16. For old 80 and new 48: (15*80 + 48)/16
				// = 1248/16 = 78.
				batteryPercentNew=(15*batteryPercentNew+batteryPercent)/16;
				// Five icons in 20-point bands: above 80, 61–80, 41–60, 21–40, and 20 or less.
				if (batteryPercentNew > 80) {
					imgBattery.setBackgroundResource(R.drawable.battery_05);
				} else if (batteryPercentNew > 60 && batteryPercentNew <= 80) {
					imgBattery.setBackgroundResource(R.drawable.battery_04);
				} else if (batteryPercentNew > 40 && batteryPercentNew <= 60) {
					imgBattery.setBackgroundResource(R.drawable.battery_03);
				} else if (batteryPercentNew > 20 && batteryPercentNew <= 40) {
					imgBattery.setBackgroundResource(R.drawable.battery_02);
				} else if (batteryPercentNew<= 20) {
					imgBattery.setBackgroundResource(R.drawable.battery_01);
				}
				if (imgBattery.getVisibility() == View.INVISIBLE) {
					imgBattery.setVisibility(View.VISIBLE);
				}



				// While needSleep is set, each report counts sleepCount down and skips the mode
				// refresh until sleepCount reaches 0. Until then the button highlight set in onClick
				// is not replaced from gimbalState.
				if(needSleep){
					sleepCount--;
					if(sleepCount>0) break;

				}
				// The count is reset on every report that is not skipped. From a fresh 20, a click
				// that sets needSleep skips reports 1 to 19 and lets the 20th refresh.
				sleepCount=SLEEPTIME;

				// A state with or without 128 added selects the same mode. For example 130 and 2
				// both give mode 2. Any other value leaves needSleep and the buttons unchanged.
				if (gimbalState == 128||gimbalState==0) {
					needSleep = false;
					setWorkStatus(0);
				} else if (gimbalState == 130||gimbalState==2) {
					needSleep = false;
					setWorkStatus(2);
				} else if (gimbalState == 129||gimbalState==1) {
					needSleep = false;
					setWorkStatus(1);
				} else if (gimbalState == 131||gimbalState==3) {
					needSleep = false;
					setWorkStatus(3);
				} else if (gimbalState == 132||gimbalState==4) {
					needSleep = false;
					setWorkStatus(4);
				}
				break;
			case -104:
				System.out.println(TAG + "get data");
				break;
			case 999:
				Bundle status = msg.getData();
				String h = status.getString("data");
				System.out.println(TAG + "get " + h);

				break;
			// Any arg1 other than 1 ends the run on screen, but only when waitTime(20000) returns
			// true and a run is active. The first such message after a quiet spell only stamps the
			// time, so a second one within 20 s is needed to show the finish dialog.
			case 74:
				int taskState = msg.arg1;
				if (taskState != 1) {
					if (waitTime(20000) && MotionlapseNow) {
						MotionlapseNow=false;
						motionlapseLY.setVisibility(View.GONE);
						finishDialog.show();
					}
				}
				break;

			// arg1 carries the point number and "param" holds pitch, roll and yaw. A reply whose
			// number differs from the static count is ignored, so stale or repeated replies add
			// nothing. The local count shadows the static one until setCount writes it back.
			case 72:
				int count = msg.arg1;
				double[] data = msg.getData().getDoubleArray("param");
				if (count == getCount()) {

					if (count > 1) {
						// Points after the first must differ from the last accepted point by at
						// least 5° on some axis. With last (10,0,0), a reading of (13,2,4) shows
						// toonearDialog, while (16,0,0) is accepted.
						if ((Math.abs(m_pitch - data[0]) >= 5)
								|| (Math.abs(m_roll - data[1]) >= 5)
								|| (Math.abs(m_yaw - data[2]) >= 5)) {
							m_pitch = data[0];
							m_roll = data[1];
							m_yaw = data[2];

							addPage(count, m_pitch, m_roll, m_yaw);
							// After point n is added the pages run from 0 to n-1. ViewPager clamps
							// index n to the last page, which shows the new point.
							pointPager.setCurrentItem(count);
							pointAdpter.notifyDataSetChanged();
							count++;
							setCount(count);
						} else {
							toonearDialog.show();
						}
					} else {
						m_pitch = data[0];
						m_roll = data[1];
						m_yaw = data[2];
						addPage(count, m_pitch, m_roll, m_yaw);
						pointPager.setCurrentItem(count);
						pointAdpter.notifyDataSetChanged();
						count++;
						setCount(count);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private static long lastClickTime = 0;

	/**
	 * Returns true when a stamp exists and fewer than diff ms have passed since it. Otherwise it
	 * stamps now and returns false. The stamp moves only on false results: stamped at 0, a call at
	 * 5000 with diff 20000 gives true, and a call at 25000 gives false and restamps.
	 */
	static boolean waitTime(long diff) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		boolean flag = false;
		if ((lastClickTime > 0) && (timeD < diff)) {
			flag = true;
		} else {
			lastClickTime = time;
			flag = false;
		}
		return flag;
	}

	public static int getCount() {
		return count;
	}

	public static void setCount(int count) {
		ControlActivity.count = count;
	}

	public static double m_pitch, m_roll, m_yaw;

	private static boolean sonyStatus;

	/**
	 * Gives one button focuscolor and the others logoColor. Modes 3 and 4 both highlight
	 * all-follow. Mode 4 always greys and disables pitch-follow, and mode 3 does so only while
	 * sonyStatus is set. Modes 0–2 re-enable pitch-follow, and other values change nothing.
	 */
	private static void setWorkStatus(int mode) {
		switch (mode) {

		case 0:
			btnPitchFollow.setEnabled(true);
			btnYawFollow.setBackgroundResource(R.color.focuscolor);
			btnPitchFollow.setBackgroundResource(R.color.logoColor);
			btnAllLock.setBackgroundResource(R.color.logoColor);
			btnAllFollow.setBackgroundResource(R.color.logoColor);
			break;
		case 1:
			btnPitchFollow.setEnabled(true);
			btnAllLock.setBackgroundResource(R.color.focuscolor);
			btnYawFollow.setBackgroundResource(R.color.logoColor);
			btnAllFollow.setBackgroundResource(R.color.logoColor);
			btnPitchFollow.setBackgroundResource(R.color.logoColor);
			break;
		case 2:
			btnPitchFollow.setEnabled(true);
			btnPitchFollow.setBackgroundResource(R.color.focuscolor);
			btnYawFollow.setBackgroundResource(R.color.logoColor);
			btnAllFollow.setBackgroundResource(R.color.logoColor);
			btnAllLock.setBackgroundResource(R.color.logoColor);
			break;
		case 3:
			btnAllFollow.setBackgroundResource(R.color.focuscolor);
			btnYawFollow.setBackgroundResource(R.color.logoColor);
			btnAllLock.setBackgroundResource(R.color.logoColor);
			if (sonyStatus){
				btnPitchFollow.setEnabled(false);
				btnPitchFollow.setBackgroundResource(R.color.grey);
			}else{
				btnPitchFollow.setBackgroundResource(R.color.logoColor);
				btnPitchFollow.setEnabled(true);
			}
			break;
		case 4:
			btnAllFollow.setBackgroundResource(R.color.focuscolor);
			btnYawFollow.setBackgroundResource(R.color.logoColor);
			btnPitchFollow.setBackgroundResource(R.color.grey);
			btnPitchFollow.setEnabled(false);
			btnAllLock.setBackgroundResource(R.color.logoColor);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control2);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (DataUtils.getProduct().equals("XG1")) {
			hasSony = true;
			hasAllFollow = true;
		}
		if (DataUtils.getProduct().equals("HG5")) {
			hasSony = false;
			hasAllFollow = false;
		}
		if (DataUtils.getProduct().equals("HGS")) {
			hasSony = false;
			hasAllFollow = true;
			hasMotionlapse = true;
		}
		if (DataUtils.getProduct().equals("DG1")) {
			hasSony = false;
			hasAllFollow = true;
		}
		if (DataUtils.getProduct().equals("DGS")) {
			hasMotionlapse = true;
			hasSony = false;
			hasAllFollow = true;
		}

		initView();
		initDialog();

		threadFlag = true;
		threadFlagReadState = true;

	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		needSleep=false;
		threadFlag = true;
		threadFlagReadState = true;
		intoMotionlapse = false;
		changeNow = false;
		// Each resume starts fresh polling threads. Their loops end when their flag turns false:
		// onStop clears both flags.
		titleRunnable();
		new Thread(new Thread_Title()).start();
		new Thread(new Thread_Rocker()).start();
		new Thread(new Thread_ReadState()).start();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		threadFlagReadState = false;
		threadFlag = false;
	}

	/**
	 * Seconds per interval page, read at page + 2. Page 0 maps to DTime[2] = 30, and page 4 maps
	 * to DTime[6] = 30 * 60 = 1800.
	 */
	private int[] DTime = { 0, 0, 30, 1 * MIN, 5 * MIN, 10 * MIN, 30 * MIN,
			1 * HOUR, 2 * HOUR, 3 * HOUR, 4 * HOUR, 5 * HOUR, 6 * HOUR, 0, 0 };
	/**
	 * Number of -124 reports that follow a mode click before the gimbalState mapping may replace
	 * the highlight.
	 */
	public static final int SLEEPTIME = 20;

	/**
	 * The handler is created as a field while onResume builds this runnable on the main thread.
	 * handleMessage therefore runs there and may touch views, while run only posts and sleeps.
	 */
	class Thread_Title implements Runnable {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				titleRunnable();
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			// Ends with the read-state loop, when the screen stops.
			while (threadFlagReadState) {
				try {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					TimeUnit.MILLISECONDS.sleep(500);
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}
	}

	/**
	 * Every 1000 ms it posts to its handler, which calls DataUtils.setSendData_0(3, -124) on the
	 * thread that built the runnable.
	 */
	static class Thread_ReadState implements Runnable {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DataUtils.setSendData_0(3, (byte) -124);
				super.handleMessage(msg);
			}
		};

		@Override
		public void run() {
			while (true) {
				try {
					if (threadFlagReadState) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						TimeUnit.MILLISECONDS.sleep(1000);
					} else
						break;
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}
	}

	/**
	 * Every 50 ms it posts to its handler. While rockerFlag is set, the handler sends the eased
	 * joystick values.
	 */
	class Thread_Rocker implements Runnable {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (rockerFlag) {
					// Y goes before negated X, and the int cast truncates. For example,
					// rockerXSend 55.6 is sent as -55.
					DataUtils.setSendData_2(0, (byte) 100,
							(int) rockerYSend, (int) (-rockerXSend));
					super.handleMessage(msg);
				}
			}
		};

		@Override
		public void run() {
			while (true) {
				try {
					if (threadFlag) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						TimeUnit.MILLISECONDS.sleep(50);
					} else
						break;
				} catch (InterruptedException e) {
					System.out.println("handler");
				}
			}
		}
	}

	/**
	 * Inflates one page with the point number and three angles at one decimal, then appends it to
	 * viewList. Because getItemPosition returns POSITION_NONE, the notify rebuilds every page.
	 */
	public static void addPage(int number, double pitch, double roll, double yaw) {
		View page = LayoutInflater.from(context).inflate(R.layout.point_list,
				null);
		TextView point = (TextView) page.findViewById(R.id.number);
		point.setText(number + "");
		TextView pitchTV = (TextView) page.findViewById(R.id.data_pitch);
		TextView rollTV = (TextView) page.findViewById(R.id.data_roll);
		TextView yawTV = (TextView) page.findViewById(R.id.data_yaw);
		pitchTV.setText(String.format("%.1f", pitch) + "°");
		rollTV.setText(String.format("%.1f", roll) + "°");
		yawTV.setText(String.format("%.1f", yaw) + "°");
		viewList.add(page);
		pointAdpter.notifyDataSetChanged();
	}

	/**
	 * which must be a valid index into viewList. Clearing the pager's children before the notify
	 * drops the views of removed pages.
	 */
	private void removeItem(final int which) {
		viewList.remove(which);
		pointAdpter.setListViews(viewList);
		pointPager.removeAllViews();
		pointAdpter.notifyDataSetChanged();
	}

	private static RelativeLayout pager_container;

	/**
	 * The order matters. The views must be found before listeners attach, addDrawView needs
	 * rLayoutRocker, and the capability flags from onCreate decide which optional buttons appear.
	 */
	private void initView() {
		imgBattery = (ImageView) findViewById(R.id.imgBattery);
		txtPitch = (TextView) findViewById(R.id.txtPitch);
		txtRoll = (TextView) findViewById(R.id.txtRoll);
		txtYaw = (TextView) findViewById(R.id.txtYaw);

		barRoll = (SeekBar) findViewById(R.id.sbarRoll);
		barRollData = (TextView) findViewById(R.id.dataRoll);
		barRollData.setText("0°");
		barRoll.setProgress(30);

		btnPitchFollow = (Button) findViewById(R.id.pitch_follow);
		btnYawFollow = (Button) findViewById(R.id.yaw_follow);
		btnAllLock = (Button) findViewById(R.id.all_lock);
		btnAllFollow = (Button) findViewById(R.id.all_follow);
		btnCamera = (TextView) findViewById(R.id.camera_fun);
		btnReturn = (TextView) findViewById(R.id.inreturn);
		btnSony = (TextView) findViewById(R.id.sony_fun);
		btnReverse = (TextView) findViewById(R.id.reverse);
		btnCancel = (TextView) findViewById(R.id.point_cancel);
		btnNext = (TextView) findViewById(R.id.point_next);
		imgAdd = (ImageButton) findViewById(R.id.add_point);

		imgAdd.setOnClickListener(this);
		btnPitchFollow.setOnClickListener(this);
		btnYawFollow.setOnClickListener(this);
		btnAllLock.setOnClickListener(this);
		btnAllFollow.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnSony.setOnClickListener(this);
		btnReverse.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		rLayoutRocker = (RelativeLayout) findViewById(R.id.rLayoutRocker);

		this.layoutBattery = (RelativeLayout) findViewById(R.id.layout_battery);
		motionlapseLY=(RelativeLayout) findViewById(R.id.inmotionlapse_ly);
		this.layoutCamera = (LinearLayout) findViewById(R.id.layout_camera);
		layoutTime = (LinearLayout) findViewById(R.id.layout_camera_time);

		if (hasSony) {
			btnSony.setVisibility(View.VISIBLE);
		}

		if (hasMotionlapse) {
			btnCamera.setVisibility(View.VISIBLE);
			btnReverse.setVisibility(View.INVISIBLE);
		}
		if (hasAllFollow) {
			btnAllFollow.setVisibility(View.VISIBLE);
		}

		// Same exit as the back key. A running motion-lapse must be confirmed through
		// interruptDialog first; otherwise any pending point setup is cancelled, the loops are
		// stopped and MainActivity is brought to the front.
		findViewById(R.id.imgLogo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						if (MotionlapseNow) {
							interruptDialog.show();
						} else {
							if (intoMotionlapse) {
								intoMotionlapse = false;
								updateMotionlapseUI(intoMotionlapse);
							}
							threadFlag = false;
							threadFlagReadState = false;
							Intent intent = new Intent(ControlActivity.this,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish();
						}
					}
				});

		addDrawView();

		// Point pages are half the pager width, so two show at a time.
		pointAdpter = new pointAdpter(viewList, 0.5f);
		pointPager = (ViewPager) findViewById(R.id.vPager);
		pointPager.setAdapter(pointAdpter);
		pointPager.setPageMargin(5);

		barRoll.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Scales the angle by 182 and splits it into low and high bytes. Progress 40 gives
				// angle 10 and 1820 = 0x071C, which becomes bytes 0x1C and 0x07. Progress 20 gives
				// -1820, which becomes 0xE4 and 0xF8, its 16-bit two's complement.
				int angle = seekBar.getProgress() - 30;
				byte param1 = (byte) ((angle * 182) & 0xFF);
				byte param2 = (byte) ((angle * 182 & 0xff00) >> 8);
				DataUtils.setSendData_2(-126,
						(byte) -104,
						param1, param2);
				uIViewHandler.sendEmptyMessageDelayed(GET_BAR_DATA, 5000);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A user's drag marks the bar as changed. The live updates in the -124 case then
				// leave it alone until GET_BAR_DATA clears the flag.
				if (fromUser) {
					changeNow = true;
				}
				barRollData.setText(String.valueOf(progress - 30) + "°");
			}
		});

		pager_container = (RelativeLayout) findViewById(R.id.viewPager_container);
		timePager = (ViewPager) findViewById(R.id.time_Pager);

		timeBack = (TextView) findViewById(R.id.time_back);
		timeStart = (TextView) findViewById(R.id.time_start);
		timeBack.setOnClickListener(this);
		timeStart.setOnClickListener(this);

		// Forwards every touch on the container to timePager, so a drag anywhere on the container
		// scrolls the interval pages.
		pager_container.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return timePager.dispatchTouchEvent(event);
			}
		});
		// Each time page is 0.2 of the pager width, so five entries are visible at once; point
		// pages use 0.5.
		// timeList is static: each opening of the screen fills it anew.
		timeList.clear();
		timeAdapter = new pointAdpter(timeList, 0.2f);
		timePager.setAdapter(timeAdapter);

		timeArray = getResources().getStringArray(R.array.get_time);

		// One page for each entry of R.array.get_time. The entries must line up with DTime from
		// index 2 on.
		for (int i = 0; i < timeArray.length; i++) {
			addData(timeArray[i]);
		}

		timePager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	/**
	 * The default of 30 matches page 0, which maps to DTime[2], so the value is right before any
	 * swipe.
	 */
	private int currentTime = 30;

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// position + 2 must stay within DTime's 15 entries, so at most 13 interval pages can
			// be selected.
			currentTime = DTime[position + 2];
			setCurrentTime(currentTime);
		}

	}

	/**
	 * Inflates one text page for the interval pager and appends it to timeList.
	 */
	public void addData(String str) {
		View text_item = getLayoutInflater()
				.inflate(R.layout.text_list, null);
		TextView time = (TextView) text_item.findViewById(R.id.text);
		time.setText(str);
		timeList.add(text_item);

		timeAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the four dialogs this screen uses. Three of them share the dialog_finished layout
	 * with different text, and the confirm dialog uses dialog_choose.
	 */
	private void initDialog(){
		finishDialog=new Dialog(this, R.style.style_dialog);
		finishDialog.setContentView(R.layout.dialog_finished);
		finishDialog.setCancelable(false);
		Window finishWindow = finishDialog.getWindow();
		TextView finishTitle = (TextView) finishWindow.findViewById(R.id.title);
		finishTitle.setText(R.string.prompt);
		TextView finishInfo = (TextView) finishWindow.findViewById(R.id.textinfo);
		finishInfo.setText(R.string.motionlapse_sucess);

		View btn = finishWindow.findViewById(R.id.btnfinish);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishDialog.dismiss();
				// Setting hasFinish before updateMotionlapseUI makes that call skip its
				// setSendData_1(-128, 74, 0) once, then clear the flag.
				hasFinish=true;
				intoMotionlapse=false;
				updateMotionlapseUI(intoMotionlapse);
			}
		});

		pointDialog=new Dialog(this, R.style.style_dialog);
		pointDialog.setContentView(R.layout.dialog_finished);
		pointDialog.setCancelable(false);
		Window pointWindow = pointDialog.getWindow();
		TextView pointTitle = (TextView) pointWindow.findViewById(R.id.title);
		pointTitle.setText(R.string.prompt);
		TextView pointInfo = (TextView) pointWindow.findViewById(R.id.textinfo);
		pointInfo.setText(R.string.no_point);

		View btn2 = pointWindow.findViewById(R.id.btnfinish);

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pointDialog.dismiss();
			}
		});

		toonearDialog=new Dialog(this, R.style.style_dialog);
		toonearDialog.setContentView(R.layout.dialog_finished);
		toonearDialog.setCancelable(false);
		Window toonearWindow = toonearDialog.getWindow();
		TextView toonearTitle = (TextView) toonearWindow.findViewById(R.id.title);
		toonearTitle.setText(R.string.prompt);
		TextView toonearInfo = (TextView) toonearWindow.findViewById(R.id.textinfo);
		toonearInfo.setText(R.string.point_toonear);

		View btn3 = toonearWindow.findViewById(R.id.btnfinish);

		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toonearDialog.dismiss();
			}
		});
		interruptDialog = new Dialog(context, R.style.calib_dialog);
		interruptDialog.setContentView(R.layout.dialog_choose);
		interruptDialog.setCanceledOnTouchOutside(false);
		Window interruptWindow = interruptDialog.getWindow();

		TextView interruptTitle = (TextView) interruptWindow
				.findViewById(R.id.title);
		interruptTitle.setText(R.string.warn);
		TextView interruptInfo = (TextView) interruptWindow
				.findViewById(R.id.txtInfo);
		interruptInfo.setText(R.string.motionlapse_end);

		TextView cancel = (TextView) interruptWindow
				.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				interruptDialog.dismiss();
			}
		});
		TextView sure = (TextView) interruptWindow.findViewById(R.id.btnSure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// hasFinish is false here, so updateMotionlapseUI(false) clears MotionlapseNow,
				// hides the overlay and sends setSendData_1(-128, 74, 0).
				interruptDialog.dismiss();
				intoMotionlapse = false;
				updateMotionlapseUI(false);
			}
		});

		View motionlapsingView=LayoutInflater.from(context).inflate(R.layout.dialog_now, null);
		TextView motionlapsingInfo = (TextView) motionlapsingView.findViewById(R.id.textinfo);
		motionlapsingInfo.setText(R.string.motionlapsing);
		inMotionlapingDialog = new Dialog(context);
		inMotionlapingDialog.setContentView(motionlapsingView);
		inMotionlapingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		inMotionlapingDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Snaps the screen height into a band, then sizes the square joystick area from it. For 1080
	 * the height becomes 1280 and the side 1280/3 = 426; for 960 the side is (960-200)/2 = 380.
	 * The bands are checked from high to low, so a snapped value never lands in a lower band.
	 * Heights of 4500 or more, or under 700, keep their raw value.
	 */
	private void addDrawView() {
		WindowManager wm = this.getWindowManager();
		int winHeight = wm.getDefaultDisplay().getHeight();
		if (winHeight >= 3000 && winHeight < 4500) {
			winHeight = 3840;
		}
		if (winHeight >= 2000 && winHeight < 3000) {
			winHeight = 2560;
		}
		if (winHeight >= 1500 && winHeight < 2000) {
			winHeight = 1920;
			Log.v(TAG, winHeight + "");
		}
		if (winHeight >= 1000 && winHeight < 1500) {
			winHeight = 1280;
			Log.v(TAG, winHeight + "");
		}
		if (winHeight >= 700 && winHeight < 1000) {
			winHeight = 960;
			Log.v(TAG, winHeight + "");
		}

		if (winHeight > 1000) {
			int layoutHeight = winHeight / 3;
			rLayoutRocker.getLayoutParams().height = layoutHeight;
			rLayoutRocker.getLayoutParams().width = layoutHeight;

			Log.v("winwidth", "layoutWidth： " + layoutHeight);
		} else {
			int layoutWidth = (winHeight - 200) / 2;
			rLayoutRocker.getLayoutParams().height = layoutWidth;
			rLayoutRocker.getLayoutParams().width = layoutWidth;
		}

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		Log.v("winwidth", "w：" + w + "h：" + h);
		// The measured size becomes rockerWidth and rockerHeight, which all of the joystick's
		// touch maths uses.
		rLayoutRocker.measure(w, h);
		rockerWidth = rLayoutRocker.getMeasuredWidth();
		rockerHeight = rLayoutRocker.getMeasuredHeight();
		Log.v("winwidth", "rockerWidth：" + rockerWidth + "  rockerHeight："
				+ rockerHeight);

		// The knob starts at the centre, with a radius of one tenth of the width.
		rockerView = new DrawView(this);
		rockerView.setOnTouchListener(new rockerViewTouch());
		rockerView.currentX = rockerWidth / 2;
		rockerView.currentY = rockerHeight / 2;
		rockerView.currentL = rockerWidth / 10;
		rockerView.paintStyle = Paint.Style.FILL;
		rockerView.strokeWidth = 3;
		rLayoutRocker.addView(rockerView);
	}

	/**
	 * Moves the knob within a circle of radius w/2 - w/10 around the centre and turns its position
	 * into axis values. With w = h = 400 the limit is 160, and a 300 px drag right puts the knob
	 * at 360. That gives rockerX = -(100*(360-40)/160 - 100) = -100; the left edge gives +100 and
	 * the centre 0.
	 */
	public class rockerViewTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			double rangex = event.getX() - downX;
			double rangey = event.getY() - downY;
			rockerRange = (float) Math.sqrt(((rangex * rangex) + (rangey * rangey)));

			// Projects a drag past the limit onto the limit circle. It is used only when
			// rockerRange reaches w/2 - w/10.
			double newX = (rockerWidth / 2 - rockerWidth / 10) * rangex
					/ rockerRange;
			double newY = (rockerHeight / 2 - rockerWidth / 10) * rangey
					/ rockerRange;

			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
			}
				break;
			case MotionEvent.ACTION_MOVE:

				rockerFlag = true;
				int cpX = (int) -(100
						* (rockerView.currentX - rockerHeight / 10)
						/ (0.4 * rockerHeight) - 100);
				int cpY = (int) -(100
						* (rockerView.currentY - rockerHeight / 10)
						/ (0.4 * rockerHeight) - 100);
				if (rockerRange < rockerWidth / 2 - rockerWidth / 10) {
					rockerView.currentX = rockerWidth / 2
							+ (event.getX() - downX);
					rockerView.currentY = rockerHeight / 2
							+ (event.getY() - downY);
					rockerView.invalidate();
				} else {

					rockerView.currentX = rockerWidth / 2 + (float) newX;
					rockerView.currentY = rockerHeight / 2 + (float) newY;
					rockerView.invalidate();
				}

				rockerX = (int) -(100 * (rockerView.currentX - rockerHeight / 10)
						/ (0.4 * rockerHeight) - 100);
				rockerY = (int) -(100 * (rockerView.currentY - rockerHeight / 10)
						/ (0.4 * rockerHeight) - 100);
				// When both axes are under 10 the result is 0. When both are under 50 only the
				// larger axis is kept, rescaled as (v - 10)/90*100, so 40 becomes 33.3. Beyond
				// that each axis is rescaled on its own with its own dead zone, and -100 stays
				// -100.
				if (Math.abs(rockerX) < 10 && Math.abs(rockerY) < 10) {
					rockerX = 0;
					rockerY = 0;
				} else if (Math.abs(rockerX) < 50 && Math.abs(rockerY) < 50) {
					if (Math.abs(rockerX) >= Math.abs(rockerY)) {
						if (rockerX > 0) {
							rockerX = (rockerX - 10) / 90 * 100;
							rockerY = 0;
						} else {
							rockerX = (rockerX + 10) / 90 * 100;
							rockerY = 0;
						}
					} else {
						if (rockerY > 0) {
							rockerY = (rockerY - 10) / 90 * 100;
							rockerX = 0;
						} else {
							rockerY = (rockerY + 10) / 90 * 100;
							rockerX = 0;
						}
					}

				} else {
					if (rockerX >= 10) {
						rockerX = (rockerX - 10) / 90 * 100;
					} else if (rockerX <= -10) {
						rockerX = (rockerX + 10) / 90 * 100;
					} else {
						rockerX = 0;
					}

					if (rockerY >= 10) {
						rockerY = (rockerY - 10) / 90 * 100;
					} else if (rockerY <= -10) {
						rockerY = (rockerY + 10) / 90 * 100;
					} else {
						rockerY = 0;
					}
				}
				// Each move eases the sent value a third of the way toward the target. From 0
				// toward 100 it goes 33.3, 55.6, 70.4. Release resets it to 0.
				rockerXSend = (rockerXSend * 2 + rockerX) / 3;
				rockerYSend = (rockerYSend * 2 + rockerY) / 3;
				break;
			case MotionEvent.ACTION_CANCEL:
				Toast.makeText(ControlActivity.this, "writting..", Toast.LENGTH_SHORT).show();
				// A drag the system cancels ends as a release does.
			case MotionEvent.ACTION_UP:

				// Calls Utils.timeWaiting(100) and then re-enables the buttons that onClick
				// disabled during the drag.
				setViewEnabled();
				downX = rockerWidth / 2;
				downY = rockerHeight / 2;
				rockerView.currentX = rockerWidth / 2;
				rockerView.currentY = rockerHeight / 2;
				rockerView.invalidate();

				rockerX = (int) (125 - rockerView.currentX / 2.55);
				rockerY = (int) (125 - rockerView.currentY / 2.55);
				// Sends an explicit zero right away. Clearing rockerFlag afterwards stops
				// Thread_Rocker's sends.
				DataUtils.setSendData_2(0, (byte) 100, 0, 0);
				rockerXSend = 0;
				rockerYSend = 0;
				rockerFlag = false;
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Pager adapter over a list of views that are already built. Pages are added to and removed
	 * from the pager as they are, and their width is the fraction given to the constructor.
	 */
	public class pointAdpter extends PagerAdapter {

		public List<View> mListViews;
		float mwidth;

		public pointAdpter(List<View> mListViews, float width) {
			this.mListViews = mListViews;
			this.mwidth = width;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);// 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() { // 返回页卡的数量
			return mListViews.size();
		}

		@Override
		public float getPageWidth(int position) {
			return mwidth;
		}

		public void setListViews(List<View> nowListsView) {
			mListViews = nowListsView;
		}

		@Override
		public int getItemPosition(Object object) {
			// 必须要加这个函数，后来调用notifyDataSetChanged后页面才会改变
			return POSITION_NONE;
		}
	}

	public void setViewEnabled() {
		Utils.timeWaiting(100);
		btnAllLock.setEnabled(true);
		btnPitchFollow.setEnabled(true);
		btnYawFollow.setEnabled(true);
		btnSony.setEnabled(true);
		btnCamera.setEnabled(true);
		btnReturn.setEnabled(true);
		btnReverse.setEnabled(true);
		btnAllFollow.setEnabled(true);
		imgAdd.setEnabled(true);
		btnCancel.setEnabled(true);
		btnNext.setEnabled(true);
		timeBack.setEnabled(true);
		timeStart.setEnabled(true);
	}

	/**
	 * Sets the status icon for the disconnected and connected states. Any other state leaves it as
	 * it is.
	 */
	public void titleRunnable() {
		if (DataUtils.getmState() == STATE_DISCONNECTED) {
			findViewById(R.id.imgState)
					.setBackgroundResource(R.drawable.ble_noconnect);
		} else if (DataUtils.getmState() == STATE_CONNECTED) {
			findViewById(R.id.imgState)
					.setBackgroundResource(R.drawable.ble_connect);
		}
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (rockerFlag) {
			v.setEnabled(false);
		}
		if (Utils.isFastDoubleClick(ID, 500))
			return;
		switch (ID) {

		// Each mode click sets needSleep so the next reports do not undo the highlight, sends the
		// mode byte and highlights at once. Read unsigned, each byte equals the gimbalState giving
		// the same highlight: -126 is 130, mode 2. Pitch-follow is ignored while sonyStatus is
		// set.
		case R.id.pitch_follow:
			if (!sonyStatus){
				needSleep=true;
				DataUtils.setSendData_1(0, (byte) 32, -126);
				setWorkStatus(2);
			}
			break;
		case R.id.yaw_follow:
			sonyStatus = false;
			needSleep=true;
			DataUtils.setSendData_1(0, (byte) 32, -128);
			setWorkStatus(0);
			break;
		case R.id.all_lock:
			sonyStatus = false;
			needSleep=true;
			DataUtils.setSendData_1(0, (byte) 32, -127);
			setWorkStatus(1);
			break;
		case R.id.all_follow:
			needSleep = true;
			sonyStatus = false;
			DataUtils.setSendData_1(0, (byte) 32, -125);
			setWorkStatus(3);
			break;
		case R.id.sony_fun:
			needSleep = true;
			sonyStatus = true;
			DataUtils.setSendData_1(0, (byte) 32, -124);
			setWorkStatus(4);
			break;
		case R.id.camera_fun:
			if (!intoMotionlapse) {
				intoMotionlapse = true;
				imgAdd.setVisibility(View.VISIBLE);
				updateMotionlapseUI(intoMotionlapse);
			} else {
				intoMotionlapse = false;
				updateMotionlapseUI(intoMotionlapse);
			}
			break;
		case R.id.reverse:

			DataUtils.setSendData_0(0, (byte) 78);
			break;
		case R.id.inreturn:
			DataUtils.setSendData_0(0, (byte) 71);
			break;
		case R.id.add_point:
			// The request carries the expected point number, and message 72 adds the page. When
			// count reaches 11 after ten accepted points, the next click hides the button instead.
			if (getCount() > 10) {
				imgAdd.setVisibility(View.INVISIBLE);
			} else {
				DataUtils.setSendData_1(-125, (byte) 72,
						count);
			}

			break;
		case R.id.point_cancel:
			intoMotionlapse = false;
			updateMotionlapseUI(intoMotionlapse);
			break;

		case R.id.point_next:
			// getCount() > 2 means at least two points are recorded before the interval page
			// opens.
			if (getCount() > 2) {
				layoutCamera.setVisibility(View.GONE);
				layoutTime.setVisibility(View.VISIBLE);
			} else {
				pointDialog.show();
			}

			break;

		case R.id.time_back:
			layoutCamera.setVisibility(View.VISIBLE);
			layoutTime.setVisibility(View.GONE);
			break;

		case R.id.time_start:
			MotionlapseNow=true;
			motionlapseLY.setVisibility(View.VISIBLE);
			sendCommand();
			break;
		default:
			break;
		}
	}
	/**
	 * Runs on a new thread. It packs the interval in seconds little-endian into bytes 2–5 behind a
	 * -128, -103 header, so 1800 becomes 8, 7, 0, 0. After 100 ms it sends an 11-byte frame
	 * starting -128, 74, 1, with the rest zero. The HGS product uses dataHGS_Command and all
	 * others use dataHG_Command.
	 */
	private void sendCommand() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int data = getCurrentTime();
				byte[] dataSend = new byte[8];
				dataSend[0] = -128;
				dataSend[1] = -103;
				dataSend[2] = (byte) (data & 0xFF);
				dataSend[3] = (byte) ((data >> 8) & 0xFF);
				dataSend[4] = (byte) ((data >> 16) & 0xFF);
				dataSend[5] = (byte) ((data >> 24) & 0xFF);
				if ("HGS".equals(DataUtils.getProduct())){
					DataSendBase.dataHGS_Command(dataSend);
				}else{
					DataSendBase.dataHG_Command(dataSend);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				byte[] data2 = new byte[11];
				data2[0] = -128;
				data2[1] = 74;
				data2[2] = 1;
				if ("HGS".equals(DataUtils.getProduct())){
					DataSendBase.dataHGS_Command(data2);
				}else{
					DataSendBase.dataHG_Command(data2);
				}

			}
		}).start();
	}
	private static boolean changeNow = false;
	private static ImageButton imgAdd;

	private boolean intoMotionlapse = false;

	/**
	 * false tears down the point setup and shows the battery. It sends setSendData_1(-128, 74, 0)
	 * unless hasFinish was set, in which case it just clears hasFinish. true shows the point
	 * layout and sends setSendData_1(-125, 72, 0).
	 */
	void updateMotionlapseUI(boolean intoMotionlapse) {
		if (!intoMotionlapse) {

			if(MotionlapseNow){
				MotionlapseNow=false;
				motionlapseLY.setVisibility(View.GONE);
			}
			if (layoutTime.getVisibility() == View.VISIBLE) {

				layoutTime.setVisibility(View.GONE);

			}
			// Removing from the end keeps every remaining index valid while the list shrinks.
			while (pointAdpter.getCount() > 0) {
				removeItem(pointAdpter.getCount() - 1);
			}
			this.count = 1;
			if (layoutCamera.getVisibility() == View.VISIBLE) {
				layoutCamera.setVisibility(View.GONE);

			}
			layoutBattery.setVisibility(View.VISIBLE);
			if (!hasFinish){
				DataUtils.setSendData_1(-128, (byte) 74, 0);
			}else{
				hasFinish=false;
			}

		} else {
			layoutBattery.setVisibility(View.GONE);
			layoutCamera.setVisibility(View.VISIBLE);
			DataUtils.setSendData_1(-125, (byte) 72, 0);
		}
	}


	/**
	 * Set only by the finish dialog's button, and cleared by the next updateMotionlapseUI(false).
	 */
	protected boolean hasFinish;

	@Override
	public void onBackPressed() {
		if (ControlActivity.MotionlapseNow) {
			interruptDialog.show();
		}else{
			if (intoMotionlapse) {
				intoMotionlapse = false;
				updateMotionlapseUI(intoMotionlapse);
			}
			threadFlag = false;
			threadFlagReadState = false;
			Intent intent = new Intent(ControlActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}

	}
}
