/*
 * Sample activity that drives the popup library through the Popup facade and shows memory use. The
 * reset button reads a client id, builds the create map and calls Popup.create. Its listener
 * enables the notice and web view buttons on success, so those are meant to be used only after
 * creation. Other buttons measure or delete files in internal storage, and a heap field and
 * buttons allocate or release a dummy array to reach a chosen heap size. A Timer refreshes the
 * heap text every five seconds on the UI thread. Back press shows the exit popup, whose listener
 * sends the user home and ends the process.
 */
package net.zalvovan.m.marblepop.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop.ViewType;
import net.zalvovan.m.marblepop.MarblePop.WebViewType;
import net.zalvovan.m.marblepop.MarblePopCreateListener;
import net.zalvovan.m.marblepop.R;
import net.zalvovan.m.platform.api.Result;

public class MainActivity extends Activity {
	//Sample Activity 입니다.
	
	private final static String TAG = "Studio.Popup.Sample";
	
	/**
	 * Holds the id typed into the edit field, read each time the reset button is pressed.
	 */
	private String clientId = "";
	
	private Button localDataSizeInfo;
	private Button noticeButton;
	private Button webViewButtonMainSub;
	private Button webViewButtonMainFull;
	private Button webViewButtonEvent;
	private Button webViewButtonEtc;
	private Button removeLocalData; // 로컬 파일 지우기 버튼
	
	private TextView currentHeapStatus; // 힙 사이즈를 실시간으로 체크하는 텍스트뷰
	private Timer timer;

	private static String DummyHeapMemory[] = null; // 임의의 힙사이즈를 만들기 위한 글로벌 변수
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Divides by 1048576 to turn bytes into whole megabytes, rounding down.
        long availableMegs = mi.availMem / 1048576L;
        Log.d("test", "heap memory size : " + activityManager.getMemoryClass()); //plugin에서 사용가능한 heap 메모리 사이즈를 출력해 봅니다.(MB)
        Log.d("test", "availableMegs size : " + availableMegs);   // 실질적으로 시스템에서 사용가능한 메모리를 출력합니다.
        
