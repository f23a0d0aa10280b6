/*
 * Runs the underground-passage maze. Each tap on the left, centre or right part of the background
 * picks a direction, zooms the old picture toward it and compares the choice with seikai. m_nIndex
 * counts taps against the six-entry table, and m_fClear stays true only while every tap has
 * matched, so one wrong turn makes the rest of the run unwinnable until onStartScene resets both.
 * m_fMoving locks input from changeBackImg until onAnimationEnd. The fifth correct tap shows the
 * frame picture, whose first arrival plays story 70306. Finishing correctly records clearUnderPath
 * and moves to Scene02_3.
 */
package com.fentara.oneweekgame002.scene;

import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState7;

public class Scene02_1 extends SceneActivity
{
    boolean m_fClear;
    /**
     * True while the frame picture reached by the fifth correct tap is showing; a centre tap then
     * only plays the arrival story instead of advancing.
     */
    boolean m_fGakubuchinow;
    boolean m_fMoving;

    int m_nIndex;

    /**
     * Length of seikai; taps beyond it only keep redrawing the corridor.
     */
    static final int PATH_NUM = 6;
    // 各分岐での正解の進行方向（1:中央 2:左 3:右）
    static final int[] seikai = { 2, 1, 3, 2, 3, 2 };

    @Override
    public int getSceneID() { return 2001; }

    @Override
    public String getImagePath() {
        return "scene02_1_2";
    }

