/*
 * Keeps the device awake and visible for an activity. MakeLifeEasier wakes the screen, sets the
 * keep-screen-on window flag, dismisses the keyguard and sets full window brightness. KeepWiFiOn
 * is a separate helper that holds a Wi-Fi lock and asks Wi-Fi to reconnect.
 */
package com.norroro.jdframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.WindowManager;

public class JDDev
{
	public static void MakeLifeEasier(Activity activity)
	{
		WakeUp(activity);
		KeepScreenON(activity);
		DisableKeyguard(activity);
		SetScreenBrightness(activity, 1.0f);
	}

	public static void KeepScreenON(Activity activity)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void DisableKeyguard(Activity activity)
	{
		KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = keyguardManager.newKeyguardLock("keyguard");
		// The lock object is not kept, so this code has no way to re-enable the keyguard
		// afterwards.
		kl.disableKeyguard();
	}

	@SuppressLint("Wakelock")
	public static void WakeUp(Activity activity)
	{
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLockFull = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "JDWAKEUPFULL");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it on briefly after the release on the next line.
		wakeLockFull.acquire();
		wakeLockFull.release();
		PowerManager.WakeLock wakeLockPartial = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JDWAKEUPPARTIAL");
		// Nothing releases this lock, so it times out after ten seconds.
		wakeLockPartial.acquire(10 * 1000);
	}

	public static void SetScreenBrightness(Activity activity, float brightness)
	{
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Window brightness runs from 0 to 1, so 1.0f is full brightness, and it applies only
		// while this window is shown.
		params.screenBrightness = brightness;

		activity.getWindow().setAttributes(params);
	}

	public static void KeepWiFiOn(Activity activity)
	{
		WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifilock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "JDWIFIWAKEUP");
		// The lock is neither stored nor released, so Wi-Fi stays in full mode for the life of the
		// process.
		wifilock.acquire();
		wifi.reconnect();
	}
}
