/*
 * Runs a three-by-three key puzzle. The constructor lays out nine key pieces and a confirm button.
 * Each key release goes through onTouchPiece, which lights the key and compares its tag with the
 * next entry of g_clearbtn. m_nIndex and m_fClear carry progress between presses, so keys may be
 * pressed in any order, but only a full matching sequence stays clear. The confirm button calls
 * onSwitch, which either reports a clear to the activity or reports a miss and resets every key.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fentara.oneweekgame002.GameManager;

import java.util.ArrayList;

//
// 数字キー配置型パズルのView
//
// 9個のキーが配置されている。
//  ○ ○ ○
//  ○ ○ ○
//  ○ ○ ○
//
// キーを決められた順にすべて押してから
// 「決定」ボタンを押すとクリアになる。
//
public class TenkeyView extends PuzzleView {
    /**
     * Also the length of g_clearbtn; onTouchPiece and onSwitch treat an index of nine as a
     * complete sequence.
     */
    static final int PIECE_NUM   = 9; // ボタンの数
    static final int BOARD_WIDTH = 3;
    static final int BOARD_HEIGHT= 3;
    private SwitchButton mButton = null;
    // 正解となる押下順 (tag)
    static int g_clearbtn[] = new int[]{
        8,4,1,
        7,3,5,
        6,2,9
    };
    public Point m_boardPos;	// 盤面座標(左上)
    public Point m_boardSize;	// 盤面サイズ
    float        m_cellWidth;	// セルサイズ
    float        m_cellHeight;	// セルサイズ

    int     m_nIndex  = 0;      // 今までに押されたボタンの数
    /**
     * Starts true and only onReset sets it back to true, so one wrong press spoils the attempt
     * even if every later press matches.
     */
    boolean m_fClear  = true;	// 一度もハズレを押さなければクリア
    
    //
    // キーパーツ
    //
    public class TenkeyPiece extends BitmapView {
        TenkeyView mParent;
        public Bitmap  m_bitmapOn = null;
        public boolean m_on      = false;
        TenkeyPiece(TenkeyView parent)
        {
            mParent = parent;
        }
        /**
         * Lets the base view finish its release handling first, then hands this piece to the board
         * so the press is scored.
         */
        public void onTouchUp(int x, int y) {
            super.onTouchUp(x, y);
            mParent.onTouchPiece(this);
        }
        @Override
        public void cleanup() {
            super.cleanup();
            // The lit bitmap is loaded separately for each key in the constructor, so it is
            // recycled here besides what the base cleanup releases.
            if (m_bitmapOn != null) {
                m_bitmapOn.recycle();
                m_bitmapOn = null;
            }
        }
    }
    
    private ArrayList<TenkeyPiece>  m_pieces;
    
    //
    // スイッチボタン
    //
    public class SwitchButton extends BitmapView {
        TenkeyView mParent= null;
        /**
         * Skips the base release handling; while mParent is null the button does nothing.
         */
        public void onTouchUp(int x, int y) {
            if(mParent != null) {
                mParent.onSwitch();
            }
        }
    }

    // コンストラクタ
    public TenkeyView(PuzzleActivity parent) {
        super(parent);
        m_pieces= new ArrayList<TenkeyPiece>();
        Point boardPos = parent.getBoardPos();
        m_boardPos   = new Point(boardPos.x + DEVPOS(57), boardPos.y + DEVPOS(68));
        m_boardSize  = new Point(DEVPOS(560), DEVPOS(3*180));
        // The board width is split into three float columns so they add up exactly, e.g. 560/3 ≈
        // 186.7 per column if DEVPOS(560) gave 560.
        m_cellWidth= (float)m_boardSize.x / (float)BOARD_WIDTH;
        m_cellHeight = (float)m_boardSize.y / (float)BOARD_HEIGHT;

        mButton = new SwitchButton();
        mButton.m_pt = new Point(boardPos.x+DEVPOS(327), boardPos.y+DEVPOS(615));
        mButton.m_size = new Point(DEVPOS(247), DEVPOS(86));
        mButton.m_bitmap = loadBitmap("radiobtn.png", mButton.m_size.x, mButton.m_size.y);
        mButton.mParent = this;
        
        String strOff = "keybtn.png";
        String strOn = "keybtnon.png";

        // Tags run 1 to 9 column by column from the right. The outer loop walks columns 2, 1, 0
        // and the inner loop walks rows top to bottom. So tag 1 is the top-right key, tag 4 the
        // top of the middle column and tag 7 the top-left key, and g_clearbtn refers to these
        // tags.
        int nTag = 1;
        for (int j = BOARD_WIDTH-1; j >= 0; j--) {
            for (int i = 0; i < BOARD_HEIGHT; i++) {
                TenkeyPiece p = new TenkeyPiece(this);
                p.tag = nTag;
                p.m_pt = new Point((int)(m_boardPos.x + m_cellWidth * j), (int)(m_boardPos.y + m_cellHeight * i));
                // Keys are smaller than their cells, leaving a gap to the right and below each
                // key.
                p.m_size = new Point((int)m_cellWidth-DEVPOS(49), (int)m_cellHeight-DEVPOS(34));
                p.m_bitmap = loadBitmap(strOff, p.m_size.x, p.m_size.y);
                p.m_bitmapOn  = loadBitmap(strOn, p.m_size.x, p.m_size.y);
                m_pieces.add(p);
                nTag++;
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mButton != null) {
            mButton.cleanup();
        }
        for (int i = 0; i < m_pieces.size(); i++) {
            TenkeyPiece p = m_pieces.get(i);
            p.cleanup();
        }
    }
    
    @Override
    public void onDraw(Canvas c) {
        if (mButton != null) {
            // The button is drawn with a translation matrix at its top-left point, while keys use
            // the inherited drawBitmap helper with the lit or unlit bitmap picked from m_on.
            Matrix mtx = new Matrix();
            mtx.postTranslate(mButton.m_pt.x, mButton.m_pt.y);
            c.drawBitmap(mButton.m_bitmap, mtx, null);
        }
        for (int i = 0; i < m_pieces.size(); i++) {
            TenkeyPiece p = m_pieces.get(i);
            if (p.m_on) {
                drawBitmap(c, p.m_bitmapOn, p.m_pt.x, p.m_pt.y);
            }
            else {
                drawBitmap(c, p.m_bitmap, p.m_pt.x, p.m_pt.y);
            }
        }
    }
    
    /**
     * Returns the list position of the key with this tag, or -1 if none matches. With the
     * construction order, tag n sits at position n-1.
     */
    int getFormIndex(int tag) {
        for (int i = 0; i < m_pieces.size(); i++) {
            TenkeyPiece p = m_pieces.get(i);
            if (p.tag == tag) {
                return i;
            }
        }
        return -1;
    }
    
    private TenkeyPiece getHitPiece(int x, int y) {
        for (int i = 0; i < m_pieces.size(); i++) {
            TenkeyPiece piece = m_pieces.get(i);
            if (piece.hitTest(x, y)) {
                return piece;
            }
        }
        return null;
    }

    // タッチ開始
    @Override
    public void onTouchDown(int nID, int x, int y) {
        super.onTouchDown(nID, x, y); 
        // One touch can register both a key and the confirm button if both hit tests pass; scoring
        // happens later, on release.
        TenkeyPiece near = getHitPiece(x, y);
        if (near != null) {
            addTouch(near, nID, x, y);
        }
        if (mButton != null) {
            if (mButton.hitTest(x, y)) {
                addTouch(mButton, nID, x, y);
            }
        }
    }
    
    void onTouchPiece(TenkeyPiece piece)
    {
        GameManager gm = GameManager.getInstance();
        gm.playSound(mParent, 8);
        piece.m_on = true;
        // 次のボタンを選べば、クリアになる予定だったか
        if (m_nIndex >= PIECE_NUM) {
            m_fClear = false;	// 登録数を超えたらクリアできない
		}else  if(g_clearbtn[m_nIndex] != piece.tag) {
            // このボタンを選べば、クリアになる予定ではなかった
            m_fClear = false;
        }
        // Counted even for wrong or repeated presses, so onSwitch can demand exactly nine.
        m_nIndex++;
        
        postInvalidate();
    }
    
    public void onReset() {
        for (int i = 0; i < m_pieces.size(); i++) {
            TenkeyPiece piece = m_pieces.get(i);
            if (piece != null) {
                piece.m_on = false;
            }
        }
        m_nIndex = 0;
        m_fClear = true;
        
        postInvalidate();
    }
    public void onSwitch() { 
        // A clear needs exactly nine presses, all matching; e.g. eight correct presses leave
        // m_nIndex at 8 and fall into the miss branch. Only the miss branch resets the keys.
        if (m_nIndex == PIECE_NUM && m_fClear) {
            mParent.onClear();
        }
        else {
            mParent.onMiss();

            onReset();
        }
    }
}
