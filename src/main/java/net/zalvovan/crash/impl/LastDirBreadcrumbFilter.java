/*
 * Accepts only names ending in ".bc", the suffix the recorder gives every breadcrumb file it
 * writes.
 */
package net.zalvovan.crash.impl;

import java.io.File;
import java.io.FilenameFilter;

class LastDirBreadcrumbFilter implements FilenameFilter {
	
	final BreadcrumbRecorder recorder;
	
    LastDirBreadcrumbFilter(BreadcrumbRecorder recorder) {
        this.recorder = recorder;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".bc");
    }
}
