package net.zalvovan.m.push.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import net.zalvovan.m.push.gcm.impl.PushImpl;
import net.zalvovan.m.push.gcm.impl.Utils;

/**
 * GCM을 통해 푸시를 수신했을 때  브로드캐스트를 수신하여 GCMIntentService가 이 메시지 처리할 수 있도록 합니다
 */
public class PushBroadcastReceiver extends GCMBroadcastReceiver {

    private static final String KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.m.custom.push";

    @Override
    protected String getGCMIntentServiceClassName(Context context) {

        // senderId 및 push 설정 체크
        PushImpl instance = PushImpl.getInstance();
        // Checks the sender ID and push configuration on every received broadcast, before the
        // handling service is chosen.
        instance.checkSenderId(context);
        instance.checkPushConfiguration(context);

        // 커스터마이징 진행을 위해 커스터마이징 GCMIntentService 클래스가 설정 되었는지 확인, 없으면 기본 GCMIntentService 서비스 사용
        String customServiceName = Utils.getMetaDataString(context, KEY_CUSTOM_PUSH_SERVICE);
        // A missing or empty meta-data value falls back to the built-in GCMIntentService. The
        // value must be a fully qualified service class name.
        if (customServiceName == null || customServiceName.length() <= 0) {
            customServiceName = GCMIntentService.class.getName();
        }
        return customServiceName;
    }
}
