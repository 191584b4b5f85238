/*
 * Builds the dialog's content entirely in code: a 40dp header bar holding a title, a back button
 * on the left and a close button on the right. Below the header it places a web view, a hidden
 * text view, a thin progress bar and a hidden error panel. Drawables and strings are looked up by
 * name in the host app's package, and sizes are converted from dp using the screen's density.
 * Button clicks are forwarded to a WebViewLayoutListener. The owner controls visibility of every
 * part, reaching them through the getters.
 */
package net.zalvovan.m.coupon.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewLayout extends RelativeLayout {
	/**
	 * Implemented by the owner; each method is called from a button's click listener.
	 */
	public interface WebViewLayoutListener {
		public void onClickBackButton();
		public void onClickCloseButton(); 
	}
	
	// UI
	private TextView title;
	private RelativeLayout errorView;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView webViewTextView;
	/**
	 * Screen density in dots per inch, read once in the constructor and used by getDpInDpi.
	 */
	private int densityDpi;
	/**
	 * Package of the host app; drawables and strings are looked up by name in it.
	 */
	private String packageName;

	private Drawable backgroundDrawable;
	private Drawable closeButtonDrawable;
	private Drawable closeButtonPressedDrawable;

	private WebViewLayoutListener listener;
	
	private Button closeButton;

	private Button backButton;
	private Drawable backButtonDrawable;
	private Drawable backButtonPressedDrawable;
	
	/**
	 * Builds no children, so every getter returns null for a layout created this way.
	 */
	public WebViewLayout(Context context) {
		super(context);
	}

	public WebViewLayout(Activity context, String titleText, WebViewLayoutListener listener) {
		super(context);
		this.listener = listener;
		DisplayMetrics metrics = new DisplayMetrics();
		// Density comes from the activity's default display.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		packageName = context.getPackageName();
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		RelativeLayout noticeTopLayout = new RelativeLayout(context);
		noticeTopLayout.setBackgroundColor(Color.parseColor("#555555"));
		// The header uses its hash code as its view id, so the BELOW rules of the content views
		// can refer to it.
		noticeTopLayout.setId(noticeTopLayout.hashCode());
		// getIdentifier returns 0 for an unknown name, and getDrawable then throws
		// Resources.NotFoundException, so every drawable named here must exist in the app.
		int id = getResources().getIdentifier("coupon_title_background", "drawable", packageName);
		backgroundDrawable = getResources().getDrawable(id);
		noticeTopLayout.setBackgroundDrawable(backgroundDrawable);
		RelativeLayout.LayoutParams noticeTopLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, getDpInDpi(40));
		// 2dp margin used for the text view's sides and bottom.
		int margin = getDpInDpi(2);
		noticeTopLayout.setLayoutParams(noticeTopLayoutParams);
		title = new TextView(context);
		title.setTextColor(Color.parseColor("#FFFFFF"));
		// A null title leaves the header text empty.
		if (titleText != null)
			title.setText(titleText);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		titleParams.addRule(RIGHT_OF);
        titleParams.setMargins(getDpInDpi(10), 0, 0, 0);
		title.setLayoutParams(titleParams);
		noticeTopLayout.addView(title);
		
		
		backButton = new Button(context);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setTextColor(Color.parseColor("#FFFFFF"));
        backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				listener.onClickBackButton();
			}
		});
		id = getResources().getIdentifier("coupon_back_button", "drawable", packageName);
		backButtonDrawable = getResources().getDrawable(id);
		
		int backButtonPressId = getResources().getIdentifier("coupon_back_button_pressed", "drawable", packageName);
		backButtonPressedDrawable = getResources().getDrawable(backButtonPressId);

		backButton.setBackgroundDrawable(backButtonDrawable);
		// Shows the pressed drawable on down and restores the normal one on up. On any other
		// action, it restores the normal drawable once the button is no longer pressed. Returning
		// false lets the click listener still receive the event.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					backButton.setBackgroundDrawable(backButtonPressedDrawable);
				} else if (action == MotionEvent.ACTION_UP) {
					backButton.setBackgroundDrawable(backButtonDrawable);
				} else if (backButton.isPressed() == false)
					backButton.setBackgroundDrawable(backButtonDrawable);
				return false;
			}
		});
		
		// Starts hidden; the dialog shows it once a page other than the first one is reached.
		backButton.setVisibility(View.INVISIBLE);
		
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				getDpInDpi(40), getDpInDpi(40));
		
		backButtonParams.addRule(CENTER_IN_PARENT);
    	backButtonParams.addRule(ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(backButtonParams);
		noticeTopLayout.addView(backButton);
		

		closeButton = new Button(context);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setTextColor(Color.parseColor("#FFFFFF"));
        closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClickCloseButton();
			}
		});
		id = getResources().getIdentifier("coupon_close_button", "drawable", packageName);
		closeButtonDrawable = getResources().getDrawable(id);
		int close_id = getResources().getIdentifier("coupon_close_button_pressed", "drawable", packageName);
		closeButtonPressedDrawable = getResources().getDrawable(close_id);

		closeButton.setBackgroundDrawable(closeButtonDrawable);
		// Same pressed-state swapping as the back button, using the close drawables.
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					closeButton.setBackgroundDrawable(closeButtonPressedDrawable);
				} else if (action == MotionEvent.ACTION_UP) {
					closeButton.setBackgroundDrawable(closeButtonDrawable);
				} else if (closeButton.isPressed() == false)
					closeButton.setBackgroundDrawable(closeButtonDrawable);
				return false;
			}
		});
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				getDpInDpi(40), getDpInDpi(40));
		closeButtonParams.addRule(CENTER_IN_PARENT);
		closeButtonParams.addRule(ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeButtonParams);
		noticeTopLayout.addView(closeButton);

		webView = new WebView(context);
		// JavaScript must be on for the dialog's javascript:inputApply call to run; DOM storage is
		// enabled for the pages' scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		RelativeLayout.LayoutParams uParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Placed below the header. The text view, progress bar and error panel use the same rule,
		// so they overlap the web view.
		uParams.addRule(BELOW, noticeTopLayout.hashCode());
		webView.setLayoutParams(uParams);
		addView(webView);

	

		// Shows the coupon_error string. It starts hidden, and the dialog keeps it hidden.
		webViewTextView = new TextView(context);
		RelativeLayout.LayoutParams uParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		uParams2.setMargins(margin, 0, margin, margin);
		uParams2.addRule(BELOW, noticeTopLayout.hashCode());
		webViewTextView.setLayoutParams(uParams2);
		webViewTextView.setGravity(Gravity.CENTER);
		webViewTextView.setText(getResources().getIdentifier("coupon_error", "string", context.getPackageName()));
		webViewTextView.setVisibility(View.INVISIBLE);


		addView(webViewTextView);

		// Horizontal bar 4dp tall at the top of the content area; the dialog hides it when
		// progress reaches 100.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, getDpInDpi(4));
		pParams.addRule(BELOW, noticeTopLayout.hashCode());
		progressBar.setLayoutParams(pParams);
		addView(progressBar);

		// White panel with a centered image and a bold message below it; the dialog shows it when
		// a load fails.
		errorView = new RelativeLayout(context);
		RelativeLayout.LayoutParams errorViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		errorViewParams.addRule(BELOW, noticeTopLayout.hashCode());
		errorView.setLayoutParams(uParams);
		errorView.setBackgroundColor(Color.WHITE);
		ImageView errorCharacter = new ImageView(context);
		// Uses its hash code as its id so the message can be placed below the image.
		errorCharacter.setId(errorCharacter.hashCode());
		RelativeLayout.LayoutParams errorCharacterParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		errorCharacterParams.addRule(CENTER_IN_PARENT);
		errorCharacter.setLayoutParams(errorCharacterParams);
		int error_id = getResources().getIdentifier("coupon_network_error_character", "drawable", context.getPackageName());
		errorCharacter.setBackgroundResource(error_id);
		errorView.addView(errorCharacter);

	
		TextView errorMessage = new TextView(context);
		int error_msg_id = getResources().getIdentifier("coupon_dialog_network_error", "string", context.getPackageName());
		errorMessage.setText(error_msg_id);
		errorMessage.setTextColor(Color.BLACK);
		errorMessage.setTypeface(Typeface.DEFAULT_BOLD);
		errorMessage.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams errorMessageParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		errorMessageParams.addRule(BELOW, errorCharacter.hashCode());
		// These margins are raw pixels and are not passed through getDpInDpi.
		errorMessageParams.setMargins(10, 30, 10, 0);
		errorMessage.setLayoutParams(errorMessageParams);
		errorView.addView(errorMessage);

        errorView.setVisibility(View.INVISIBLE);
		addView(errorView);

		// Added last, so the header draws on top of every view added before it.
		addView(noticeTopLayout);
	}

	/**
	 * Getters hand the dialog the views it controls.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	
	/**
	 * Converts dp to pixels by multiplying by densityDpi / 160 and truncating; e.g. 40dp at 320dpi
	 * gives 80px, at 240dpi 60px, and 2dp at 120dpi gives 1.5, truncated to 1.
	 */
	private int getDpInDpi(float dp) {
		int mDpi = this.densityDpi;
		float scale = mDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		int result = (int) (dp * scale);
		return result;
	}

	public WebView getWebView() {
		return webView;
	}
	
	public Button getBackButton() {
		return backButton;
	}
	
	public TextView getWebViewTextView() {
		return webViewTextView;
	}

	public View getErrorView() {
		return errorView;
	}
}
