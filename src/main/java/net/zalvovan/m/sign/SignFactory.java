/*
 * Picks a Sign or SignController class by channel name through reflection and instantiates it. A
 * null name or either default channel name, compared ignoring case, selects the classes in the
 * base impl package. Any other name is inserted as a package segment exactly as given, so its case
 * must match the package. Lookup or construction failures print a stack trace and yield null.
 */
package net.zalvovan.m.sign;

import net.zalvovan.m.sign.controller.SignController;

public final class SignFactory {
	
	private SignFactory() {
        // Instantiation is not allowed
    }
	
    public static Sign createSign(final String packageName) {
    	
    	try {
    		Class<?> cls;
    		
    		if (packageName == null || 
    				packageName.equalsIgnoreCase(Sign.NETMARBLES) || 
    				packageName.equalsIgnoreCase(Sign.NETMARBLEPC)) {
    			
		    	cls = Class.forName("net.zalvovan.m.sign.impl.SignImpl");
    		} else {
    			
				// Other names become a package segment, e.g. "facebook" gives
				// net.zalvovan.m.sign.facebook.impl.SignImpl.
				String implClassName = "net.zalvovan.m.sign."+packageName+".impl.SignImpl";
				cls = Class.forName(implClassName);
    		}
	    	
	    	// newInstance needs an accessible no-argument constructor; a loaded class that is not
	    	// a Sign subclass throws ClassCastException, which these catch blocks do not handle.
	    	return (Sign)cls.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }

    static SignController createSignController(final String packageName) {
    	
    	try {
    		Class<?> cls;
    		
    		if (packageName == null || 
    				packageName.equalsIgnoreCase(Sign.NETMARBLES) || 
    				packageName.equalsIgnoreCase(Sign.NETMARBLEPC)) {
    			
		    	cls = Class.forName("net.zalvovan.m.sign.impl.SignControllerImpl");
    		} else {
    			
				String implClassName = "net.zalvovan.m.sign."+packageName+".impl.SignControllerImpl";
				cls = Class.forName(implClassName);
    		}
	    	
	    	return (SignController)cls.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
}
