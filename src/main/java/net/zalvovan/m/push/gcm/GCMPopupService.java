/*
 * Shows a received push as an overlay window drawn over other apps, or launches the app directly
 * when the extras ask for no popup. onStartCommand copies the intent extras into the fields,
 * removes any overlay this instance already added, and builds a new one from resources looked up
 * by name. It then adds the overlay through WindowManager. The overlay's buttons remove it, and
 * the run button calls startActivity(int), which reads the same fields to log the execution, open
 * the URL or the app, and cancel the notification.
 */
package net.zalvovan.m.push.gcm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalvovan.m.push.gcm.impl.AlarmWakeLock;
import net.zalvovan.m.push.gcm.impl.GetBitmapListener;
import net.zalvovan.m.push.gcm.impl.ZalvovanLog;
import net.zalvovan.m.push.gcm.impl.Network;
import net.zalvovan.m.push.gcm.impl.SharedPreferencesStorage;
import net.zalvovan.m.push.gcm.impl.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 팝업 push 메시지를 띄우는 service class
 */
public class GCMPopupService extends Service {

    private final static String TAG = "net.zalvovan.push.GCMPopupService";

    /**
     * Filled from the extras only when the intent has a bundle; otherwise they keep whatever this
     * instance held before, or null.
     */
    private String title;
    private String message;
    private String imageUrl;
    private String url;

    /**
     * Passed unchanged to ZalvovanLog.receivedPushExecute when the app is launched; the three ids
     * other than pushId default to -1 when absent.
     */
    private long pushId;
    private long csId;
    private long hId;
    private long sId;


    /**
     * Assigned in onStartCommand before removePushLayout runs, so it is set whenever pushLayout is
     * non-null.
     */
    private WindowManager windowManager = null;
    private View pushLayout = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * push layout을 삭제한다.
     */
    private void removePushLayout() {
        // Does nothing until a layout has been inflated by onStartCommand.
        if (pushLayout != null) {
            windowManager.removeView(pushLayout);
        }
    }

