/*
 * Builds a three-button review request over the caller's activity. The market button opens
 * marketUrl, the opinion button opens a ReviewDialog on reviewUrl, and the later button counts
 * postponements stored by DataManager per zone and pinId. The setters must all run before the
 * first show(), because onCreate reads the texts and URLs once while building the views. Click
 * flags record which path the user took, for the caller to read afterwards. Each click reports
 * event 1, 2 or 3 to ZalvovanLog under consultCn, or under pinId when consultCn is empty.
 */
package net.zalvovan.m.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.m.Session;
import net.zalvovan.m.customersupport.CustomerSupport;

class AskReviewDialog extends Dialog {
	
	/******************************************************
	 * 
	 * Variables
	 * 
	 ******************************************************/

	private boolean isLogging = false;

	/**
	 * Later and close mean the user left without reviewing; the market flag is set both by the
	 * market button and by a sent review.
	 */
	private boolean isUserClickLater = false;
	private boolean isUserClickClose = false;
	private boolean isUserClicMarket = false;
	
	/**
	 * Source of the context, window flags and startActivityForResult for every handler; dismiss
	 * clears it.
	 */
	private Activity activity = null;
	
	private String title = null;
	private String description = null;
	/**
	 * buttonLater1 is shown while the saved review status is 0, and buttonLater2 once it is
	 * higher.
	 */
	private String buttonLater1 = null;
	private String buttonLater2 = null;
	private String buttonMarket = null;
	private String buttonOpinion = null;
	private String marketUrl = null;
	private String reviewUrl = null;
	
	private String pinId = null;
	private String consultCn = null;
	
	/******************************************************
	 * 
	 * Method
	 * 
	 ******************************************************/
	public AskReviewDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public boolean getIsUserClicMarket(){
		return this.isUserClicMarket;
	}
	
	/**
	 * Only the later flag has a setter; the other flags change only in the click handlers.
	 */
	public void setIsUserClickLater(boolean isLater){
		this.isUserClickLater = isLater;
	}
	
	public boolean getIsUserClickLater() {
		return this.isUserClickLater;
	}
	
	public boolean getIsUserClickClose(){
		return this.isUserClickClose;
	}
	
	public void setIsLogging(boolean isLog) {
		this.isLogging = isLog;
	}

