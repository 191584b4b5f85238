/*
 * Holds the single BreadcrumbRecorder, created when this class first loads.
 */
package net.zalvovan.crash.impl;

class BreadcrumbsHolder {
	
    static final BreadcrumbRecorder INSTANCE = new BreadcrumbRecorder();
    
    private BreadcrumbsHolder() {
        
    }
}
