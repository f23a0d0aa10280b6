/*
 * Models a six-by-six tilt puzzle holding a ball and two stones, each a TiltBlock with a cell
 * position and a shape from m_pieceForm. Moves are checked on a text board rebuilt by createBoard,
 * where each row is a string and '#' marks a fixed obstacle or another piece. isPieceMovable tests
 * one piece against that board, and moveBall repeats single steps until nothing can move.
 * doMoveBall turns cell positions into target points and starts the activity's animation, which
 * advances through updateAnimation. Pieces must stay in m_pieces in tag order, because both the
 * tag and the list index select a shape.
 */
package com.fentara.oneweekgame002.puzzle;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

//
// 盤面ビュー
//
public class TiltBlockView extends PuzzleView {
    static final int BOARD_WIDTH  = 6;
    static final int BOARD_HEIGHT = 6;
    
    //
    // パズルピースクラス
    //
    public class TiltBlock extends BitmapView {
        /**
         * Column and row of the piece's top-left cell; -1 marks a piece off the board, which
         * createBoard skips.
         */
        public int m_posX; // 位置 X
        public int m_posY; // 位置 Y
    }
    
    // 座標に関する情報
    public Point m_boardPos;	// 盤面座標(左上)
    public Point m_boardSize;	// 盤面サイズ
    /**
     * Integer division of the board size, e.g. 630/6 = 105 per column if DEVPOS(630) gave 630, so
     * any remainder is left unused at the right and bottom.
     */
    public Point m_cellSize;	// セルサイズ
    
    // パズルのパーツ
    private ArrayList<TiltBlock> m_pieces;
    public TiltBlock m_ball;
    public TiltBlock m_stone1;
    public TiltBlock m_stone2;
    /**
     * Shape rows per piece, indexed by tag minus one: a single cell for the ball, two cells across
     * for stone1 and two cells down for stone2.
     */
    private ArrayList<ArrayList<String>> m_pieceForm;
    
    // 盤面
    private ArrayList<String> m_board;
    
    // コンストラクタ
    public TiltBlockView(TiltBlockActivity parent) {
        super(parent);
        
        // パズル情報の初期化
        Point boardPos = parent.getBoardPos();

        m_boardPos   = new Point(boardPos.x + DEVPOS(17), boardPos.y + DEVPOS(24));
        m_boardSize  = new Point(DEVPOS(630), DEVPOS(636));
        m_cellSize   = new Point(m_boardSize.x/BOARD_WIDTH, m_boardSize.y/BOARD_HEIGHT);
        
        // パーツの作成
        m_pieces = new ArrayList<TiltBlock>();

        m_ball = new TiltBlock();
        m_ball.m_size = new Point(m_cellSize.x, m_cellSize.y);
        m_ball.m_bitmap = loadBitmap("tiltblock_ball.png", m_ball.m_size.x, m_ball.m_size.y);
        m_ball.tag = 1;
        m_pieces.add(m_ball);
        
        m_stone1 = new TiltBlock();
        m_stone1.m_size = new Point(m_cellSize.x*2, m_cellSize.y);
        m_stone1.m_bitmap = loadBitmap("tiltblock_stone1.png", m_stone1.m_size.x, m_stone1.m_size.y);
        m_stone1.tag = 2;
        m_pieces.add(m_stone1);

        m_stone2 = new TiltBlock();
        m_stone2.m_size = new Point(m_cellSize.x, m_cellSize.y*2);
        m_stone2.m_bitmap = loadBitmap("tiltblock_stone2.png", m_stone2.m_size.x, m_stone2.m_size.y);
        m_stone2.tag = 3;
        m_pieces.add(m_stone2);

        // パーツの形状
        {
            m_pieceForm = new ArrayList<ArrayList<String>>();
            
            ArrayList<String> cellForm = new ArrayList<String>();
            cellForm.add("#");
            m_pieceForm.add(cellForm);

            ArrayList<String> horizontalForm = new ArrayList<String>();
            horizontalForm.add("##");
            m_pieceForm.add(horizontalForm);

            ArrayList<String> verticalForm = new ArrayList<String>();
            verticalForm.add("#");
            verticalForm.add("#");
            m_pieceForm.add(verticalForm);
        }

        moveToStartPos();
    }
    
