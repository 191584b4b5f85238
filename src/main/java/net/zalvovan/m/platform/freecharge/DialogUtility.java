/*
 * Decides whether to launch or offer to install a game, and shows the custom two-button confirm
 * dialogs used for that and for general alerts. showRunorInstallGame fetches game info over HTTP
 * and picks a package name and store link for the current market. It then shows a start-game
 * dialog if the package is installed or a download dialog if not, and any failure ends in a toast.
 * The static isShowPopup flag is shared with the download classes: the two public entry points
 * refuse to start while it is set, and error paths, button listeners and dismissals clear it.
 */
package net.zalvovan.m.platform.freecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector.HttpCallback;
import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.platform.api.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtility {

	/**
	 * Package-private so DownloadGameConfirmListener can log under the same tag.
	 */
	static final String TAG = DialogUtility.class.getName();

    /**
     * Prefix for the fallback download link; the package name is appended when no app store entry
     * matches the market.
     */
    private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    /**
     * Held while a popup, or the game-info request leading to one, is in progress. The public
     * entry points check it to keep a second popup from opening, and it is cleared on every error
     * path and when a dialog closes.
     */
    public static volatile boolean isShowPopup = false;
    /**
     * Records which button closed the current dialog so the dismiss listener can choose the
     * listener to call. It is reset to false after each dismissal, so a close that does not come
     * from the right button counts as negative.
     */
    public static volatile boolean isPositive = false;
    
    // Error Toast
    private static void showErrorToast(final Activity activity) {
    	// Posted to the UI thread because it is called from the HTTP callback; the message text is
    	// looked up by resource name when the runnable executes.
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int errorToastTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupNetworkError");
				String errorToastText = activity.getApplicationContext().getResources().getString(errorToastTextId);
				 Toast.makeText(activity, errorToastText, Toast.LENGTH_SHORT).show();
			}
		});
    	
    }

    /**
     * Builds and shows the no-title confirm dialog with a message and two buttons; callers reach
     * it through runOnUiThread. It neither checks nor sets isShowPopup, but its dismiss listener
     * clears the flag.
     */
    static void showAskDialog(final Activity activity, String content, String positive, String negative, OnClickListener positiveListener, OnClickListener negativeListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are resolved by name, so the layout must define dialog_message_text,
        // dialog_right_button and dialog_left_button.
        int layoutResID = ResourceUtility.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
        dialog.setContentView(layoutResID);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(65280));

        int messageTextViewId = ResourceUtility.getViewId(activity, "dialog_message_text");
        TextView message = (TextView) dialog.findViewById(messageTextViewId);
        message.setText(content);

        int positiveButtonId = ResourceUtility.getViewId(activity, "dialog_right_button");
        Button PositiveButton = (Button) dialog.findViewById(positiveButtonId);
        PositiveButton.setText(positive);
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	// The right button is the positive one; the flag must be set before cancel so the
        	// dismiss listener sees it.
        	DialogUtility.isPositive = true;
            dialog.cancel();
            }
        });
        
        int negativeButtonId = ResourceUtility.getViewId(activity, "dialog_left_button");
        Button NegativeButton = (Button) dialog.findViewById(negativeButtonId);
        NegativeButton.setText(negative);
        NegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	DialogUtility.isPositive = false;
            dialog.cancel();
            }
        });

        // Both buttons close the dialog through cancel, which also fires this dismiss listener, so
        // the outcome is decided in one place. A back press or other cancel leaves isPositive
        // false and reaches the negative listener. Listeners always receive which = 0, not a
        // DialogInterface button constant.
        dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (DialogUtility.isPositive) {
					positiveListener.onClick(dialog, 0);
				}
				else {
					negativeListener.onClick(dialog, 0);
				}
				// Reset so the next dialog starts out negative, then release the popup guard.
				DialogUtility.isPositive = false;
				DialogUtility.isShowPopup = false;
			}
        	
        });
        
        dialog.show();
    }
    
    // Download Game
    private static void showDownloadGameDialog(Activity activity, String gameCode, String url, String packageName) {
        DownloadGameRunnable downloadRunnable = new DownloadGameRunnable(activity, url);
        activity.runOnUiThread(downloadRunnable);
    }

    // Start Game
    private static void showStartGameDialog(final Activity activity, final String packageName) {
        // Launches the installed game through its launcher intent and finishes the current
        // activity. If the package has no launch intent nothing starts, but the guard is still
        // released.
        final OnClickListener positiveListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                Intent startIntent = packageManager.getLaunchIntentForPackage(packageName);
                if(startIntent != null) {
                    activity.startActivity(startIntent);
                    activity.finish();
                }
                DialogUtility.isShowPopup = false;
            }
        };

        final OnClickListener negativeListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogUtility.isShowPopup = false;
            }
        };

        // Resource lookups and the dialog run on the UI thread since this is reached from the HTTP
        // callback. The guard is set again after the dialog is shown, so it stays held while the
        // dialog is open.
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int startGameMessageTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogStartGameMessage");
				String startGameMessageText = activity.getApplicationContext().getResources().getString(startGameMessageTextId);
				
				int dialogPositiveTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogStartGamePositiveText");
				String dialogPositiveText = activity.getApplicationContext().getResources().getString(dialogPositiveTextId);
				
				int dialogNegativeTextId = ResourceUtility.getStringId(activity.getApplicationContext(), "NMPopupDialogStartGameNegativeText");
				String dialogNegativeText = activity.getApplicationContext().getResources().getString(dialogNegativeTextId);
				
		        DialogUtility.showAskDialog(activity,
		        		startGameMessageText,
		        		dialogPositiveText,
		        		dialogNegativeText,
		                positiveListener, negativeListener);
		        DialogUtility.isShowPopup = true;
			}
		});
    	
    }

    /**
     * Returns true unless PackageManager throws NameNotFoundException for the name; the returned
     * package info itself is discarded.
     */
    private static boolean isInstalledPackage(Context context, String packageName) {
        boolean result = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Only one run at a time: if the guard is set it logs and returns, otherwise it claims the
     * guard before the asynchronous request so a second call cannot start another one. The guard
     * is released on each error path in the callback or later by the dialog that ends the flow.
     */
    public static void showRunorInstallGame(final Activity activity, final String gameInfoUrl, final String gameCode) {
        if(DialogUtility.isShowPopup) {
            Log.d(TAG, "Already popup is showing");
            return;
        } else {
            DialogUtility.isShowPopup = true;
        }
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onReceive(int responseCode, String responseData) {
                Log.d(TAG, "requestGameInfo callback " + responseCode + "\n"
                        + "response : " + responseData);

                // Only a response code of 0 is accepted; any other code, like an empty body below,
                // ends with the error toast and releases the guard.
                if (responseCode != 0) {
                    DialogUtility.showErrorToast(activity);
                    DialogUtility.isShowPopup = false;
                    return;
                }

                if (TextUtils.isEmpty(responseData)) {
                    DialogUtility.showErrorToast(activity);
                    DialogUtility.isShowPopup = false;
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseData);
                        JSONArray jsonArray = jsonObject.getJSONArray("games");
                        // Only the first entry of games is used; an empty array makes
                        // getJSONObject throw and lands in the JSONException branch.
                        JSONObject gameInfo = jsonArray.getJSONObject(0);
                        JSONObject packageNameObject = gameInfo.getJSONObject("packageName");
                        String market = Session.getMarket(); 
                        
                        // The key is the market name plus "Package", e.g. market "tStore" reads
                        // "tStorePackage". A missing or empty value falls back to "googlePackage",
                        // and if that key is absent a JSONException is thrown.
                        String packageName = packageNameObject.has(market + "Package") ? packageNameObject.getString(market + "Package") : null;
                        if(TextUtils.isEmpty(packageName)) {
                        	packageName = packageNameObject.getString("googlePackage");
                        }
                        
                        boolean isInstalled = isInstalledPackage(activity.getApplicationContext(), packageName);
                        // Link Url for Download
                        String linkUrl = null;
                        JSONArray appStoreValues = gameInfo.getJSONArray("appStores");
                        
                        // The market is lowered to "tstore" only for store matching; the package
                        // key above was already built with the "tStore" spelling.
                        if (!TextUtils.isEmpty(market)
                        		&& market.equals("tStore")) {
                        	market = "tstore";
                        }
                        
                        // The first appStores entry whose type contains both the market string and
                        // "Mobile" supplies the link. With market "tstore", a type "tstoreMobile"
                        // matches while "tstoreWeb" does not; if nothing matches, linkUrl stays
                        // null.
                        for(int i = 0; i < appStoreValues.length(); i++) {
                            JSONObject appStoreValuesObject = appStoreValues.getJSONObject(i);
                            String appStoreType = appStoreValuesObject.getString("appStoreType");
                            String appStoreUrl = appStoreValuesObject.getString("appStoreUrl");
                            if(appStoreType.contains(market) && appStoreType.contains("Mobile")) {
                                linkUrl = appStoreUrl;
                                break;
                            }
                        }

                        // An empty package name, such as googlePackage present but "", ends in the
                        // error toast instead of a dialog.
                        if(TextUtils.isEmpty(packageName)) {
                            DialogUtility.showErrorToast(activity);
                            DialogUtility.isShowPopup = false;
                            return;
                        }

                        if(isInstalled) {
                            DialogUtility.showStartGameDialog(activity, packageName);
                        } else {
                            if(TextUtils.isEmpty(linkUrl)) {
                                linkUrl =  GOOGLE_MARKET_BASE_URL + packageName;
                            }
                            DialogUtility.showDownloadGameDialog(activity, gameCode, linkUrl, packageName);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtility.showErrorToast(activity);
                        DialogUtility.isShowPopup = false;
                    }
                }
            }
        };
        // The request uses the application context, and its result arrives in httpCallback above.
        FreeChargeNetwork.requestGameInfo(activity.getApplicationContext(), gameInfoUrl, gameCode, httpCallback);
    }

    /**
     * Same dialog as showAskDialog but guarded by isShowPopup: it returns without showing anything
     * if a popup is already up, and otherwise claims the guard, which the dismiss listener
     * releases. It must be called on the UI thread; view ids are resolved here with the
     * application context.
     */
    public static void showAlertDialog(final Activity activity, String content, String positive, String negative, final OnClickListener positiveListener, final OnClickListener negativeListener) {
    	if (DialogUtility.isShowPopup) {
    		Log.d(TAG, "Already popup is showing");
			return;
		}
    	else {
    		DialogUtility.isShowPopup = true;
    	}
    	
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutResID = ResourceUtility.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
        dialog.setContentView(layoutResID);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(65280));

        int messageTextViewId = ResourceUtility.getViewId(activity.getApplicationContext(), "dialog_message_text");
        TextView message = (TextView) dialog.findViewById(messageTextViewId);
        message.setText(content);

        int positiveButtonId = ResourceUtility.getViewId(activity.getApplicationContext(), "dialog_right_button");
        Button PositiveButton = (Button) dialog.findViewById(positiveButtonId);
        PositiveButton.setText(positive);
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	DialogUtility.isPositive = true;
            dialog.cancel();
            }
        });
        
        int negativeButtonId = ResourceUtility.getViewId(activity.getApplicationContext(), "dialog_left_button");
        Button NegativeButton = (Button) dialog.findViewById(negativeButtonId);
        NegativeButton.setText(negative);
        NegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        	DialogUtility.isPositive = false;
            dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (DialogUtility.isPositive) {
					positiveListener.onClick(dialog, 0);
				}
				else {
					negativeListener.onClick(dialog, 0);
				}
				DialogUtility.isPositive = false;
				DialogUtility.isShowPopup = false;
			}
        	
        });
        
        dialog.show();
    }
}
