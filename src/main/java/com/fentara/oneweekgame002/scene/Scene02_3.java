/*
 * Shows the room past the maze. Its door leads to the matching puzzle and, once the puzzle's
 * follow-up story has run, on to Scene02_4. onStartScene plays at most one pending story per
 * start, checking the maze-cleared story first and then the door-cleared story, and onEndStory
 * records each as seen. The background switches to its open variant once clearUnderpathDoorMes is
 * recorded.
 */
package com.fentara.oneweekgame002.scene;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.puzzle.MatchingPuzzleActivity;

public class Scene02_3 extends SceneActivity
{
    @Override
    public int getSceneID() { return 2003; }

    @Override
    public String getImagePath() {
        GameManager gm = GameManager.getInstance();
        return gm.gameState7.contains( GameState7.clearUnderpathDoorMes ) ? "scene02_3_1" : "scene02_3_0";
    }

    @Override
    public boolean onStartScene()
    {
        if( !super.onStartScene() ){
            GameManager gm = GameManager.getInstance();
            if( gm.gameState7.contains( GameState7.clearUnderPath )
             && !gm.gameState7.contains( GameState7.clearUnderPathMes ) ){
                startStory( 70307 ); // 地下通路クリア後のストーリー
                return true;
            }
            // Reached only after the maze story has been seen, because the check above returns
            // first.
            if( gm.gameState7.contains( GameState7.clearUnderpathDoor )
             && !gm.gameState7.contains( GameState7.clearUnderpathDoorMes ) ){
                startStory( 70309 ); // 扉のパズルクリア後のストーリー
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onTouchBack( MotionEvent ev, int x, int y )
    {
        super.onTouchBack( ev, x, y );
        int posx = (int)( x / backScale );
        int posy = (int)( y / backScale );

        GameManager gm = GameManager.getInstance();

        // Door hit box in picture pixels; taps elsewhere do nothing.
        if( posx > 237 && posy > 213 && posx < 504 && posy < 647 ) {
            // 扉
            if( gm.gameState7.contains( GameState7.clearUnderpathDoorMes ) ) {
                // 扉の先へ進む
                m_parent.openScene(Scene02_4.class);
            }else{
                // パズル開始前のストーリー
                startStory(70308);
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown( int nKey, KeyEvent ev )
    {
        if (nKey == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
            m_parent.openScene(Scene02_1.class);
            return false;
        }
        return super.onKeyDown(nKey, ev);
    }

    @Override
    public void onEndStory( int nStory )
    {
        super.onEndStory( nStory );
        GameManager gm = GameManager.getInstance();
        switch( nStory ) {
            case 70307: // 地下通路クリア後のストーリー
                gm.gameState7.add( GameState7.clearUnderPathMes );
                gm.savePreferences();
                break;
            case 70308: // パズル開始
                // The puzzle runs as its own activity and is given stage 1 through the extra.
                Intent intent = new Intent( this, MatchingPuzzleActivity.class);
                intent.putExtra( "stage", 1 );
                startActivity( intent );
                break;
            case 70309: // 扉のパズルクリア後のストーリー
                // Recording clearUnderpathDoorMes both switches getImagePath to the open door and
                // makes later door taps go straight to Scene02_4.
                gm.gameState7.add( GameState7.clearUnderpathDoorMes );
                gm.savePreferences();
                gm.playSound(this, 6);
                changeBackImg("scene02_3_1", 3.0f);
                break;
        }
    }
}
