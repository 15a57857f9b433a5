/*
 * Final screen: its one button starts MainActivity and finishes this activity, so Back from the
 * new MainActivity does not return here.
 */
package com.prilavik.ebc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LastActivity extends Activity implements View.OnClickListener
{
	Button  btn_gotohome;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last);
		
		btn_gotohome=findViewById(R.id.btn_gotohome);
		btn_gotohome.setOnClickListener(this);
	}

	@Override
    public void onClick(View v)
    {
		if(v==btn_gotohome)
		{
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
    }
}
