/*
 * Shows a message in a scrollable text view above an OK button. The back key dismisses the dialog,
 * and the button gets a DismissOnClickListener built with this dialog.
 */
package net.zalvovan.crash.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class CrashDialog extends Dialog {
	
	private String message;
	
	/**
	 * The message is kept until onCreate builds the views.
	 */
	public CrashDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = buildContent(savedInstanceState);
		setContentView(view);
	}

	private View buildContent(Bundle savedInstanceState) {
		
		LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so 10 is not scaled by screen density.
        mainLayout.setPadding(10, 10, 10, 10);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
        											ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);

        ScrollView mainScroll = new ScrollView(getContext());
        final LinearLayout msgPanel = new LinearLayout(getContext());
        msgPanel.setOrientation(LinearLayout.VERTICAL);

        TextView messageTextView = new TextView(getContext());
        messageTextView.setText(message);

        // A ScrollView holds only one direct child, so the text sits inside msgPanel.
        mainScroll.addView(msgPanel);
        msgPanel.addView(messageTextView);

        Button okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new DismissOnClickListener(this));

        // Weight 1.0 gives the scroll view the space the button leaves, so long text scrolls while
        // the button stays below it.
        mainLayout.addView(
			mainScroll, 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                								LinearLayout.LayoutParams.MATCH_PARENT,
                								1.0F));
        
        mainLayout.addView(okButton);

        return mainLayout;
	}
	
	@Override
    public void onBackPressed() {
        dismiss();
    }
}
