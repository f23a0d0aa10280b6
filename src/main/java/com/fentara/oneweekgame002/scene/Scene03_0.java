/*
 * Entrance scene whose start-up depends on the day and the clock: it may play a pending story or a
 * scheduled user message. On day 2 it shows the remember icon while the entry is still forgotten.
 * Tapping the entrance opens Scene03_1 from day 3 on, and on day 2 only after tweet 2033. That
 * tweet, in onUseTweet, records rememberEnter and plays story 21002, whose end opens Scene03_1.
 */
package com.fentara.oneweekgame002.scene;

import android.view.MotionEvent;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.GameManager.GameState2;
import com.fentara.oneweekgame002.GameManager.GameState6;

public class Scene03_0 extends SceneActivity
{
    @Override
    public int getSceneID() { return 3000; }

    @Override
    public String getImagePath() {
        return "scene03_0";
    }

    @Override
    public boolean isHintEnable() {
        // Day 2 only: the hint applies between the manual message and remembering the entry.
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 2:
                if( gm.gameState2.contains( GameState2.circuitManualMes ) &&
                        !gm.gameState2.contains( GameState2.rememberEnter )) return true;
        }
        return false;
    }

    @Override
    public void onHint() {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch( nToday ){
            case 2:
                if( gm.gameState2.contains( GameState2.circuitManualMes ) &&
                        !gm.gameState2.contains( GameState2.rememberEnter )) showHint( 2090 );
        }
    }

    @Override
    public boolean onStartScene()
    {
        if( !super.onStartScene() ){
            GameManager gm = GameManager.getInstance();
            int nToday = gm.getToday();
            int nTime = gm.getTimeNow();
            switch( nToday ){
                case 2:
                    // The icon is added without returning, so the story or timed message below can
                    // still start in the same call.
                    if( gm.gameState2.contains( GameState2.circuitManualMes ) &&
                            !gm.gameState2.contains( GameState2.rememberEnter )) addRememberIcon();
                    // A pending story takes precedence over the timed message.
                    if( gm.gameState2.contains( GameState2.clearRadio ) &&
                            !gm.gameState2.contains( GameState2.clearBoard )){
                        startStory( 21001 );
                        return true;
                    }
                    // 定時ログ
                    if( nTime >= 22 * 60 && nTime < 23 * 60 ) {
                        startUserMessage(GameManager.user8_worren, 203);
                        return true;
                    }
                    break;
                case 3:
                    // The day 3 window is 1020 <= nTime < 1140. Days with no case here start
                    // normally.
                    if( nTime >= 17 * 60 && nTime < 19 * 60 ) {
                        startUserMessage(GameManager.user9_nathalie, 301);
                        return true;
                    }
                    break;
                case 4:
                    if( nTime >= 20 * 60 && nTime < 22 * 60 ) {
                        startUserMessage(GameManager.user6_alfred, 410);
                        return true;
                    }
                    break;
                case 6:
                    // On day 6 the cipher story takes precedence over the message window of 600 <=
                    // nTime < 780.
                    if( gm.gameState6.contains( GameState6.angelaCipher ) &&
                            !gm.gameState6.contains( GameState6.angelaMemo ) ){
                        startStory( 60601 );
                        return true;
                    }
                    // 定時ログ
                    if( nTime >= 10 * 60 && nTime < 13 * 60 ) {
                        startUserMessage(GameManager.user8_worren, 602);
                        return true;
                    }
                    break;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onTouchBack( MotionEvent ev, int x, int y )
    {
        super.onTouchBack(ev, x, y);
        int posx = (int)( x / backScale );
        int posy = (int)( y / backScale );

        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        // Entrance hit box. On day 1, or on day 2 before the manual message, a tap here does
        // nothing.
        if( posx > 132 && posy > 552 && posx < 616 && posy < 765 ) {
            if(( nToday == 2 && gm.gameState2.contains( GameState2.rememberEnter ) ) || nToday > 2 )
                m_parent.openScene(Scene03_1.class);
            else if( nToday == 2 && gm.gameState2.contains( GameState2.circuitManualMes ) ){
                startStory( 21007 );
            }
        }
    }

    @Override
    public boolean onUseTweet( int nID )
    {
        if( !super.onUseTweet( nID ) ){
            GameManager gm = GameManager.getInstance();
            if( gm.getToday() == 2 ){
                // Only tweet 2033 counts, and only on day 2 after the manual message and before
                // the entry is remembered. The flag is saved before the story starts.
                if( nID == 2033 && gm.gameState2.contains( GameState2.circuitManualMes ) &&
                        !gm.gameState2.contains( GameState2.rememberEnter )) {
                    gm.gameState2.add( GameState2.rememberEnter );
                    gm.savePreferences();
                    removeRememberIcon();
                    startStory( 21002 );
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onEndStory( int nStory )
    {
        super.onEndStory( nStory );
        // Only story 21002 leads on; other story ends need no action here.
        switch( nStory ) {
            case 21002:
                m_parent.openScene(Scene03_1.class);
                break;
        }
    }
}
