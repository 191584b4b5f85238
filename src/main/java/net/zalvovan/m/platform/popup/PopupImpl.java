/*
 * Adapts the Popup API onto static MarblePop calls. The constructor starts MarblePop.create and
 * forwards its result. Notice and web-view requests are normalised (default location,
 * enum-to-number location, option setters) and then shown through MarblePop, and exit requests
 * reuse the stored activity. Every show call wraps the caller's ShowViewListener in a
 * CallbackMarblePop that ignores MarblePop's own view type and reports a fixed Popup.ViewType:
 * NOTICE for notices and POPUP for web views. Option fields are applied through MarblePop setters
 * before the matching show call, so they are in place when it runs.
 */
package net.zalvovan.m.platform.popup;

import android.app.Activity;
import android.view.View;

import java.util.Map;

import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.MarblePopCreateListener;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

public class PopupImpl implements Popup {

    final String TAG = "Popup";
    /**
     * Lowest location the option-taking showWebView accepts; a smaller value fails through the
     * listener instead of reaching MarblePop.
     */
    final int MININUM_WEBVIEW_LOCATION_VALUE = 1;

    /**
     * Kept from construction because both showExit overloads pass it to MarblePop.showExit.
     */
    Activity activity;

    /**
     * Package-private so callers go through PopupFactory; it calls MarblePop.create at once, so
     * building a PopupImpl is what triggers creation.
     */
    PopupImpl(Activity activity, Map<String, String> data, final CreatePopupListener listener) {
        this.activity = activity;
        // Bridges MarblePop's create callback to the caller's CreatePopupListener, passing the
        // Result on unchanged.
        MarblePopCreateListener marbleListener = new MarblePopCreateListener() {
            @Override
            public void onCreate(Result result) {
                listener.onCreate(result);
            }
        };
        MarblePop.create(activity, data, marbleListener);
    }

    @Override
    public void showNotice(ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showNotice");
        // With no location given, the notice goes to location 2 and is shown without options
        // through the two-argument overload.
        int location = 2;  // default value
        showNotice(location, listener);
    }


    @Override
    public void showNotice(NoticeOption noticeOption, ShowViewListener listener) {
        // Uses the same default location 2, but routes to the overload that applies the option
        // before showing.
        int location = 2;  // default value
        showNotice(location, noticeOption, listener);
    }


    @Override
    public void showNotice( int location, ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showNotice. location : " + location);

        // Each callback ignores the MarblePop view type it receives and reports NOTICE, so callers
        // see a notice whatever MarblePop passes.
        CallbackMarblePop marbleListener = new CallbackMarblePop() {
            @Override
            public void onOpened(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onOpened(Popup.ViewType.NOTICE);
            }

            @Override
            public void onFailed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onFailed(Popup.ViewType.NOTICE);
            }

            @Override
            public void onClosed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onClosed(Popup.ViewType.NOTICE);
            }

