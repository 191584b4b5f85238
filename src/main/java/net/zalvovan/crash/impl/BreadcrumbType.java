/*
 * Maps the kinds of breadcrumb to the numeric codes stored in each breadcrumb entry.
 */
package net.zalvovan.crash.impl;

/**
 * The value is written as a breadcrumb's "type". Value 1 is the session start, which
 * BreadcrumbRecorder writes directly.
 */
enum BreadcrumbType {

	BREADCRUMB_USER_DEFINED(2),
	BREADCRUMB_NETWORK_EVENT(3),
	BREADCRUMB_HANDLED_EXCEPTION(4),
	BREADCRUMB_CRASH(5),
	BREADCRUMB_SYSTEM_EVENT(6);

	int value;

	BreadcrumbType(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

}
