/*
 * Empty subclass of UnityPlayerNativeActivity declared in this package.
 */
package tw.com.valvalor.bbma9;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