    @Override
    public boolean isHintEnable() {
        // Hints exist only on day 7 and only until the maze is cleared; every other day falls
        // through to false.
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 7:
                if( !gm.gameState7.contains( GameState7.clearUnderPath ) ) return true;
        }
        return false;
    }

    @Override
    public void onHint() {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 7:
                if( !gm.gameState7.contains( GameState7.clearUnderPath ) )
                    showHint( 7030 );
                break;
        }
    }

    @Override
    public boolean onStartScene() {
        // The maze setup runs only when the base start has not already taken over. Resetting
        // m_nIndex and m_fClear here is what lets a player retry after a wrong turn. Returns true
        // only when the first-entry story was started.
        if( !super.onStartScene() ){
            m_fClear = true;
            m_nIndex = 0;
            m_fMoving = false;
            GameManager gm = GameManager.getInstance();
            if( !gm.gameState7.contains( GameState7.enterUnderPath ) ){
                startStory( 70305 ); // 中に入って見る
                return true;
            }
            return false;
        }
        return false;
    }

    void changeBackImg( String strImage, int nDir ) {
        m_fMoving = true;
        // Keep the outgoing picture on an overlay view so it can fade out above the newly loaded
        // background in m_backView.
        backTmpTexture = backTexture;

        m_backViewTmp = new ImageView(this);
        m_backViewTmp.setImageBitmap(backTmpTexture);

        backTexture = loadTexture("gamedata/image/scene/" + strImage + ".jpg", true);
        if (backTexture != null) {
            m_backView.setImageBitmap(backTexture);

            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();

            float moveWidth=0, moveHeight=0;

            float dispWidth = disp.getWidth();
            float layoutScaleX = 1.0f;
            // Shrink to the display width but never enlarge: a 720-pixel-wide display with a
            // 960-pixel texture gives 0.75, while any texture narrower than the display keeps 1.0.
            layoutScaleX = Math.min(layoutScaleX, dispWidth / backTmpTexture.getWidth());
            RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams((int) (backTmpTexture.getWidth() * layoutScaleX), (int) (backTmpTexture.getHeight() * layoutScaleX));
            prm1.addRule( RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE );
            m_backViewTmp.setScaleType(ImageView.ScaleType.FIT_START);
            // Inserted at child position 1, so the overlay stacks above the view at position 0.
            mainLayout.addView(m_backViewTmp, 1, prm1);
            // The pivot follows the chosen passage: centre zooms about the middle, left about the
            // left edge and right about the right edge, all at half height. nDir values other than
            // 1 to 3 leave the pivot at the top-left corner.
            switch( nDir ){
                case 1: moveWidth = 0.5f; moveHeight=0.5f; break;
                case 2: moveWidth = 0.0f; moveHeight=0.5f; break;
                case 3: moveWidth = 1.0f; moveHeight=0.5f; break;
            }
            // フェードアウトしながら進行方向へ拡大するアニメーション
            AnimationSet set = new AnimationSet(true);
            set.setAnimationListener(this);

            AlphaAnimation alpha = new AlphaAnimation( 1.0f, 0.0f );
            alpha.setDuration( 3000 );
            alpha.setFillAfter( true );

            set.addAnimation( alpha );

            // Over 3000 ms the old picture grows to three times its size around that pivot while
            // fading from opaque to transparent, so the view seems to walk into the passage.
            ScaleAnimation scale = new ScaleAnimation( 1, 3.0f, 1, 3.0f, Animation.RELATIVE_TO_SELF, moveWidth, Animation.RELATIVE_TO_SELF, moveHeight );
            scale.setDuration( 3000 );
            set.addAnimation( scale );
            m_backViewTmp.startAnimation( set );
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd( animation );
        // Unlock touches. If the animation just finished on the frame picture and its story has
        // never played, play it now.
        m_fMoving = false;
        GameManager gm = GameManager.getInstance();
        if( m_fGakubuchinow && !gm.gameState7.contains( GameState7.comeGakubuchi ) ){
            startStory( 70306 ); // 額縁にたどり着いたときのストーリー
        }
    }

    void showNextPath( int nDir )
    {
        changeBackImg( "scene02_1_0", nDir );
    }

    @Override
    public void onTouchBack( MotionEvent ev, int x, int y )
    {
        if( m_fMoving ) return;
        super.onTouchBack( ev, x, y );
        // Divide by backScale so the hit boxes below are in picture pixels rather than screen
        // pixels.
        int posx = (int)( x / backScale );
        int posy = (int)( y / backScale );

        GameManager gm = GameManager.getInstance();

        if( gm.gameState7.contains( GameState7.clearUnderPath ) ){
            // 地下通路クリア後はそのまま先へ進める
            m_parent.openScene(Scene02_3.class);
            return;
        }

        // 左:2 中央:1 右:3 それ以外:0
        int nDirection = 0;
        // The three columns share rows 34 to 805 and split at x 200 and 561 with strict bounds, so
        // a tap exactly on x 200 or 561, or outside those rows, yields 0.
        nDirection = posx > 0 && posy > 34 && posx < 200 && posy < 805 ? 2 :
                posx > 200 && posy > 34 && posx < 561 && posy < 805 ? 1 :
                        posx > 561 && posy > 34 && posx < 768 && posy < 805 ? 3 : 0;
        if( nDirection == 0 ){
            // Outside the columns, only the memo area, and only before the first step, opens the
            // maze memo picture.
            if( posx > 102 && posy > 824 && posx < 213 && posy < 888 && m_nIndex == 0 ){
                showPicture( GameManager.PictureIndex_meikyuMemo );
            }
            return;
        }
        // At the frame, walking forward (centre) never advances the maze; it only plays the
        // arrival story until that story has been seen.
        if( m_fGakubuchinow && nDirection == 1 ){
            if( !gm.gameState7.contains( GameState7.comeGakubuchi ) ){
                startStory( 70306 ); // 額縁にたどり着いたときのストーリー
            }
            return;
        }
        m_fGakubuchinow = false;

        if( m_nIndex < PATH_NUM ){
            // Fifth step: only a correct tap on a still-clean run reaches the frame picture.
            // Otherwise the plain corridor is shown and the run is marked failed.
            if( m_nIndex == 4 ){
                if( nDirection == seikai[m_nIndex] && m_fClear ){
                    changeBackImg( "scene02_1_1", nDirection );
                    m_fGakubuchinow = true;
                }else{
                    m_fClear = false;
                    showNextPath( nDirection );
                }
            }else if( m_nIndex == 5 ){
                // Sixth step, where seikai[5] is 2: a left tap on a clean run finishes the maze.
                // Worked run: left, centre, right, left, right reaches the frame, then left
                // clears.
                if( nDirection == seikai[m_nIndex] && m_fClear ){
                    // 地下通路クリア
                    gm.gameState7.add( GameState7.clearUnderPath );
                    gm.savePreferences();
                    m_parent.openScene(Scene02_3.class);
                }else{
                    m_fClear = false;
                    showNextPath( nDirection );
                }
            }else{
                // Indices 0 to 3 only record a mismatch; the corridor looks the same whether the
                // choice was right or wrong.
                if( nDirection != seikai[m_nIndex] ) m_fClear = false;
                showNextPath( nDirection );
            }
            // Advances even after a mistake, so a failed run passes index 5 and ends up in the
            // else branch below.
            m_nIndex++;
        }else{
            // Past the table the maze just keeps showing corridors; m_nIndex is reset only in
            // onStartScene.
            showNextPath( nDirection );
        }
    }

    @Override
    public boolean onKeyDown( int nKey, KeyEvent ev )
    {
        // Back returns to Scene02_0 unless m_fDisableBack is set.
        if (nKey == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
            m_parent.openScene(Scene02_0.class);
            return false;
        }
        return super.onKeyDown(nKey, ev);
    }

    @Override
    public void onEndStory( int nStory )
    {
        super.onEndStory( nStory );
        GameManager gm = GameManager.getInstance();
        // Each story end saves its flag at once, so the entry story plays only on the first entry
        // and the frame story only on the first arrival.
        switch( nStory ){
            case 70305: // 中に入って見る
                gm.gameState7.add( GameState7.enterUnderPath );
                gm.savePreferences();
                break;
            case 70306: // 額縁にたどり着いたときのストーリー
                gm.gameState7.add( GameState7.comeGakubuchi );
                gm.savePreferences();
                break;
        }
    }
}
