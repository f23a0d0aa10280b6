/*
 * Runs a puzzle screen. On first window focus it scales everything from the display width against
 * a 768-pixel background, wires the clear, reset and candy hint controls, starts music, calls the
 * onStartView hook, and may lay a help image over the screen that any touch removes. The puzzle
 * comes from overridable hooks that return empty defaults here: puzzle ID, help image name, hint
 * switch, start, reset and end of animation. Hints cost candy: showHint checks GameManager's
 * record, then asks to spend or buy one, and purchase results return through the PurchaseCallback
 * methods. Board animation runs on a single-thread scheduled executor that steps PuzzleView until
 * its update returns false.
 */
package com.fentara.oneweekgame002.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentara.oneweekgame002.CandyView;
import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.HintActivity;
import com.fentara.oneweekgame002.PurchaseManager;
import com.fentara.oneweekgame002.QuizClearActivity;
import com.fentara.oneweekgame002.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PuzzleActivity extends Activity 
implements View.OnTouchListener , PurchaseManager.PurchaseCallback {
	
    /**
     * Not assigned in this class, so it must be non-null before showBoard, showHelpImg or
     * removeHelp run, and before onDestroy runs with a board or puzzle view present.
     */
    public RelativeLayout mainLayout;
	
	/**
	 * Display width divided by mBackImgWidth, recomputed on every focus change; showBoard
	 * multiplies board pixel sizes by it.
	 */
	public float mBackScale;
	public final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
	public final int FILL_PARENT = RelativeLayout.LayoutParams.FILL_PARENT;
	
	public static final int mBackImgWidth = 768;
	public int mMarginTop;

	/**
	 * Read only once, on the first window focus, so it must be set before then to show the reset
	 * button.
	 */
	public boolean m_fEnableReset = false;

	/**
	 * Top-left margin of the board in layout pixels, after any centering by showBoard.
	 */
	public Point m_boardPos;
	/**
	 * Unscaled bitmap size of the board; multiply by mBackScale to get its on-screen size.
	 */
	public Point m_boardSize;
	
	protected Bitmap m_boardTexture = null;
	public ImageView m_boardView = null;
	
	public PuzzleView mPuzzleView = null;
	
	/**
	 * Set in onCreate so the setup block in onWindowFocusChanged runs only on the first focus
	 * gain.
	 */
	public boolean mFirst;
	
	private Button mClearButton = null;
	private Button mResetButton = null;
	
	private Bitmap helpBackTexture = null;
	public ImageView m_helpBackImageView = null;
	private Bitmap helpTexture = null;
	public ImageView m_helpImageView = null;
	boolean mShowHelp = false;
	
	CandyView candyView = null;
	
    /**
     * Shared by every decode in this class; each decode sets RGB_565, which uses 2 bytes per pixel
     * instead of 4 for ARGB_8888.
     */
    public final BitmapFactory.Options bmpopt = new BitmapFactory.Options();
	
	@Override
	public void onPurchase(boolean result) {
		// A successful purchase only refreshes the candy count shown; a failure leaves the screen
		// unchanged.
		if (result) {
			if (candyView != null) {
    			candyView.updateCandy();
			}
		}
	}

	@Override
	public void onInventory(boolean result) {
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
    	// Android requires window features to be requested before any content view is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mFirst = true;
    	System.gc();
    	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GameManager gm = GameManager.getInstance();
		if(gm.mPurchaseManager != null){
			// The purchase manager follows this activity's lifecycle only once it exists;
			// askBuyCandy creates it on first use.
			gm.mPurchaseManager.onStartActivity(this, this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GameManager gm = GameManager.getInstance();
		if(gm.mPurchaseManager != null){
			gm.mPurchaseManager.onStopActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameManager gm = GameManager.getInstance();
		if(gm.mPurchaseManager != null){
			gm.mPurchaseManager.onResumeActivity(this);
		}
		// An animation stopped by onPause runs on to its end.
		if( mPuzzleView != null && mPuzzleView.m_fMoving ){
			startViewAnimation(mAnimDuration);
		}
	}

    @Override
    protected void onDestroy() {

		// The board bitmap is recycled only after its view is detached and cleared, so nothing
		// still draws a recycled bitmap.
		if( m_boardView != null )
		{
			mainLayout.removeView(m_boardView);
			m_boardView.setImageDrawable(null);
			m_boardView = null;
			
			m_boardTexture.recycle();
			m_boardTexture = null;
		}
		
		if( mPuzzleView != null )
		{
			mainLayout.removeView(mPuzzleView);
			mPuzzleView.onDestroy();
			mPuzzleView = null;
		}
		
		GameManager gm = GameManager.getInstance();
		if(gm.mPurchaseManager != null){
			gm.mPurchaseManager.onDestroyActivity();
		}
		
		super.onDestroy();
		System.gc();
	}
	
	
    public void showHelpImg(String strImage)
    {
    	
    	// Shows the help illustration on top of a board background
		if( m_helpImageView == null )
		{
			try {
				bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
				// Loaded as a separate bitmap from the board so removeHelp can recycle it without
				// touching the board.
				try (InputStream is = getAssets().open("gamedata/image/miniboard.png")) {
					helpBackTexture = BitmapFactory.decodeStream(is, null, bmpopt);
				}
			} catch (OutOfMemoryError e) {
				return;
			} catch (IOException e) { e.printStackTrace(); }
			
			if( m_helpBackImageView == null )
			{
				m_helpBackImageView = new ImageView(this);
				m_helpBackImageView.setImageBitmap(helpBackTexture);
				m_helpBackImageView.setOnTouchListener(this);
			}
	
			// Added before the help image, so the help image draws above it; both land above views
			// added earlier, including the board.
			mainLayout.addView(m_helpBackImageView);
			
	    	try {
				bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
				try (InputStream is = getAssets().open("gamedata/image/puzzle/"+strImage+".png")) {
					helpTexture = BitmapFactory.decodeStream(is, null, bmpopt);
				}
			} catch (OutOfMemoryError e) {
				return;
			} catch (IOException e) { e.printStackTrace(); }
	
			if( m_helpImageView == null )
			{
				m_helpImageView = new ImageView(this);
				m_helpImageView.setImageBitmap(helpTexture);
				m_helpImageView.setOnTouchListener(this);
			}
	
			mainLayout.addView(m_helpImageView);
		}
    }
    
    public void removeHelp()
    {
    	// Each view is detached and cleared before its bitmap is recycled, the same order
    	// onDestroy uses for the board.
    	if( m_helpImageView != null )
    	{
    		mainLayout.removeView(m_helpImageView);
    		m_helpImageView.setImageDrawable(null);
    		m_helpImageView = null;
    		
    		helpTexture.recycle();
    		helpTexture = null;
    	}

    	if( m_helpBackImageView != null )
    	{
    		mainLayout.removeView(m_helpBackImageView);
    		m_helpBackImageView.setImageDrawable(null);
    		m_helpBackImageView = null;
    		
    		helpBackTexture.recycle();
    		helpBackTexture = null;
    	}
    	// Cleared so onTouch stops calling removeHelp after the overlay is gone.
    	mShowHelp = false;
    }
	
    public void myPlayBGM()
    {
		GameManager gm = GameManager.getInstance();
		// Passes track 4; its meaning and the false flag belong to GameManager.playBGM.
		gm.playBGM(this, 4, false);
    }
    
    public void showBoard(String bmpName, int posX, int posY)
    {
    	try {
			bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
			try (InputStream is = getAssets().open("gamedata/image/puzzle/"+bmpName)) {
				m_boardTexture = BitmapFactory.decodeStream(is, null, bmpopt);
			}
		} catch (OutOfMemoryError e) {
			return;
		} catch (IOException e) { e.printStackTrace(); }

		// Sizes come from the decoded bitmap; the layout size below is these times mBackScale.
		int boardWidth = m_boardTexture.getWidth();
		int boardHeight = m_boardTexture.getHeight();
		{
			m_boardView = new ImageView(this);
			m_boardView.setImageBitmap(m_boardTexture);
			m_boardView.setScaleType(ImageView.ScaleType.FIT_START);
		}

		// -1 centers the board in the layout
		if( posX == -1 ) posX = (int)(mainLayout.getWidth()-(boardWidth*mBackScale))/2;
		// Example: width 1080 gives mBackScale 1080/768 = 1.40625; a 512-pixel board becomes 720
		// wide, so posX = (1080 - 720) / 2 = 180.
		if( posY == -1 ) posY = (int)(mainLayout.getHeight() - (boardHeight*mBackScale))/2;
		
		RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams( (int)(boardWidth*mBackScale), (int)(boardHeight*mBackScale) );
	 	// Position comes only from the left and top margins, measured from the layout's top-left
	 	// corner.
	 	prm1.addRule(RelativeLayout.ALIGN_TOP , RelativeLayout.TRUE);
	 	int marginTop = posY;
	 	prm1.setMargins(posX, marginTop, 0, 0);
		m_boardView.setLayoutParams(prm1);

		mainLayout.addView(m_boardView);
		
		m_boardPos = new Point(posX, posY);
		m_boardSize = new Point(boardWidth, boardHeight);
    }
    
    public Point getBoardPos()
    {
    	return m_boardPos;
    }
    
    public Point getBoardSize()
    {
    	return m_boardSize;
    }
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
		// Scale relative to the background image width
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: a 1080-pixel display gives 1.40625; a 768-pixel display gives 1.0.
		mBackScale = display.getWidth()/(float)mBackImgWidth;
		
		if (hasFocus && mFirst)
		{
	    	mFirst = false;
	    	
	    	mClearButton = (Button)findViewById(R.id.clear_btn);
	    	mResetButton = (Button)findViewById(R.id.reset_btn);
	    	
	    	if( candyView == null )
	    	{
	    		candyView = (CandyView)findViewById(R.id.candyview);
	    		if( isHintEnable() )
	    		{
	    			candyView.setVisibility(View.VISIBLE);
	    			candyView.mCandyButton.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View view) {
	    					onHint();
	    				}
	    			});
	    		}
	    		else
	    		{
	    			candyView.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	
	    	if( mClearButton != null )
	    	{
				GameManager gm = GameManager.getInstance();
				int puzzleID = getPuzzleID();
	    		// With the default puzzle ID 0 the clear button is always hidden; otherwise it
	    		// appears only for a puzzle GameManager records as cleared.
	    		if( puzzleID == 0 || !gm.isCleardPuzzle(puzzleID))
	    		{
	    			mClearButton.setVisibility(View.INVISIBLE);	    		
	    		}
	    		else
	    		{
					mClearButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onClear();
						}
					});
	    		}
	    	}
	    	if( mResetButton != null )
	    	{
	    		if( m_fEnableReset == false )
	    		{
	    			mResetButton.setVisibility(View.INVISIBLE);	    		
	    		}
	    		else
	    		{
	    			mResetButton.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View view) {
	    					onReset();
	    				}
	    			});
	    		}
	    	}
	    	
	    	// BGM
	    	myPlayBGM();
	    	
	    	// Called after mBackScale is set and the buttons are wired, so hook code that calls
	    	// showBoard gets the right scale.
	    	onStartView();
	    	
	    	// Help image
	    	if( mShowHelp == false )
	    	{
	        	String strPath = getHelpImageName();
	        	// Null or empty means no help; the overlay is added after onStartView, so it sits
	        	// above anything that hook adds.
	        	if( strPath != null && strPath.length() != 0 )
	        	{
	        		showHelpImg(strPath);
	        		mShowHelp = true;
	        	}
	    	}
	    	
		}
    }
    
    public String getHelpImageName()
    {
    	// Default: no help image.
    	return null;
    }
    
    public void onStartView()
    {
    }
    
    public int getPuzzleID()
    {
    	// Default 0 stands for no puzzle: the clear button stays hidden, and onClear would record
    	// ID 0.
    	return 0;
    }
    
    public boolean isHintEnable()
    {
    	return false;
    }
    
    public void onHint()
    {
    }
    
    /**
     * Kept in a field because the dialog listeners and showHintView read it after showHint
     * returns; a second showHint before answering replaces it.
     */
    int mHintID;
    
    public void showHint(int nID)
    {
    	// Show directly if already used, otherwise ask to use or buy a candy
    	mHintID = nID;
    	GameManager gm = GameManager.getInstance();
    	if( gm.isUsedHint(nID) )
    	{
			showHintView();
    	}
    	else
    	{
    		// The remaining-candy count decides between spending one and offering a purchase.
    		if( gm.mHintRest > 0 )
    		{
    			askUseCandy();
    		}
    		else
    		{
    			askBuyCandy();
    		}
    	}
    }
    
    void askUseCandy()
    {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
      alertDialogBuilder.setMessage(getString(R.string.use_candy));
      alertDialogBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
        	GameManager gm = GameManager.getInstance();
        	// Marks the hint as used before opening it, so later showHint calls for this ID go
        	// straight to showHintView.
        	gm.setUseHint(mHintID);
        	if( candyView != null )
        	{
        		candyView.updateCandy();
        	}
        	dialog.dismiss();
        	
			showHintView();
        }
      });
      // Does nothing beyond the dialog's own dismissal; no candy is spent.
      alertDialogBuilder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
      });
     
      alertDialogBuilder.setCancelable(true);

      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();

    	}
    
    void askBuyCandy()
    {
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
      alertDialogBuilder.setMessage(getString(R.string.buy_candy));
      alertDialogBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
        	GameManager gm = GameManager.getInstance();
        	if(gm.mPurchaseManager == null){
        		// Created on first purchase attempt; its result arrives later in onPurchase.
        		gm.mPurchaseManager = new PurchaseManager(PuzzleActivity.this);
        	}
        	gm.mPurchaseManager.requestPurchaseCandy(PuzzleActivity.this, PuzzleActivity.this);
        	dialog.dismiss();
        }
      });
      alertDialogBuilder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
      });
     
      alertDialogBuilder.setCancelable(true);

      AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();

    	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameManager gm = GameManager.getInstance();
    	// The billing helper gets the result first; only results it does not handle go to the
    	// default handling.
    	if (!gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
    }

    void showHintView()
    {
    	Intent intent = new Intent(this, HintActivity.class);
    	// HintActivity receives the hint ID under the extra key "id".
    	intent.putExtra("id", mHintID);
        startActivity(intent);
    }

    @Override
    public void onPause()
    {
    	super.onPause();

    	// The animation executor stops when the activity pauses; onResume starts it again.
    	if ( mAnimService != null ){
    		// shutdown lets no new ticks start; m_fMoving stays true, which onResume uses to
    		// restart.
    		mAnimService.shutdown();
    		mAnimService = null;
    	}
    }
    
    // Animation
    private ScheduledExecutorService mAnimService;
    private long mAnimDuration;
    /**
     * Runs on the executor's thread, not the UI thread, so onEndAnimation is called there too.
     */
    private final Runnable task = new Runnable()
    {
        @Override
        public void run(){
        	// The UI thread may null these fields at any time, so each is read once.
        	PuzzleView view = mPuzzleView;
        	if (view != null) {
        		if ( updateAnime() == false  ){
        			ScheduledExecutorService service = mAnimService;
        			if ( service != null ){
        				// Shutting down from inside the task stops later periodic runs; this run
        				// finishes normally.
        				service.shutdown();
        				mAnimService = null;
        			}
        			view.m_fMoving = false;
        			onEndAnimation();
        		}
        	}
        }
    };
    
    public void startViewAnimation( long animDuration )
    {
    	try{
    		// Set before scheduling, so onResume can see an animation in progress even before the
    		// first tick.
    		mPuzzleView.m_fMoving = true;
    		mAnimDuration = animDuration;
    		// One animation runs at a time: the one still running stops before the next starts.
    		if ( mAnimService != null ){
    			mAnimService.shutdown();
    		}
    		mAnimService = Executors.newSingleThreadScheduledExecutor();
    		// animDuration is the period between ticks, not the total length; with 30 ms the view
    		// steps about 33 times a second until updateAnimation returns false.
    		mAnimService.scheduleAtFixedRate(task, 0,
    				animDuration, TimeUnit.MILLISECONDS);
    	}catch( RejectedExecutionException e ){ }
    }
    
    private boolean updateAnime()
    {
    	boolean bAnime = false;
    	PuzzleView view = mPuzzleView;
    	if( view != null )
    	{
    		// Returns false when the view is gone, which makes the task end the animation.
    		bAnime = view.updateAnimation();
    	}
    	return bAnime;
    }
    
   public void onEndAnimation()
   {
   }
   
   public void onClear()
   {
	   GameManager gm = GameManager.getInstance();
	   // Sound 4 is GameManager's numbering.
	   gm.playSound(PuzzleActivity.this, 4);
	   
	   gm.setClearPuzzle(getPuzzleID());
	   System.gc();
	   
	    Intent intent = new Intent(this, QuizClearActivity.class);
	    startActivity(intent);
	    // Finishing removes this screen, so going back from the clear screen does not return to
	    // the solved puzzle.
	    finish();
   }
   
   public void onMiss()
   {
	   Toast.makeText(this, getString(R.string.somethingwrong), Toast.LENGTH_LONG).show();		
   }
   
   public void onReset()
   {
   }
   
   public boolean onTouch(View v, MotionEvent event)
   {
   	// Only the help views register this listener, so a tap on the overlay dismisses it; true
   	// consumes the touch.
   	if( mShowHelp )
   	{
   		removeHelp();
   	}
   	return true;
   }
}