            @Override
            public void onRewarded(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onRewarded(Popup.ViewType.NOTICE);
            }
        };
        MarblePop.showNotice(location, marbleListener);
    }

    @Override
    public void showNotice(int location, NoticeOption noticeOption, ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showNotice. location : " + location + ", option : " + noticeOption);

        CallbackMarblePop marbleListener =  new CallbackMarblePop() {

            @Override
            public void onOpened(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onOpened(Popup.ViewType.NOTICE);
            }

            @Override
            public void onFailed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onFailed(Popup.ViewType.NOTICE);
            }

            @Override
            public void onClosed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onClosed(Popup.ViewType.NOTICE);
            }

            @Override
            public void onRewarded(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onRewarded(Popup.ViewType.NOTICE);
            }
        };

        // A null option, or a null title or color inside it, leaves that setter uncalled; the
        // setters run before showNotice so the notice opens with them.
        if (noticeOption != null) {
            if (noticeOption.title != null) {
                MarblePop.setNoticeTitleText(noticeOption.title);
            }

            if (noticeOption.color != null) {
                MarblePop.setNoticeTitleColor(noticeOption.color);
            }
        }

        MarblePop.showNotice(location, marbleListener);
    }

    @Override
    public void showWebView(final WebViewType type , final WebViewLocation webViewLocation, final ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showWebView. type : " +type + ", WebViewLocation : " +webViewLocation);

        // Maps the enum to a number: EVENT_MENU gives 2, GAME_MAIN gives 1, and any other value,
        // null included, keeps 3; for example GAME_MAIN reaches the int overload as location 1.
        int location = 3;
        if (webViewLocation == WebViewLocation.EVENT_MENU) {
            location = 2;
        }
        else if (webViewLocation == WebViewLocation.GAME_MAIN){
            location = 1;
        }

        showWebView(type, location, listener);
    }

    @Override
    public void showWebView(final WebViewType type , final WebViewLocation webViewLocation, WebViewOption webViewOption,final ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showWebView. type : " +type + ", WebViewLocation : " +webViewLocation + ", option : " + webViewOption);

        // Same mapping as the option-less overload, then the option is passed on to the int
        // overload, which validates the location and applies the option.
        int location = 3;
        if (webViewLocation == WebViewLocation.EVENT_MENU) {
            location = 2;
        }
        else if (webViewLocation == WebViewLocation.GAME_MAIN){
            location = 1;
        }

        showWebView(type, location, webViewOption, listener);
    }

    @Override
    public void showWebView(final WebViewType type, final int location, final ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showWebView. type : " +type + ", location : " +location);

        // Callbacks report POPUP whatever view type MarblePop supplies.
        CallbackMarblePop marbleListener =  new CallbackMarblePop() {
            @Override
            public void onOpened(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onOpened(Popup.ViewType.POPUP);
            }

            @Override
            public void onFailed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onFailed(Popup.ViewType.POPUP);
            }

            @Override
            public void onClosed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onClosed(Popup.ViewType.POPUP);
            }

            @Override
            public void onRewarded(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onRewarded(Popup.ViewType.POPUP);
            }
        };

        // Only SUB_SCREEN picks the MarblePop sub-screen type; every other value, null included,
        // falls back to full screen.
        MarblePop.WebViewType webViewType = MarblePop.WebViewType.FULL_SCREEN;
        if(type == Popup.WebViewType.SUB_SCREEN)
        {
            webViewType = MarblePop.WebViewType.SUB_SCREEN;
        }

        MarblePop.showWebView(location,webViewType,marbleListener);
    }

    @Override
    public void showWebView(final WebViewType type, final int location, WebViewOption webViewOption,final ShowViewListener listener) {
        net.zalvovan.m.platform.api.Log.i(TAG,"showWebView. type : " +type + ", location : " +location + ", option : " + webViewOption);

        CallbackMarblePop marbleListener =  new CallbackMarblePop() {
            @Override
            public void onOpened(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onOpened(Popup.ViewType.POPUP);
            }

            @Override
            public void onFailed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onFailed(Popup.ViewType.POPUP);
            }

            @Override
            public void onClosed(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onClosed(Popup.ViewType.POPUP);
            }

            @Override
            public void onRewarded(net.zalvovan.m.marblepop.MarblePop.ViewType viewType) {
                listener.onRewarded(Popup.ViewType.POPUP);
            }
        };

        MarblePop.WebViewType webViewType = MarblePop.WebViewType.FULL_SCREEN;
        if(type == Popup.WebViewType.SUB_SCREEN)
        {
            webViewType = MarblePop.WebViewType.SUB_SCREEN;
        }

        // Rejects locations under the minimum: location 0 gives 1 > 0, so the error is logged,
        // onFailed(POPUP) fires if a listener exists, and neither the option setters nor the show
        // call run.
        if(MININUM_WEBVIEW_LOCATION_VALUE > location)
        {
            net.zalvovan.m.platform.api.Log.e(TAG, "Location is wrong. min value : "+ MININUM_WEBVIEW_LOCATION_VALUE);
            if(listener != null) {
                listener.onFailed(ViewType.POPUP);
            }
        }else {
            if (webViewOption != null) {
                if (webViewOption.defaultImage != null) {
                    // BLACK and WHITE map to their MarblePop counterparts; any other enum value
                    // falls back to BLACK.
                    switch (webViewOption.defaultImage){
                        case BLACK:
                            MarblePop.setWebViewDefaultImage(MarblePop.WebViewDefaultImage.BLACK);
                            break;
                        case WHITE:
                            MarblePop.setWebViewDefaultImage(MarblePop.WebViewDefaultImage.WHITE);
                            break;
                        default:
                            MarblePop.setWebViewDefaultImage(MarblePop.WebViewDefaultImage.BLACK);
                            break;
                    }
                }

                if (webViewOption.text != null) {
                    MarblePop.setWebViewText(webViewOption.text);
                }
            }

            // Reached only for location 1 or more, after the option setters, so they apply to this
            // web view.
            MarblePop.showWebView(location, webViewType, marbleListener);
        }
    }

    @Override
    public void showExit(View.OnClickListener listener) {
        MarblePop.showExit(activity, listener);
    }

    @Override
    public void showExit(String url, View.OnClickListener listener) {
        // Sets the more-game link before showing, so the exit popup opens with this url.
        MarblePop.setExitPopupMoreGameButtonLinkUrl(url);
        MarblePop.showExit(activity, listener);
    }

    @Override
    public void closeExit() {
        // Closes through MarblePop without the stored activity, unlike both showExit overloads.
        MarblePop.closeExit();
    }

}
