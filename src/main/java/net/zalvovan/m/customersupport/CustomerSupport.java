/*
 * Static front of the customer support feature: each public method fetches the CustomerSupportImpl
 * instance and forwards its arguments. The nested classes hold the string constants that callers
 * put into the params map. Results of showConsult and showReview arrive through the listener from
 * the impl. The host activity also has to route its onActivityResult and onDestroy through this
 * class, so the impl sees the whole flow.
 */
package net.zalvovan.m.customersupport;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import net.zalvovan.m.customersupport.impl.CustomerSupportImpl;

public class CustomerSupport {
	
	/**
	 * Log tag also used by the impl classes; for example, AskReviewDialog logs its button clicks
	 * under it.
	 */
	public final static String TAG = "Zalvovan_CustomerSupport";

	/* SDK Version */
	public final static String VERSION = "1.1.2";
	public final static String REVISION = "r4";

	/* Export Variables for recommandation */

	/***
	 * Zone for Server
	 **/
	public class Zone {
		/**
		 * Values for the zone entry of the params map; they are plain lower-case strings, not an
		 * enum, so any string can be passed.
		 */
		public final static String Dev = "dev";
		public final static String Alpha = "alpha";
		public final static String Real = "real";
	}

	/**
	 * The type of consult
	 */
	public class ConsultType {
		/**
		 * Opaque codes for the consultType entry; this class only forwards them inside the map.
		 */
		public final static String Mobile = "SDTY0003";
		public final static String EveryZalvovan_Email = "SDTY0006";
		public final static String EveryZalvovan_Chat = "SDTY0007";
	}
	
	/**
	 * The type of market
	 */
	public class Market{
		public final static String GooglePlay = "googlePlay";
		public final static String Olleh = "olleh";
		public final static String TStore = "tStore";
		public final static String NStore = "nStore";
	}
	
	/**
	 * Channel
	 */
	public class Channel{
		/**
		 * Channel values are digit strings, not ints, so they go into the map as String.
		 */
		public final static String ZalvovanS = "0";
		public final static String Kakao = "1";
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private CustomerSupport() {
	}

	/**
	 * return the version and revision information of the Customer Support.
	 * 
	 * @return The version and revision Information of the Customer Support.
	 */
	public static String getVersion() {
		
		// Joins VERSION and REVISION with an underscore, giving "1.1.2_r4" for the values above.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(VERSION);
		stringBuffer.append("_");
		stringBuffer.append(REVISION);
		
		return stringBuffer.toString();
	}

	/**
	 * Show consulting screen.<br/>
	 * <pre>
	 * Parameter member variables
	    -zone               : Dev, Alpha, Real / Specify the zone for server connection.
        -gameCode           : Specify the game code registered in the developer site
        -statCode			
            [real|alpha] : <STAT_CODE>
            [dev]    : <STAT_CODE>
        -customerCode		
            [real|alpha]   : <CUSTOMER_CODE>
            [dev]      : <CUSTOMER_CODE>
        -lng : Language to use in Consult webView
        -slangCode : Select language consultation using the statistics system. (Communicate with Korean statistics system)
        -os : Select OS using the Statistics system. (Communicate with Korean statistics system)
        -d : kakaoId : Specify the kakaoId in the case of installation of additional consults kakao talk user.
        -lcode : localeCode : Code of country language
        -cn : useCN : true = Account for any individual plug requests CN false = Not include any individual plug requests CN
        -accessToken : Token value of the valid access
        -customerSupportId: Player's ID in the game server (No international characters)
        -customerSupportGame: Specify the game name to be displayed on the screen mail counsel
        -customerSupportArea: Specify the area (server) of the game to be displayed on the screen mail counsel
        -consultType: The type of consultation (SDTY0003, SDTY0006, SDTY0007)
        -consultCn: Consult CN number （the type of consultation? Only when the requested by email)
        -pinId: Player's ID on the developer's site
        -userName:User's name
	 * </pre>
	 * @param activity
	 * @param params
	 * @param customerServiceListener
	 */
	public static void showConsult(final Activity activity, Map<String, Object> params,
			final CustomerSupportListener customerServiceListener) {
		// Nothing is cached here; every method asks getInstance. AskReviewDialog also stores its
		// ReviewDialog on that instance, so these calls act on shared impl state.
		CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
		customerServiceImpl.showConsult(activity, params, customerServiceListener);
	}

	/**
	 * Show game reviews screen.<br/>
	 * <pre>
	 * Parameter member variables
	    -zone               : Dev, Alpha, Real / Specify the zone for server connection.
		-gameCode           : Specify the game code registered in the developer site
		-playerId			: Player's ID 
		-userKey			: Value registered at the Pin statistics.
		-reviewType			: Type of Review ( gameReview, storeReview )
		-reviewCode			: Code for review ( Can be used if reviewType is gameReview. )
	 * </pre>
	 * @param activity
	 * @param params
	 * @param customerServiceListener
	 */
	public static void showReview(final Activity activity, Map<String, Object> params,
			final CustomerSupportListener customerServiceListener) {
		// The listener goes straight to the impl; this class never calls it.
		CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
		customerServiceImpl.showReview(activity, params, customerServiceListener);
	}
	
	/**
	 * <pre>
	 * You should call this method in the activity which you called showConsult
	 * or showReview method in
	 * </pre>
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
		// AskReviewDialog starts the store with request code 20140407 and also feeds that code to
		// the impl's onActivityResult itself, so store results must be forwarded here for that
		// flow to continue.
		customerServiceImpl.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * You should call this method on your onDestroy method of the Activity to
	 * check the destruction of CustomerService when the WebView is activated.
	 */
	public static void onDestroy() {
		CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
		// Takes no arguments, so the impl can only act on state kept from earlier calls.
		customerServiceImpl.onDestroy();
	}

}
