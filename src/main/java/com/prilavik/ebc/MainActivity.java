/*
 * Entry screen of the scan flow: the button launches ZBarScannerActivity for a result,
 * onActivityResult parses the scanned text as XML, and the root element's attributes are copied
 * into the public static UID and xpv, readable from any class without Intent extras. With an
 * active network, checkAadharId posts the UID to a server on a background thread and reports the
 * outcome to myhandler on the main thread by message code; a validated UID opens Upload_Aadhar and
 * finishes this screen. CheckUID is a second, AsyncTask-based form of the same check, with its own
 * dialog and result handling.
 */
package com.prilavik.ebc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends Activity implements View.OnClickListener {
	
	Button btn_qrscan;
	/**
	 * Holds the literal "UID" until a scan parses, then the root's uid attribute; the thread in
	 * checkAadharId reads it, so it must be set before that thread starts, as getXmlTagId does.
	 */
	public static String UID="UID";
	/**
	 * Null until the first successful parse; each new scan replaces it with a fresh
	 * XMLParsingValue.
	 */
	public static XMLParsingValue xpv = null;
	
	
	/**
	 * These four fields are assigned only inside CheckUID.doInBackground, on its worker thread.
	 */
	HttpPost httppost;
	HttpResponse httpresponse;
	HttpClient httpclient;
	List<NameValuePair> nameValuePairs;
	/**
	 * Created and shown by checkAadharId and dismissed by myhandler; CheckUID keeps a dialog of
	 * its own.
	 */
	ProgressDialog responseDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		btn_qrscan=findViewById(R.id.btn_qrscan);
		btn_qrscan.setOnClickListener(this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 10 is the request code passed with the scanner Intent in onClick.
		if(requestCode==10)
		{
			try
			{
				// If data is null or lacks SCAN_RESULT, the resulting exception is swallowed by
				// the empty catch, so nothing happens.
				String SCAN_RESULT=data.getStringExtra("SCAN_RESULT");
				getXmlTagId(SCAN_RESULT);
				Log.i("SCAN_RESULT",SCAN_RESULT);
			}
			catch(Exception e)
			{
				
			}
		}
		
		
	}

	/**
	 * Shows msg in a dialog whose OK button closes both the dialog and this activity.
	 */
	public void showQrcodeData(String msg)
	{
	   AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	   builder.setMessage(msg)
	   .setTitle("Conformation")
	   .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	   {
	       public void onClick(DialogInterface dialog, int which) 
	       {
	    	   dialog.dismiss();
	    	   finish();
	       }
	   });
	   AlertDialog dialog = builder.create();
	   dialog.show();
	}

	@Override
	public void onClick(View v) 
	{
		
		if(v==btn_qrscan)
		{
		
			InternetUtil.haveNetworkConnection(MainActivity.this);
			try
			{
				// scan QR codes only (ZBar symbol type 64)
				Intent intent = new Intent(this, ZBarScannerActivity.class);
				intent.putExtra("SCAN_MODES", new int[]{64});
				// The result comes back through onActivityResult with request code 10.
				startActivityForResult(intent, 10);
			}
			catch(Exception e)
			{
				Log.i("ZBarScanne",e.toString());
			}
		}
	}
	
	/**
	 * Parses the scanned text as one XML document and reads attributes of its root element only;
	 * child elements are ignored.
	 */
	public void getXmlTagId(String xmlValue)
	{
	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document dom = null;
		
		// scanned content is untrusted, so refuse DOCTYPE declarations where the parser supports it
		try
		{
			// This feature name is specific to Xerces-based parsers; when unsupported, setFeature
			// throws ParserConfigurationException and the fallback only turns off entity-reference
			// expansion.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			factory.setExpandEntityReferences(false);
		}
		
		try 
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(xmlValue);
			InputSource source = new InputSource(reader);
			dom = builder.parse(source);
		} 
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			// On any parse failure dom stays null, so nothing runs after the toast and UID and xpv
			// keep their earlier values.
			Toast.makeText(this,"Scanning is not done, Please try again",Toast.LENGTH_LONG).show();
		} 
		if (dom != null) {

			Element root = dom.getDocumentElement();
			
			xpv = new XMLParsingValue();
			
			// getAttribute returns an empty string for a missing attribute, so a document without
			// uid leaves UID empty, and that empty value is still sent for checking.
			UID = root.getAttribute("uid");
			xpv.setUID(UID);
			
			xpv.setNAME(root.getAttribute("name"));
			xpv.setGENDER(root.getAttribute("gender"));
			xpv.setYOB(root.getAttribute("yob"));
			xpv.setHOUSE(root.getAttribute("house"));
			xpv.setSTREET(root.getAttribute("street"));
			xpv.setLM(root.getAttribute("lm"));
			xpv.setLOC(root.getAttribute("loc"));
			xpv.setVTC(root.getAttribute("vtc"));
			xpv.setDIST(root.getAttribute("dist"));
			xpv.setSTATE(root.getAttribute("state"));
			xpv.setPC(root.getAttribute("pc"));
			xpv.setCO(root.getAttribute("co"));

			try
			{
				// Uses this class's active-network check, not InternetUtil.haveNetworkConnection.
				if(haveNetworkConnection(this))
				{
					
					checkAadharId();
				}
				else
				{
					Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
				}
				
				
				
			}
			catch(Exception e)
			{
				Log.i("ASYNCTASK",e.toString());
			}

		}
		
	}

	/**
	 * Posts cmd=check_uid with the UID as a URL-encoded form, reads the JSON body and returns its
	 * result field; on any failure it returns the empty string, so onPostExecute gets a non-null
	 * value either way.
	 */
	private class CheckUID extends AsyncTask<String,Void,String>
	{
		/**
		 * Separate from the activity's responseDialog field, so myhandler never dismisses this
		 * one.
		 */
		ProgressDialog responseDialog;
		
		@Override
		protected String doInBackground(String... params) 
		{
			String response="";
			
			try
			{
				httpclient=new DefaultHttpClient();
				httppost= new HttpPost("https://10.0.2.2/adhaar_demo/aadhar_webapi.php");
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("cmd","check_uid"));
				nameValuePairs.add(new BasicNameValuePair("uid",UID));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpresponse = httpclient.execute(httppost);
				
				response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");
				JSONObject jresponse=new JSONObject(response);
				Log.i("RESPONSE",response);
				response=jresponse.getString("result");
			}
			catch(Exception e)
			{
				
			}
			return response;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			responseDialog=new ProgressDialog(MainActivity.this);
			responseDialog.setMessage("Please wait while validating UID ...");
			responseDialog.show();
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(result!=null)
			{
				Toast.makeText(getApplicationContext(),"Response:--"+result,Toast.LENGTH_LONG).show();
				responseDialog.dismiss();
				// Only an exact "true" opens Upload_Aadhar; unlike case 100 in myhandler, this
				// activity is not finished.
				if(result.equals("true") && result.length()>0)
				{
					Intent upload_aadhar_activity=new Intent(MainActivity.this,Upload_Aadhar.class);
					startActivity(upload_aadhar_activity);
				}
				
			}
			
			
		}
		
	}

	// 100: UID validated, 101: duplicate UID, 102: request failed
	private Handler myhandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the main thread; each case first dismisses the progress dialog from
			// checkAadharId, then shows a toast.
			switch(msg.what)
			{
				case 100:
				{
					if(responseDialog!=null && responseDialog.isShowing())
					{
						responseDialog.dismiss();
					}
					// A response that produced 100 contains "true", so it is never blank and this
					// branch always runs.
					if(msg.obj.toString()!=null && msg.obj.toString().trim().length()>0)
					{
						Toast.makeText(MainActivity.this, "UID is validated successfully", Toast.LENGTH_LONG).show();
						
						Intent upload_aadhar_activity=new Intent(MainActivity.this,Upload_Aadhar.class);
						startActivity(upload_aadhar_activity);
						finish();
					}
				}
				
				break;
				case 101:
				{
					if(responseDialog!=null && responseDialog.isShowing())
					{
						responseDialog.dismiss();
					}
					if(msg.obj.toString()!=null && msg.obj.toString().trim().length()>0)
					{
						Toast.makeText(MainActivity.this, "Duplicate UID", Toast.LENGTH_LONG).show();
						
					}
				}
				
				break;
				case 102:
				{
					if(responseDialog!=null && responseDialog.isShowing())
					{
						responseDialog.dismiss();
					}
					// The 102 text always starts with "Exception : ", so this toast always shows.
					if(msg.obj.toString()!=null && msg.obj.toString().trim().length()>0)
					{
						Toast.makeText(MainActivity.this, "Ploblem in validating UID, please check internet connection", Toast.LENGTH_LONG).show();
						
					}
				}
				break;
			}
			
		}
		
	};

	/**
	 * Shows the dialog on the main thread, then makes the blocking request on a new thread; that
	 * thread cannot touch views, so it hands the outcome to myhandler through obtainMessage.
	 */
	private void checkAadharId()
	{
		responseDialog=new ProgressDialog(MainActivity.this);
		responseDialog.setMessage("Please wait while validating UID ...");
		responseDialog.show();
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					// the UID goes in the POST body over HTTPS, kept out of the URL
					String url="https://api-server.example/adhaar_demo/aadhar_webapi.php";
					String response=InternetUtil.getUrlData(url,new String[]{"cmd","uid"},new String[]{"check_uid",UID});
					
					// A substring test: any body containing "true" anywhere, e.g.
					// {"result":"true"}, gives 100; anything else, including the "0" InternetUtil
					// returns when reading the body fails, gives 101.
					if(response.contains("true"))
					{
						myhandler.obtainMessage(100, response).sendToTarget();
					}
					else
					{
						myhandler.obtainMessage(101,response).sendToTarget();
					}
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					myhandler.obtainMessage(102,"Exception : " + e.toString()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Looks only at the active network; getActiveNetworkInfo returning null means none, giving
	 * false.
	 */
	private boolean haveNetworkConnection(Context mContext)
	{
		boolean haveConnected = false;
		ConnectivityManager connectivityManager= (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		if (activeNetwork  != null && activeNetwork.isConnected())
		{
			haveConnected = true;
		} 
		
		return haveConnected;
	}
}
