/*
 * Runs one game scene hosted inside a MapActivity parent: it loads a background image from assets
 * scaled to the display width, then stacks portrait, picture, message frame, name plate, blinking
 * cursor and a remember icon above it in mainLayout by child index. Conversations are lists of
 * UserMessage read from XML assets into userMesList; startUserMessage, startStory and
 * startItemStory reset userMesNum, and a tap on the message frame calls showNextMessage, which
 * runs any '#' command lines and ends with onEndMessage or onEndStory. mPart and mStory together
 * mark whether a conversation is running, and background touches are ignored while one is. Scene
 * start is deferred: onCreate and onResume set m_needRedraw, and the next global layout pass calls
 * startScene, which runs onStartScene and then picks background music. Subclasses supply the image
 * path and scene ID and override the empty touch and message hooks, while hints, candy purchases
 * and item flags go through GameManager.
 */
package com.fentara.oneweekgame002.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentara.oneweekgame002.BlueprintActivity;
import com.fentara.oneweekgame002.CandyView;
import com.fentara.oneweekgame002.ClockView;
import com.fentara.oneweekgame002.DayClearActivity;
import com.fentara.oneweekgame002.DayStartActivity;
import com.fentara.oneweekgame002.GameManager;
import com.fentara.oneweekgame002.HintActivity;
import com.fentara.oneweekgame002.Item;
import com.fentara.oneweekgame002.MapActivity;
import com.fentara.oneweekgame002.MovieActivity;
import com.fentara.oneweekgame002.PurchaseManager;
import com.fentara.oneweekgame002.R;
import com.fentara.oneweekgame002.User;
import com.fentara.oneweekgame002.UserMessage;
import com.fentara.oneweekgame002.puzzle.AttacheCaseActivity;
import com.fentara.oneweekgame002.puzzle.CircuitBlockActivity;
import com.fentara.oneweekgame002.puzzle.MapPuzzleActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract base for scene screens; it is its own touch listener for the background, message frame
 * and picture views, its own animation listener for background transitions, and the purchase
 * callback handed to PurchaseManager.
 */
@SuppressWarnings("deprecation")
public abstract class SceneActivity extends Activity implements View.OnTouchListener, Animation.AnimationListener, PurchaseManager.PurchaseCallback {
    // -------------------------------------------------------------------------
    // TAG
    private static final String TAG = SceneActivity.class.getSimpleName();

    // -------------------------------------------------------------------------
    // ソースで使う定数の定義
    static final String CMD_SHOWTEXT = "#SHOWTEXT";
    /**
     * Message lines starting with one of these prefixes are run as commands by doMessageCommand
     * instead of being shown; the rest of the line after the prefix is the parameter, for example
     * "#PLAYSOUND 12" plays sound 12.
     */
    static final String CMD_PLAYSOUND = "#PLAYSOUND";
    static final String CMD_GETITEM = "#GETITEM";
    static final String CMD_DELITEM = "#DELITEM";
    static final String CMD_SHOWPICTURE = "#SHOWPICTURE";
    static final String CMD_HIDEPICTURE = "#HIDEPICTURE";
    /**
     * None of the prefixes is a prefix of another, so the order of startsWith checks in
     * doMessageCommand never changes which command runs.
     */
    static final String CMD_CHANGEBACK = "#CHANGEBACK";

    final int textSpeed = 30;

    // -------------------------------------------------------------------------
    // メンバ変数の定義
    protected MapActivity m_parent = null;

    /**
     * Root RelativeLayout of the scene; every overlay is added to it at an index computed by
     * getViewDepth, so child order decides what draws above what.
     */
    public RelativeLayout mainLayout;

    /**
     * Current background bitmap; it is recycled in onDestroy and when changeBackImg is called with
     * time 0, so it must not still be attached to a view at that moment.
     */
    protected Bitmap backTexture = null;
    public ImageView m_backView = null;
    /**
     * During a fade or shake transition these hold the old background and the view that shows it
     * on top of the new one; onAnimationEnd removes the view and recycles the bitmap.
     */
    public Bitmap backTmpTexture = null;
    public ImageView m_backViewTmp = null;

    private Bitmap itemTexture = null;
    public ImageView m_itemImageView = null;
    /**
     * ID of the picture currently shown, or -1; showPicture returns early when asked for the same
     * ID, and removePicture resets it.
     */
    private int m_nShowingPicture = -1;
    protected String showingMessage;

    /**
     * Lines of the conversation in progress, replaced by each load method; maxUserMes is its size
     * after loading and userMesNum is the index of the next line to show.
     */
    public ArrayList<UserMessage> userMesList;
    public int maxUserMes = 0;

    private Bitmap mesTexture = null;
    private ImageView m_messageBack = null;
    private TextView m_messageView = null;
    /**
     * Set by onCreate and onResume and cleared by the global layout listener, so startScene runs
     * once per layout pass that follows creation or resume, not on every layout.
     */
    private boolean m_needRedraw = false;

    private Bitmap curTexture = null;
    private ImageView m_cursorView = null;

    private AnimationDrawable m_remDrawable = null;
    private ImageView m_remIconView = null;

    private Button backBtn;

    /**
     * Height in pixels of the message frame after scaling; it keeps the value 200 until
     * showMessageView has run once.
     */
    int mesHeight = 200;

    /**
     * Hint ID remembered by showHint so the dialog callbacks and showHintView know which hint to
     * unlock and open.
     */
    int mHintID = 0;

    public int mPart = -1;  // 表示中のユーザーメッセージのパートID
    public int mStory = -1; // 今表示中のストーリー

    /**
     * Speaker whose portrait is shown, or -1; showUserMessage compares against it to decide
     * whether the name plate must be redrawn.
     */
    private int nCurrentUser = -1;
    /**
     * Index of the next line in userMesList; showUserMessage also advances it past command lines,
     * so callers must pass userMesNum itself.
     */
    private int userMesNum = 0;
    private ImageView m_UserImageView = null;
    private Bitmap userTexture = null;
    private TextView m_userNameView = null;
    private Bitmap userNameBackTexture = null;
    private ImageView m_userNameBackView = null;
    private CandyView candyView;

    private ArrayList<Item> itemArray;
    private Button itemBtn;

    /**
     * True while the back action is disabled, which hideBackButton sets for every conversation;
     * onKeyDown then asks to close the game instead of returning to the map.
     */
    protected boolean m_fDisableBack;
    /**
     * When true, showBackButton leaves the button hidden and back disabled even after a
     * conversation ends.
     */
    protected boolean m_fHideBackButton;

    private boolean isShaking = false;
    /**
     * Guards against starting a second background transition before onAnimationEnd has cleaned up
     * the first one.
     */
    private boolean m_changingBack = false;
    /**
     * Set when a transition hid the remember icon so that onAnimationEnd puts it back.
     */
    private boolean m_restoreRemIconWhenAnimationEnd = false;
    protected boolean drawingText = false;

    float m_fShakeInterval;
    int m_nShakeCount;
    final float SHAKE_SPEED = 0.1f;

    /**
     * Ratio of display width to the original pixel width of the last background image, set by
     * loadTexture; every overlay size, padding and DEVPOS value is multiplied by it.
     */
    public float backScale;

    //課金システム関係
    @Override
    public void onInventory(boolean isSuccess) {
        // nothing
    }

    /**
     * A successful candy purchase refreshes the on-screen candy count; a failed one changes
     * nothing.
     */
    @Override
    public void onPurchase(boolean isSuccess) {
        if(isSuccess) {
            if(candyView != null) {
                candyView.updateCandy();
            }
        }
    }

    // -------------------------------------------------------------------------
    String getUserName(int userID) {
        // Returns the stored name for the ID, or an empty string when GameManager has no such
        // user.
        GameManager gm = GameManager.getInstance();
        User user = gm.getUserInfo(userID);
        String userName = "";
        if(user != null) {
            userName = user.strName;
        }
        // User ID 10 is passed through getMessageTextWithPlayer, so its name comes from the same
        // player substitution used for message text.
        if(userID == 10) {
            // プレイヤーの場合
            userName = gm.getMessageTextWithPlayer(userName);
        }

        return userName;
    }

    // -------------------------------------------------------------------------
    // getImagePath is overridden by each scene.
    abstract public String getImagePath();

    /**
     * Scene ID used by playBGM to choose the music track.
     */
    abstract public int getSceneID();

    // -------------------------------------------------------------------------
    public int DEVPOS(float dp) {
        // Scales a design value by backScale and truncates it; with backScale 0.45, DEVPOS(200) is
        // 90.
        return (int) (backScale * dp);
    }


