/*
 * A sample screen for the banner library: three spinners choose the market, zone and channel, a
 * text field gives the game code, and a toggle picks the default image color. Each of four buttons
 * reads these inputs when clicked, builds a new SettingConfig with the chosen zone, and calls
 * Banner.create for one screen position, hosting the banner in the main RelativeLayout. All four
 * report back through one shared listener, which on success sets the default image and shows the
 * banner.
 */
package net.zalvovan.m.banner.sample;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import net.zalvovan.m.banner.Banner;
import net.zalvovan.m.banner.BannerCreateListener;
import net.zalvovan.m.banner.R;

public class MainActivity extends Activity {

	private String channelType;
	private String gameCode;
	private String zoneType;

	private Spinner marketSpinner;
	private Spinner zoneSpinner;
	private Spinner channelSpinner;
	private EditText gameCodeEditText;

	private net.zalvovan.m.gmc2.SettingConfig config;
	private BannerCreateListener bannerCreateListener;
	private Banner.MarketValuesType marketType;
	private RelativeLayout relativeLayout;
	private ToggleButton themeToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag hides the status bar and is set before the layout is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.banner_sample_main);

		marketSpinner = (Spinner)findViewById(R.id.spinner_market);
		// Spinner entries come from string-array resources. The mapping methods below go by
		// position only, so the item order in market_info, zone_info and channel_info must match
		// their switch cases.
		ArrayAdapter<?> marketAdapter = ArrayAdapter.createFromResource(this, R.array.market_info, android.R.layout.simple_spinner_item);
		marketAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		marketSpinner.setAdapter(marketAdapter);

		zoneSpinner = (Spinner)findViewById(R.id.spinner_zone);
		ArrayAdapter<?> zoneAdapter = ArrayAdapter.createFromResource(this, R.array.zone_info, android.R.layout.simple_spinner_item);
		zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zoneSpinner.setAdapter(zoneAdapter);

		channelSpinner = (Spinner)findViewById(R.id.spinner_channel);
		ArrayAdapter<?> channelAdapter = ArrayAdapter.createFromResource(this, R.array.channel_info, android.R.layout.simple_spinner_item);
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(channelAdapter);

		gameCodeEditText = (EditText)findViewById(R.id.gameCodeEditText);

		themeToggle = (ToggleButton)findViewById(R.id.themeToggle);

		// One listener is shared by all four buttons. It reads the toggle when the callback fires,
		// not when the button was clicked, so flipping the toggle in between changes the image
		// used: checked selects BLACK, unchecked selects WHITE. On failure it only logs the result
		// message.
		bannerCreateListener = new BannerCreateListener() {

			@Override
			public void onCreate(net.zalvovan.m.platform.api.Result result) {
				if( result.isSuccess() ) {
					Log.d("test", "bannerCreateListener.isSuccess");

					boolean theme = themeToggle.isChecked();

					if( theme ) {
						net.zalvovan.m.banner.Banner.setBannerDefaultImage(net.zalvovan.m.banner.Banner.BannerDefaultImage.BLACK);
					} else {
						net.zalvovan.m.banner.Banner.setBannerDefaultImage(net.zalvovan.m.banner.Banner.BannerDefaultImage.WHITE);
					}

					net.zalvovan.m.banner.Banner.showBanner();
				}
				else {
					Log.d("test", result.getMessage());
				}
			}
		};

		relativeLayout = (RelativeLayout)findViewById(R.id.main_layout);

		// Setting Top Portrait
		Button topPortraitBanner = (Button)findViewById(R.id.topPortrait);
		topPortraitBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inputs are read fresh on every click, and gameCode and config are overwritten
				// each time. The four handlers differ only in the BannerLocation they pass.
				gameCode = gameCodeEditText.getText().toString();

				config = new net.zalvovan.m.gmc2.SettingConfig("banner", "ko_kr", "Android_v1.3.0", getZoneType(zoneSpinner));

				net.zalvovan.m.banner.Banner.create(MainActivity.this, net.zalvovan.m.banner.Banner.BannerLocation.TOP_PORTRAIT, relativeLayout, gameCode, getChannelType(channelSpinner), null, config, bannerCreateListener, getMarketType(marketSpinner));
			}
		});

		// Setting Top Landscape
		Button topLandscapeBanner = (Button)findViewById(R.id.topLandscape);
		topLandscapeBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				gameCode = gameCodeEditText.getText().toString();

				config = new net.zalvovan.m.gmc2.SettingConfig("banner", "ko_kr", "Android_v1.3.0", getZoneType(zoneSpinner));

				net.zalvovan.m.banner.Banner.create(MainActivity.this, net.zalvovan.m.banner.Banner.BannerLocation.TOP_LANDSCAPE, relativeLayout, gameCode, getChannelType(channelSpinner), null, config, bannerCreateListener, getMarketType(marketSpinner));
			}
		});

		// Setting Bottom Portrait
		Button bottomPortraitBanner = (Button)findViewById(R.id.bottomPortrait);
		bottomPortraitBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gameCode = gameCodeEditText.getText().toString();

				config = new net.zalvovan.m.gmc2.SettingConfig("banner", "ko_kr", "Android_v1.3.0", getZoneType(zoneSpinner));

				net.zalvovan.m.banner.Banner.create(MainActivity.this, net.zalvovan.m.banner.Banner.BannerLocation.BOTTOM_PORTRAIT, relativeLayout, gameCode, getChannelType(channelSpinner), null, config, bannerCreateListener, getMarketType(marketSpinner));
			}

		});

		// Setting Bottom Landscape
		Button bottomLandscapeBanner = (Button)findViewById(R.id.bottomLandscape);
		bottomLandscapeBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gameCode = gameCodeEditText.getText().toString();

				config = new net.zalvovan.m.gmc2.SettingConfig("banner", "ko_kr", "Android_v1.3.0", getZoneType(zoneSpinner));

				net.zalvovan.m.banner.Banner.create(MainActivity.this, net.zalvovan.m.banner.Banner.BannerLocation.BOTTOM_LANDSCAPE, relativeLayout, gameCode, getChannelType(channelSpinner), null, config, bannerCreateListener, getMarketType(marketSpinner));
			}
		});
	}

	/**
	 * Maps spinner positions 0 to 4 to a market value. Any other position, such as -1 when nothing
	 * is selected, assigns nothing, so the method returns the field's earlier value, which is null
	 * before any match.
	 */
	public Banner.MarketValuesType getMarketType(Spinner spinner) {
		int spinnerPosition = spinner.getSelectedItemPosition();

		switch (spinnerPosition) {
			case 0 :
				marketType = Banner.MarketValuesType.MVT_GOOGLE;
				break;
			case 1 :
				marketType = Banner.MarketValuesType.MVT_TSTORE;
				break;
			case 2 :
				marketType = Banner.MarketValuesType.MVT_OLLEH;
				break;
			case 3 :
				marketType = Banner.MarketValuesType.MVT_NSTORE;
				break;
			case 4 :
				marketType = Banner.MarketValuesType.MVT_UPLUS;
				break;
		}
		return marketType;
	}
	
	/**
	 * Maps positions 0 to 3 to "dev", "alpha", "beta" and "real". The field is reset to an empty
	 * string first, so any other position yields "". The result becomes SettingConfig's fourth
	 * argument.
	 */
	public String getZoneType(Spinner spinner) {
		int spinnerPosition = spinner.getSelectedItemPosition();
		
		zoneType = "";
		
		switch(spinnerPosition){
			case 0 :
				zoneType = "dev";
				break;
			case 1 :
				zoneType = "alpha";
				break;
			case 2 :
				zoneType = "beta";	
				break;
			case 3 :
				zoneType = "real";	
				break;
		}
		
		return zoneType;
	}
	
	/**
	 * Returns the position as a decimal string for positions 0 to 3, so position 2 gives "2". Any
	 * other position gives an empty string, because the field is cleared before the switch.
	 */
	public String getChannelType(Spinner spinner) {
		int spinnerPosition = spinner.getSelectedItemPosition();
		
		channelType = "";
		
		switch(spinnerPosition){
			case 0 :
				channelType = "0";
				break;
			case 1 :
				channelType = "1";
				break;
			case 2 :
				channelType = "2";
				break;
			case 3 :
				channelType = "3";
				break;
		}
		
		return channelType;
	}
}
