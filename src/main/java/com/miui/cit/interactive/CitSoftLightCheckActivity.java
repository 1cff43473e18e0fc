package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

/**
 * The annotated fields below take their values from config keys, with def used when a key is not
 * set.
 */
@Configuration(value = "home_soft_light_test")
public class CitSoftLightCheckActivity extends CitBaseActivity implements View.OnClickListener {
	private final String TAG = "CitSoftLightCheckActivity";

	private final String LightPath = "/sys/kernel/cam-i2c-flash/led_brightness";
	private final String LightCmd = "12:12:12:12";

	private final String Close = "0";

	/**
	 * All three lights default to the same node and differ only by the value written, so one node
	 * holds one mode at a time.
	 */
	@Value(def = "/sys/kernel/cam-i2c-flash/led_switch", key = "torch_soft_brightness_node_path")
	String SoftNodePath;
	@Value(key = "torch_open_value", def = "15")
	private String SoftOpen;
	private final int SOFT_LIGHT = 0;

	@Value(def = "/sys/kernel/cam-i2c-flash/led_switch", key = "cold_soft_brightness_node_path")
	String ColdNodePath;
	@Value(key = "cold_open_value", def = "10")
	private String ClodOpen;
	private final int COLD_LIGHT = 1;

	@Value(def = "/sys/kernel/cam-i2c-flash/led_switch", key = "warm_soft_brightness_node_path")
	String WarmNodePath;
	@Value(key = "warm_open_value", def = "5")
	private String WarmOpen;
	private final int WARM_LIGHT = 2;

	private Button warmBtn;
	private TextView warmText;
	private SoftLightItem warmItem;

	private Button softBtn;
	private TextView softText;
	private SoftLightItem softItem;

	private Button coldBtn;
	private TextView coldText;
	private SoftLightItem coldItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		l0.c_2.logDebug("CitSoftLightCheckActivity", "onCreate");
		super.onCreate(savedInstanceState);
		initview();
	}

	@Override
	public int getSubContentView() {
		return R.layout.activity_cit_soft_light_check;
	}

	@Override
	public String getSummary(Context context) {
		return CitApplication.getApp().getString(R.string.home_soft_light_test);
	}

	@Override
	public String getDescription() {
		return CitApplication.getApp().getString(R.string.home_soft_light_test);
	}

	public String getItemTitle() {
		return CitApplication.getApp().getString(R.string.home_soft_light_test);
	}

	private void initview() {
		setPassButtonEnable(false);
		// Each SoftLightItem gets the light type index and the value it writes; those fields are filled
		// before initview runs in onCreate.
		softItem = new SoftLightItem(this, SOFT_LIGHT, SoftOpen);
		softBtn = findViewById(R.id.cit_soft_btn);
		softBtn.setOnClickListener(this);
		// Buttons start as stop_test because the SoftLightItems are treated as already lit after
		// construction.
		softBtn.setText(R.string.stop_test);
		softText = findViewById(R.id.text_cit_soft);
		softText.setText(R.string.talkback_soft_light);

		coldItem = new SoftLightItem(this, COLD_LIGHT, ClodOpen);
		coldBtn = findViewById(R.id.cit_cold_btn);
		coldBtn.setOnClickListener(this);
		coldBtn.setText(R.string.stop_test);
		coldText = findViewById(R.id.text_cit_cold);
		coldText.setText(R.string.light_cold);

		warmItem = new SoftLightItem(this, WARM_LIGHT, WarmOpen);
		warmBtn = findViewById(R.id.cit_warm_btn);
		warmBtn.setOnClickListener(this);
		warmBtn.setText(R.string.stop_test);
		warmText = findViewById(R.id.text_cit_warm);
		warmText.setText(R.string.light_warm);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		l0.c_2.logDebug(TAG, "onClick : " + id);
		if (id == R.id.cit_warm_btn) {
			// toggle() returns whether the light is now on, and the label is set to match that state.
			if (warmItem.toggle()) {
				warmBtn.setText(R.string.stop_test);
			} else {
				warmBtn.setText(R.string.keep_lighting);
			}
		} else if (id == R.id.cit_soft_btn) {
			if (softItem.toggle()) {
				softBtn.setText(R.string.stop_test);
			} else {
				softBtn.setText(R.string.keep_lighting);
			}
		} else if (id == R.id.cit_cold_btn) {
			if (coldItem.toggle()) {
				coldBtn.setText(R.string.stop_test);
			} else {
				coldBtn.setText(R.string.keep_lighting);
			}
		}
		// Pass is enabled only once all three items have set their mClosedOnce flag; clicking in any order
		// reaches this check.
		if (softItem.mClosedOnce && coldItem.mClosedOnce && warmItem.mClosedOnce) {
			setPassButtonEnable(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		l0.c_2.logDebug("CitSoftLightCheckActivity", "onDestroy");
		// Any item whose mClosed flag is unset is closed here so no light is left on after the screen is
		// gone.
		if (!softItem.mClosed) {
			softItem.close();
		}
		softItem = null;
		if (!warmItem.mClosed) {
			warmItem.close();
		}
		warmItem = null;
		if (!coldItem.mClosed) {
			coldItem.close();
		}
		coldItem = null;
	}
}