	public void setReviewUrl(String reviewUrl){
		this.reviewUrl = reviewUrl;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setButtonMarket(String buttonMarket) {
		this.buttonMarket = buttonMarket;
	}
	
	public void setButtonOpinion(String buttonOpinion) {
		this.buttonOpinion = buttonOpinion;
	}
	
	public void setButtonLater1(String buttonLater1) {
		this.buttonLater1 = buttonLater1;
	}
	
	public void setButtonLater2(String buttonLater2) {
		this.buttonLater2 = buttonLater2;
	}
	
	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
	
	public void setPinId(String pinId) {
		this.pinId = pinId;
	}
	
	public void setConsultCn(String consultCn) {
		this.consultCn = consultCn;
	}
	
	/******************************************************
	 * Life Cycle
	 ******************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Copies the activity's window flags, such as fullscreen, so the dialog window matches the
		// host.
		int flags = activity.getWindow().getAttributes().flags;
		this.getWindow().setFlags(flags, flags);
		// Alpha is 0 in this ARGB value, so the window background is fully transparent and only
		// the layout shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		
		Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
		// Orientation is read once at creation. Both layouts must define dialog_title,
		// dialog_description, dialog_market, dialog_opinion and dialog_later, or findViewById
		// returns null and the calls below throw.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_ask_review_portrait"));
		} else {
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_ask_review_landscape"));
		}
		
		TextView titleTextView = (TextView) this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_title"));
		titleTextView.setText(this.title);
		
		TextView descriptionTextView = (TextView) this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_description"));
		descriptionTextView.setText(this.description);
		
		Button marketButton = (Button) this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_market"));
		marketButton.setText(this.buttonMarket);
		marketButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogging) {
					Log.i(CustomerSupport.TAG, "User Clicked : market Button");
				}
				
				// Set before the availability check, so it reads true even when nothing can open
				// marketUrl.
				isUserClicMarket = true;
				// Guards startActivityForResult, which throws when no activity handles the URL;
				// the result comes back to the activity under request code 20140407.
				boolean isAvailable = Utils.isAvailableIntent(activity.getApplicationContext(),marketUrl);
				if (isAvailable == true) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
					activity.startActivityForResult(intent, 20140407);
				} else {
					Log.i(CustomerSupport.TAG, "Market url not supported : " + marketUrl);
				}
				
				String userKey = "";
				// consultCn wins when non-empty; for example, consultCn null and pinId "abc" logs
				// under "abc".
				if (TextUtils.isEmpty(consultCn)) {
					userKey = pinId;
				} else {
					userKey = consultCn;
				}
				ZalvovanLog.clickReviewButton(activity.getApplicationContext(), userKey, 1);
			}
		});
		
		Button opinionButton = (Button) this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_opinion"));
		opinionButton.setText(this.buttonOpinion);
		opinionButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogging) {
					Log.i(CustomerSupport.TAG, "User clicked : opinion Button");
				}
				
				final CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
				int theme = Utils.getTheme(activity.getApplicationContext());
				// A theme id of 0 is replaced by a translucent fullscreen system theme.
				if(theme == 0) {
					theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				}
				// setCookie gets the same reviewUrl that is passed to the ReviewDialog, and runs
				// before that dialog is created.
				customerServiceImpl.setCookie(activity, reviewUrl);
				final ReviewDialog reviewDialog = new ReviewDialog(activity, theme, reviewUrl);
				// Kept on the shared impl so its other methods can reach the open ReviewDialog.
				customerServiceImpl.reviewDialog = reviewDialog;
				OnDismissListener onDismissListener = new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						if(isLogging) {
							Log.i(CustomerSupport.TAG, "User sent review : " + reviewDialog.getIsSendReview());
						}
						
						// A sent review leaves this dialog open, unlike the branch below.
						if (reviewDialog.getIsSendReview()) {
							String userKey = "";
							if (TextUtils.isEmpty(consultCn)) {
								userKey = pinId;
							} else {
								userKey = consultCn;
							}
							ZalvovanLog.showGoodReviewViewSuccess(activity.getApplicationContext(), userKey);

							// As after the market, the reward flow goes on in onActivityResult, so
							// this dismiss reports no back press.
							isUserClicMarket = true;
							customerServiceImpl.onActivityResult(20140407, 0, null);
						} else {
							// Leaving the ReviewDialog without sending closes this dialog too and
							// marks it as closed rather than postponed.
							isUserClickClose = true;
							dismiss();
						}
					}
				};
				reviewDialog.setOnDismissListener(onDismissListener);
				reviewDialog.show();
				
				String userKey = "";
				if (TextUtils.isEmpty(consultCn)) {
					userKey = pinId;
				} else {
					userKey = consultCn;
				}
				// Logged right after show, before the user has done anything in the ReviewDialog.
				ZalvovanLog.clickReviewButton(activity.getApplicationContext(), userKey, 2);
			}
		});
		
		Button laterButton = (Button) this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_later"));
		
		int status = DataManager.loadReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId);
		if (status == 0) {
			laterButton.setText(this.buttonLater1);
		} else {
			laterButton.setText(this.buttonLater2);
		}
		
		laterButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLogging) {
					Log.i(CustomerSupport.TAG, "User Clicked : later Button");
				}
				
				int reviewStatus = DataManager.loadReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId);
				// Capped at 2: a new user goes 0, 1, 2, and further clicks leave it at 2. The
				// button text only separates 0 from higher values.
				if (reviewStatus < 2) {
					reviewStatus++;
					DataManager.saveReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId, reviewStatus);
				}
				
				// Set before dismiss, so a dismiss listener already sees it.
				isUserClickLater = true;

				String userKey = "";
				if (TextUtils.isEmpty(consultCn)) {
					userKey = pinId;
				} else {
					userKey = consultCn;
				}
				ZalvovanLog.clickReviewButton(activity.getApplicationContext(), userKey, 3);
				
				dismiss();
			}
		});
	}

	/******************************************************
	 * 
	 * Public Method
	 * 
	 ******************************************************/
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		// Cleared before super.dismiss, so any dismiss listener finds it null and the dialog no
		// longer holds the activity.
		activity = null;
		super.dismiss();
	}

}
