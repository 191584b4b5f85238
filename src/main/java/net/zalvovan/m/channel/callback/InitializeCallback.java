package net.zalvovan.m.channel.callback;

import net.zalvovan.m.platform.api.Result;

/**
 * Channel 라이브러리 초기화 콜백
 * @see net.zalvovan.m.channel.Channel#initialize
 */
public interface InitializeCallback {
	/**
	 * 초기화 결과 전달
	 * @param result 결과 상태 표시 (0 이면 정상){@link Result}
	 */
	public abstract void onInitialized(Result result);
}
