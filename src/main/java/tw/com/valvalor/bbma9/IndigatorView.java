package tw.com.valvalor.bbma9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

// 인디게이터 클래스
public class IndigatorView extends View {

	// 8열 7행 스프라이트 시트
	Bitmap 	spriteSheet = BitmapFactory.decodeResource(getResources(), R.drawable.indigator);

	// 클래스 내부에서 사용하는 속성들...
	int 	frameWidth;
	int 	frameHeight;
	Rect 	frameRect;
	
	// 쓰레드 객체...
	IndigatorThread indigatorThread = null;
	
	// 플레이 여부...
	boolean playing = false;
	
	// 기본 생성자...
	public IndigatorView(Context context) {
		super(context);

		// 초기화...
		init();
	}

	public IndigatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 초기화...
		init();
	}
	
	public boolean isPlaying()
	{
		return playing;
	}

	/**
	 * Splits the sheet into an 8 by 7 grid, so a 400 by 350 sheet gives 50 by 50 frames, then
	 * starts the animation thread.
	 */
	public void init() {
		// 프레임 한 칸의 폭...
		frameWidth = spriteSheet.getWidth() / 8;
		// 프레임 한 칸의 높이...
		frameHeight = spriteSheet.getHeight() / 7;
		// 프레임의 영역 사각형...
		frameRect = new Rect(0, 0, frameWidth, frameHeight);
		
		// 쓰레드 생성...
		indigatorThread = new IndigatorThread();
		indigatorThread.start();
	}

	public void play() {
		playing = true;
	}

	public void stop() {
		playing = false;
		
		// 다시 그리기 요청...
		invalidate();
	}

	// 쓰레드
	public class IndigatorThread extends Thread {
		@Override
		public void run() {
			// The loop runs until the thread is interrupted; while playing is false it sleeps
			// between checks.
			while(true) {
				// 56 frames at about 30 ms each gives a cycle of roughly 1.7 seconds.
				for(int i = 0; i < 56; i ++) {
					
					// Stopping breaks out of the cycle; the next play restarts from frame 0.
					if(playing == false) {
						try {
							sleep(30);
						} catch (InterruptedException e) {
							return;
						}
						break;
					} else {
						// 행과 열 얻어냄...
						int column = i % 8;
						int row    = i / 8;
					
						// 비트 맵에 그릴 위치 계산...
						frameRect.left   = frameWidth * column;
						frameRect.top    = frameHeight * row;
						frameRect.right  = frameRect.left + frameWidth;
						frameRect.bottom = frameRect.top + frameHeight; 

						// 쓰레드는 포스트인밸리데이트를 통해서 뷰에게 화면 업데이트를 시킴... (백그라운드 쓰레드이기 때문)
						postInvalidate();
						
						try {
							sleep(30);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}
	}

	// The view leaves its window when the activity is destroyed; the thread ends with it.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		indigatorThread.interrupt();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(playing == true) {
			// Centres one frame in the view; if the view is smaller than a frame, left and top
			// become negative.
			int left    = (this.getWidth() - frameWidth) / 2;
			int top     = (this.getHeight() - frameHeight) / 2;
			int right   = left + frameWidth;
			int bottom  = top + frameHeight;
			
			Rect dstRect = new Rect(left, top, right, bottom);
			canvas.drawBitmap(spriteSheet, frameRect, dstRect, null);
		}
	}
}
