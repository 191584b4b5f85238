/*
 * Builds, in code, a white vertical panel for a two-button dialog: a 1 dp shadow strip on top, a
 * centered message, and a row where two buttons split the width equally. Sizes are written in dp
 * and turned into pixels with the screen density read at the start of the Activity constructor, so
 * densityDpi must be set before any conversion runs. Button backgrounds are drawables looked up by
 * name in the app's package, and touch listeners swap them to show a pressed look. Callers fill in
 * text and click handlers through the getters, as DialogUtility does.
 */
package net.zalvovan.m.banner.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogLayout extends LinearLayout {
	/**
	 * Screen density in dots per inch, read once in the Activity constructor; 160 is the baseline
	 * where 1 dp equals 1 px. It stays 0 when the Context constructor is used.
	 */
	private int densityDpi;

	private String packageName;

	private TextView dialogMessageTextView;
	private TextView dialogTitleTextView;

	private Button dialogPositiveButton;
	private Button dialogNegativeButton;

	private Drawable dialogViewDrawable;
	private Drawable dialogPositiveButtonDrawable;
	private Drawable dialogNegativeButtonDrawable;
	private Drawable dialogPositiveButtonPressedDrawable;
	private Drawable dialogNegativeButtonPressedDrawable;

	private int dialogViewDrawableId;
	private int dialogPositiveButtonDrawableId;
	private int dialogNegativeButtonDrawableId;
	private int dialogPositiveButtonPressedDrawableId;
	private int dialogNegativeButtonPressedDrawableId;

	private LinearLayout dialogRootLayout;
	private LinearLayout dialogButtonLayout;
	private View dialogView;

	/**
	 * Builds no child views, so with this constructor the fields stay unset and the getters return
	 * null.
	 */
	public DialogLayout(Context context) {
		super(context);
	}

	public DialogLayout(Activity activity) {
		super(activity);

		// The density comes from the default display of the activity's window manager; getMetrics
		// fills outMetrics in place.
		DisplayMetrics outMetrics = new DisplayMetrics();

		Display display = activity.getWindowManager().getDefaultDisplay();

		display.getMetrics(outMetrics);

		densityDpi = outMetrics.densityDpi;

		packageName = activity.getPackageName();

		dialogRootLayout = new LinearLayout(activity);

		LayoutParams dialogRootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogRootLayout.setLayoutParams(dialogRootLayoutParams);
		dialogRootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogRootLayout.setBackgroundColor(Color.WHITE);
		dialogRootLayout.setOrientation(LinearLayout.VERTICAL);

		dialogView = new View(activity);

		LayoutParams dialogViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getDpInDpi(1));
		dialogView.setLayoutParams(dialogViewParams);

		// getIdentifier finds the drawable by name in the app's own package at run time and
		// returns 0 when no such resource exists, and getDrawable then throws
		// Resources.NotFoundException. The same holds for every drawable named below, so all of
		// them must ship with the app.
		dialogViewDrawableId = getResources().getIdentifier("banner_dialog_shadow", "drawable", packageName);
		dialogViewDrawable = getResources().getDrawable(dialogViewDrawableId);

		dialogView.setBackgroundDrawable(dialogViewDrawable);

		dialogMessageTextView = new TextView(activity);
		// The id comes from the view's hash code, which gives each view built here an id without
		// an XML resource.
		dialogMessageTextView.setId(dialogMessageTextView.hashCode());

		LayoutParams dialogMessageTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogMessageTextViewLayoutParams.topMargin = getDpInDpi(15);

		dialogMessageTextView.setLayoutParams(dialogMessageTextViewLayoutParams);
		dialogMessageTextView.setGravity(Gravity.CENTER);
		dialogMessageTextView.setPadding(getDpInDpi(5), getDpInDpi(10), getDpInDpi(5), getDpInDpi(10));
		dialogMessageTextView.setTextColor(Color.parseColor("#867f7c"));
		dialogMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		dialogButtonLayout = new LinearLayout(activity);
		LayoutParams dialogButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getDpInDpi(65));
		// Each button gets width 0 and weight 1 against a weight sum of 2, so each takes half the
		// space left after margins. At 160 dpi, a 300 px row loses 40 px to the two buttons' 10 dp
		// side margins, and each button gets 130 px.
		dialogButtonLayout.setWeightSum(2);
		dialogButtonLayout.setLayoutParams(dialogButtonLayoutParams);

		dialogNegativeButton = new Button(activity);
		dialogNegativeButton.setId(dialogNegativeButton.hashCode());

		LayoutParams dialogNegativeButtonParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		dialogNegativeButtonParams.setMargins(getDpInDpi(10), getDpInDpi(10), getDpInDpi(10), getDpInDpi(20));
		dialogNegativeButton.setLayoutParams(dialogNegativeButtonParams);

		dialogNegativeButtonDrawableId = activity.getResources().getIdentifier("banner_dialog_no", "drawable", packageName);
		dialogNegativeButtonDrawable = activity.getResources().getDrawable(dialogNegativeButtonDrawableId);

		dialogNegativeButtonPressedDrawableId = activity.getResources().getIdentifier("banner_dialog_no_pressed", "drawable", packageName);
		dialogNegativeButtonPressedDrawable = activity.getResources().getDrawable(dialogNegativeButtonPressedDrawableId);

		dialogNegativeButton.setPadding(0, getDpInDpi(5), 0, getDpInDpi(5));
		dialogNegativeButton.setText("Button");
		dialogNegativeButton.setTextColor(Color.WHITE);
		dialogNegativeButton.setBackgroundDrawable(dialogNegativeButtonDrawable);
		// Shows a pressed look by hand: the pressed drawable on ACTION_DOWN, and the normal
		// drawable on ACTION_UP. For any other action, such as a move or cancel, it restores the
		// normal drawable once the button no longer reports itself pressed. The listener runs
		// before the button's own touch handling, so isPressed reflects earlier events. Returning
		// false passes the event on to that handling, which still delivers the click set by
		// DialogUtility.
		dialogNegativeButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();
				final boolean ispressed = dialogNegativeButton.isPressed();
				if(action ==  MotionEvent.ACTION_DOWN){
					dialogNegativeButton.setBackgroundDrawable(dialogNegativeButtonPressedDrawable);
				}
				else if( action == MotionEvent.ACTION_UP){
					dialogNegativeButton.setBackgroundDrawable(dialogNegativeButtonDrawable);

				}
				else if(!ispressed){
					dialogNegativeButton.setBackgroundDrawable(dialogNegativeButtonDrawable);
				}

				return false;
			}
		});

		dialogPositiveButton = new Button(activity);
		dialogPositiveButton.setId(dialogPositiveButton.hashCode());

		LayoutParams dialogPositiveButtonParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		dialogPositiveButtonParams.setMargins(getDpInDpi(10), getDpInDpi(10), getDpInDpi(10), getDpInDpi(20));


		dialogPositiveButton.setLayoutParams(dialogPositiveButtonParams);

		dialogPositiveButtonDrawableId = activity.getResources().getIdentifier("banner_dialog_yes", "drawable", packageName);
		dialogPositiveButtonDrawable = activity.getResources().getDrawable(dialogPositiveButtonDrawableId);

		dialogPositiveButtonPressedDrawableId = activity.getResources().getIdentifier("banner_dialog_yes_pressed", "drawable", packageName);
		dialogPositiveButtonPressedDrawable = activity.getResources().getDrawable(dialogPositiveButtonPressedDrawableId);

		dialogPositiveButton.setPadding(0, getDpInDpi(5), 0, getDpInDpi(5));
		dialogPositiveButton.setText("Button");
		dialogPositiveButton.setTextColor(Color.WHITE);
		dialogPositiveButton.setBackgroundDrawable(dialogPositiveButtonDrawable);
		// Same pressed-look handling as the negative button, using the yes drawables.
		dialogPositiveButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionEvent) {
				final int action = motionEvent.getAction();
				final boolean ispressed = dialogPositiveButton.isPressed();
				if(action ==  MotionEvent.ACTION_DOWN){
					dialogPositiveButton.setBackgroundDrawable(dialogPositiveButtonPressedDrawable);
				}
				else if( action == MotionEvent.ACTION_UP){
					dialogPositiveButton.setBackgroundDrawable(dialogPositiveButtonDrawable);
				}
				else if(!ispressed){
					dialogPositiveButton.setBackgroundDrawable(dialogPositiveButtonDrawable);
				}
				return false;
			}
		});

		// Children are added from top to bottom as shadow, message, button row. The negative
		// button is added first, so it sits on the left of the horizontal row.
		dialogRootLayout.addView(dialogView);
		dialogRootLayout.addView(dialogMessageTextView);
		dialogButtonLayout.addView(dialogNegativeButton);
		dialogButtonLayout.addView(dialogPositiveButton);
		dialogRootLayout.addView(dialogButtonLayout);

		addView(dialogRootLayout);
	}

	/**
	 * Converts dp to pixels as densityDpi / 160 * dp, truncated toward zero. At 480 dpi, 15 dp
	 * gives 3.0 * 15 = 45 px; at 120 dpi, 1 dp gives 0.75, which truncates to 0 px.
	 */
	private int getDpInDpi(float dp) {
		return ((int)(densityDpi / 160.0f * dp));
	}

	public TextView getTitleTextView() {
		return dialogTitleTextView;
	}

	public TextView getMessageTextView() {
		return dialogMessageTextView;
	}

	public Button getPositiveButton() {
		return dialogPositiveButton;
	}

	public Button getNegativeButton() {
		return dialogNegativeButton;
	}
}
