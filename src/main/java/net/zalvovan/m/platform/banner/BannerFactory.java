package net.zalvovan.m.platform.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.listener.CreateBannerListener;

/**
 * Static factory for Banner instances; the private constructor keeps it from being instantiated,
 * so callers get a BannerImpl only through createBanner.
 */
public class BannerFactory {

	private BannerFactory() {}
	
	/**
	 * 배너를 생성하는 함수
	 * @param activity
	 * @param rl
	 * @param listener
	 * @return
	 */
	public static Banner createBanner(Activity activity, RelativeLayout rl, CreateBannerListener listener) {
		return new BannerImpl(activity, rl, listener);
	}
	
}