    //
    // 終了ハンドラ
    //
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        for(int i=0;i<m_pieces.size();i++) {
            TiltBlock tb = m_pieces.get(i);
            tb.cleanup();
        }
    }
    
    // セル座標から論理座標を取得する
    private Point getCellPos(int posX, int posY) {
        // E.g. cell (1,3) with 105-wide, 106-tall cells lands 105 right and 318 down from the
        // board origin.
        Point pt = new Point(m_boardPos.x + m_cellSize.x * posX, m_boardPos.y + m_cellSize.y * posY);
        return pt;
    }
    
    //
    // 描画
    //
    public void onDraw(Canvas c) {
        // ピースの表示
        for(int i=0;i<m_pieces.size();i++) {
            TiltBlock tb = m_pieces.get(i);
            drawBitmap(c, tb.m_bitmap, tb.m_pt.x, tb.m_pt.y);
        }
    }
    
    // 初期位置に移動
    void moveToStartPos() {
        // The ball starts at column 1, row 3. stone1 covers columns 1–2 of row 5, and stone2
        // covers rows 2–3 of column 0.
        m_ball.m_posX = 1;
        m_ball.m_posY = 3;
        m_ball.m_pt = getCellPos(m_ball.m_posX, m_ball.m_posY);
        
        m_stone1.m_posX = 1;
        m_stone1.m_posY = 5;
        m_stone1.m_pt = getCellPos(m_stone1.m_posX, m_stone1.m_posY);
        
        m_stone2.m_posX = 0;
        m_stone2.m_posY = 2;
        m_stone2.m_pt = getCellPos(m_stone2.m_posX, m_stone2.m_posY);
        
        // Without animation, this only sets each target to the current point and redraws.
        doMoveBall(false);
    }

    //
    // 盤面の情報を作成する。
    //   その他のパーツを配置した状態
    void createBoard(int pieceTag) {
        m_board = new ArrayList<String>();
        // Fixed obstacles at column 2 row 1 and column 3 row 4; rows go top to bottom and
        // characters left to right.
        m_board.add("------");
        m_board.add("--#---");
        m_board.add("------");
        m_board.add("------");
        m_board.add("---#--");
        m_board.add("------");
    
        // Every other placed piece is OR-ed into its rows, so the result marks every cell the
        // tested piece may not enter.
        for (int i = 0; i < m_pieces.size(); i++) {
            TiltBlock piece = m_pieces.get(i);
            if (piece.tag == pieceTag) {
                continue; // 対象ピースはスキップ
            }
            // すでに配置されていない場合はコンテナ外
            if (piece.m_posX == -1 || piece.m_posY == -1) {
                continue;
            }
            
            // Uses list index i, which matches tag-1 only while pieces stay in tag order.
            ArrayList<String> form = m_pieceForm.get(i);
            for(int j = 0; j < form.size(); j++) {
                String line = new String();
                // 開始列の位置から左側は0
                for (int l = 0; l < piece.m_posX; l++) {
                    line = line + "-";
                }
                // 形を埋め込む
                line = line + form.get(j);
                // 右側は0
                for (int l = line.length(); l < BOARD_WIDTH; l++) {
                    line = line + "-";
                }
            
                // E.g. stone1 at (1,5) builds "-##---" and merges it into row 5, giving "-##---";
                // stone2 at (0,2) marks column 0 of rows 2 and 3.
                String bline = m_board.get(piece.m_posY+j);
                String newLine = new String();
                for (int k = 0; k < BOARD_WIDTH; k++) {
                    if (line.charAt(k) == '#' || bline.charAt(k) == '#') {
                        newLine = newLine + "#";
                    }
                    else {
                        newLine = newLine + "-";
                    }
                }
            
                m_board.set(piece.m_posY + j, newLine);
            }
        }
        
    }
    
    boolean isPieceMovable(TiltBlock piece, int posX, int posY) {
        // Only the top-left cell is range checked here; the shape's extent is checked below.
        if (posX < 0 || posX >= BOARD_WIDTH || posY < 0 || posY >= BOARD_HEIGHT)
        {
            return false;
        }

        createBoard(piece.tag);

        ArrayList<String> form = m_pieceForm.get(piece.tag-1);
        // 縦幅がボードの下端を超えていたらダメ
        if (posY + form.size() > BOARD_HEIGHT) {
            return false;
        }

        
        for (int j = 0; j < form.size(); j++) {
            String line = new String();
            // 開始列の位置から左側は0
            for (int l = 0; l < posX; l++) {
                line = line + "-";
            }
            // 形を埋め込む
            line = line + form.get(j);
            // 右側は0
            for (int l = line.length(); l < BOARD_WIDTH; l++) {
                line = line + "-";
            }
            // 横幅は収まっていなかったらダメ
            if (line.length() > BOARD_WIDTH) {
                return false;
            }
            
            String bline = m_board.get(posY+j);
            // 同じ場所にオブジェがあったらダメ
            for (int k = 0; k < BOARD_WIDTH; k++) {
                if (k >= line.length()) {
                    break;
                }
                // A collision needs '#' in both the moved shape and the board at the same column.
                if (line.charAt(k) == '#' && bline.charAt(k) == '#') {
                    return false;
                }
            }
        }
        return true;
    }
    
    public boolean moveBall(int moveX, int moveY) {
        boolean fAllAtOnce = false;
        boolean fMove = false;
        // Each pass moves every movable piece one cell. Passes repeat until none moves, so pieces
        // slide until blocked, and a piece stopped by another gets another try once that one has
        // moved. The loop ends because every step heads toward a board edge.
        do {
            fMove = false;
            for (int i = 0; i < m_pieces.size(); i++) {
                TiltBlock piece = m_pieces.get(i);
                if (isPieceMovable(piece,  piece.m_posX + moveX, piece.m_posY + moveY)) {
                    piece.m_posX += moveX;
                    piece.m_posY += moveY;
                    fAllAtOnce = true;
                    fMove = true;
                }
            }
        } while(fMove); //すべてのボールを一気に動かす。
            
        // True if any piece moved; cell positions are already final here, and only the drawing
        // still lags behind.
        return fAllAtOnce;
    }
    
    public void doMoveBall(boolean fAnim) {
        boolean fMoving = false;
        for (int i = 0; i < m_pieces.size(); i++) {
            TiltBlock piece = m_pieces.get(i);
            // Pieces that are still animating keep their current target.
            if (!piece.m_fAnimating) {
                piece.m_ptNew = getCellPos(piece.m_posX, piece.m_posY);
                if (fAnim) {
                    piece.m_fAnimating = true;
                }
                fMoving = true;
            }
        }
        if (fMoving) {
            if (fAnim) {
                mParent.startViewAnimation(1);
            }
            else {
                invalidate();
            }
        }
    }
    @Override
    public boolean updateAnimation() {
        boolean fMove = false;
        for (int i = 0; i < m_pieces.size(); i++) {
            // Every piece advances one step. The result stays true while any piece still reports
            // movement, and a redraw is requested on every step.
            if (m_pieces.get(i).doAnimation(1)) {
                fMove = true;
            }
        }
        postInvalidate();
        return fMove;
    }
}
