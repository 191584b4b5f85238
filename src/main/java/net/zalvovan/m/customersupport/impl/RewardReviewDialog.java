/*
 * Shows a small confirmation dialog whose title, message and button label come from setters. Call
 * the setters before the dialog is shown, because onCreate reads these values only once. The
 * layout is chosen by the current orientation and resolved by name through Utils.getResourceId.
 * The single button cancels and dismisses the dialog, and dismiss releases the activity reference.
 */
package net.zalvovan.m.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 Close Dialog
 */
class RewardReviewDialog extends Dialog {
	
	private Activity activity;
	private String rewardTitle;
	private String rewardDesc;
	private String buttonClose;
	
	public RewardReviewDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}
	
	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}
	
	public void setButtonClose(String buttonClose) {
		this.buttonClose = buttonClose;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int flags = activity.getWindow().getAttributes().flags;
		// Turns on the host activity's window flag bits, such as fullscreen, so the dialog matches
		// them.
		getWindow().setFlags(flags, flags);
		
		// The alpha byte is 0x00, so the window background is fully transparent and only the
		// layout's own views show.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));
		
		// Read once at creation: only PORTRAIT selects the portrait layout, and any other value,
		// landscape or undefined, gets the landscape one.
		if(activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_portrait"));
		}
		else {
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_landscape"));
		}
		
		TextView title = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_title"));
		title.setText(rewardTitle);
		
		TextView message = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_message"));
		message.setText(rewardDesc);
		
		// The button text comes from setButtonClose; if it was never called, the field is null.
		Button confirm = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
		confirm.setText(buttonClose);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				dismiss();
			}
		});
	}
	
	@Override
	public void dismiss() {
		// Dropping the activity reference on dismissal keeps the dialog from holding the host
		// activity.
		this.activity = null;
		
		super.dismiss();
	}
}
