/*
 * Adapts the platform Banner interface onto the static banner module. The constructor creates the
 * banner, passing the value from Manager.getCn(), and relays the creation Result to the caller's
 * listener. The setters map each platform enum value to the module enum of the same name, and show
 * and close pass straight through.
 */
package net.zalvovan.m.platform.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

import net.zalvovan.m.banner.BannerCreateListener;
import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreateBannerListener;
import net.zalvovan.m.platform.manager.Manager;

/**
 * Thin adapter that forwards every call to the static net.zalvovan.m.banner.Banner, so all
 * instances share one banner state.
 */
public class BannerImpl implements Banner {

	boolean isCreate = false;

	BannerImpl(Activity activity, RelativeLayout rl, final CreateBannerListener listener) {
		BannerCreateListener createListener = new BannerCreateListener() {
			
			@Override
			public void onCreate(Result result) {
				// The listener is captured without a null check, so a null listener throws
				// NullPointerException only here, when the result arrives, not when the banner is
				// constructed.
				listener.onCreate(result);
			}
			
		};
		
		String cn = Manager.getCn();
		// Creation always starts at TOP_LANDSCAPE; callers pick another location through setType
		// afterwards.
		net.zalvovan.m.banner.Banner.create(activity, net.zalvovan.m.banner.Banner.BannerLocation.TOP_LANDSCAPE, rl, cn, createListener);
	}

	@Override
	public void setType(Type type) {
		// A null type throws NullPointerException at the switch; a value without a case leaves the
		// current location as it is.
		switch (type) {
		case TOP_LANDSCAPE:
			net.zalvovan.m.banner.Banner.setBannerLocation(net.zalvovan.m.banner.Banner.BannerLocation.TOP_LANDSCAPE);
			break;
		case TOP_PORTRAIT:
			net.zalvovan.m.banner.Banner.setBannerLocation(net.zalvovan.m.banner.Banner.BannerLocation.TOP_PORTRAIT);
			break;
		case BOTTOM_LANDSCAPE:
			net.zalvovan.m.banner.Banner.setBannerLocation(net.zalvovan.m.banner.Banner.BannerLocation.BOTTOM_LANDSCAPE);
			break;
		case BOTTOM_PORTRAIT:
			net.zalvovan.m.banner.Banner.setBannerLocation(net.zalvovan.m.banner.Banner.BannerLocation.BOTTOM_PORTRAIT);
			break;
		}
	}

	@Override
	public void setDefaultImage(DefaultImage defaultImage) {
		switch (defaultImage) {
		case BLACK:
			net.zalvovan.m.banner.Banner.setBannerDefaultImage(net.zalvovan.m.banner.Banner.BannerDefaultImage.BLACK);
			break;
		case WHITE:
			net.zalvovan.m.banner.Banner.setBannerDefaultImage(net.zalvovan.m.banner.Banner.BannerDefaultImage.WHITE);
			break;
		}
	}

	@Override
	public void setBookmarkImage(int upResourceId, int downResourceId) {
		// Both bookmark button resources are always set together, the up image first and then the
		// down image.
		net.zalvovan.m.banner.Banner.setBannerUpButtonResource(upResourceId);
		net.zalvovan.m.banner.Banner.setBannerDownButtonResource(downResourceId);
	}

	@Override
	public void setBackgroundImage(int resourceId) {
		net.zalvovan.m.banner.Banner.setBannerBackgroundResource(resourceId);
	}

	@Override
	public void show() {
		net.zalvovan.m.banner.Banner.showBanner();
	}

	@Override
	public void close() {
		net.zalvovan.m.banner.Banner.closeBanner();
	}

}
