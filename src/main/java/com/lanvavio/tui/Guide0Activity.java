/*
 * Runs an onboarding guide of pages in a ViewFlipper, with three dot images marking the current
 * page. navOn holds the page index and is shared by two timers, the fling handler and
 * inflateGuideNavBar. inflateGuideNavBar moves the flipper to navOn and redraws the dots, so each
 * change to navOn is followed by that call. On creation it also writes a YES flag to a local file
 * and clears the user's exit flag. The start button opens MainActivity and closes this screen.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;

public class Guide0Activity extends ActivityBase implements GestureDetector.OnGestureListener {

	private ViewFlipper guidesBoxView;
	private LinearLayout guideTabsWrapView;
	private ImageView navBtn1View;
	private ImageView navBtn2View;
	private ImageView navBtn3View;
	private Button start2NowView;
	
	/**
	 * Receives the touches forwarded by onTouchEvent; it stays null until onCreate, which is why
	 * onTouchEvent checks it.
	 */
	private GestureDetector mGestureDetector;
    /**
     * Index of the shown page, 0 to 2 as the dot logic uses it; kept equal to the flipper's
     * displayed child.
     */
    private int navOn = 0;
    
	/*==========LISTENER==========*/
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Any other click routed here is ignored; only the start button leaves the guide.
			if(R.id.start2Now == v.getId()) {
				
				Bundle extra = new Bundle();
				extra.putString("app_loaded", String.valueOf(LesConst.YES));
	        	
				Intent intent = new Intent(Guide0Activity.this, MainActivity.class);
		        intent.putExtras(extra);
		        startActivity(intent);
		        // finish() after startActivity drops the guide from the back stack, so Back from
		        // MainActivity does not return here.
		        finish();
				
			}
			
		}
		
	};
	
	/*==========INITIALIZE==========*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide0);
		
		/*Reset the exit flag of the user state*/
		AppConst.userState.setExit(false);
		
        /*Define referrences to the display*/
    	guidesBoxView = (ViewFlipper) findViewById(R.id.guidesBox);
    	// Built with this activity as listener, so the gesture callbacks below get the forwarded
    	// touches.
    	mGestureDetector = new GestureDetector(this);
    	
        // Draws the dots for page 0 before any timer or fling changes navOn.
        inflateGuideNavBar();
        
        /*Store a boolean in local file*/
        LesDealer.saveFile("ml.ini", String.valueOf(LesConst.YES));
        

        // Auto-advance: at 2 s the guide goes from page 0 to 1, and at 4 s from 1 to 2. Each
        // runnable acts only if navOn still holds the page it expects, so a fling in between
        // cancels that step; e.g. a fling to page 1 at 1 s makes the 2 s step skip, and the 4 s
        // step then moves 1 to 2.
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {

            @Override
            public void run() {

            	if(0 == navOn) {
	            	guidesBoxView.showNext();
	                navOn = 1;
	                inflateGuideNavBar();
            	}

            }

        }, 2000L);
        
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {

            @Override
            public void run() {
            	
            	if(1 == navOn) {
	            	guidesBoxView.showNext();
	                navOn = 2;
	                inflateGuideNavBar();
            	}
            }

        }, 4000L);
        
	}

	/*==========UIs, FACTORIES==========*/
	
	protected void inflateGuideNavBar() {
		
		// Forces the flipper onto navOn; callers that already moved it make this a no-op.
		guidesBoxView.setDisplayedChild(navOn);
		
		guideTabsWrapView = (LinearLayout) findViewById(R.id.guideTabsWrap);
		guideTabsWrapView.setVisibility(View.VISIBLE);
		
		navBtn1View = (ImageView) findViewById(R.id.navBtn1);
		if(0 == navOn) {
			
			navBtn1View.setImageDrawable(getResources().getDrawable(R.drawable.cc_red));
		
		}else {
			
			navBtn1View.setImageDrawable(getResources().getDrawable(R.drawable.cc_grey));
			
		}
		
		navBtn2View = (ImageView) findViewById(R.id.navBtn2);
		if(1 == navOn) {
			
			navBtn2View.setImageDrawable(getResources().getDrawable(R.drawable.cc_red));
		
		}else {
			
			navBtn2View.setImageDrawable(getResources().getDrawable(R.drawable.cc_grey));
			
		}
		
		navBtn3View = (ImageView) findViewById(R.id.navBtn3);
		// The start button's listener is bound again on each redraw, whatever page is shown.
		start2NowView = (Button) findViewById(R.id.start2Now); 
		start2NowView.setOnClickListener(activityListener);
		if(2 == navOn) {
			
			navBtn3View.setImageDrawable(getResources().getDrawable(R.drawable.cc_red));
		
		}else {
			
			navBtn3View.setImageDrawable(getResources().getDrawable(R.drawable.cc_grey));
			
		}
		
	}

	/**
	 * Touches no child view consumed arrive here; the detector's result says whether the event was
	 * handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(null != mGestureDetector) {
			
			return mGestureDetector.onTouchEvent(event);
		
		}else {
			
			return false;
		
		}
	
	}

	/**
	 * Only flings are acted on; the other gesture callbacks do nothing and report events
	 * unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Direction comes from the start and end x positions alone, not from velocity: an end left
		// of the start goes forward, an end to the right goes back, and equal x is reported
		// unhandled.
		if(e1.getX() > e2.getX()) {
        	/*Right to left*/
        	guidesBoxView.showNext();
        	// navOn is read back from the flipper rather than incremented, so it matches the
        	// flipper when showNext wraps from the last page to the first.
        	navOn = guidesBoxView.getDisplayedChild();
        	inflateGuideNavBar();
        }else if(e1.getX() < e2.getX()) {
        	/*Left to right*/
        	guidesBoxView.setInAnimation(getApplicationContext(), R.anim.main_push_right_in);
    	    guidesBoxView.setOutAnimation(getApplicationContext(), R.anim.main_push_right_out);
        	guidesBoxView.showPrevious();
        	// Restores the left-push animations so later forward moves, the timers' included,
        	// slide the usual way; the right-push pair was set only for this backward move.
        	guidesBoxView.setInAnimation(getApplicationContext(), R.anim.main_push_left_in);
    	    guidesBoxView.setOutAnimation(getApplicationContext(), R.anim.main_push_left_out);
        	navOn = guidesBoxView.getDisplayedChild();
        	inflateGuideNavBar();
        }else {
        	return false;
        }
		
		return true;
		
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
		
	}
	
}
