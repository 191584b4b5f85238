package net.zalvovan.m.push.gcm;

/**
 * AndroidManifest.xml에서 permission 권한과 관련된 내용을 가지고 있는 클래스입니다.
 */
public final class Manifest {
    /**
     * 권한 정보
     */
    public static final class permission {

        /**
         * 권한 명칭
         */
        public static final String C2D_MESSAGE = "net.zalvovan.m.push.gcm.permission.C2D_MESSAGE";

        /**
         * Permission name, separate from C2D_MESSAGE, tied to the custom push service setting.
         */
        public static final String CUSTOM_PUSH_SERVICE = "zalvovan.permission.CUSTOM_PUSH_SERVICE";
    }
}
