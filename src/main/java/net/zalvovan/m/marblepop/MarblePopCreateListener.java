package net.zalvovan.m.marblepop;

import net.zalvovan.m.platform.api.Result;

/**
 * MarblePop의 생성시 사용되는 Listener 입니다.
 * @see CallbackMarblePop
 * @see MarblePop
 */
public interface MarblePopCreateListener
{
	/**
	 * 마블팝 생성 결과를 전달받습니다.
	 * @param result 생성 결과
	 */
	void onCreate(Result result);
}