    /**
     * Walks the parser events and remembers the last start-tag name; a text event under a tag
     * named gameCode in any case sets the result, so the last such tag wins. Any exception,
     * including a text event before the first start tag, ends the walk and returns what was found
     * so far, and "" means none was found.
     */
    private String loadGameCode(final XmlPullParser xmlParser) {
        String gameCode = "";
        String tag = null;

        try {
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xmlParser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    if (tag.equalsIgnoreCase("gameCode")) {
                        gameCode = xmlParser.getText();
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.");
            e.printStackTrace();
        }
        return gameCode;
    }

    /**
     * 앱 실행을 시킨다.
     */
    private void startActivity(int notificationID) {
        // A result of 0 means res/xml/configuration does not exist; then logging is skipped but
        // the app is still opened below.
        int resourceID = getResources().getIdentifier("configuration", "xml", getPackageName());
        if (resourceID == 0) {
            Log.w(TAG, "nmconfiguration.xml file is not found.");
        } else {
            XmlResourceParser xmlParser = getResources().getXml(resourceID);
            String gameCode = loadGameCode(xmlParser);

            SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(getApplicationContext());
            String userKey = sharedPreferencesStorage.loadUserKey();
            ZalvovanLog.receivedPushExecute(getApplicationContext(), gameCode, userKey, pushId, csId, hId, sId);
        }

        Intent intent;
        // With no URL the app's own launcher intent is used, and SINGLE_TOP reuses the activity
        // already on top. Otherwise ACTION_VIEW opens the URL. NEW_TASK is needed because the call
        // comes from a Service context.
        if (TextUtils.isEmpty(url)) {
            final String packageName = getPackageName();
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // In the popup path the ID is GCMIntentService.NOTICE_NOTIFICATION_ID; in the no-popup
        // path it comes from the extras and defaults to 0.
        notificationManager.cancel(notificationID);

        // stopSelf only requests the stop, so the activity launch on the next line still runs.
        stopSelf();
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent가 없는 경우 NullPointerException이 발생함
        if (intent == null) {
            stopSelf();
            // The default return value asks the system to restart the service, which can redeliver
            // a null intent; the null check above handles that case.
            return super.onStartCommand(intent, flags, startId);
        }

        // wake lock을 해제한다.
        AlarmWakeLock.releaseWakeLock();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // 기존에 있던 레이아웃을 삭제한다.
        removePushLayout();

        int notificationID = 0;

        Bundle bundle = intent.getExtras();
        // Defaults to true, so an intent without extras still builds a popup from the current
        // field values.
        boolean isShowPopup = true;

        if (bundle != null) {
            this.title = bundle.getString("title");
            this.message = bundle.getString("message");
            this.imageUrl = bundle.getString("imageUrl");
            this.url = bundle.getString("url");

            this.pushId = bundle.getLong("pushId", 0L);
            // csId is read as an int and widened, unlike the long ids around it.
            this.csId = bundle.getInt("csId", -1);
            this.hId = bundle.getLong("hId", -1);
            this.sId = bundle.getLong("sId", -1);
            isShowPopup = bundle.getBoolean("isShowPopup", true);

            // The no-popup path opens the app at once and skips the permission check and the
            // overlay entirely.
            if (!isShowPopup) {
                notificationID = bundle.getInt("notificationID");
                startActivity(notificationID);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // The overlay window type used below needs this permission; without it the service stops
        // and no popup is shown.
        boolean isGrantedSystemAlertWindow = Utils.checkPermission(this, "android.permission.SYSTEM_ALERT_WINDOW");
        if (!isGrantedSystemAlertWindow) {
            stopSelf();
            Log.e(TAG, "'android.permission.SYSTEM_ALERT_WINDOW' permission is not defined. Can not use pop-up push notification.");
            return super.onStartCommand(intent, flags, startId);
        }

        // Resources are found by name, so the host app must supply nm_push_layout and the ids used
        // below; 0 means the layout is missing.
        int layoutResource = Utils.getResourceId(getApplicationContext(), "layout", "nm_push_layout");
        if (layoutResource == 0) {
            Log.e("ZalvovanS.Push", "Layout not found : " + "nm_push_layout.xml");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Inflated with no parent because it becomes a top-level window rather than part of a view
        // hierarchy.
        pushLayout = LayoutInflater.from(this.getApplicationContext()).inflate(layoutResource, null);

        int buttonCloseResID = Utils.getResourceId(getApplicationContext(), "id", "nm_push_close");
        Button pushCloseButton;
        pushCloseButton = (Button) pushLayout.findViewById(buttonCloseResID);
        pushCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP closes the overlay and consumes the event. Other actions return
                // false so the button's own touch handling still runs and the later ACTION_UP
                // still reaches this listener.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    removePushLayout();
                    // 서비스 중지
                    stopSelf();
                    return true;
                }
                // 서비스 중지
                stopSelf();
                return false;
            }
        });

        final int buttonResID = Utils.getResourceId(getApplicationContext(), "id", "nm_push_run");

        Button pushRunButton = (Button) pushLayout.findViewById(buttonResID);
        pushRunButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    // 팝업창을 삭제하고 앱을 실행한다.
                    removePushLayout();
                    // The ID the server push's notification was posted with, so cancel() clears it.
                    startActivity(GCMIntentService.NOTICE_NOTIFICATION_ID);
                    // 서비스 중지
                    stopSelf();
                    return true;
                }
                // 서비스 중지
                stopSelf();
                return false;
            }
        });

        int titleResID = Utils.getResourceId(getApplicationContext(), "id", "nm_push_title");
        TextView textViewTitle = (TextView) pushLayout.findViewById(titleResID);
        // Title and message are treated as HTML, so markup in the push text is rendered.
        if (TextUtils.isEmpty(title)) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(Html.fromHtml(title));
        }

        int messageResID = Utils.getResourceId(getApplicationContext(), "id", "nm_push_message");
        TextView textViewMessage = (TextView) pushLayout.findViewById(messageResID);
        if (TextUtils.isEmpty(message)) {
            textViewMessage.setVisibility(View.GONE);
        } else {
            textViewMessage.setText(Html.fromHtml(message));
        }

        int imageResID = Utils.getResourceId(getApplicationContext(), "id", "nm_push_image");
        final ImageView imageView = (ImageView) pushLayout.findViewById(imageResID);
        // When an image URL is present, the title and message are hidden and only the image is
        // shown. The bitmap arrives asynchronously; a result of 0 sets it, and any other result
        // hides the image view.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            textViewTitle.setVisibility(View.GONE);
            textViewMessage.setVisibility(View.GONE);
            Network.getBitmap(getApplicationContext(), imageUrl, new GetBitmapListener() {
                @Override
                public void onGetBitmap(int result, Bitmap bitmap) {
                    if (result == 0) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            });

        }

        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The three-argument constructor makes the window fill the screen. FLAG_NOT_FOCUSABLE
        // keeps key input with the app underneath while the overlay's buttons still receive
        // touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(pushLayout, params);

        // 서비스 중지
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
