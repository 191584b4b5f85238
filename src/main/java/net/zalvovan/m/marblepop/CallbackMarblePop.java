package net.zalvovan.m.marblepop;

/**
 * MarblePop API Callback을 구성하는 인터페이스 입니다.
 */
public interface CallbackMarblePop
{
    /**
     * 보상이 지급되었을 때 호출되는 콜백입니다.
     */
    void onRewarded(MarblePop.ViewType type);

    /**
     * 마블팝 창이 열렸을 때 호출되는 콜백입니다.
     */
    void onOpened(MarblePop.ViewType type);

    /**
     * 마블팝 창이 닫혔을 때 호출되는 콜백입니다.
     */
    void onClosed(MarblePop.ViewType type);

    /**
     * 마블팝 요청시 실패한 경우에 호출되는 콜백입니다.
     */
    void onFailed(MarblePop.ViewType type);
}
