package com.velronor.miniGimbal;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * The + and - buttons of the settings screen. While pressed, the listener is called at once and
 * then every intervalMs until the button is released.
 */
public class MyAddSubBtn extends Button {

	public interface LongTouchListener {
		void onLongTouch();
	}

	private LongTouchListener listener;
	private long intervalMs;
	private Handler handler = new Handler();
	private Runnable repeat = new Runnable() {
		@Override
		public void run() {
			listener.onLongTouch();
			handler.postDelayed(this, intervalMs);
		}
	};

	public MyAddSubBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLongTouchListener(LongTouchListener listener, long intervalMs) {
		this.listener = listener;
		this.intervalMs = intervalMs;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				repeat.run();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeat);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
