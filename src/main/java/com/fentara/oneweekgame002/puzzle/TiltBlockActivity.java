/*
 * Hosts the tilt puzzle, creating a TiltBlockView when the view starts and feeding it moves
 * derived from the accelerometer. The listener is registered in onResume and removed in onPause.
 * Each reading maps to one of four slide directions, which move the pieces through moveBall and
 * animate them through doMoveBall. When an animation ends, the ball's cell is compared with the
 * goal cell, and a match is recorded and saved as a clear.
 */
package com.fentara.oneweekgame002.puzzle;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.R;

import java.util.List;

//
// 傾きブロックパズルのActivity
//
public class TiltBlockActivity extends PuzzleActivity implements SensorEventListener {
    private SensorManager  mSensorManager;
    
    /**
     * Goal cell in the board's column and row coordinates, compared with the ball after each
     * animation.
     */
    static final int GOAL_X = 4;
    static final int GOAL_Y = 1;

    // 盤面ビュー
    private TiltBlockView m_tiltView=null;

    public int getPuzzleID() { return GameManager.PUZZLE_1_TILTBLOCK; }
    public boolean isHintEnable() { return true; }
    public void onHint()
    {
        showHint(1050);
    }
    //
    // 初期化ハンドラ
    //
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.puzzle_tilt_block);
        mainLayout = (RelativeLayout)findViewById(R.id.puzzle_view);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);        
    }
    
    //
    // 初期画面表示時
    //
    @Override
    public void onStartView() {
        showBoard("tiltblock_board.png", -1, -1);
        m_tiltView = new TiltBlockView(this);
        RelativeLayout.LayoutParams prm1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prm1.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        m_tiltView.setLayoutParams(prm1);
        mainLayout.addView(m_tiltView);
    }
    
    //
    // 再開されたとき
    //
    public void onResume() {
        super.onResume();
        // Only the first accelerometer is used; if there is none, the puzzle receives no tilt
        // input.
        List<Sensor> lstSensor = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (lstSensor.size() >= 1)
        {
            mSensorManager.registerListener(this, lstSensor.get(0), SensorManager.SENSOR_DELAY_UI);
        }        
    }
	
    //
    // 中断されたとき
    //
    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    public void onSensorChanged(SensorEvent event)
    {
	    // ボールが動いている最中は、加速度センサーは無視
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	// m_tiltView stays null until onStartView runs, so readings that arrive earlier are
        	// dropped.
        	if (m_tiltView != null && !m_tiltView.m_fMoving)
        	{
        		// Threshold in the accelerometer's m/s² units. The axis with the larger magnitude
        		// picks the direction, and ties go to the y axis. E.g. values (4.0, 1.0) take the
        		// x branch and slide left, while (1.0, -5.0) take the y branch and slide up.
        		float border = 3.0f;
        		//x は実機の向きに合わせて、方向を逆に
        		if (Math.abs(event.values[0]) > Math.abs(event.values[1]) )
        		{
        			// x 軸
        			if (event.values[0] >= border) {
        				moveToLeft();
        			}
        			else if (event.values[0] < -border) {
        				moveToRight();
        			}
        		}
        		else
        		{
        			// y 軸
        			if (event.values[1] >= border) {
        				moveToBottom();
        			}
        			else if (event.values[1] < -border) {
        				moveToTop();
        			}        			
        		}
        	}
        }
  
    }
    
    /**
     * Pieces slide as far as they can; the animation starts only if something moved, so a blocked
     * tilt starts none.
     */
    void moveToRight() {
        if (m_tiltView.moveBall(+1, 0)) {
            m_tiltView.doMoveBall(true);
        }
    }
    void moveToLeft() {
        if (m_tiltView.moveBall(-1, 0)) {
            m_tiltView.doMoveBall(true);
        }
    }
    void moveToTop() {
        if (m_tiltView.moveBall(0, -1)) {
            m_tiltView.doMoveBall(true);
        }
    }
    void moveToBottom() {
        if (m_tiltView.moveBall(0, +1)) {
            m_tiltView.doMoveBall(true);
        }
    }
    
    @Override
    public void onEndAnimation() {
        if (m_tiltView.m_ball.m_posX == GOAL_X &&
            m_tiltView.m_ball.m_posY == GOAL_Y) {
            onClear();
        }
    }
    
    // クリア時
    @Override
    public void onClear() {
		// The clear flag is added to the game state and saved before the base clear handling runs.
		GameManager gm = GameManager.getInstance();
    	gm.gameState1.add(GameManager.GameState1.clearTiltBlock);
    	gm.savePreferences();
        super.onClear();
    }
}
