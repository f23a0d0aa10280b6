/*
 * Provides a base puzzle view bound to a PuzzleActivity. On construction it registers itself in
 * the parent's mPuzzleView field and copies the parent's background scale. It supplies coordinate
 * scaling, asset bitmap loading with resizing, and drawing. Touch events are split per pointer,
 * and each pointer id is routed to the BitmapView objects registered for it through addTouch.
 * Those views leave the list again on an up or cancel for their pointer.
 */
package com.fentara.oneweekgame002.puzzle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class PuzzleView extends View implements View.OnTouchListener {
    //----- 変数 -----
    public float mBackScale = 1.0f;         //!< 背景拡大率
    public PuzzleActivity mParent = null;   //!< Activity参照
    public boolean m_fMoving = false;
    /**
     * Holds the views currently tied to a pointer. It is created lazily in onTouchDown, so
     * addTouch, onTouchMove, onTouchUp and onTouchCancel depend on that call having run first.
     */
    public ArrayList<BitmapView> m_touchViews;

    //----- メソッド -----
    public PuzzleView(PuzzleActivity parent) {
        super(parent);
        mParent = parent;
        mParent.mPuzzleView = this;             //!< Puzzleの参照
        // The value is copied once, so a later change to the parent's mBackScale does not affect
        // DEVPOS or iOSPOS.
        mBackScale = mParent.mBackScale;        //!< 背景拡大率のコピー
        setOnTouchListener(this);
    }
    //----- デバイス座標系に変換 -----
    public int DEVPOS(float xy){
        // The cast truncates toward zero, so with a scale of 2.0 an input of 10.6 gives (int)21.2
        // = 21.
        int ret = (int)(xy * mBackScale);
        return ret;
    }
    //----- iOS座標系に変換 -----
    public int iOSPOS(float xy){
        // Divides by the constant before scaling, so with a scale of 1.0 an input of 10 gives
        // (int)24.0000004 = 24.
        int ret = (int)((xy/0.41666666f) * mBackScale);
        return ret;
    }
    //----- 解放処理 -----
    public void onDestroy() {
        setOnTouchListener(null);
    }
    //----- ビットマップ読み込み -----
    public Bitmap loadBitmap(String bmpName, int _sx, int _sy) {
        Bitmap ret = null;
        Bitmap tmp = null;
        try{//  パズルディレクトリの絵を読み込む
            // This sets the parent's shared options object, so every later decode that uses bmpopt
            // also decodes as RGB_565.
            mParent.bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;	//! RGB_565にする（軽量化）
            // Try-with-resources closes the asset stream even when decoding throws.
            try (InputStream is = mParent.getAssets().open("gamedata/image/puzzle/" + bmpName)) {
                tmp = BitmapFactory.decodeStream(is, null, mParent.bmpopt);
            }
        }catch(OutOfMemoryError e) {
            // Running out of memory returns null at once, while an IOException is printed and
            // leads to the tmp == null check below.
            return ret; //画像が表示できないなら、表示しても無駄だからnullとする
        }catch(IOException e){
            e.printStackTrace();
        }
        if (tmp == null) { //読み込めなかったらnullとする
            return ret;
        }
        // Only the width is compared, so a decoded bitmap whose width already equals _sx is
        // returned as it is.
        if (tmp.getWidth() != _sx){ //大きさがちがったらリサイズ
            ret = Bitmap.createScaledBitmap(tmp, _sx, _sy, true);
            // The scaled copy is a separate bitmap, so the decoded original is recycled to release
            // its pixels.
            tmp.recycle();
            System.gc();
        }else{
            System.gc();
            ret = tmp;
        }
        return ret;
    }
    //----- ビットマップ描画 -----
    public void drawBitmap(Canvas c, Bitmap bmp, float x, float y) {
        c.drawBitmap(bmp, x, y, null);
    }
    //----- アニメーション更新 -----
    public boolean updateAnimation(){
        // This class has no animation and always returns false.
        return false;
    }
    //----- タッチ処理 -----
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = true;
        int i, nID, x, y;
        // Every event is walked for all of its pointers, and x and y are truncated to whole
        // pixels.
        int pointerCount = event.getPointerCount();        //マルチタッチ数
        //-----マルチ対応-----
        for(i = 0; i < pointerCount; i++) {
            nID = event.getPointerId(i);
            x   = (int)event.getX(i);       //タッチ位置
            y   = (int)event.getY(i);
            // A down or up belongs only to the pointer at the action index; a move or cancel
            // reaches every pointer in the event.
            switch(event.getAction() & MotionEvent.ACTION_MASK) {     //アクション
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(i == event.getActionIndex()) onTouchDown(nID, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(nID, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if(i == event.getActionIndex()) onTouchUp(nID, x, y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onTouchCancel(nID);
                    break;
            }
        }//マルチID
        // Returning true consumes the down event, so later move and up events keep reaching this
        // listener.
        return ret;
    }
    /**
     * Ties the view to pointer nID, registers it for later moves, ups and cancels, then forwards
     * the down position to it.
     */
    public void addTouch(BitmapView view, int nID, int x, int y) {
        view.m_touchID = nID;
        m_touchViews.add(view);
        view.onTouchDown(x, y);
    }
    //----- タッチダウン -----
    public void onTouchDown(int nID, int x, int y){
        // Only makes sure the list exists and registers no view for the pointer.
        if(m_touchViews == null) m_touchViews = new ArrayList<>();

    }
    //----- タッチムーブ -----
    public void onTouchMove(int nID, int x, int y){
        // Each registered view whose m_touchID matches the pointer receives the move.
        for(int i = 0; i < m_touchViews.size(); i++){
            BitmapView view = m_touchViews.get(i);
            if(view.m_touchID == nID) {
                view.onTouchMove(x, y);
            }
        }
    }
    //----- タッチアップ -----
    public void onTouchUp(int nID, int x, int y){
        for(int i = 0; i < m_touchViews.size(); i++){
            BitmapView view = m_touchViews.get(i);
            if(view.m_touchID == nID) {
                // The id is reset and the view removed before onTouchUp runs, so the view is
                // detached from the pointer by the time it handles the release.
                view.m_touchID = -1;
                m_touchViews.remove(i);
                view.onTouchUp(x, y);
            }
        }
    }
    //----- タッチキャンセル -----
    public void onTouchCancel(int nID){
        for(int i = 0; i < m_touchViews.size(); i++){
            BitmapView view = m_touchViews.get(i);
            if(view.m_touchID == nID) {
                // A cancel detaches the view in the same way as an up but sends no coordinates.
                view.m_touchID = -1;
                m_touchViews.remove(i);
                view.onTouchCancel();
            }
        }
    }
   //----- アニメーション開始 -----
    public void startAnimation(BitmapView view, int sec){
        // The view is flagged as animating before the parent starts the animation timer for sec.
        view.m_fAnimating = true;
        mParent.startViewAnimation(sec);
    }
}