    // ---------------------------------------------------------------------------
    public static final void cleanupView(View view) {
        // Clears image drawables, then the background, then recurses into children depth first, so
        // no view in the tree still points at a bitmap when onDestroy recycles the textures.
        if (view instanceof ImageButton) {
            ImageButton ib = (ImageButton) view;
            ib.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
        }

        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int size = vg.getChildCount();
            for (int i = 0; i < size; ++i) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    /**
     * Handles the item picked in the item dialog: most item IDs show a picture, a few start a
     * story or a puzzle activity, and any ID that matches no usable case shows an error toast and
     * returns false.
     */
    public boolean onSelectItem(int nID) {
        Log.v(TAG, "onSelectItem");
        // Any conversation and picture in progress are dropped first, without calling onEndMessage
        // or onEndStory, so the item's own picture or story starts from a clean state.
        clearUserMessage();
        removePicture();

        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        switch(nID) {
        case 0:
            showPicture(0);
            return true;
        case 1:
            startItemStory(1);
            return true;
        case 2:
            showPicture(GameManager.PictureIndex_day1radioMemo);
            return true;
        case 3:
            showPicture(GameManager.PictureIndex_day2hint1);
            return true;
        case 4:
            showPicture(GameManager.PictureIndex_day2hint2);
            return true;
        case 5:
            showPicture(GameManager.PictureIndex_day2hint3);
            return true;
        case 12:
            // Item 12 opens the map puzzle only on day 3 before clearMap is set; otherwise it
            // falls out of the switch to the error toast.
            if(nToday == 3 && !gm.gameState3.contains(GameManager.GameState3.clearMap)) {
                System.gc();
                startActivity(new Intent(this, MapPuzzleActivity.class));
                return true;
            }
            break;
        case 13:
            showPicture(GameManager.PictureIndex_day2Jyosuijo);
            return true;
        case 14:
            // On day 2 the first use plays story 20904, whose end sets circuitManualMes, so later
            // uses show the manual picture instead.
            if(nToday == 2 && !gm.gameState2.contains(GameManager.GameState2.circuitManualMes)) {
                startStory(20904);
                return true;
            }
            showPicture(GameManager.PictureIndex_kairoblockManual);
            return true;
        case 15:
            // Item 15 opens the attache case puzzle only on day 3 before it is cleared; after that
            // it reports the item as not usable here.
            if(nToday == 3 && !gm.gameState3.contains(GameManager.GameState3.clearAttacheCase)) {
                startActivity(new Intent(this, AttacheCaseActivity.class));
                return true;
            }
            break;
        case 16:
            startActivity(new Intent(this, BlueprintActivity.class));
            return true;
        case 17:
            showPicture(GameManager.PictureIndex_timeTable);
            return true;
        case 18:
            showPicture(GameManager.PictureIndex_angeraNote);
            return true;
        case 19:
            showPicture(GameManager.PictureIndex_bombMemo);
            return true;
        case 20:
            showPicture(GameManager.PictureIndex_day4hint1);
            return true;
        case 21:
            showPicture(GameManager.PictureIndex_day4hint2);
            return true;
        case 22:
            showPicture(GameManager.PictureIndex_day4hint3);
            return true;
        case 23:
            showPicture(GameManager.PictureIndex_esmondDiary);
            return true;
        case 24:
            showPicture(GameManager.PictureIndex_mysteryPicture);
            return true;
        case 25:
            showPicture(GameManager.PictureIndex_telephoneCypher);
            return true;
        case 27:
            showPicture(GameManager.PictureIndex_angelaLockMemo);
            return true;
        case 28:
            showPicture(GameManager.PictureIndex_angelaTelephoneMemo);
            return true;
        case 29:
            showPicture(GameManager.PictureIndex_warehouseHint);
            return true;
        default:
            break;
        }

        // Reached only for IDs without a case or for items 12 and 15 outside their allowed day and
        // state.
        Toast.makeText(this, getString(R.string.error_item), Toast.LENGTH_LONG).show();
        return false;
    }

    // -------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Windowのタイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before setContentView, so the title bar removal comes
        // before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene);

        // Sets the shared decode options to 16-bit colour before anything decodes with them;
        // addCursor is the method that uses bmpopt.
        bmpopt.inPreferredConfig = Bitmap.Config.RGB_565;
        // ゲーム中のメインレイアウトを取得
        mainLayout = (RelativeLayout)findViewById(R.id.scene_view);

        // The scene is expected to run embedded in a MapActivity; its buttons, candy view and
        // dialogs are taken from this parent.
        m_parent  = (MapActivity)getParent();

        GameManager gm = GameManager.getInstance();
        // A missing manager, a dead app or day 0 means the game is not running, so the scene
        // closes without building any views.
        if(gm == null || !gm.isAppAlive || gm.getToday() == 0) {
            finish();
        }else {
            String backImg = getImagePath();
            backTexture = loadTexture("gamedata/image/scene/"+backImg+".jpg", true);
            if(backTexture != null) {
                // 背景画像表示用ImageView
                m_backView = new ImageView(this);
                m_backView.setImageBitmap(backTexture);
                m_backView.setOnTouchListener(this);

                m_backView.setScaleType(ImageView.ScaleType.FIT_START);
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                float dispWidth = display.getWidth();
                // Layout never enlarges the image beyond its bitmap size: a bitmap wider than the
                // display is laid out at display width, a narrower one keeps its own width.
                float layoutScale = Math.min(1.0f, dispWidth / backTexture.getWidth());

                android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams((int)(backTexture.getWidth() * layoutScale), (int)(backTexture.getHeight() * layoutScale));
                prm.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
                m_backView.setLayoutParams(prm);
                // The background is always child 0; getViewDepth and the transition code rely on
                // overlays being inserted above that index.
                mainLayout.addView(m_backView, 0);

                // Scene start waits for the first global layout so that view sizes such as
                // mainLayout's width are known when onStartScene and subclasses run.
                m_needRedraw = true;

                ViewTreeObserver observer = mainLayout.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        if(m_needRedraw) {
                            m_needRedraw = false;
                            startScene();
                        }
                    }
                });
            }
        }
    }

    // -------------------------------------------------------------------------
    void startScene() {
        // Clears any leftover remember-icon restore request and the previous dialogue views before
        // the scene decides what to show.
        m_restoreRemIconWhenAnimationEnd = false;
        removeUserImage();
        if(candyView != null) {
            candyView.updateCandy();
        }
        // onStartScene runs before playBGM, so story flags it sets on this start can already
        // affect the chosen track.
        onStartScene();
        playBGM();
    }

    // -------------------------------------------------------------------------
    @SuppressLint("ParserError")
    public boolean onStartScene() {
        // Decides what plays on scene start in priority order: a pending tweet use, then an
        // unfinished conversation, then day-3 follow-up stories; returns true when something was
        // started.
        boolean fIsPlay = false;
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();

        // mUseTweedID carries a tweet chosen elsewhere; it is reset to -1 before use so the tweet
        // is applied only once even if onUseTweet fails.
        if(gm.mUseTweedID != -1) {
            int nID = gm.mUseTweedID;
            gm.mUseTweedID = -1;
            if(onUseTweet(nID) == false) {
                Toast.makeText(this, getString(R.string.tweetunuseful), Toast.LENGTH_LONG).show();
            }else {
                fIsPlay = true;
                gm.playSound(this, 15);
            }
        }else if(isStory()) {
            // An unfinished conversation resumes with the line after the last one shown, because
            // userMesNum was already advanced past it.
            showNextMessage();
            fIsPlay = true;
        }else {
            // Each follow-up story runs once: its flag is only set by onEndStory, so the story
            // replays on every scene start until it has been played to the end.
            if(nToday == 3) {
                if(gm.gameState3.contains(GameManager.GameState3.clearAttacheCase) && !gm.gameState3.contains(GameManager.GameState3.clearAttacheCaseMes)) {
                    // 謎が解けた
                    startStory(30503);
                    fIsPlay = true;
                }else if(gm.gameState3.contains(GameManager.GameState3.clearMap) && !gm.gameState3.contains(GameManager.GameState3.clearMapMes)) {
                    // 暗号が解けた
                    startStory(30504);
                    fIsPlay = true;
                }
            }
        }

        return fIsPlay;
    }

    // -------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // Each scene registers itself with the shared PurchaseManager while visible so purchase
        // results reach this activity's callbacks.
        super.onStart();
        GameManager gm = GameManager.getInstance();
        if(gm.mPurchaseManager != null) {
            gm.mPurchaseManager.onStartActivity(this, this);
        }
    }

    // -------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        GameManager gm = GameManager.getInstance();
        if(gm.mPurchaseManager != null) {
            gm.mPurchaseManager.onStopActivity();
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");

        // メモリを開放する
        System.gc();

        GameManager gm = GameManager.getInstance();
        // Closes the scene when the game is no longer running, for example after the app state was
        // lost while in the background.
        if(gm == null || !gm.isAppAlive || gm.getToday() == 0) {
            // ゲームが終了している場合
            finish();
        }

        if(gm.mPurchaseManager != null) {
            gm.mPurchaseManager.onResumeActivity(this);
        }
        // Requests a fresh startScene on the next layout pass, so returning from a puzzle or hint
        // activity re-runs onStartScene and its follow-up checks.
        m_needRedraw = true;
    }

    // -------------------------------------------------------------------------
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.v(TAG, "onPostResume");

        // A non -1 quizErrorKey extra shows the item error toast once; the extra is then reset to
        // -1 so later resumes do not repeat it.
        Intent intent = getIntent();
        int nError = intent.getIntExtra(quizErrorKey, -1);
        if(nError != -1) {
            Toast.makeText(this, R.string.error_item, Toast.LENGTH_LONG).show();
            intent.putExtra(quizErrorKey, -1);
        }
    }

    // -------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();

        Log.v(TAG, "onPause");
    }

    // -------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Views are stripped of their drawables before the bitmaps are recycled below, so nothing
        // draws a recycled bitmap during teardown.
        cleanupView(mainLayout);
        ClockView clockView = (ClockView)findViewById(R.id.clockview);
        if(clockView != null) {
            clockView.stopUpdate();
        }
        removeUserImage();

        GameManager gm = GameManager.getInstance();
        if(gm.mPurchaseManager != null) {
            gm.mPurchaseManager.onDestroyActivity();
        }

        if(m_backView != null) {
            mainLayout.removeView(m_backView);
            m_backView.setImageDrawable(null);
            m_backView = null;

            // backTexture is recycled here only when the background view exists, which onCreate
            // creates only after a successful load.
            backTexture.recycle();
            backTexture = null;
        }

        if(mesTexture != null) {
            mesTexture.recycle();
            mesTexture = null;
        }

        if(userNameBackTexture != null) {
            userNameBackTexture.recycle();
            userNameBackTexture = null;
        }
        if(curTexture != null) {
            curTexture.recycle();
            curTexture = null;
        }

        if(m_remDrawable != null) {
            m_remDrawable.stop();
            m_remDrawable = null;
        }

        super.onDestroy();

        // メモリを開放する
        System.gc();
    }

    // -------------------------------------------------------------------------
    public void onTouchBack(MotionEvent motionEvent, int x, int y) {
        // override
    }

    // -------------------------------------------------------------------------
    public void onTouchMoveBack(MotionEvent motionEvent, int x, int y) {
        // override
    }

    // -------------------------------------------------------------------------
    public void onTouchUpBack(MotionEvent motionEvent, int x, int y) {
        // override
    }

    // -------------------------------------------------------------------------
    public void onTouchCancelBack(MotionEvent motionEvent, int x, int y) {
        // override
    }
    // -------------------------------------------------------------------------
    public void onTouchPicture(MotionEvent motionEvent, int x, int y) {
        // Default picture touch closes the picture; subclasses can override to react to taps on it
        // instead.
        removePicture();
    }

    // -------------------------------------------------------------------------
    public boolean isStory() {
        // A conversation is running when either a part or a story is set; the start methods set
        // one and reset the other to -1.
        return (mStory != -1 || mPart != -1);
    }

    // -------------------------------------------------------------------------
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        // Touch coordinates are in the touched view's own pixels, truncated to int.
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();

        // The message frame advances the conversation only on a press, so a single tap moves
        // exactly one line.
        if(view == m_messageBack) {
            if(motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchMessage(motionevent, x, y);
            }
        }else if(view == m_backView && !isStory()) {    // 会話中は受け付けない
            // Background touches are dispatched only when no conversation is running, mapped from
            // the action to the four overridable background hooks.
            if(motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchBack(motionevent, x, y);
            }else if(motionevent.getAction() == MotionEvent.ACTION_MOVE) {
                onTouchMoveBack(motionevent, x, y);
            }else if(motionevent.getAction() == MotionEvent.ACTION_UP) {
                onTouchUpBack(motionevent, x, y);
            }else if(motionevent.getAction() == MotionEvent.ACTION_CANCEL) {
                onTouchCancelBack(motionevent, x, y);
            }
        }else if(view == m_itemImageView) {
            if(motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchPicture(motionevent, x, y);
            }
        }

        // Every event is consumed; a view that does not consume ACTION_DOWN receives no MOVE or UP
        // events, so the background hooks depend on this.
        return true;
    }
    // -------------------------------------------------------------------------
    public void onTouchMessage(MotionEvent motionEvent, int x, int y) {
        showNextMessage();
    }

    // -------------------------------------------------------------------------
    final Class<?>[] clsScene = {
        Scene01_0.class,
        Scene01_1.class,
        Scene01_2.class,
        Scene01_3.class,
        Scene01_4.class,
        Scene01_5.class,
        Scene01_6.class,
        Scene01_7.class,
        Scene01_8.class,
        Scene01_10.class,
        Scene01_11.class,
        Scene01_12.class,
        Scene02_0.class,
        Scene02_1.class,
        Scene02_3.class,
        Scene02_4.class,
        Scene03_0.class,
        Scene03_1.class,
        Scene04_0.class,
        Scene04_1.class,
        Scene04_2.class,
        Scene04_3.class,
        Scene04_4.class,
        Scene04_5.class,
        Scene04_6.class,
        Scene04_7.class,
        Scene05_0.class,
        Scene06_0.class,
        Scene06_1.class,
        Scene07_0.class,
        Scene08_0.class,
        Scene08_1.class,
        Scene09_0.class,
        Scene09_1.class,
        Scene10_0.class,
        Scene11_0.class,
        Scene12_0.class
    };

    /**
     * True when nIndex is the final line; with five lines, index 4 is last.
     */
    public boolean isLastMessage(int nIndex) {
        return nIndex+1 == maxUserMes;
    }

    /**
     * Returns the child index just above vw, which is where a view placed directly over vw must be
     * inserted, or -1 when vw is not a child; addView treats -1 as appending at the end.
     */
    protected int getViewDepth(View vw) {
        for(int ii = 0; ii < mainLayout.getChildCount(); ii++) {
            View targetView = mainLayout.getChildAt(ii);
            if(targetView == vw) return ii+1;
        }

        return -1;
    }

    // -------------------------------------------------------------------------
    public void onChangeBack(int nBackId) {
        // override
    }

    public void onGetItem(int nItemID) {
        GameManager gm = GameManager.getInstance();
        // Adds an item only once: an item already owned is neither saved again nor announced, and
        // no sound or toast is played.
        if(!gm.itemState.contains(GameManager.ItemState.getByIndex(nItemID))) {
            gm.itemState.add(GameManager.ItemState.getByIndex(nItemID));
            gm.savePreferences();
            gm.playSound(this, 2);

            String name = gm.getItemName(nItemID);
            String str = getString(R.string.getitem) + " " + name;
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }

    public void onDelItem(int nItemID) {
        GameManager gm = GameManager.getInstance();
        // Removing an item that is not owned does nothing and saves nothing.
        if(gm.itemState.contains(GameManager.ItemState.getByIndex(nItemID))) {
            gm.itemState.remove(GameManager.ItemState.getByIndex(nItemID));
            gm.savePreferences();
        }
    }

    public boolean onUseTweet(int nTweetID) {
        GameManager gm = GameManager.getInstance();
        // The remember story 30505 fires only on day 3 for one of three tweet IDs, after clearMap
        // and before rememberBetsujin; onEndStory sets that flag, so it can succeed once.
        if(gm.getToday() == 3 && (nTweetID == 3015 || nTweetID == 3098 || nTweetID == 3180)
                && gm.gameState3.contains(GameManager.GameState3.clearMap)
                && !gm.gameState3.contains(GameManager.GameState3.rememberBetsujin)) {
            // The remember icon is taken down before the story starts so it does not sit over the
            // conversation.
            removeRememberIcon();
            startStory(30505);
            return true;
        }
        return false;
    }

    public void onEndMessage(int nUserID, int nPart) {
        // override
    }

    public void onShowMessage(int nUserID, int nPart, int nIndex) {
        // override
    }

    public void onEndStory(int nStoryID) {
        GameManager gm = GameManager.getInstance();
        // Records progress flags when specific stories finish playing; flags are saved at once so
        // they survive the process being killed.
        switch(nStoryID) {
        case 20904:
            gm.gameState2.add(GameManager.GameState2.circuitManualMes);
            gm.savePreferences();
            break;
        case 30503:
            gm.gameState3.add(GameManager.GameState3.clearAttacheCaseMes);
            // Story 30503 also consumes the attache case item and opens the map puzzle right away.
            gm.itemState.remove(GameManager.ItemState.attacheCase);
            gm.savePreferences();
            System.gc();
            startActivity(new Intent(this, MapPuzzleActivity.class));
            break;
        case 30504:
            gm.gameState3.add(GameManager.GameState3.clearMapMes);
            gm.savePreferences();
            break;
        case 30505:
            gm.gameState3.add(GameManager.GameState3.rememberBetsujin);
            gm.savePreferences();
            break;
        case 30603:
            gm.gameState3.add(GameManager.GameState3.circuitVoiceChangerMes);
            gm.savePreferences();
            break;
        default:
            break;
        }
    }

    public void onShowStory(int nStory, int nIndex) {
        // override
    }

    public void onSelectCircuitBoard() {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        Intent intent = new Intent(this, CircuitBlockActivity.class);
        // Day 2, 3, 5 and 7 select circuit stages 0 to 3; on any other day the intent carries no
        // stage extra.
        if(nToday == 2) {
            intent.putExtra("stage", 0);
        }else if(nToday == 3) {
            intent.putExtra("stage", 1);
        }else if(nToday == 5) {
            intent.putExtra("stage", 2);
        }else if(nToday == 7) {
            intent.putExtra("stage", 3);
        }
        startActivity(intent);
    }

    public boolean isHintEnable() {
        return false;
    }

    void onHint() {
        // override
    }

    public void playBGM() {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();
        int nScene = getSceneID();
        // Scene IDs 1000 to 1012 except 1009, plus 2001 and 2003, use track 3; scene 1009 leaves
        // the current music unchanged.
        switch(nScene) {
        case 1000:
        case 1001:
        case 1002:
        case 1003:
        case 1004:
        case 1005:
        case 1006:
        case 1007:
        case 1008:
        case 1010:
        case 1011:
        case 1012:
        case 2001:
        case 2003:
            gm.playBGM(this, 3, false);
            break;
        case 1009:
            break;
        default:
            // Track 6 plays on day 6 between meeting Marcus and clearing Angela's message, and on
            // day 7 between the number-entry message and game clear; otherwise track 1.
            if(nToday == 6 && gm.gameState6.contains(GameManager.GameState6.meetMarcus)
                    && !gm.gameState6.contains(GameManager.GameState6.clearAngelaMes)) {
                gm.playBGM(this, 6, false);
                break;
            }
            if(nToday == 7 && gm.gameState7.contains(GameManager.GameState7.enterNumberMes)
                    && !gm.gameState7.contains(GameManager.GameState7.gameClear)) {
                gm.playBGM(this, 6, false);
                break;
            }
            gm.playBGM(this, 1, false);
            break;
        }
    }


    final String selectUserKey = "selectUser";
    final String selectItemKey = "selectItem";
    final String userIDKey = "userIDKey";
    final String backImgPath = "backImgPath";
    final String clearPuzzleKey = "clearPuzzleKey";
    /**
     * Intent extra key read in onPostResume to report an unusable item after returning from
     * another activity.
     */
    final String quizErrorKey = "quizErrorKey";


    /**
     * Shared decode options, switched to 16-bit colour in onCreate; only the cursor image is
     * decoded with them.
     */
    public final BitmapFactory.Options bmpopt = new BitmapFactory.Options();


    public void showHint(int nID) {
        // A hint already paid for opens straight away; otherwise a remaining candy count leads to
        // the use-candy question and zero candies to the buy-candy question.
        mHintID = nID;
        GameManager gm = GameManager.getInstance();
        if(gm.isUsedHint(nID)) {
            showHintView();
        }
        else if(gm.mHintRest > 0) {
            // キャンディを使うか確認
            askUseCandy();
        }else {
            askBuyCandy();
        }
    }

    void askUseCandy() {
        // Dialogs are built on the parent activity, which hosts this scene.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

        alertDialogBuilder.setMessage(getString(R.string.use_candy));

        alertDialogBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameManager gm = GameManager.getInstance();
                gm.setUseHint(mHintID);
                if(candyView != null) {
                    // キャンディを使ったらすぐにキャンディ数を更新する
                    candyView.updateCandy();
                }
                dialog.dismiss();

                // キャンディを使った場合はヒントを出す
                showHintView();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    void askBuyCandy() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());

        alertDialogBuilder.setMessage(getString(R.string.buy_candy));

        alertDialogBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameManager gm = GameManager.getInstance();
                // The PurchaseManager is created lazily on the first purchase request and then
                // kept in GameManager for later scenes.
                if(gm.mPurchaseManager == null) {
                    gm.mPurchaseManager = new PurchaseManager(SceneActivity.this);
                }
                // The result comes back through onPurchase, which refreshes the candy count; the
                // hint itself is not opened here.
                gm.mPurchaseManager.requestPurchaseCandy(m_parent, SceneActivity.this);
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    void showHintView() {
        Intent intent = new Intent(this, HintActivity.class);
        intent.putExtra("id", mHintID);
        startActivity(intent);
    }

    public void onShowScene() {
        // Each widget of the parent is bound once; the null checks make repeated calls only
        // re-evaluate nothing, so listeners are not stacked.
        if(backBtn == null) {
            backBtn = (Button)m_parent.findViewById(R.id.back_btn);

            backBtn.setVisibility(View.VISIBLE);

            // ボタンイベントの追加
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen back button goes through onKeyDown only while back is enabled;
                    // with back disabled a tap does nothing rather than offering to quit.
                    if(m_fDisableBack == false) onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }
        if(itemBtn == null) {
            itemBtn = (Button)m_parent.findViewById(R.id.item_btn);

            itemBtn.setVisibility(View.VISIBLE);

            // ボタンイベントの追加
            itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemSelector();
                }
            });
            enableItemButton();
        }

        // hideBackButton, showBackButton, disableItemButton, enableItemButton and showNextMessage
        // use backBtn, itemBtn and candyView without null checks, so this method must have run
        // before any conversation starts.
        if(candyView == null) {
            // キャンディ・ヒントを表示
            candyView = (CandyView)m_parent.findViewById(R.id.candyview);

            // ボタンイベントの追加
            candyView.mCandyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHint();
                }
            });

            // The candy button is shown only for scenes whose isHintEnable returns true; the base
            // class returns false.
            if(isHintEnable()) {
                candyView.setVisibility(View.VISIBLE);
            }else {
                candyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showDayStartView() {
        startActivity(new Intent(this, DayStartActivity.class));
    }

    public void showDayClearView() {
        startActivity(new Intent(this, DayClearActivity.class));
    }

    public void showOpeningMovie() {
        Intent intent = new Intent(this, MovieActivity.class);
        // The movie starts in a new task and is kept out of history, so pressing back from it does
        // not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void changeBackImg(String strImage, float time) {
        // Only one background transition runs at a time; a call during a transition is ignored.
        if(m_changingBack) return;
        m_changingBack = true;
        m_restoreRemIconWhenAnimationEnd = false;

        // With time 0 the old bitmap is released at once and no animation runs, so the busy flag
        // is cleared immediately.
        if(time == 0) {
            m_backView.setImageDrawable(null);
            backTexture.recycle();
            backTexture = null;

            m_changingBack = false;
        }else {
            // With a positive time the old bitmap is kept on a temporary view so it can fade out
            // above the new one.
            backTmpTexture = backTexture;
            m_backViewTmp = new ImageView(this);
            m_backViewTmp.setImageBitmap(backTmpTexture);
        }

        // loadTexture also updates backScale from the new image's width before any overlay is
        // resized.
        backTexture = loadTexture("gamedata/image/scene/"+strImage+".jpg", true);
        if(backTexture != null) {
            m_backView.setImageBitmap(backTexture);

            // A fade needs the old image on top; the remember icon is removed meanwhile and
            // restored by onAnimationEnd.
            if(time != 0) {
                // 現在の背景画像に対してフェードアウトするアニメーションをつける
                if(m_remDrawable != null) {
                    // 覚えるアイコンも一緒に消す
                    m_restoreRemIconWhenAnimationEnd = true;
                    removeRememberIcon();
                }

                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                float dispWidth = display.getWidth();
                // Same sizing as onCreate, applied to the old image so it lines up exactly over
                // the new one.
                float layoutScale = Math.min(1.0f, dispWidth / backTmpTexture.getWidth());

                android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams((int)(backTmpTexture.getWidth() * layoutScale), (int)(backTmpTexture.getHeight() * layoutScale));
                prm.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);

                // 古い背景画像を新しい背景画像の上に重ねて表示
                m_backViewTmp.setScaleType(ImageView.ScaleType.FIT_START);
                // Index 1 places the old image directly above the background at index 0 and below
                // every other overlay.
                mainLayout.addView(m_backViewTmp, 1, prm);

                // Fades from opaque to clear over time seconds, for example 0.5 gives 500 ms;
                // fill-after keeps it invisible until onAnimationEnd removes the view.
                AlphaAnimation animeFadeOut = new AlphaAnimation(1, 0);
                animeFadeOut.setDuration((long)(1000.0f * time));
                animeFadeOut.setFillAfter(true);
                // アニメーションリスナー
                animeFadeOut.setAnimationListener(this);
                m_backViewTmp.startAnimation(animeFadeOut);
            }
        }
    }

    public void shakeAndChangeBack(String strImage, float time) {
        // Like changeBackImg with a fade, but the old image always stays on screen during a fast
        // flash and horizontal jiggle.
        if(m_changingBack) return;
        m_changingBack = true;
        m_restoreRemIconWhenAnimationEnd = false;

        backTmpTexture = backTexture;
        m_backViewTmp = new ImageView(this);
        m_backViewTmp.setImageBitmap(backTmpTexture);

        backTexture = loadTexture("gamedata/image/scene/"+strImage+".jpg", true);
        if(backTexture != null) {
            m_backView.setImageBitmap(backTexture);

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            float dispWidth = display.getWidth();
            float layoutScale = Math.min(1.0f, dispWidth / backTmpTexture.getWidth());

            android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams((int)(backTmpTexture.getWidth() * layoutScale), (int)(backTmpTexture.getHeight() * layoutScale));
            prm.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);

            // 古い背景画像を新しい背景画像の上に重ねて表示
            m_backViewTmp.setScaleType(ImageView.ScaleType.FIT_START);
            m_backViewTmp.setLayoutParams(prm);
            // The old background goes to index 1, right above the new background at index 0.
            mainLayout.addView(m_backViewTmp, 1);

            // Marks the transition as a shake so onAnimationEnd calls onShakeFinished after
            // cleanup.
            isShaking = true;
            AnimationSet set = new AnimationSet(true);
            set.setAnimationListener(this);
            AlphaAnimation anime1 = new AlphaAnimation(1, 0);
            anime1.setDuration(100);
            anime1.setFillAfter(true);
            set.addAnimation(anime1);

            // A 5-pixel horizontal offset driven by a cycle interpolator of 5 swings the image
            // back and forth five times within the 100 ms fade.
            TranslateAnimation anime2 = new TranslateAnimation(0, 5, 0, 0);
            anime2.setDuration(100);
            anime2.setInterpolator(new CycleInterpolator(5));
            set.addAnimation(anime2);
            m_backViewTmp.startAnimation(set);
        }
    }

    public void onShakeFinished() {
        // override
    }

    // アニメーションリスナー
    @Override
    public void onAnimationEnd(Animation arg) {
        // Runs after a fade or shake finishes; the cursor blink has no listener, so only
        // background transitions reach here.
        mainLayout.removeView(m_backViewTmp);
        m_backViewTmp.setImageDrawable(null);
        m_backViewTmp = null;

        // The old background bitmap is recycled only after its view has been removed and cleared.
        backTmpTexture.recycle();
        backTmpTexture = null;

        if(isShaking) {
            isShaking = false;
            onShakeFinished();
        }

        // Restores the remember icon hidden by changeBackImg now that the old image is gone.
        if(m_restoreRemIconWhenAnimationEnd) {
            addRememberIcon();
            m_restoreRemIconWhenAnimationEnd = false;
        }

        // Clearing the busy flag last lets onShakeFinished or the restored icon run before a new
        // transition can start.
        m_changingBack = false;
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}

    // -------------------------------------------------------------------------
    void hideBackButton() {
        // Disabling back also changes what the hardware back key does in onKeyDown, not only the
        // visible button.
        m_fDisableBack = true;
        backBtn.setVisibility(View.INVISIBLE);
    }

    void showBackButton() {
        // Scenes that set m_fHideBackButton keep back hidden and disabled after conversations end.
        if(m_fHideBackButton == false) {
            m_fDisableBack = false;
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    public void addRememberIcon() {
        // Adds the icon only if it is not already shown, so repeated calls do not add the view
        // twice.
        if(m_remIconView != null) return;

        // The icon goes just above the background, below pictures, portraits and the message
        // frame.
        int nDepth = getViewDepth(m_backView);

        if(m_remIconView == null) {
            if(m_remDrawable == null) {
                m_remDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.remember_anim);
            }

            m_remIconView = new ImageView(this);
            m_remIconView.setImageDrawable(m_remDrawable);
            m_remIconView.setScaleType(ImageView.ScaleType.FIT_START);

            // Both sides are 125 design pixels times backScale; with backScale 0.45 the icon is 56
            // pixels square.
            int width = (int)(backScale * 100.0f / 0.8);
            int height = (int)(backScale * 100.0f / 0.8);

            android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(width, height);
            prm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            m_remIconView.setLayoutParams(prm);
        }

        // The animation drawable is cached across remove and add, so stopping it in
        // removeRememberIcon and starting it here resumes the same frames.
        mainLayout.addView(m_remIconView, nDepth);
        m_remDrawable.start();
    }

    public void removeRememberIcon() {
        if(m_remIconView != null) {
            // The drawable is stopped but kept for the next addRememberIcon.
            m_remDrawable.stop();

            mainLayout.removeView(m_remIconView);
            m_remIconView.setImageDrawable(null);
            m_remIconView = null;
        }
     }

    // -------------------------------------------------------------------------
    private void showMessageView() {
        // Builds the message frame and its text view once; they stay until removeUserImage drops
        // them.
        if(m_messageBack == null) {
            if(mesTexture == null) {
                try {
                    mesTexture = BitmapFactory.decodeStream(getAssets().open("gamedata/image/message.png"));
                } catch (OutOfMemoryError e) {
                    // メモリ不足の場合は中断
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The frame is placed above the background and above each of the remember icon,
            // picture and portrait that are present, so it always draws over them.
            int nDepth = getViewDepth(m_backView);
            if(m_remIconView != null) nDepth++;
            if(m_itemImageView != null) nDepth++;
            if(m_UserImageView != null) nDepth++;

            m_messageBack = new ImageView(this);
            m_messageBack.setImageBitmap(mesTexture);
            m_messageBack.setOnTouchListener(this);
            m_messageBack.setScaleType(ImageView.ScaleType.FIT_START);

            // The frame is drawn at its image size times backScale and anchored to the bottom of
            // the layout.
            mesHeight = (int)((float)mesTexture.getHeight() * backScale);

            android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams((int)((float)mesTexture.getWidth() * backScale), (int)((float)mesTexture.getHeight() * backScale));
            prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            m_messageBack.setLayoutParams(prm);
            // The ID lets the name plate views lay themselves out above the frame with
            // RelativeLayout.ABOVE.
            m_messageBack.setId(MESSAGEFRAME_ID);

            mainLayout.addView(m_messageBack, nDepth);
            nDepth++;

            m_messageView = new TextView(this);
            m_messageView.setLayoutParams(prm);
            m_messageView.setPadding((int)(backScale * 40.0f), (int)(backScale * 20.0f), (int)(backScale * 40.0f), (int)(backScale * 20.0f));
            m_messageView.setTextColor(0xffffffff);
            m_messageView.setTypeface(Typeface.MONOSPACE);

            // Text size is backScale times 22, clamped to 13 to 14; with backScale 0.45 that is
            // 9.9, raised to 13.
            float ptSize = Math.max(13.0f, Math.min(14.0f, backScale * 22.0f));
            m_messageView.setTextSize(ptSize);
            m_messageView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);

            mainLayout.addView(m_messageView, nDepth);
        }
    }

    /**
     * View ID of the message frame, referenced by the name plate layout rule.
     */
    static final int MESSAGEFRAME_ID = 1000;

    // -------------------------------------------------------------------------
    private void removeUserImage() {
        // Removes the portrait, cursor, message frame, text and name plate, and forgets the
        // current speaker, so the next showUser call always rebuilds them.
        removeCursor();

        if(m_UserImageView != null) {
            mainLayout.removeView(m_UserImageView);
            m_UserImageView.setImageDrawable(null);
            m_UserImageView = null;

            if(userTexture != null) {
                userTexture.recycle();
                userTexture = null;
            }
        }
        // Reset even when no portrait was shown so the next showUser call cannot return early.
        nCurrentUser = -1;

        if(m_messageBack != null) {
            mainLayout.removeView(m_messageBack);
            m_messageBack.setImageDrawable(null);
            m_messageBack = null;
        }

        if(m_messageView != null) {
            mainLayout.removeView(m_messageView);
            m_messageView = null;
        }

        if(m_userNameView != null) {
            mainLayout.removeView(m_userNameView);
            m_userNameView = null;
        }

        if(m_userNameBackView != null) {
            mainLayout.removeView(m_userNameBackView);
            m_userNameBackView.setImageDrawable(null);
            m_userNameBackView = null;
        }

        // Requests a garbage collection after the bitmap views are dropped.
        System.gc();
    }

    // -------------------------------------------------------------------------
    private void showUserName(int nID) {

        // Needs the message frame to exist, since the name plate is positioned above it, and does
        // nothing for speaker -1.
        if(m_messageBack == null) return;
        if(nID == -1) return;

        // The name plate goes right above the frame in stacking order, pushing the message text
        // one index higher.
        int nDepth = getViewDepth(m_messageBack);

        if(userNameBackTexture == null) {
            try {
                userNameBackTexture = BitmapFactory.decodeStream(getAssets().open("gamedata/image/nameback.png"));
            } catch (OutOfMemoryError e) {
                // メモリ不足の場合は中断
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int width = (int) ((float)userNameBackTexture.getWidth() * backScale);
        int height = (int) ((float)userNameBackTexture.getHeight() * backScale);

        android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(width, height);
        // Both name views share this layout so the text sits inside the plate directly above the
        // message frame.
        prm.addRule(RelativeLayout.ABOVE, MESSAGEFRAME_ID);

        if(m_userNameBackView == null) {
            m_userNameBackView = new ImageView(this);
            m_userNameBackView.setImageBitmap(userNameBackTexture);
            m_userNameBackView.setScaleType(ImageView.ScaleType.FIT_START);
        }

        // addView with layout params replaces any params already on the reused view.
        mainLayout.addView(m_userNameBackView, nDepth, prm);
        nDepth++;

        // The name text is set only when the view is created; a speaker change goes through
        // removeUserImage, which drops the view so the new name is written.
        if(m_userNameView == null) {
            m_userNameView = new TextView(this);
            m_userNameView.setPadding((int)(backScale * 38.0f), (int)(backScale * 12.0f), (int)(backScale * 10.0f), (int)(backScale * 10.0f));
            m_userNameView.setTextColor(Color.rgb(255, 178, 178));
            m_userNameView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

            float ptSize = Math.max(13.0f, Math.min(16.0f, backScale * 22.0f));
            m_userNameView.setTextSize(ptSize);
            m_userNameView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
            m_userNameView.setText(getUserName(nID));
        }

        mainLayout.addView(m_userNameView, nDepth, prm);
    }

    // -------------------------------------------------------------------------
    public void showUser(int nID) {
        Log.v(TAG, "showUser");
        // Showing the same speaker again keeps the existing portrait and message views untouched.
        if(nCurrentUser == nID) return;

        removeUserImage();

        // The speaker is recorded before the image is loaded, so a failed load still counts as
        // shown and is not retried for consecutive lines.
        nCurrentUser = nID;

        int nDepth = getViewDepth(m_backView);
        if(m_remIconView != null) nDepth++;

        // Speaker -1 shows no portrait, and none is shown while a picture is on screen.
        if(nID != -1 && m_itemImageView == null) {
            if(userTexture == null) {
                // Image files are numbered from one: speaker 0 loads user01.png.
                String strImage = String.format("user%02d.png", nID+1);
                userTexture = loadTexture("gamedata/image/user/"+strImage, false);
                if(userTexture == null) return;
            }

            if(m_UserImageView == null) {
                m_UserImageView = new ImageView(this);
                m_UserImageView.setImageBitmap(userTexture);
                m_UserImageView.setScaleType(ImageView.ScaleType.FIT_START);
            }

            mainLayout.addView(m_UserImageView, nDepth);
        }
    }

    // -------------------------------------------------------------------------
    public void showPicture(int nID) {
        // Asking for the picture already shown does nothing; otherwise the old picture and the
        // portrait are cleared first.
        if(m_nShowingPicture == nID) return;

        removePicture();
        removeUserImage();

        // The ID is recorded before loading, so a failed load still blocks retries of that ID
        // until removePicture.
        m_nShowingPicture = nID;
        int nDepth = getViewDepth(m_backView);
        if(m_remIconView != null) nDepth++;

        if(nID != -1) {
            // Picture files use the ID as is: ID 5 loads pic05.png.
            String strImage = String.format("pic%02d.png", nID);

            itemTexture = loadTexture("gamedata/image/picture/"+strImage, false);
            if(itemTexture == null) return;

            if(m_itemImageView == null) {
                // 画面に表示する画像
                m_itemImageView = new ImageView(this);
                m_itemImageView.setImageBitmap(itemTexture);
                m_itemImageView.setScaleType(ImageView.ScaleType.FIT_START);
                // Outside a story a tap on the picture closes it through onTouchPicture; during a
                // story it stays until a #HIDEPICTURE line or story end.
                if(mStory == -1) {
                    m_itemImageView.setOnTouchListener(this);
                }else {
                    // 会話中は受け付けない
                    m_itemImageView.setOnTouchListener(null);
                }
            }

            mainLayout.addView(m_itemImageView, nDepth);
        }
    }

    // -------------------------------------------------------------------------
    public void removePicture() {
        // The bitmap is recycled only after its view is removed and cleared.
        if(m_itemImageView != null) {
            mainLayout.removeView(m_itemImageView);
            m_itemImageView.setImageDrawable(null);
            m_itemImageView = null;

            itemTexture.recycle();
            itemTexture = null;
        }
        // Reset even when no picture was shown so showPicture accepts any ID next time.
        m_nShowingPicture = -1;
    }

    // -------------------------------------------------------------------------
    public int getCurrentUser() {
        return nCurrentUser;
    }

    // -------------------------------------------------------------------------
    public Bitmap loadTexture(String path, boolean bBack) {
        // First pass reads only the image size so the sample size can be chosen before decoding
        // pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try (InputStream is = getAssets().open(path)) {
            BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        float dispWidth = display.getWidth();
        // Only background loads change backScale, so portraits and pictures scale relative to the
        // current background.
        if(bBack) backScale = dispWidth / opt.outWidth;
        // Whole-number downsampling before decoding: a 1600-pixel-wide image on a 720-pixel
        // display gives 2, decoding at 800 wide; an image narrower than the display gives 1.
        int scale = (int)(opt.outWidth / dispWidth);
        opt.inSampleSize = Math.max(1, scale);
        opt.inJustDecodeBounds = false;

        // 16-bit colour halves memory per pixel compared with 32-bit images.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp = null;

        // On OutOfMemoryError the decode is retried once after a collection request; a second
        // failure returns null.
        try (InputStream is = getAssets().open(path)) {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError e) {

            // 明示的にGCを呼ぶ
            System.gc();

            // もう一度試す
            try (InputStream is = getAssets().open(path)) {
                bmp = BitmapFactory.decodeStream(is, null, opt);
            } catch (OutOfMemoryError e2) {
                // メモリ不足の場合は中断
                return bmp;
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A decoder that returns null, for example on unreadable data, yields null.
        if(bmp == null) return null;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // The decoded bitmap is then scaled to exactly the display width: 800 wide on a 720
        // display scales by 0.9, 480 wide scales up by 1.5.
        float scaleNew = dispWidth / w;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleNew, scaleNew);
        // Filtering is on to smooth the rescaled image.
        bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

        return bmp;
    }

    // -------------------------------------------------------------------------
    public void showNextMessage() {
        // Advances whichever conversation is running; once every line is consumed it removes the
        // dialogue views, re-enables back and items, and then calls the end hook.
        if(mPart != -1) {
            // mPart is cleared before onEndMessage so the hook sees no conversation running and
            // may start another one.
            if(userMesNum >= maxUserMes) {
                int nPart = mPart;
                mPart = -1;

                removeUserImage();
                removePicture();

                showBackButton();
                enableItemButton();
                // nCurrentUser is read before removeUserImage would reset it only if it ran first;
                // here removeUserImage has already run, so the hook receives -1.
                onEndMessage(nCurrentUser, nPart);
            }else {
                // userMesNum advances only when a line was actually shown; showUserMessage itself
                // handles skipping command lines and ending the conversation.
                if(showUserMessage(userMesNum)){
                    onShowMessage(nCurrentUser, mPart, userMesNum);
                    userMesNum++;
                }
            }
        }else if(mStory != -1) {
            if(userMesNum >= maxUserMes) {
                int nStory = mStory;
                mStory = -1;
                removeUserImage();
                removePicture();

                showBackButton();
                enableItemButton();
                onEndStory(nStory);
            }else {
                if(showUserMessage(userMesNum)){
                    onShowStory(mStory, userMesNum);
                    userMesNum++;
                }
            }
        }

        // Hint visibility is recomputed after every tap because the end hooks may change what
        // isHintEnable returns.
        if(isHintEnable()) {
            candyView.setVisibility(View.VISIBLE);
        }else {
            candyView.setVisibility(View.INVISIBLE);
        }
    }

    // -------------------------------------------------------------------------
    public void startUserMessage(int nUserID, int nPart) {
        Log.v(TAG, "startUserMessage");
        // Starting a part cancels any story in progress, since isStory and showNextMessage treat
        // the two as exclusive.
        mPart = nPart;
        mStory = -1;

        // Loading replaces userMesList and maxUserMes; a part missing from the file leaves zero
        // lines, and the first tap then ends it.
        loadMessage(nUserID, nPart);

        userMesNum = 0;

        // Back and the item button stay disabled for the whole conversation and are restored in
        // showNextMessage or showUserMessage when it ends.
        hideBackButton();
        disableItemButton();

        // The first line is shown at once; userMesNum is advanced here because showUserMessage
        // does not advance past a displayed line.
        if(showUserMessage(userMesNum)) {
            userMesNum++;
        }
    }

    // -------------------------------------------------------------------------
    public void startStory(int nStory) {
        Log.v(TAG, "startStory");
        // Any open picture is closed before the story so story commands start with an empty
        // picture slot.
        removePicture();

        mStory = nStory;
        mPart = -1;

        // Story files are looked up per day: day 3, story 30503 reads
        // gamedata/story/day3/story30503.xml.
        loadStoryMessage(nStory);

        userMesNum = 0;

        hideBackButton();
        disableItemButton();

        if(showUserMessage(userMesNum)) {
            userMesNum++;
        }
    }

    // -------------------------------------------------------------------------
    public void startItemStory(int nStory) {
        // Runs an item story through the same story path, so it ends with onEndStory using the
        // item story number.
        Log.v(TAG, "startStory");
        mStory = nStory;
        mPart = -1;

        loadItemStoryMessage(nStory);

        userMesNum = 0;

        hideBackButton();
        disableItemButton();

        if(showUserMessage(userMesNum)) {
            userMesNum++;
        }
    }

    // -------------------------------------------------------------------------
    private int getParamInt(String strCmd, String strCmdStr) {
        // Takes the text after the command prefix and removes spaces: "#GETITEM 7" gives "7"; text
        // that is not a plain integer makes parseInt throw NumberFormatException.
        String strID = strCmd.substring(strCmdStr.length());
        strID = strID.replace(" ", "");
        Integer nID = Integer.parseInt(strID);
        return nID != null ? nID : -1;
    }

    // -------------------------------------------------------------------------
    private void doMessageCommand(String strCmd) {
        GameManager gm = GameManager.getInstance();

        // Runs one command line; a line starting with '#' that matches no prefix is skipped
        // without effect.
        if(strCmd.startsWith(CMD_SHOWTEXT)) {
            // テキストの表示
            String strParam = strCmd.substring(CMD_SHOWTEXT.length());
            // The toast shows everything after the prefix, including any leading space.
            Toast.makeText(this, strParam, Toast.LENGTH_LONG).show();
        }else
        if(strCmd.startsWith(CMD_PLAYSOUND)) {
            // 効果音の再生
            int nID = getParamInt(strCmd, CMD_PLAYSOUND);
            gm.playSound(this, nID);
        }else
        if(strCmd.startsWith(CMD_GETITEM)) {
            // アイテムの取得
            int nID = getParamInt(strCmd, CMD_GETITEM);
            onGetItem(nID);
        }else
        if(strCmd.startsWith(CMD_DELITEM)) {
            // アイテムの削除
            int nID = getParamInt(strCmd, CMD_DELITEM);
            onDelItem(nID);
        }else
        if(strCmd.startsWith(CMD_SHOWPICTURE)) {
            // 画像の表示
            int nID = getParamInt(strCmd, CMD_SHOWPICTURE);
            showPicture(nID);
        }else
        if(strCmd.startsWith(CMD_HIDEPICTURE)) {
            // 画像の非表示
            removePicture();
        }else
        if(strCmd.startsWith(CMD_CHANGEBACK)) {
            // 背景の変更
            int nID = getParamInt(strCmd, CMD_CHANGEBACK);
            onChangeBack(nID);
        }
    }

    // -------------------------------------------------------------------------
    private void addCursor() {
        if(m_cursorView != null) return;

        if(curTexture == null) {
            try {
                curTexture = BitmapFactory.decodeStream(getAssets().open("gamedata/image/cursor.png"), null, bmpopt);
            } catch (OutOfMemoryError e) {
                // メモリ不足の場合は中断
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int nDepth = getViewDepth(m_messageBack);

        if(m_cursorView == null) {
            m_cursorView = new ImageView(this);
            m_cursorView.setImageBitmap(curTexture);
            m_cursorView.setScaleType(ImageView.ScaleType.FIT_START);

            int width = (int)((float)curTexture.getWidth() * backScale / 0.8);
            int height = (int)((float)curTexture.getHeight() * backScale / 0.8);

            android.widget.RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(width ,height);
            prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            m_cursorView.setLayoutParams(prm);
        }

        mainLayout.addView(m_cursorView, nDepth);

        AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
        anime.setDuration(300);
        anime.setRepeatCount(Animation.INFINITE);
        anime.setInterpolator(new LinearInterpolator());
        m_cursorView.startAnimation(anime);
    }

    // -------------------------------------------------------------------------
    private void removeCursor() {
        if(m_cursorView != null) {
            m_cursorView.clearAnimation();

            mainLayout.removeView(m_cursorView);
            m_cursorView.setImageDrawable(null);
            m_cursorView = null;
        }
    }

    // -------------------------------------------------------------------------
    public boolean showUserMessage(int nIndex) {
        Log.v(TAG, "showUserMessage");
        boolean fRet = false;
        if(nIndex < maxUserMes) {
            UserMessage userMes = userMesList.get(nIndex);

            removeCursor();

            // Command lines run in order and are skipped until a displayable line is reached, so a
            // line like "#PLAYSOUND 3" followed by "Hello" plays the sound and shows "Hello" in
            // the same tap.
            while(userMes.message != null && userMes.message.length() != 0 && userMes.message.startsWith("#")) {
                doMessageCommand(userMes.message);
                userMesNum++;
                // If commands run to the end of the list, the conversation ends here, calling the
                // end hook with the last line's speaker for parts, and false tells the caller
                // nothing was shown.
                if(userMesNum >= maxUserMes) {
                    if(mStory != -1) {
                        int nStory = mStory;
                        mStory = -1;
                        removeUserImage();
                        showBackButton();
                        enableItemButton();
                        onEndStory(nStory);
                    }else if(mPart != -1) {
                        int nPart = mPart;
                        mPart = -1;
                        removeUserImage();
                        showBackButton();
                        enableItemButton();
                        onEndMessage(userMes.userID, nPart);
                    }
                    // Returning false keeps callers from incrementing userMesNum past the end a
                    // second time.
                    return false;
                }
                userMes = userMesList.get(userMesNum);
            }

            // A new speaker means the portrait and name plate are rebuilt; the same speaker keeps
            // them.
            if(nCurrentUser != userMes.userID) {
                fRet = true;
            }
            showUser(userMes.userID);
            showMessageView();

            GameManager gm = GameManager.getInstance();
            // Player placeholders in the line are filled in by GameManager before display.
            m_messageView.setText(gm.getMessageTextWithPlayer(userMes.message));

            // The name plate is drawn only on a speaker change, after showMessageView so the frame
            // it anchors to exists.
            if(fRet) showUserName(userMes.userID);

            // The blinking cursor is re-added for each displayed line; it was removed at the start
            // of this method.
            addCursor();

            fRet = true;
        }

        return fRet;
    }

    // -------------------------------------------------------------------------
    private void clearUserMessage() {
        // Resets the conversation without running any end hook and without restoring back or item
        // buttons.
        mPart = -1;
        mStory = -1;
        removeCursor();
        if(userMesList != null){
            userMesList.clear();
        }

        maxUserMes = 0;
        userMesNum = 0;
        if(m_messageView != null) {
            m_messageView.setText("");
        }
    }
    // -------------------------------------------------------------------------
    private void disableItemButton() {
        // Requires onShowScene to have bound itemBtn.
        itemBtn.setEnabled(false);
    }

    // -------------------------------------------------------------------------
    private void enableItemButton() {
        GameManager gm = GameManager.getInstance();
        // The available-item list is refreshed here and kept in itemArray; showItemSelector and
        // its click handler read this snapshot.
        itemArray = gm.getAvairableItemArray();
        if(itemArray == null || itemArray.size() == 0)
        {
            itemBtn.setEnabled(false);
        }else
        {
            itemBtn.setEnabled(true);
        }
    }

    // -------------------------------------------------------------------------
    private void showItemSelector() {
        // The dialog lists names in itemArray order, so the clicked index maps straight to the
        // same entry's ID.
        if(itemArray == null || itemArray.size() <= 0) return;
        CharSequence[] itemList = new CharSequence[itemArray.size()];
        for(int i = 0; i < itemArray.size(); i++) {
            itemList[i] = itemArray.get(i).strName;
        }

        Resources  r       = getResources();

        new AlertDialog.Builder(getParent()).
                setTitle(r.getString(R.string.selectitem)).
                setItems(itemList, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onSelectItem(itemArray.get(which).nID);
                    }
                }).
                setPositiveButton(r.getString(R.string.close), null).
                show();
    }

    // -------------------------------------------------------------------------
    public int getFontSize(int nSize) {
        // Scales a size for a 480-pixel-wide design to the layout width with a floor of 10: size
        // 20 on a 720 layout gives 30, and before layout width 0 gives 10.
        float scale = mainLayout.getWidth() / 480.f;
        int size = (int)(nSize * scale);
        if(size < 10) size = 10;
        return size;
    }

    // -------------------------------------------------------------------------
    public void loadMessage(int nUserID, int nPart) {
        // Reads gamedata/message/userNN.xml and collects the value of each message tag inside the
        // part whose id equals nPart; speaker 3 reads user03.xml.
        String strPath = String.format("gamedata/message/user%02d.xml", nUserID);

        // A fresh list replaces the old one even if reading fails, leaving zero lines.
        userMesList = new ArrayList<UserMessage>();

        try (InputStream fileInputStream = getAssets().open(strPath)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(fileInputStream, "UTF-8");
            int eventType = xpp.getEventType();

            Integer id = 0;
            String value = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    // The id attribute of every part tag is parsed, and a non-numeric id makes
                    // parseInt throw NumberFormatException.
                    if(xpp.getName().equalsIgnoreCase("part")){
                        for(int i = 0; i < xpp.getAttributeCount(); i++){
                            if(xpp.getAttributeName(i).equalsIgnoreCase("id")){
                                id = Integer.parseInt(xpp.getAttributeValue(i));
                            }
                        }
                        // The matched part is read until its closing tag, at which point the
                        // method returns with maxUserMes set; later parts in the file are never
                        // read.
                        if(id == nPart){
                            // next_tagまで移動
                            while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.START_TAG) {
                                eventType = xpp.next();
                            }

                            // The inner loop starts on the part's own start tag, which is not a
                            // message tag, and then collects message tags in document order.
                            while(eventType != XmlPullParser.END_DOCUMENT){
                                if(eventType == XmlPullParser.START_TAG){
                                    if(xpp.getName().equalsIgnoreCase("message")){
                                        for(int i =0;i<xpp.getAttributeCount();i++){
                                            if(xpp.getAttributeName(i).equalsIgnoreCase("value")){
                                                value = xpp.getAttributeValue(i);
                                            }
                                        }
                                        UserMessage userMes = new UserMessage(nUserID, value);
                                        userMesList.add(userMes);
                                    }
                                }else if(eventType == XmlPullParser.END_TAG){
                                    // Nested tags named part are not expected; the first closing
                                    // part tag ends the read.
                                    if(xpp.getName().equalsIgnoreCase("part")){
                                        // partのENDタグがきたら処理完了
                                        maxUserMes = userMesList.size();
                                        return;
                                    }
                                }

                                // next_tag
                                eventType = xpp.next();
                            }
                        }
                    }
                }
                // Stops when the inner loop already reached the end of the document without
                // finding a closing part tag.
                if(eventType == XmlPullParser.END_DOCUMENT) break;
                // next_tag
                eventType = xpp.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // Reached when the part was not found, the part lacked a closing tag, or reading failed;
        // the count matches whatever was collected.
        maxUserMes = userMesList.size();
    }

    // -------------------------------------------------------------------------
    public void loadItemMessage(int nUserID) {
        // Reads every message tag in gamedata/message/userNN_item.xml, all attributed to nUserID,
        // ignoring any part structure.
        String strPath = String.format("gamedata/message/user%02d_item.xml", nUserID);

        userMesList = new ArrayList<UserMessage>();

        try (InputStream fileInputStream = getAssets().open(strPath)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(fileInputStream, "UTF-8");
            int eventType = xpp.getEventType();

            String value = "";

            // Each message tag becomes one line in document order.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(xpp.getName().equalsIgnoreCase("message")){
                        for(int i =0;i<xpp.getAttributeCount();i++){
                            if(xpp.getAttributeName(i).equalsIgnoreCase("value")){
                                value = xpp.getAttributeValue(i);
                            }
                        }
                        UserMessage userMes = new UserMessage(nUserID, value);
                        userMesList.add(userMes);
                    }
                }
                // next_tag
                eventType = xpp.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        maxUserMes = userMesList.size();
    }

    // -------------------------------------------------------------------------
    public void loadStoryMessage(int nStoryID) {
        GameManager gm = GameManager.getInstance();
        int nToday = gm.getToday();

        // Unlike user files, story lines take the speaker from each message tag's id attribute
        // rather than from a parameter.
        String strPath = String.format("gamedata/story/day%d/story%d.xml", nToday, nStoryID);
        userMesList = new ArrayList<UserMessage>();
        try (InputStream fileInputStream = getAssets().open(strPath)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(fileInputStream, "UTF-8");
            int eventType = xpp.getEventType();

            String value = "";
            Integer id = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(xpp.getName().equalsIgnoreCase("message")){
                        for(int i = 0; i < xpp.getAttributeCount(); i++){
                            // A message tag without an id keeps the previous tag's speaker, and
                            // one without a value keeps the previous text, since both variables
                            // persist across tags.
                            if(xpp.getAttributeName(i).equalsIgnoreCase("id")){
                                id = Integer.parseInt(xpp.getAttributeValue(i));
                            }
                            else if(xpp.getAttributeName(i).equalsIgnoreCase("value")){
                                value = xpp.getAttributeValue(i);
                            }
                        }
                        // The id attribute becomes the speaker ID that showUser and showUserName
                        // use for portrait and name.
                        UserMessage userMes = new UserMessage(id, value);
                        userMesList.add(userMes);
                    }
                }
                // next_tag
                eventType = xpp.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        maxUserMes = userMesList.size();
    }

    // -------------------------------------------------------------------------
    public void loadItemStoryMessage(int nStoryID) {
        // Item stories come from gamedata/item/itemstoryNN.xml; story 1 reads itemstory01.xml.
        String strPath = String.format("gamedata/item/itemstory%02d.xml", nStoryID);

        userMesList = new ArrayList<UserMessage>();

        try (InputStream fileInputStream = getAssets().open(strPath)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(fileInputStream, "UTF-8");
            int eventType = xpp.getEventType();

            String value = "";
            Integer id = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(xpp.getName().equalsIgnoreCase("message")){
                        for(int i =0; i < xpp.getAttributeCount(); i++){
                            if(xpp.getAttributeName(i).equalsIgnoreCase("id")){
                                id = Integer.parseInt(xpp.getAttributeValue(i));
                            }
                            else if(xpp.getAttributeName(i).equalsIgnoreCase("value")){
                                value = xpp.getAttributeValue(i);
                            }
                        }
                        UserMessage userMes = new UserMessage(id, value);
                        userMesList.add(userMes);
                    }
                }
                // next_tag
                eventType = xpp.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        maxUserMes = userMesList.size();
    }

    // -------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean fRet = false;
        // The back key is fully handled here and returns false; every other key goes to the
        // default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(m_parent != null) {
                // During a conversation, or whenever back is disabled, back asks whether to quit
                // the whole game instead of leaving the scene.
                if(m_fDisableBack) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_parent);

                alertDialogBuilder.setMessage(R.string.alert_close_game);
                alertDialogBuilder.setPositiveButton(R.string.alert_yes,  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Quitting sends the task to the background and then kills the process, so
                        // no other activity's lifecycle methods run afterwards.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.alert_no,  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // 何もしない
                    }
                });

                alertDialogBuilder.setCancelable(true);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                }else {
                    // With back enabled the parent MapActivity switches back to the map.
                    m_parent.openMap();
                }
            }
        }else {
            fRet = super.onKeyDown(keyCode, event);
        }

        return fRet;
    }
}
