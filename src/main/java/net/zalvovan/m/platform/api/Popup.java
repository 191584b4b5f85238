/*
 * Declares the popup surface: web views, notice windows and an exit dialog. Each web view or
 * notice show method reports ViewType events to a ShowViewListener. A web view is chosen either by
 * an int location constant or by the WebViewLocation enum, and can be styled with a WebViewOption.
 * Notices take an optional game server id and an optional NoticeOption. Both option classes are
 * built only through their Builders, whose unset fields stay null.
 */
package net.zalvovan.m.platform.api;

import android.view.View;

public interface Popup {

    // type
    int INTRO = 1;

    // location
    int INGAME = 2;

    // webview location
    int GAME_MAIN = 1;
    /**
     * These ints run from 1 to 3 in the same order as WebViewLocation, one above each enum
     * ordinal. Inside this interface the bare names refer to these ints, while the enum constants
     * need the WebViewLocation prefix.
     */
    int EVENT_MENU = 2;
    int ETC_MENU = 3;

    enum ViewType {
        NOTICE,
        POPUP,
        FREECHARGE
    }

    enum WebViewLocation {
        GAME_MAIN,
        EVENT_MENU,
        ETC_MENU
    }

    enum WebViewType {
        FULL_SCREEN,    //(전체화면)
        SUB_SCREEN      //(부분화면)
    }

    enum WebViewDefaultImage {
        BLACK,
        WHITE
    }

    /**
     * The constructor is private, so instances come only from Builder.build; the public fields can
     * still be changed afterwards.
     */
    class NoticeOption {
        public String title = null;
        public String color = null;

        public static class Builder {
            private String title = null;
            private String color = null;

            /**
             * 공지창 타이틀
             */
            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            /**
             * 공지창 타이틀 색상
             */
            public Builder setTitleColor(String color) {
                this.color = color;
                return this;
            }

            /**
             * Copies the builder's current title and color into a new option, so later setter
             * calls on the same builder do not change options already built.
             */
            public NoticeOption build() {
                return new NoticeOption(this);
            }
        }

        private NoticeOption(Builder builder) {
            this.title = builder.title;
            this.color = builder.color;
        }
    }

    /**
     * The listener interface for receiving popup events.
     */
    interface ShowViewListener {
        public void onOpened(ViewType viewType);
        public void onFailed(ViewType viewType);
        public void onRewarded(ViewType viewType);
        public void onClosed(ViewType viewType);
    }

    class WebViewOption {
        public WebViewDefaultImage defaultImage;
        public String text;

        public static class Builder {
            private WebViewDefaultImage defaultImage = null;
            private String text = null;

            /**
             * 서브스크린 웹뷰 종료 버튼 디자인 설정
             */
            public Builder setDefaultImage(WebViewDefaultImage defaultImage) {
                this.defaultImage = defaultImage;
                return this;
            }

            /**
             * 서브스크린 웹뷰 종료 버튼 라벨 설정
             */
            public Builder setText(String text) {
                this.text = text;
                return this;
            }

            /**
             * Works like NoticeOption's build: a null defaultImage or text stays null when its
             * setter was never called.
             */
            public WebViewOption build() {
                return new WebViewOption(this);
            }
        }

        private WebViewOption(Builder builder) {
            this.defaultImage = builder.defaultImage;
            this.text = builder.text;
        }
    }

    /**
     * nType takes one of the int location constants declared above, such as GAME_MAIN or ETC_MENU.
     */
    void showWebView(WebViewType type, int nType, ShowViewListener listener);
    void showWebView(WebViewType type, int nType, WebViewOption option, ShowViewListener listener);

    void showWebView(WebViewType type, WebViewLocation location, ShowViewListener listener);
    void showWebView(WebViewType type, WebViewLocation location, WebViewOption option, ShowViewListener listener);

    void showNotice(ShowViewListener listener);

    void showNotice(NoticeOption option, ShowViewListener listener);

    void showNotice(int gameServerId, ShowViewListener listener);

    void showNotice(int gameServerId, NoticeOption option, ShowViewListener listener);

    void showExit(View.OnClickListener yesListener);

    void showExit(String tag, View.OnClickListener yesListener);

    void closeExit();
}