        // Window features must be requested before setContentView, so this order is kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        
        localDataSizeInfo = (Button)findViewById(R.id.getSizeInfo);
        localDataSizeInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				File file = getApplicationContext().getFilesDir();
				long localFileSize = getFolderSize(file);
				String resultSize = "0";
				// Skips the formatting when the size is zero, since log10(0) is negative infinity.
				if(localFileSize > 0) { 
					String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
				    // Picks the 1024-power unit: 1536000 bytes gives log1024 ≈ 2.05, so group 2,
				    // and 1536000/1048576 ≈ 1.46 formats as "1.5 MB".
				    int digitGroups = (int) (Math.log10(localFileSize)/Math.log10(1024));
				    resultSize = new DecimalFormat("#,##0.#").format(localFileSize/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
				}
				Toast.makeText(getApplicationContext(), "Local File Size : " + resultSize, Toast.LENGTH_SHORT).show();
			}
		});
        
        noticeButton = (Button)findViewById(R.id.notice);
        noticeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Popup.showNotice(1, callbackMarblePop);
			}
		});
        
        webViewButtonMainSub = (Button)findViewById(R.id.webview_main_sub);
        webViewButtonMainSub.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		// The first argument selects the web view content (1, 2 or 3 here); the second
        		// chooses sub or full screen.
        		Popup.showWebView(1, WebViewType.SUB_SCREEN, callbackMarblePop);
			}
		});
        
        webViewButtonMainFull = (Button)findViewById(R.id.webview_main_full);
        webViewButtonMainFull.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		Popup.showWebView(1, WebViewType.FULL_SCREEN, callbackMarblePop);
			}
		});
        
        webViewButtonEvent = (Button)findViewById(R.id.webview_event);
        webViewButtonEvent.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		Popup.showWebView(2, WebViewType.FULL_SCREEN, callbackMarblePop);
			}
		});
        
        webViewButtonEtc = (Button)findViewById(R.id.webview_etc);
        webViewButtonEtc.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
        		Popup.showWebView(3, WebViewType.FULL_SCREEN, callbackMarblePop);
			}
		});
        
        Button resetInfo = (Button)findViewById(R.id.resetInfo);
        resetInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				EditText editText = (EditText)findViewById(R.id.editClientId);
				clientId = editText.getText().toString();
				
				Log.i(TAG, "clientId " + clientId);
				HashMap<String, String> map = new HashMap<String, String>();
		        map.put("userKey", clientId);
		        map.put("marblePopType", "0");
		        map.put("appId", "YOUR_APP_ID");
		        map.put("sdkVersion", "v1.2");
		        map.put("accessToken", "YOUR_ACCESS_TOKEN");
				// Creation completes through marblePopCreateListener, which enables the popup
				// buttons.
				Popup.create(MainActivity.this, map, marblePopCreateListener);
			}
		});
        
        removeLocalData = (Button)findViewById(R.id.removeLocalFile);
        removeLocalData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				File removeFolder = new File(getApplicationContext().getFilesDir().getAbsolutePath());
				File[] removeFiles = removeFolder.listFiles();
				
				StringBuilder sb = new StringBuilder();
				sb.append("Remove Cache Data : ");
				// Visits only the top level of the files directory; names are joined with commas
				// for the log.
				for(int i = 0; i < removeFiles.length; i++) {
					if(i == 0) {
						sb.append(removeFiles[i].getName());
					} else {
						sb.append(",");
						sb.append(removeFiles[i].getName());
					}
					
					// File.delete removes only files and empty directories, and is tried only on
					// readable entries.
					if(removeFiles[i].canRead()) {
						removeFiles[i].delete();
					}
				}
				Log.d("test", "Remove File List : " + sb.toString());
			}
		});
        
        // 힙사이즈 확인을 위해 임의로 설정할 수 있는 버튼들입니다.
        final EditText setHeapSizeEditText = (EditText)findViewById(R.id.setHeapSizeEditText);
        setHeapSizeEditText.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		// An unparsable entry leaves dpSize at 0, which releases the dummy memory.
        		int dpSize = 0;
        		try {
        			dpSize = Integer.parseInt(setHeapSizeEditText.getText().toString());
        		} catch (NumberFormatException nfe) {}
        		
        		// Requests must stay below the VM's maximum heap in megabytes.
        		long mMemory = Runtime.getRuntime().maxMemory() / 1048576L;
        		
        		if(dpSize >= mMemory) {
        			Toast.makeText(getApplicationContext(), "설정된 Heap Size가 메모리 범위보다 큽니다. ", Toast.LENGTH_SHORT).show();
        		} else {
        			setHeapMemorySize(dpSize);
        		}
        	}
        	
        });
        
        // Applies the same check as tapping the edit field.
        Button setHeapSizeButton = (Button)findViewById(R.id.setHeapSizeButton);
        setHeapSizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int dpSize = 0;
        		try {
        			dpSize = Integer.parseInt(setHeapSizeEditText.getText().toString());
        		} catch (NumberFormatException nfe) {}
				
				long mMemory = Runtime.getRuntime().maxMemory() / 1048576L;
        		
        		if(dpSize >= mMemory) {
        			Toast.makeText(getApplicationContext(), "설정된 Heap Size가 메모리 범위보다 큽니다. ", Toast.LENGTH_SHORT).show();
        		} else {
        			setHeapMemorySize(dpSize);
        		}
			}
		});
        
        Button setHeapSizeInitButton = (Button)findViewById(R.id.setHeapSizeInit);
        setHeapSizeInitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passing 0 always takes the release branch of setHeapMemorySize.
				setHeapMemorySize(0);
			}
		});
        
        currentHeapStatus = (TextView)findViewById(R.id.currentHeapStatus);
        setCurrentHeapStatus();
    }
    
    /**
     * Schedules a task with no delay and a five-second period; the task posts the text update
     * through runOnUiThread because TimerTask runs on the timer's own thread.
     */
    private void setCurrentHeapStatus() {
    	TimerTask TT = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						currentHeapStatus.setText(getHeapStatus());
					}
				});
			}
		};
		
		// The timer is cancelled in onDestroy.
		timer = new Timer();
		timer.schedule(TT, 0, 5000); //Timer 실행
    }
    
    /**
     * Allocates enough to grow the heap from its current total to dpSize megabytes, or releases
     * the dummy array when dpSize is not larger.
     */
    private void setHeapMemorySize(int dpSize) {
    	long tMemory = Runtime.getRuntime().totalMemory() / 1048576L;
    	
    	// Target minus the current total, in whole megabytes.
    	int resultSize = dpSize - (int)tMemory;
    	
    	if(resultSize > 0) { // 실제 사용 할 크기보다 큰 경우
    		// Counts each array slot as 4 bytes, so 64 requested with 20 in use gives 44 MB and
    		// 44*1048576/4 = 11534336 slots; the int product stays in range only while resultSize
    		// is below 2048.
    		int repeatCount = (1024*1024 * resultSize) / 4;
    		DummyHeapMemory = new String[repeatCount];
    	} else { // 실제 사용할 크기보다 작은 경우 메모리를 초기화 합니다.
    		// Dropping the static reference makes the array collectable before the gc request.
    		DummyHeapMemory = null;
    		System.gc();
    		
    		runOnUiThread(new Runnable() {	
    			@Override
    			public void run() {
    				currentHeapStatus.setText(getHeapStatus());
    			}
    		});
    	}
    }
    
    /**
     * Reports total, max and free heap in whole megabytes for the status text.
     */
    private String getHeapStatus() {
    	long mMemory = Runtime.getRuntime().maxMemory() / 1048576L;
    	long tMemory = Runtime.getRuntime().totalMemory() / 1048576L;
    	long fMemory = Runtime.getRuntime().freeMemory() / 1048576L;
    	
    	String result = "Current Heap Size : " + tMemory + "MB\nMax Heap Size : " + mMemory + "MB\nFree Heap Size : " + fMemory + "MB";
    	return result;
    }
    
    private MarblePopCreateListener marblePopCreateListener = new MarblePopCreateListener() {
		@Override
		public void onCreate(Result result) {
			// Only success enables the popup buttons; failure is just logged.
			if (result.isSuccess()) {
				Log.e(TAG, "marblePopCreateListener " + result.getMessage());
				// The result may arrive off the UI thread, so view changes are posted with
				// runOnUiThread.
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						noticeButton.setEnabled(true);

						webViewButtonMainSub.setEnabled(true);
						webViewButtonMainFull.setEnabled(true);
						webViewButtonEvent.setEnabled(true);
						webViewButtonEtc.setEnabled(true);
					}
				});
			} else {
				Log.i(TAG, "marblePopCreateListener " + result.getMessage());
			}
		}
	};
	
	/**
	 * Logs each popup lifecycle event with the view type that raised it.
	 */
	private CallbackMarblePop callbackMarblePop = new CallbackMarblePop() {
		@Override
		public void onClosed(ViewType viewType) {
			Log.i(TAG, "onClosed : " + viewType);
		}
		
		@Override
		public void onOpened(ViewType viewType) {
			Log.i(TAG, "onOpened : " + viewType);
		}
		
		@Override
		public void onFailed(ViewType viewType) {
			Log.i(TAG, "onFailed : " + viewType);
		}
		
		@Override
		public void onRewarded(ViewType viewType) {
			Log.i(TAG, "onRewarded : " + viewType);
		}
	};
	
	@Override
	public void onBackPressed() {
		// Replaces the default back action; the activity finishes only through closeGameListener.
		Popup.showExit(this, closeGameListener);
	}
	
	/**
	 * Adds file lengths and recurses into subdirectories, printing each file's name and size.
	 */
	public long getFolderSize(File f) {
	    long size = 0;
	    for (File file : f.listFiles()) {
	        if (file.isFile()) {
	            System.out.println(file.getName() + " " + file.length());
	            size += file.length();
	        }
	        else
	            size += getFolderSize(file);
	    }
	    return size;
	}
	
	@Override
	protected void onDestroy() {
		// Closes the popups before the timer is stopped and the activity is destroyed.
		Popup.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes open popups whenever the configuration changes.
		Popup.onDestroy();
		super.onConfigurationChanged(newConfig);
	}
	
	View.OnClickListener closeGameListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 게임을 종료합니다.
			Log.i(TAG, "게임을 종료 합니다");
			// Popups are closed before leaving the app.
			Popup.onDestroy(); // Notice, 이벤트배너, Webview 종료
			
			// 홈으로 이동합니다.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			// The home screen is started before the process is killed, so the user lands on the
			// launcher.
			startActivity(i);
			Process.killProcess(Process.myPid());
		}
	};
}
