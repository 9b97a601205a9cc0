/*
 * Sends the current time to registered listeners once a second, on ticks aligned to whole seconds.
 * Registering the first listener creates the list and starts a Timer; removing the last one, or
 * finding no list on a tick, stops it. The timer thread calls notifyListeners, which posts each
 * callback to the main thread when the context is an Activity and otherwise calls it on the timer
 * thread. A listener that throws IllegalStateException is unregistered, and the listener list is
 * only touched inside synchronized methods.
 */
package com.melralia.goodlock.widget.helper;

import android.app.Activity;
import android.content.Context;

import com.melralia.goodlock.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class TimeWidgetHelper {

	public interface OnTimeTickListener {
		public void onTimeChanged(long currentTime);
	}
	
	private static final String TAG = TimeWidgetHelper.class.getSimpleName();
	
	private Context context;
	
	private ArrayList<OnTimeTickListener> tickListeners;
	
	private Timer timer;
	private TimerTask tickTask;
	
	public TimeWidgetHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Milliseconds until the next whole second: at 12:00:05.300, dropping the milliseconds and
	 * adding one second gives 12:00:06.000, a delay of 700.
	 */
	private long computeDelayToNextSecond() {
		Calendar cal = Calendar.getInstance();
		long currentTimeInMillis = cal.getTimeInMillis();
		
		// 다음 초 계산
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.SECOND, 1);
		
		long nextMinute = cal.getTimeInMillis();
		
		long diffMillis = nextMinute - currentTimeInMillis;
		Logger.d(TAG, "getDelay() delay: " + diffMillis);
		
		return diffMillis;
	}
	
	private boolean isActivityContext() {
		if(this.context instanceof Activity) {
			return true;
		}
		return false;
	}
	
	private synchronized void notifyListeners() {
		try {
			if(this.tickListeners == null) {
				Logger.e(TAG, "Registered listener no~");
				stopTimer();
				return;
			}
			
			// Every listener in this tick gets the same timestamp.
			final long now = Calendar.getInstance().getTimeInMillis();
			
			Iterator<OnTimeTickListener> it = this.tickListeners.iterator();
			while(it.hasNext()) {
				final OnTimeTickListener listener = it.next();
				if(listener == null) {
					continue;
				}
				try {
					// Posted callbacks run later, outside this lock, so a failing one is removed
					// through unregisterTimeWidgetListener rather than through the iterator.
					if(isActivityContext()) {
						((Activity) this.context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									listener.onTimeChanged(now);
								} catch(IllegalStateException e) {
									// 더 이상 사용할 수 없는 Listener 제거
									e.printStackTrace();
									unregisterTimeWidgetListener(listener);
								}
							}
						});
					} else {
						listener.onTimeChanged(now);
					}
				} catch(IllegalStateException e) {
					// 더 이상 사용할 수 없는 Listener 제거
					e.printStackTrace();
					it.remove();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void registerTimeWidgetListener(OnTimeTickListener listener) {
		if(this.tickListeners == null) {
			this.tickListeners = new ArrayList<TimeWidgetHelper.OnTimeTickListener>();
			this.startTimer();
		}
		this.tickListeners.add(listener);	
	}
	
	/**
	 * stopTimer cancels the Timer but keeps it, and a cancelled Timer cannot schedule again, so
	 * any existing one is cancelled and replaced by a fresh Timer and task.
	 */
	public void startTimer() {
		
		Logger.d(TAG, "startTimer()");
		
		if(this.timer == null) {
			this.timer = new Timer();
			this.tickTask = new TimerTask() {
				
				@Override
				public void run() {
					// At a fixed rate, runs missed while the device slept come back to back; only the
					// last one, due within the past second, notifies.
					if(System.currentTimeMillis() - scheduledExecutionTime() >= 1000L) {
						return;
					}
					notifyListeners();
				}
			};
		} else {
			this.timer.cancel();
			this.timer = new Timer();
			this.tickTask = new TimerTask() {
				
				@Override
				public void run() {
					// At a fixed rate, runs missed while the device slept come back to back; only the
					// last one, due within the past second, notifies.
					if(System.currentTimeMillis() - scheduledExecutionTime() >= 1000L) {
						return;
					}
					notifyListeners();
				}
			};
		}
		
		try {
			// The first run waits until the next whole second, then the task repeats every 1000 ms
			// at a fixed rate.
			long allMinute = computeDelayToNextSecond();
			this.timer.scheduleAtFixedRate(this.tickTask, allMinute, 1000L);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopTimer() {
		Logger.d(TAG, "stopTimer()");
		try {
			if(this.timer != null) {
				this.timer.cancel();	
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Emptying the list sets it to null and stops the timer, so the next registration creates a
	 * list and starts the timer again.
	 */
	public synchronized void unregisterTimeWidgetListener(OnTimeTickListener listener) {
		if(this.tickListeners == null || this.tickListeners.size() == 0) {
			return;
		}
		this.tickListeners.remove(listener);
		
		if(this.tickListeners.size() == 0) {
			this.tickListeners = null;
			this.stopTimer();
		}
	}
}
