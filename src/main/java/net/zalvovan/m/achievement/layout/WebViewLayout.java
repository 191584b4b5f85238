/*
 * Builds, entirely in code, a full-screen white view with a 40dp title bar on top and, below it, a
 * WebView with JavaScript and DOM storage on, a thin horizontal progress bar, a centered error
 * text and a network-error page, the last two starting invisible. Images and strings are looked up
 * by name in the host app's package while the constructor runs. Back and close taps go to the
 * listener given to the constructor. The getters hand out the inner views so other code can load
 * pages and switch what is visible, since nothing here changes visibility after building.
 */
package net.zalvovan.m.achievement.layout;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewLayout extends RelativeLayout {
	/**
	 * Callbacks for the two title-bar buttons; each is called from that button's click listener.
	 */
	public interface WebViewLayoutListener {
		void onClickBackButton();
		void onClickCloseButton();
	}

	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout errorView;
	private Button backButton, closeButton;
	/**
	 * Normal and pressed backgrounds are kept in fields so the touch listeners can swap them on
	 * every touch event.
	 */
	private Drawable backButtonDrawable, backButtonPressedDrawable;
	private Drawable closeButtonDrawable, closeButtonPressedDrawable;
	private TextView webViewTextView;
	private TextView title;
	private Drawable backgroundDrawable;
	/**
	 * Screen density read once in the constructor; getDpInDpi depends on it, which is why the
	 * metrics are read before any size is computed.
	 */
	private int densityDpi;
	/**
	 * Package whose resources are searched by name for the drawables.
	 */
	private String packageName;
	
    /**
     * Leaves every view field null, so all getters return null for an instance made this way.
     */
    public WebViewLayout(Context context) {
        super(context);
    }    

    /**
     * All drawables and strings named below must exist in the activity's package. getIdentifier
     * returns 0 for a missing name, and getDrawable or setText with 0 throws
     * Resources.NotFoundException. The listener is not checked, so a null listener only fails when
     * a button is tapped.
     */
    public WebViewLayout(final Activity activity, String titleName, final WebViewLayoutListener listener) {
        super(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.densityDpi = metrics.densityDpi;
		this.packageName = activity.getPackageName();
        
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        
        RelativeLayout noticeTopLayout = new RelativeLayout(activity);
        noticeTopLayout.setBackgroundColor(Color.parseColor("#555555"));
        // The object's hash code doubles as the view id. The BELOW rules of the web view, error
        // text, progress bar and error page use it as their anchor, and they resolve because all
        // of them are children of this same layout.
        noticeTopLayout.setId(noticeTopLayout.hashCode());
        {
			int id = getResources().getIdentifier("achievement_title_background", "drawable", packageName);
			backgroundDrawable = getResources().getDrawable(id);
        	// This drawable replaces the gray color set just above as the bar's background.
        	noticeTopLayout.setBackgroundDrawable(backgroundDrawable);

            android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.FILL_PARENT, getDpInDpi(40));
            // 2dp in pixels, used only later as the side and bottom margins of the error text.
            int dpInDpi2 = getDpInDpi(2);
            noticeTopLayout.setLayoutParams(layoutParam);

            title = new TextView(activity);
            title.setTextColor(Color.parseColor("#FFFFFF"));
            if (titleName != null) {
            	title.setText(titleName); // text입력
            }
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // text size 설정

            android.widget.RelativeLayout.LayoutParams layoutParam2 = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParam2.addRule(RelativeLayout.RIGHT_OF);
            // 10dp left margin; at 320 dpi this is (320/160)*10 = 20 px.
            layoutParam2.setMargins(getDpInDpi(10), 0, 0, 0);
            title.setLayoutParams(layoutParam2);

            noticeTopLayout.addView(title);
            
            // 뒤로가기 버튼
            backButton = new Button(activity);
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            backButton.setPadding(0, 0, 0, 0);
            backButton.setTextColor(Color.parseColor("#FFFFFF"));
            backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickBackButton();
				}
			});
            
            {
				int backButtonId =getResources().getIdentifier("achievement_back_button", "drawable", packageName);
				backButtonDrawable = getResources().getDrawable(backButtonId);
				int backButtonPushedId =getResources().getIdentifier("achievement_back_button_pressed", "drawable", packageName);
				backButtonPressedDrawable = getResources().getDrawable(backButtonPushedId);
	            backButton.setBackgroundDrawable(backButtonDrawable);
				
	            // 버튼 클릭 이미지 변경
	            backButton.setOnTouchListener(new OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_DOWN shows the pressed image and ACTION_UP restores the normal
						// one. For any other action, such as a move or cancel, the normal image
						// returns once the button reports it is no longer pressed, for example
						// after the finger slides off.
						int event_action = event.getAction();
						Boolean isPressed = backButton.isPressed();
						
							if (event_action == MotionEvent.ACTION_DOWN) {
								backButton.setBackgroundDrawable(backButtonPressedDrawable);
							}
							else if(event_action == MotionEvent.ACTION_UP) {
								backButton.setBackgroundDrawable(backButtonDrawable);
							}
							else if(!isPressed) {
								backButton.setBackgroundDrawable(backButtonDrawable);
							}
						// Returning false leaves the event unconsumed, so the button still runs
						// its own press handling and the click listener above still fires.
						return false;
					}
				});
	            
	            // 버튼 히든 처리함.
	            backButton.setVisibility(View.INVISIBLE);
	            
	            // A 40dp square pinned to the left edge. Because the button is INVISIBLE rather
	            // than GONE, it still takes up this box, and getBackButton lets other code show
	            // it.
	            android.widget.RelativeLayout.LayoutParams layoutParam3 = new android.widget.RelativeLayout.LayoutParams(
	                    getDpInDpi(40), getDpInDpi(40));
	            layoutParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
	            layoutParam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            backButton.setLayoutParams(layoutParam3);
	            
	            noticeTopLayout.addView(backButton);
            }
            
            // 닫기 버튼
            closeButton = new Button(activity);
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setTextColor(Color.parseColor("#FFFFFF"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickCloseButton();
				}
			});
            
            {
				int closeButtonId =getResources().getIdentifier("achievement_close_button", "drawable", packageName);
				closeButtonDrawable = getResources().getDrawable(closeButtonId);
				int closeButtonPushedId =getResources().getIdentifier("achievement_close_button_pressed", "drawable", packageName);
				closeButtonPressedDrawable = getResources().getDrawable(closeButtonPushedId);
	            closeButton.setBackgroundDrawable(closeButtonDrawable);
				
	            // 버튼 클릭 이미지 변경
	            closeButton.setOnTouchListener(new OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Same pressed-image swap as the back button, using the close button's own
						// drawables.
						int event_action = event.getAction();
						Boolean isPressed = closeButton.isPressed();
						
							if (event_action == MotionEvent.ACTION_DOWN) {
								closeButton.setBackgroundDrawable(closeButtonPressedDrawable);
							}
							else if(event_action == MotionEvent.ACTION_UP) {
								closeButton.setBackgroundDrawable(closeButtonDrawable);
							}
							else if(!isPressed) {
								closeButton.setBackgroundDrawable(closeButtonDrawable);
							}
						return false;
					}
				});
	            
	            // Same 40dp square as the back button, but pinned to the right edge.
	            android.widget.RelativeLayout.LayoutParams layoutParam3 = new android.widget.RelativeLayout.LayoutParams(
	                    getDpInDpi(40), getDpInDpi(40));
	            layoutParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
	            layoutParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	            closeButton.setLayoutParams(layoutParam3);
	            
	            noticeTopLayout.addView(closeButton);
            }

            
	        webView = new WebView(activity);
	        // JavaScript and DOM storage are enabled for every page this view loads.
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.getSettings().setDomStorageEnabled(true);
	        webView.setVerticalScrollbarOverlay(true);
	        webView.setHorizontalScrollBarEnabled(false);
	        webView.requestFocus(View.FOCUS_DOWN);
	        webView.setFocusable(true);
	        // Focusable in touch mode, so a tap can give the WebView focus, which text fields in a
	        // page need.
	        webView.setFocusableInTouchMode(true);

	        android.widget.RelativeLayout.LayoutParams webViewParam = new android.widget.RelativeLayout.LayoutParams(
	        		android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
	        // Fills all the space under the title bar.
	        webViewParam.addRule(RelativeLayout .BELOW, noticeTopLayout.hashCode());
	        webView.setLayoutParams(webViewParam);
	        addView(webView);

	        webViewTextView = new TextView(activity);
	        {
	            android.widget.RelativeLayout.LayoutParams textLayoutParam = new android.widget.RelativeLayout.LayoutParams(
	                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
	            // Covers the web view's area, inset by 2dp on the sides and bottom; it is added
	            // after the web view, so when shown it draws on top of it.
	            textLayoutParam.setMargins(dpInDpi2, 0, dpInDpi2, dpInDpi2);
	            textLayoutParam.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
	            webViewTextView.setLayoutParams(textLayoutParam);
	            webViewTextView.setGravity(Gravity.CENTER);
	            int errorTextId = getResources().getIdentifier("achievement_error", "string", activity.getPackageName());
	            webViewTextView.setText(errorTextId);
	            webViewTextView.setVisibility(View.INVISIBLE);
	            addView(webViewTextView);
	        }

	        // A 4dp-tall bar added after the web view, so it overlays the top edge of the page.
	        // Nothing here sets its progress; other code reaches it through getProgressBar.
	        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
	        {
	            android.widget.RelativeLayout.LayoutParams progressbarLayoutParams = new android.widget.RelativeLayout.LayoutParams(
	                    android.widget.RelativeLayout.LayoutParams.FILL_PARENT, getDpInDpi(4));
	            progressbarLayoutParams.addRule(RelativeLayout.BELOW, noticeTopLayout.hashCode());
	            progressBar.setLayoutParams(progressbarLayoutParams);

	            addView(progressBar);
	        }

	        // 웹뷰 실패 연계페이지
	        errorView = new RelativeLayout(activity);
	        {
	        	android.widget.RelativeLayout.LayoutParams layoutParam22 = new android.widget.RelativeLayout.LayoutParams(
	        			android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
	        	layoutParam22.addRule(RelativeLayout .BELOW, noticeTopLayout.hashCode());
	            // Uses the web view's own layout params, so the error page covers exactly the web
	            // view's area, and its white background hides the page when shown.
	            errorView.setLayoutParams(webViewParam);
	            errorView.setBackgroundColor(Color.WHITE);
	            
	            ImageView imageView = new ImageView(activity);
	            // The hash-code id again serves as the anchor for the message placed below the
	            // image.
	            imageView.setId(imageView.hashCode());
	            android.widget.RelativeLayout.LayoutParams imageLayoutParam = new android.widget.RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            imageLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	            imageView.setLayoutParams(imageLayoutParam);
                int errorImageId = getResources().getIdentifier("achievement_network_error_character", "drawable", activity.getPackageName());
                imageView.setBackgroundResource(errorImageId);
                errorView.addView(imageView);

				TextView textView = new TextView(activity);
				{
					android.widget.RelativeLayout.LayoutParams layoutParam4 = new android.widget.RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
							android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParam4.addRule(RelativeLayout.BELOW, imageView.hashCode());
					// These margins are raw pixels and are not converted through getDpInDpi, so
					// their size on screen changes with density.
					layoutParam4.setMargins(10, 30, 10, 0);
					textView.setLayoutParams(layoutParam4);

					int id2 = getResources().getIdentifier("achievement_dialog_network_error", "string", activity.getPackageName());
					textView.setText(id2);
					textView.setTextColor(Color.BLACK);
					textView.setTypeface(Typeface.DEFAULT_BOLD);
					textView.setGravity(Gravity.CENTER);
					errorView.addView(textView);
				}
	            
	        	errorView.setVisibility(View.INVISIBLE);
	        	
	        	addView(errorView);
	        }
	        
	        // Added last, so the title bar draws above every other child. RelativeLayout resolves
	        // BELOW anchors by id, not by the order of adding, so adding the bar after the views
	        // that depend on it still places them under it.
	        addView(noticeTopLayout);
		}
    }

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Converts dp to px against the 160 dpi baseline: at 480 dpi, 40 gives (480/160)*40 = 120 px.
	 * The int cast truncates, so at 213 dpi, 2 gives 2.66 and becomes 2 px.
	 */
	private int getDpInDpi(float f) {
		return (int) ((densityDpi / 160.0f) * f);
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
	
	/**
	 * Returned as a plain View for other code to toggle when the network-error page should show.
	 */
	public View getErrorView() {
		return errorView;
	}
}
