/*
 * Runs the confrontation past the door: a first-visit story, a remembering step solved by a tweet,
 * an item step, and finally the mayor's arrival, which opens the way to Scene01_1. Progress lives
 * in gameState7 flags that getImagePath, playBGM, onStartScene and the touch handler all read.
 * Each story end in onEndStory adds the next flag and saves. The conditions treat the flags as
 * stages: meetGordon, rememberHarbie, clearStangun, clearStangunMes, comeMayor.
 */
package com.fentara.oneweekgame002.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState7;
import com.fentara.oneweekgame002.GameManager.ItemState;

public class Scene02_4 extends SceneActivity
{
    @Override
    public int getSceneID() { return 2004; }

    @Override
    public String getImagePath() {
        GameManager gm = GameManager.getInstance();
        // The mayor picture shows once comeMayor is set. Otherwise scene02_4_2 shows from
        // meetGordon until clearStangun, and scene02_4_0 shows before meeting or after
        // clearStangun.
        return gm.gameState7.contains( GameState7.comeMayor ) ? "scene02_4_1" :
                gm.gameState7.contains( GameState7.meetGordon ) && !gm.gameState7.contains( GameState7.rememberHarbie ) ? "scene02_4_2" :
                        gm.gameState7.contains( GameState7.rememberHarbie ) && !gm.gameState7.contains( GameState7.clearStangun ) ? "scene02_4_2" : "scene02_4_0";
    }

    @Override
    public boolean isHintEnable()
    {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 7:
                // The day 7 hint stays available until rememberHarbie is recorded.
                if( !gm.gameState7.contains( GameState7.rememberHarbie ) ) return true;
        }
        return false;
    }
    @Override
    public void onHint() {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 7:
                if( !gm.gameState7.contains( GameState7.rememberHarbie ) ) showHint( 7060 );
        }
    }

    @Override
    public void onChangeBack(int nLevel)
    {
        GameManager gm = GameManager.getInstance();
        // Level 0 plays BGM 3 and shows the back button; level 1 plays BGM 2 and hides it; other
        // levels change nothing.
        if (nLevel == 0) {
            gm.playBGM(this, 3, false);
            m_fHideBackButton = false;
        }else if (nLevel == 1) {
            gm.playBGM(this, 2, false);
            m_fHideBackButton = true;
        }
    }

    @Override
    public void playBGM() {
        GameManager gm = GameManager.getInstance();
        // BGM 2 covers the stretch from meeting until the clearStangunMes story has ended.
        if( gm.gameState7.contains( GameState7.meetGordon ) && !gm.gameState7.contains( GameState7.clearStangunMes ) ){
            gm.playBGM( this, 2, false);
        }else{
            gm.playBGM( this, 3, false );
        }
    }

    @Override
    public boolean onSelectItem( int nID )
    {
        GameManager gm = GameManager.getInstance();
        if( gm.getToday() == 7 ){
            // On day 7, selecting item 11 before clearStangun is handled here; every other case
            // goes to the base handler.
            if( nID == 11 && !gm.gameState7.contains( GameState7.clearStangun ) ){
                onSelectCircuitBoard();
                return true;
            }
        }
        return super.onSelectItem( nID );
    }

    @Override
    public boolean onStartScene()
    {
        if( !super.onStartScene() ){
            GameManager gm = GameManager.getInstance();
            // The icon is added again on each start while remembering is pending, since onUseTweet
            // removes it only on success.
            if( gm.gameState7.contains( GameState7.meetGordon ) && !gm.gameState7.contains( GameState7.rememberHarbie ) ){
                // 思い出すまでは思い出し用アイコンを表示する
                addRememberIcon();
            }
            // The first visit always opens with story 70312. Later visits play 70314 once, after
            // clearStangun and before its message, switching to the plain picture first.
            if( !gm.gameState7.contains( GameState7.meetGordon ) ){
                startStory( 70312 ); // ゴードンと対峙
                return true;
            }else{
                if( gm.gameState7.contains( GameState7.clearStangun ) &&
                        !gm.gameState7.contains( GameState7.clearStangunMes ) ){
                    changeBackImg( "scene02_4_0", 0.0f );
                    startStory( 70314 ); // ゴードンと対峙。ロープを持っているときの会話
                    return true;
                }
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

        // Same door box as the previous room. Before clearStangunMes it only repeats the
        // conversation; afterwards it brings the mayor once and then leads to Scene01_1.
        if( posx > 237 && posy > 213 && posx < 504 && posy < 647 ) {
            if( gm.gameState7.contains( GameState7.clearStangunMes ) ){
                if( !gm.gameState7.contains( GameState7.comeMayor ) ){
                    startStory( 70315 ); // 町長が来る
                }else{
                    m_parent.openScene(Scene01_1.class);
                }
            }else{
                startStory( 70311 ); // ゴードンとの会話
            }
        }
    }

    @Override
    public boolean onUseTweet( int nID )
    {
        // The base handler gets the tweet first; true is returned if either it or the day-7 check
        // below consumed it.
        if( !super.onUseTweet( nID ) ){
            GameManager gm = GameManager.getInstance();
            if( gm.getToday() == 7 ){
                // Either of the two tweets works, and only once. The flag is saved before the
                // story starts, so an interrupted story does not undo it.
                if( (nID == 7048 || nID == 7054) && !gm.gameState7.contains( GameState7.rememberHarbie ) ){
                    gm.gameState7.add( GameState7.rememberHarbie );
                    gm.savePreferences();
                    removeRememberIcon();
                    changeBackImg( "scene02_4_0", 0.0f );
                    startStory( 70313 ); // 思い出した後のストーリー
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown( int nKey, KeyEvent ev )
    {
        if (nKey == KeyEvent.KEYCODE_BACK && !m_fDisableBack) {
            m_parent.openScene(Scene02_3.class);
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
            case 70312:
                // ゴードンと関り持つ
                gm.gameState7.add( GameState7.meetGordon );
                gm.savePreferences();
                // Show the confrontation picture and the remember icon right away rather than
                // waiting for the next scene start.
                changeBackImg( "scene02_4_2", 0.0f );
                addRememberIcon();
                break;
            case 70313: // 思い出した後のストーリー
                changeBackImg( "scene02_4_2", 0.0f );
                break;
            case 70314: // ゴードンと対峙。ロープを持っているときの会話
                // スタンガンの動作確認完了で会話を行う
                gm.gameState7.add( GameState7.clearStangunMes );
                // The rope leaves the inventory together with the flag and is saved in the same
                // write.
                gm.itemState.remove( ItemState.Rope );
                gm.savePreferences();
                break;
            case 70315: // 町長が来る
                gm.gameState7.add( GameState7.comeMayor );
                gm.savePreferences();
                gm.playSound(this, 6);
                changeBackImg("scene02_4_1", 3.0f);
                break;
        }
    }
}
