package com.etop.vincode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the VIN scanner of the camera and recognition SDK: instead of reading the VIN
 * from the camera, a user types it; the button answers result 200 with extra "vinResult", as
 * MainActivity.onActivityResult reads it.
 */
public class VincodeScannerActivity extends Activity {
	public static final int RESULT_VIN = 200;
	public EditText vin;
	public Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		vin = new EditText(this);
		vin.setHint("VIN");
		ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_VIN, new Intent().putExtra("vinResult", vin.getText().toString()));
				finish();
			}
		});
		layout.addView(vin);
		layout.addView(ok);
		setContentView(layout);
	}
}
