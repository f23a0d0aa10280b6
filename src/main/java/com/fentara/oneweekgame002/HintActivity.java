/*
 * Shows one numbered hint on a board scaled from the screen width, with OK, previous and next
 * buttons. Nothing is built in onCreate; the views are made once, on the first window focus, when
 * mainLayout has its measured size. showBoard sets m_boardPos, and every later view is placed as
 * an offset from it. Previous and next open a new HintActivity with id minus or plus one and
 * finish this one. Next first needs the hint unlocked, either by spending a remaining hint or by a
 * purchase through the shared PurchaseManager. onDestroy detaches each created view and recycles
 * its bitmap.
 */
package com.fentara.oneweekgame002;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class HintActivity extends Activity implements PurchaseManager.PurchaseCallback {
    public static final int	mBackImgWidth = 768;		// 背景画像の幅(ベース座標系)
    public RelativeLayout		mainLayout;
    protected Bitmap 			m_boardTexture = null;		// ダイアログ用テクスチャ
    protected Bitmap 			m_marcusTexture = null;
    protected Bitmap 			m_hintTexture = null;
    protected Bitmap 			m_okTexture = null;
    protected Bitmap 			m_candyTexture1 = null;
    protected Bitmap 			m_candyTexture2 = null;
    public ImageView			m_boardView = null;		// ヒントボード
    public ImageView			m_marcusMark = null;	// マークス
    public ImageView			mHintImage = null;
    public TextView 			mHintText = null;
    private ImageButton			mPrevHintBtn = null;
    private ImageButton			mNextHintBtn = null;
    private ImageButton			mOkBtn = null;
    /**
     * Every design coordinate v is turned into pixels as (v / iPhoneScale) * mBackScale, which
     * works out to v * displayWidth / 320. With a 1080 px wide display, 385 becomes 1299.
     */
    double  					iPhoneScale = 400.0/960.0;

    public Point 				m_boardPos;
    public Point 				m_boardSize;
    /**
     * Makes onWindowFocusChanged build the views only once, even though focus can be gained many
     * times.
     */
    public boolean				mFirst;
    /**
     * True only when the following hint exists and has a non-empty message.
     */
    public boolean				mEnableNext;
    
    public float				mBackScale;
    public int					mMarginTop;				// テキストまでのマージン
    /**
     * Comes from the "second" extra, which is set only by showNextHintView. It decides which of
     * the previous and next buttons is disabled.
     */
    public boolean				mSecondHint;
    /**
     * Set when the hint names an image file. It picks the text layout and whether setHintImage
     * runs.
     */
    boolean						mHasImage = false;

    /**
     * The "id" extra, 0 by default. Previous and next pass this value minus or plus one to the new
     * activity.
     */
    public int					mHintID;
    /**
     * Shared by every bitmap load. Each loader sets RGB_565 just before decoding, so all textures
     * are decoded without alpha.
     */
    final public BitmapFactory.Options bmpopt = new BitmapFactory.Options();
    GameManager.HintMessage		mHint;
    /**
     * These match the platform LayoutParams values for wrap-content (-2) and fill-parent (-1).
     */
    public final int			WRAP_CONTENT = -2;
    public final int			FILL_PARENT = -1;
	    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
                
        // Must run before setContentView, because the platform rejects a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFirst = true;
        setContentView( R.layout.hintview );
        
        mainLayout = (RelativeLayout)findViewById(R.id.hint_view);
        
        Intent intent = getIntent();
        mHintID = intent.getIntExtra( "id", 0 );
        mSecondHint = intent.getBooleanExtra("second", false);

    }    
    @Override
    protected void onStart() {
        super.onStart();
        GameManager gm = GameManager.getInstance();
        if ( gm.mPurchaseManager != null ) {
            gm.mPurchaseManager.onStartActivity( this, this );
        }
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
        GameManager gm = GameManager.getInstance();
        if ( gm.mPurchaseManager != null ) {
            gm.mPurchaseManager.onStopActivity();
        }
    }
    @Override
    protected void onDestroy() {
        if (m_marcusMark != null) { 
            mainLayout.removeView(m_marcusMark);
            m_marcusMark.setImageDrawable(null);
            m_marcusMark = null;
            m_marcusTexture.recycle();
            m_marcusTexture = null;
        }
        if (mHintImage != null) { 
            mainLayout.removeView(mHintImage);
            mHintImage.setImageDrawable(null);
            mHintImage = null;
            m_hintTexture.recycle();
            m_hintTexture = null;
        }
        if (m_boardView != null) { 
            mainLayout.removeView(m_boardView);
            m_boardView.setImageDrawable(null);
            m_boardView = null;
            m_boardTexture.recycle();
            m_boardTexture = null;
        }
        if (mHintText != null) { 
            mainLayout.removeView(mHintText);
            mHintText = null;
        }
        
        if ( mOkBtn != null ) { 
            mainLayout.removeView( mOkBtn );
            mOkBtn.setImageDrawable(null);
            mOkBtn = null;
            m_okTexture.recycle();
            m_okTexture = null;
        }
        if ( mPrevHintBtn != null ) { 
            mainLayout.removeView( mPrevHintBtn );
            mPrevHintBtn.setImageDrawable(null);
            mPrevHintBtn = null;
            m_candyTexture1.recycle();
            m_candyTexture1 = null;
        }
        if ( mNextHintBtn != null ) { 
            mainLayout.removeView( mNextHintBtn );
            mNextHintBtn.setImageDrawable(null);
            mNextHintBtn = null;
            m_candyTexture2.recycle();
            m_candyTexture2 = null;
        }
        
        // Lets the shared PurchaseManager release what it held for this activity before the
        // platform's onDestroy runs.
        GameManager gm = GameManager.getInstance();
        if ( gm.mPurchaseManager != null ) {
            gm.mPurchaseManager.onDestroyActivity();
        }
        
        super.onDestroy();
        
    	System.gc();

    }
    /**
     * If decoding runs out of memory, the method returns before the button exists, so mOkBtn stays
     * null and onDestroy skips it.
     */
    private void setOkButton() {
        try (InputStream ins = this.getAssets().open("gamedata/image/okbutton.png")) {
            
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            m_okTexture = BitmapFactory.decodeStream(ins, null,bmpopt);
        } catch (OutOfMemoryError e) {
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        mOkBtn = new ImageButton( this );
        mOkBtn.setImageDrawable(new BitmapDrawable(m_okTexture));
        mOkBtn.setBackgroundDrawable(null);
        
        mOkBtn.setScaleType(ImageView.ScaleType.FIT_START);
        // Centres the button horizontally, using the bitmap's pixel width times mBackScale as its
        // width.
        double marginLeft = (int)((mainLayout.getWidth() - m_okTexture.getWidth()*this.mBackScale) ) / 2;
        double marginTop =  m_boardPos.y + (385/iPhoneScale)*mBackScale;
        
        // Button box is 116x54 design units. On a 1080 px display that is 391x182 px after the int
        // casts.
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)((116/iPhoneScale)*mBackScale),(int)((54/iPhoneScale)*mBackScale));
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins((int)marginLeft,(int)marginTop,0,0);
        mOkBtn.setLayoutParams(prm1);
        mainLayout.addView(mOkBtn);

        // OKボタン
        mOkBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v){
                        // Closes the hint and returns to whichever screen started it.
                        finish();
                    }
                }
        );
        

    }

    /**
     * Candy button at design offset (49,38) from the board corner, in a 55x55 box. It returns on
     * out-of-memory the same way setOkButton does.
     */
    private void setPrevButton() {
        try (InputStream ins = this.getAssets().open("gamedata/image/candy.png")) {
            
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            m_candyTexture1 = BitmapFactory.decodeStream(ins, null,bmpopt);
        } catch (OutOfMemoryError e) {
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        mPrevHintBtn = new ImageButton( this );
        mPrevHintBtn.setImageDrawable(new BitmapDrawable(m_candyTexture1));
        mPrevHintBtn.setBackgroundDrawable(null);
        
        mPrevHintBtn.setScaleType(ImageView.ScaleType.FIT_START);
        double marginLeft = m_boardPos.x + (49/iPhoneScale)*mBackScale;
        double marginTop =  m_boardPos.y + (38/iPhoneScale)*mBackScale;
        
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)((55/iPhoneScale)*mBackScale),(int)((55/iPhoneScale)*mBackScale));
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins((int)marginLeft,(int)marginTop,0,0);
        mPrevHintBtn.setLayoutParams(prm1);
        mainLayout.addView(mPrevHintBtn);


        mPrevHintBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v){
                        // The new activity gets no "second" extra, so it treats itself as a first
                        // hint. finish() keeps the two hint screens from stacking.
                        Intent intent = new Intent(HintActivity.this,HintActivity.class);
                        intent.putExtra( "id", mHintID-1);
                        startActivity(intent);
                        finish();
                    }
                }
        );
        

    }
    /**
     * Decodes its own copy of candy.png into m_candyTexture2, so each button's bitmap is recycled
     * on its own in onDestroy. It sits 64 design units right of the previous button.
     */
    private void setNextButton() {
        try (InputStream ins = this.getAssets().open("gamedata/image/candy.png")) {
            
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            m_candyTexture2 = BitmapFactory.decodeStream(ins, null,bmpopt);
        } catch (OutOfMemoryError e) {
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        mNextHintBtn = new ImageButton( this );
        mNextHintBtn.setImageDrawable(new BitmapDrawable(m_candyTexture2));
        mNextHintBtn.setBackgroundDrawable(null);
        
        mNextHintBtn.setScaleType(ImageView.ScaleType.FIT_START);
        double marginLeft = m_boardPos.x + (113/iPhoneScale)*mBackScale;
        double marginTop =  m_boardPos.y + (38/iPhoneScale)*mBackScale;
        
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)((55/iPhoneScale)*mBackScale),(int)((55/iPhoneScale)*mBackScale));
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins((int)marginLeft,(int)marginTop,0,0);
        mNextHintBtn.setLayoutParams(prm1);
        mainLayout.addView(mNextHintBtn);

        mNextHintBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v){
                        showNextHint();
                    }
                }
        );

    }
    
    /**
     * An already unlocked next hint opens at once. Otherwise, when mHintRest is above zero the
     * user is asked to spend one, and when it is zero or less the user is asked to buy more.
     */
    void showNextHint() {
        GameManager gm = GameManager.getInstance();
        
        if ( !gm.isUsedHint( mHintID + 1 ) ) {
            if ( gm.mHintRest > 0 ) {
                askUseCandy();
            }
            else {
                askBuyCandy();
            }
        }
        else {
            showNextHintView();
        }

    }
    
    /**
     * Yes records the next hint as used through setUseHint and then opens it. No, or cancelling
     * the dialog, leaves this screen unchanged.
     */
    void askUseCandy() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.use_candy));
        alertDialogBuilder.setPositiveButton(R.string.alert_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GameManager gm = GameManager.getInstance();
                        
                        gm.setUseHint( mHintID + 1 );
                        dialog.dismiss();
                        
                        showNextHintView();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.alert_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 表示しない
                    }
                });
        // ダイアログの設定
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    
    /**
     * Yes creates the PurchaseManager if needed and starts the candy purchase, passing this
     * activity as both host and callback. It does not open the next hint.
     */
    void askBuyCandy() {
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.buy_candy));
        alertDialogBuilder.setPositiveButton(R.string.alert_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GameManager gm = GameManager.getInstance();
                        
                        if ( gm.mPurchaseManager == null ) {
                            gm.mPurchaseManager = new PurchaseManager( HintActivity.this );
                        }
                        gm.mPurchaseManager.requestPurchaseCandy( HintActivity.this, HintActivity.this );
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.alert_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 表示しない
                    }
                });
        // ダイアログの設定
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        
    }
    @Override
    public void onPurchase( boolean result ) {
        
    }
    
    @Override
    public void onInventory( boolean result ) {
        
    }

    @Override 
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {  

        GameManager gm = GameManager.getInstance();
        
        if (!gm.mPurchaseManager.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) { 
            super.onActivityResult(requestCode, resultCode, data);
        } 
    } 
    
    /**
     * Passing "second"=true makes the new screen disable next and enable previous. finish()
     * replaces this screen instead of stacking it.
     */
    void showNextHintView() {
        Intent intent = new Intent(HintActivity.this,HintActivity.class);
        intent.putExtra( "id", mHintID+1);
        intent.putExtra("second", true);
        startActivity(intent);
        finish();
    }
    
    /**
     * With an image, the text is a 243x34 strip at (43,100) above the image. Without one, it is a
     * 235x197 block at (49,105). Both are in design units from the board corner. mHint must
     * already be loaded.
     */
    private void setTextView() {
        mHintText = new TextView( this );
        double sizeX, sizeY;
        double marginLeft, marginTop;
        
        if  ( mHasImage ) {
            sizeX = 243;
            sizeY = 34;
            marginLeft = m_boardPos.x + (43/iPhoneScale)*mBackScale;
            marginTop = m_boardPos.y + (100/iPhoneScale)*mBackScale;
        }
        else {
            sizeX = 235;
            sizeY = 197;
            marginLeft = m_boardPos.x + (49/iPhoneScale)*mBackScale;
            marginTop = m_boardPos.y + (105/iPhoneScale)*mBackScale;
        }
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)((sizeX/iPhoneScale)*mBackScale),(int)((sizeY/iPhoneScale)*mBackScale));
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins((int)marginLeft,(int)marginTop,0,0);
        mHintText.setLayoutParams(prm1);
        mainLayout.addView(mHintText);
        mHintText.setText(mHint.message);
        mHintText.setTextColor(0xffffffff);
        // The unit-less setTextSize is in sp, so this size follows the user's font scale and not
        // mBackScale.
        mHintText.setTextSize(18);
        mHintText.setTypeface(Typeface.DEFAULT_BOLD);
    }
    
    /**
     * The file name is built from mHint.image under the hint image folder.
     */
    private void setHintImage() {
        try (InputStream ins = this.getAssets().open("gamedata/image/hint/" + mHint.image + ".png")) {
            
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            m_hintTexture = BitmapFactory.decodeStream(ins, null,bmpopt);
        } catch (OutOfMemoryError e) {
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        mHintImage = new ImageView( this );
        // Used as the background, so the bitmap stretches to fill the whole 250x250 design box;
        // the FIT_START scale type does not affect backgrounds.
        mHintImage.setBackgroundDrawable(new BitmapDrawable(m_hintTexture));
        mHintImage.setScaleType(ImageView.ScaleType.FIT_START);
        double marginLeft = m_boardPos.x + (40/iPhoneScale)*mBackScale;
        double marginTop = m_boardPos.y + (127/iPhoneScale)*mBackScale;
        
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int)((250/iPhoneScale)*mBackScale),(int)((250/iPhoneScale)*mBackScale));
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins((int)marginLeft,(int)marginTop,0,0);
        mHintImage.setLayoutParams(prm1);
        mainLayout.addView(mHintImage);
        
    }
    
    /**
     * Must run before the other layout methods, because they all read m_boardPos.
     */
    public void showBoard() {
        try (InputStream ins = this.getAssets().open("gamedata/image/hintboard.jpg")) {
            
            bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
            m_boardTexture = BitmapFactory.decodeStream(ins, null,bmpopt);
        } catch (OutOfMemoryError e) {
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        // The design board is 320x460, so its width always equals the display width. On a 1080 px
        // display the board is 1080x1552 px.
        int boardWidth = (int)(320/iPhoneScale*mBackScale);
        int boardHeight = (int)(460/iPhoneScale*mBackScale);

        m_boardView = new ImageView( this );
        m_boardView.setImageDrawable(new BitmapDrawable(m_boardTexture));
        m_boardView.setScaleType(ImageView.ScaleType.FIT_START);
        // Centres the board in mainLayout. When the layout is exactly as wide as the display, the
        // left margin is 0.
        int marginLeft = (mainLayout.getWidth() - boardWidth) / 2;
        int marginTop =  (mainLayout.getHeight() - boardHeight) / 2;
        
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(boardWidth,boardHeight);
        prm1.addRule(RelativeLayout.ALIGN_TOP,FILL_PARENT);
        prm1.setMargins(marginLeft,marginTop,0,0);
        m_boardView.setLayoutParams(prm1);
        mainLayout.addView(m_boardView);
        
        // Stored last, after the margins are final, as the origin for every other view's offsets.
        m_boardPos = new Point( marginLeft, marginTop );
        m_boardSize = new Point( boardWidth, boardHeight );
        
    }
    public Point getBoardPos() {
        return m_boardPos;
    }
    public Point getBoardSize() {
        return m_boardSize;
    }

    /**
     * mBackScale is recomputed on every focus change, but the views are built only on the first
     * gain of focus, when mainLayout reports a real width and height.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
     
        // Scale of the display against the 768-wide base. For example, 1080 / 768 = 1.40625.
        this.mBackScale = display.getWidth()/(float)mBackImgWidth;
        

        if ( hasFocus == true  ) {
            if ( mFirst ) {
                mFirst = false;

                GameManager gm = GameManager.getInstance();
                
                // The following hint is looked up only to decide whether a next button should
                // show.
                mHint = gm.getHintMessage( mHintID );
                GameManager.HintMessage nextHint = gm.getHintMessage( mHintID + 1 );
                if ( nextHint == null || nextHint.message == null || nextHint.message.length() == 0) {
                    mEnableNext = false;
                }
                else {
                    mEnableNext = true;
                }

                if ( mHint == null ) {
                    // hintが見つからなければ異常なので表示しない
                    finish();
                    return;
                }
                if ( mHint.image != null && mHint.image.length() != 0 ) {
                    mHasImage = true;
                }
                
                // The board comes first because every later view is positioned from m_boardPos.
                // The hint image is added after the text.
                showBoard();
                setOkButton();
                setPrevButton();
                setNextButton();
                setTextView();
                
                if ( mHasImage ) {
                    setHintImage();
                }
                if ( mSecondHint ) {
                    // 2つ目のヒントからは次のヒントへ進めないようにする
                    mNextHintBtn.setAlpha(70);
                    mNextHintBtn.setEnabled(false);
                }
                else {
                    // A first hint has no previous hint, so its previous button is dimmed to 70 of
                    // 255 alpha and disabled.
                    mPrevHintBtn.setAlpha(70);
                    mPrevHintBtn.setEnabled(false);

                    if ( mEnableNext ) {
                        mNextHintBtn.setVisibility(View.VISIBLE);   // mNextHintBtnを表示させる
                    }
                    else {
                        mNextHintBtn.setVisibility(View.INVISIBLE);     // mNextHintBtnのスペースだけ残しておく
                    }
                    
                }
            }
        }
    }
}
