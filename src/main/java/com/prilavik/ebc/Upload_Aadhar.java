/*
 * Captures a hand-drawn signature and a mobile number, saves the signature as a PNG under external
 * storage, and uploads it with the values read from MainActivity.xpv. DrawingView records strokes
 * and sets isDraw, which validate requires before onClick builds the URL-encoded parameters string
 * and the file path. uploadAadhar then calls InternetUtil.upload on a worker thread and posts
 * message 100 or 101 to myhandler. The handler dismisses the progress dialog on the UI thread and
 * either moves on to LastActivity or shows the error text. The path, parameters and responseDialog
 * fields are shared across these steps, so they must be set before the worker thread starts.
 */
package com.prilavik.ebc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class Upload_Aadhar extends Activity implements OnClickListener {
	/**
	 * Backing bitmap of the current DrawingView, replaced in its onSizeChanged; finished strokes
	 * are painted into it.
	 */
	Bitmap mBitmap;
	LinearLayout mDrawingPad;
	Bitmap defaultBitmap;
	ProgressDialog responseDialog;
	String path = "", parameters = "";
	/**
	 * Set true only by DrawingView.touch_move once a movement passes the tolerance; reset on send
	 * and on clear.
	 */
	private boolean isDraw = false;
	private EditText txtMobileNo;
	private Button btnSend, btnClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawingView mDrawingView = new DrawingView(this);
		setContentView(R.layout.upload_aadhar);
		// The drawing view lives inside this container, and saveImage later snapshots the
		// container rather than the view itself.
		mDrawingPad = findViewById(R.id.llSignature);
		mDrawingPad.addView(mDrawingView);
		setControls();
		setListeners();
		hideDefaultKeyboard();
	}

	private void setControls() {
		txtMobileNo = findViewById(R.id.txtMobileno);
		btnSend = findViewById(R.id.btnSend);
		btnClear = findViewById(R.id.btnClear);
	}

	private void setListeners() {
		btnSend.setOnClickListener(this);
		btnClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			if (validate()) {
				// Reset before saving, so pressing Send again fails validate until the user draws
				// new strokes.
				isDraw = false;
				path = saveImage(MainActivity.xpv.getUID());
				if (path != null) {
					// Each value is URL-encoded so that & or = inside a field cannot split the
					// query; a name "A&B" becomes "A%26B".
					parameters = "cmd=insert_data";
					parameters += "&uid="
							+ URLEncoder.encode(MainActivity.xpv.getUID());
					parameters += "&name="
							+ URLEncoder.encode(MainActivity.xpv.getNAME());
					parameters += "&gender="
							+ URLEncoder.encode(MainActivity.xpv.getGENDER());
					parameters += "&house="
							+ URLEncoder.encode(MainActivity.xpv.getHOUSE());
					parameters += "&street="
							+ URLEncoder.encode(MainActivity.xpv.getSTREET());
					parameters += "&lm="
							+ URLEncoder.encode(MainActivity.xpv.getLM());
					parameters += "&loc="
							+ URLEncoder.encode(MainActivity.xpv.getLOC());
					parameters += "&vtc="
							+ URLEncoder.encode(MainActivity.xpv.getVTC());
					parameters += "&dist="
							+ URLEncoder.encode(MainActivity.xpv.getDIST());
					parameters += "&state="
							+ URLEncoder.encode(MainActivity.xpv.getSTATE());
					parameters += "&pc="
							+ URLEncoder.encode(MainActivity.xpv.getPC());
					parameters += "&mobilenumber="
							+ URLEncoder.encode(txtMobileNo.getText()
									.toString());
					parameters += "&co="
							+ URLEncoder.encode(MainActivity.xpv.getCO());
					Log.i("PARAMETER", parameters);
					// The network check comes after the PNG is written, so an offline attempt
					// still leaves the file on storage.
					if (haveNetworkConnection(this)) {
						uploadAadhar();
					} else {
						Toast.makeText(this,
								"Please check your internet connection",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							"Problem in saving aadharcard on sdcard",
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (v == btnClear) {
			isDraw = false;
			clearCanvas();
		}
	}

	/**
	 * Returns the absolute path of the written PNG, or null when any step throws; onClick reports
	 * null as a saving problem.
	 */
	private String saveImage(String uid) {
		String filePath = null;
		try {
			String folder = Environment.getExternalStorageDirectory()
					.toString() + "/adharcardimages";
			File dir = new File(folder);
			if (!dir.exists()) {
				new File(folder).mkdir();
			}
			File f = signatureFile(folder, uid);
			// An existing file for the same uid is removed so the new signature replaces it.
			if (f.exists())
				f.delete();
			f.createNewFile();
			System.out.println("file created " + f.toString());
			FileOutputStream out = new FileOutputStream(f);
			// The container's drawing cache is copied by createBitmap; PNG is lossless, so the
			// quality argument 90 has no effect.
			mDrawingPad.setDrawingCacheEnabled(true);
			Bitmap myBitmap = Bitmap.createBitmap(mDrawingPad
					.getDrawingCache());
			myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			filePath = f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Removes the saved PNG after a successful upload; failures are only printed.
	 */
	private void deleteImage(String uid) {
		try {
			String folder = Environment.getExternalStorageDirectory()
					.toString() + "/adharcardimages";
			File dir = new File(folder);
			if (!dir.exists()) {
				new File(folder).mkdir();
			}
			File f = signatureFile(folder, uid);
			if (f.exists())
				f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds sign_<uid>.png inside dir and throws IOException when the canonical path falls
	 * outside dir; uid "123" gives dir/sign_123.png, while a uid containing "../" resolves
	 * elsewhere and is rejected, which saveImage turns into a null path.
	 */
	private File signatureFile(String dir, String uid) throws IOException {
		File base = new File(dir);
		File f = new File(base, "sign_" + uid + ".png");
		if (!f.getCanonicalPath().startsWith(
				base.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + f.getName());
		}
		return f;
	}

	/**
	 * Checks run in order and show one toast for the first failure; only the ends are trimmed, so
	 * "12345" fails, "9876543210" passes and longer numbers are also accepted.
	 */
	private boolean validate() {
		if (txtMobileNo.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "Please enter mobile number",
					Toast.LENGTH_LONG).show();
			txtMobileNo.requestFocus();
		} else if (txtMobileNo.getText().toString().trim().length() < 10) {
			Toast.makeText(this, "Please enter valid mobile number",
					Toast.LENGTH_LONG).show();
			txtMobileNo.requestFocus();
		} else if (!isDraw) {
			Toast.makeText(this, "Please give your signature.",
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	class DrawingView extends View {
		Paint mPaint = new Paint();
		Canvas mCanvas;
		Path mPath;
		Paint mBitmapPaint;
		/**
		 * Moves shorter than this on both axes are ignored; from (10,10), a move to (12,13) is
		 * skipped, while (15,10) gives dx 5 and is drawn.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private float mX, mY;

		public DrawingView(Context context) {
			super(context);

			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(3);

			mPath = new Path();
			mBitmapPaint = new Paint();
			mBitmapPaint.setColor(Color.BLACK);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		@Override
		public void draw(Canvas canvas) {
			// The committed bitmap is drawn first and the stroke in progress on top of it.
			super.draw(canvas);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y) {
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				Log.d("TOUCH", "DONE");
				isDraw = true;
				// Curving to the midpoint smooths the line; with the last point (10,10) and a new
				// one (15,10), the control point is (10,10) and the end is (12.5,10).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// The finished stroke is copied into mCanvas and the path reset, so later draws show
			// it from the bitmap.
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true claims the gesture so MOVE and UP events keep arriving after DOWN.
			return true;
		}
	}

	/**
	 * The replacement view gets its own empty bitmap in onSizeChanged, which also reassigns
	 * mBitmap.
	 */
	private void clearCanvas() {
		DrawingView mDrawingView = new DrawingView(this);
		mDrawingPad.removeAllViews();
		mDrawingPad.addView(mDrawingView);
	}

	private void hideDefaultKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private class UploadDataTask extends AsyncTask<String, Void, String> {
		/**
		 * Separate from the activity's responseDialog field that myhandler dismisses.
		 */
		ProgressDialog responseDialog;

		@Override
		protected String doInBackground(String... urls) {
			String response = null;
			try {
				response = InternetUtil.upload(Upload_Aadhar.this, path,
						parameters);
				if (response != null) {
					Toast.makeText(getApplicationContext(),
							"Response:--" + response, Toast.LENGTH_LONG).show();
					responseDialog.dismiss();
					if (response.contains("true")) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			responseDialog = new ProgressDialog(Upload_Aadhar.this);
			responseDialog
					.setMessage("Please wait while uploading details ...");
			responseDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Toast.makeText(getApplicationContext(), "Response:--" + result,
						Toast.LENGTH_LONG).show();
				responseDialog.dismiss();
				if (result.contains("true")) {
					clearCanvas();
					deleteImage(MainActivity.xpv.getUID());
					Intent last_activity = new Intent(
							Upload_Aadhar.this, LastActivity.class);
					// Together with finish below, this leaves LastActivity running and removes
					// this screen.
					last_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(last_activity);
					finish();
				}
			}
		}
	}

	/**
	 * Created without a Looper argument while the activity is constructed, so it binds to the main
	 * thread and handleMessage may touch views.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// HIDE PROGRESS DIALOG
				if (responseDialog != null && responseDialog.isShowing()) {
					responseDialog.dismiss();
				}
				// Message 100 moves on for any non-blank response text.
				if (msg.obj.toString() != null
						&& msg.obj.toString().trim().length() > 0) {
					Toast.makeText(Upload_Aadhar.this, "Aadhar details are uploaded successfully",
							Toast.LENGTH_LONG).show();
					clearCanvas();
					deleteImage(MainActivity.xpv.getUID());
					Intent last_activity = new Intent(
							Upload_Aadhar.this, LastActivity.class);
					last_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(last_activity);
					finish();
				}
				break;

			case 101:
				// HIDE PROGRESS DIALOG
				if (responseDialog != null && responseDialog.isShowing()) {
					responseDialog.dismiss();
				}
				// Message 101 carries either the extracted server error or the exception text.
				if (msg.obj.toString() != null
						&& msg.obj.toString().trim().length() > 0) {
					Toast.makeText(Upload_Aadhar.this, msg.obj.toString().trim(),
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	};

	private void uploadAadhar() {
		// SHOW PROGRESS DIALOG
		responseDialog = new ProgressDialog(this);
		responseDialog.setMessage("Please wait while uploading details ...");
		responseDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = InternetUtil.upload(
							Upload_Aadhar.this, path, parameters);

					// Success is recognised by the substring "true" anywhere in the response.
					if (response.contains("true")) {
						// UPDATE UI FROM HERE
						myhandler.obtainMessage(100, response).sendToTarget();
					} else {
						// The cut skips the 8 characters of error":" and stops at the next quote;
						// {"error":"Bad uid"} yields Bad uid.
						response = response.substring(response
								.indexOf("error\":\"") + 8);
						response = response.substring(0,
								response.indexOf("\""));
						// UPDATE UI FROM HERE
						myhandler.obtainMessage(101, response).sendToTarget();
					}
				} catch (Exception e) {
					// Any failure, including one from the string cutting above, is reported
					// through message 101.
					e.printStackTrace();
					// UPDATE UI FROM HERE
					myhandler.obtainMessage(101, "Exception : " + e.toString())
							.sendToTarget();
				}
			}
		}).start();
	}

	private boolean haveNetworkConnection(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false without checking connectivity further.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}
}
