/*
 * Scans EAN-13 or EAN-8 book barcodes from the camera preview. On the first successful read it
 * beeps, shows the text, starts BarcodeSelectionActivity with the code in the "code" extra, and
 * finishes. The camera is opened in onResume and released in onPause, while the surface callbacks
 * set hasSurface. Preview starts only once both a camera and a surface exist, and whichever
 * arrives second calls startPreview. Frames are requested one at a time through a one-shot preview
 * callback, so each failed frame must register the callback again to get the next one.
 */
package com.mellevia.tsg123;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mellevia.tsg123.util.BaseActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描书籍条形码, 识别后打开BarcodeSelectionActivity
 */
public class BarcodeScanningActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
	 * start the preview at once or leave that to surfaceCreated.
	 */
	boolean hasSurface = false;
	TextView txtResult;
	/**
	 * Shared across frames and limited to EAN-13 and EAN-8 by the hints set in onCreate. decode
	 * resets it after every attempt.
	 */
	MultiFormatReader reader = new MultiFormatReader();
	SoundPool soundPool;
	int beepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_barcode_scanning, null, true,
				R.string.title_activity_barcode_scanning);
		txtResult = (TextView) findViewById(R.id.txtResult);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS,
				Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
		reader.setHints(hints);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// beepId is the handle that onPreviewFrame later passes to play. The pool has room for one
		// stream, which is enough for this single sound.
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable. Both
			// that case and a null result end below with a toast and no preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_LONG).show();
			return;
		}
		// Registers for exactly one frame. onPreviewFrame registers again after each failed
		// decode, so at most one frame is being decoded at any time.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/**
	 * 每帧只取亮度(NV21的前w*h字节)解码; 失败则旋转90度再试(竖屏时条码在帧中是竖的), 仍失败等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = c.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		Result result = decode(data, w, h);
		if (result == null) {
			byte[] rotated = new byte[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Rotates the luminance plane 90 degrees clockwise into an image h wide and w
					// tall. For example, with w=4 and h=3, pixel (x=0,y=0) goes to index
					// 0*3+3-1-0=2, which is row 0, column 2: the top-left pixel lands top-right.
					rotated[x * h + h - 1 - y] = data[y * w + x];
				}
			}
			// Width and height swap because the rotated buffer is h pixels wide and w pixels tall.
			result = decode(rotated, h, w);
		}
		if (result == null) {
			// Neither the frame nor its rotation held a code, so this asks for one more frame.
			// Without this call, scanning would stop after the first miss.
			c.setOneShotPreviewCallback(this);
			return;
		}
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		txtResult.setText(result.getText());
		Intent intent = new Intent(this, BarcodeSelectionActivity.class);
		intent.putExtra("code", result.getText());
		startActivity(intent);
		// The callback was not registered again, so no further frames arrive. The onPause that
		// follows finish releases the camera.
		finish();
	}

	private Result decode(byte[] data, int w, int h) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false))));
		} catch (ReaderException e) {
			// A frame with no readable barcode maps to null, which onPreviewFrame treats as a
			// reason to try again.
			return null;
		} finally {
			// Runs in finally so that neither a hit nor a miss leaves reader state behind for the
			// next frame's decode.
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
