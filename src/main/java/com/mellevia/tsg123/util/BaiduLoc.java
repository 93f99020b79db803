/*
 * Runs one location fix through LocationClient: the constructor registers a listener and starts
 * the client, and the listener reports latitude and longitude once. The done flag keeps a second
 * delivery from reaching the callback.
 */
package com.mellevia.tsg123.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：创建即开始定位，得到第一个位置后回调一次并停止定位
 */
public class BaiduLoc {

	public interface GPSCallBack {
		void success(double latitude, double longitude);
	}

	private LocationClient mLocClient;
	/**
	 * Set on the first delivery; any later callback from the client returns right away.
	 */
	private boolean done = false;

	public BaiduLoc(Context context, final GPSCallBack callBack) {
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (done)
					return;
				done = true;
				// Stops the client before calling back, so no further fixes are requested even if
				// the callback throws.
				mLocClient.stop();
				callBack.success(location.getLatitude(), location.getLongitude());
			}
		});
		mLocClient.start();
	}
}
