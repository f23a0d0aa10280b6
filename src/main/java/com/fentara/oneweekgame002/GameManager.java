/*
 * Holds the whole game's progress in one process-wide singleton and keeps it in preferences:
 * per-day event flags, items, points, day snapshots, saved tweets, hints and cleared puzzles.
 * initGameManager must run first, because it sets the context that every preference, asset and
 * content-resolver call uses; it then loads stored values, parses the item, user, tweet and hint
 * XML from assets, and saves. Time queries go through getNowDate, which calls checkGameOver, so
 * asking for the time can advance the day or open the game-over screen. Saves and tweet database
 * work run on new threads that lock the instance, so they wait for any synchronized method still
 * in progress.
 */
package com.fentara.oneweekgame002;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.fentara.util.PrefUtil;
import com.fentara.util.SelectionAndArgs;
import com.fentara.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Game-wide state holder reached through getInstance; the anonymous Runnables posted to mHandler
 * and run on worker threads all refer back to this single instance.
 */
@SuppressLint("HandlerLeak")
public class GameManager {

	/**
	 * Created eagerly when the class loads, but mContext is only assigned in initGameManager, so
	 * any preference, asset or sound call made before that has no context to work with.
	 */
	private static GameManager instance = new GameManager();

	// --- state表記（ゲーム中に発生しうるイベントをenumに登録）
	// --- 1日目
	public enum GameState1 {
		// --- フラグ系
		meetMarcus,	//博士に出会う
		meetEsmond,	// エスモンドに出会う
		meetLeroy,
		comeMantion,
		enterShopping,
		enterStation,
		clearStation,
		clearCookie,
		enterMantion,
		enterMantionFirst,
		enterGuestroom,
		clickGuestroomMemo,
		cantExitFirst,
		enterRoom1,
		clearPaper,
		clearDinning,
		enterDinning,
		enterRoom2,
		clearTiltBlock,
		clearTiltBlockMessage,
		clearLibrary,
		enterLibrary,
		showLastMemo,
		clearGuestroom,
		clearGuestroomMessage,
		exitMantion,
		tuningRadio,
		LeroyTweet1,

		// --- 選択肢
		clear, // クリアー
		showMovie, // アニメーションを表示する
		showDayClear,
		;
		/**
		 * table caches the constants in declaration order, so getByIndex(i) returns the constant
		 * whose ordinal is i; an index past the last constant throws
		 * ArrayIndexOutOfBoundsException.
		 */
		static GameState1[] table = GameState1.class.getEnumConstants();
		public static GameState1 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 2日目
	public enum GameState2 {
		day2, // スタート

		// --- フラグ系
		meetMarcus, listenRadio, // ラジオを解読
		clearPolyomio,
		showClearPolyomioMes,
		clearCylinder,
		clearCylinderMes,
		clearLightbox,
		clearLightboxMes,
		clearRadio,
		clearRadioMes,
		clearClock,
		clearRoom,
		clearTelephon,
		clearTenkey,
		clearTenkeyMes,
		circuitManualMes,
		rememberEnter,
		clearBoard,
		clearBoardMes,

		// --- 選択肢
		clear, // クリアー
		circuitBoardMes,
		;
		/**
		 * Same ordinal lookup as the other state enums; checkGameOver treats the clear constant as
		 * the sign that day 2 is finished.
		 */
		static GameState2[] table = GameState2.class.getEnumConstants();

		public static GameState2 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 3日目
	public enum GameState3 {
		GameState_day3, // スタート

		// --- フラグ系
		meetMarcus, talkMayor, meeting,
		lookMemo,
		clearMemo, clearMemoMes,
		clearAttacheCase, clearAttacheCaseMes,
		clearMap, clearMapMes,
		rememberBetsujin, callMayer, callMayerMes,
		circuitVoiceChanger, circuitVoiceChangerMes,

		// --- 選択肢
		clear, // クリアー
		;

		/**
		 * clear is the constant checkGameOver tests to decide whether day 3 ended in success.
		 */
		static GameState3[] table = GameState3.class.getEnumConstants();

		public static GameState3 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 4日目
	public enum GameState4 {
		GameState_day4, // スタート

		// --- フラグ系
		meetMarcus,
		comeSchool,
		rememberMistery,
		enterYashiki,
		examineMystery,
		rememberWarent,
		rememberWarentMes,
		enterRikashitsu,
		clearSkelton,
		clearSkeltonMes,
		enterBijutsu,
		clearStatue,
		clearStatueMes,
		enterKyositsu,
		clearBlackboard,
		clearBlackboardMes,
		enterOngakusitsu,
		clearKeyPuzzle,
		clearKeyPuzzleMes,
		clearPiano,
		clearPianoMes,
		enterSecretRoom,
		clearBox,
		clearBoxMes,

		// --- 選択肢
		clear, // クリアー
		;

		static GameState4[] table = GameState4.class.getEnumConstants();

		public static GameState4 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 5日目
	public enum GameState5 {
		GameState_day5, // スタート

		// --- フラグ系
		meetMarcus, comeJyosui, meetWarrent, enterYashiki, findBook, clearWarehouse, clearWarehouseMes, enterWarehouse, angelaGoHome, clearWaterPlant, clearWaterPlantMes, enterWaterPlant, circuitSiren, circuitSirenMes,

		// --- 選択肢
		clear, // クリアー
		;

		static GameState5[] table = GameState5.class.getEnumConstants();

		public static GameState5 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 6日目
	public enum GameState6 {
		day6, // スタート

		// --- フラグ系
		meetMarcus, clearNatarie, gotoShopping, angelaCipher, angelaMemo, telephoneAngela, telephoneAngelaMes, clearBookshelf, clearBookshelfMes, enterPath, clearSecretRoom, clearSecretRoomMes, enterBasement, lookAngela, clearAngela, clearAngelaMes,

		// --- 選択肢
		clear, // クリアー
		;

		static GameState6[] table = GameState6.class.getEnumConstants();

		public static GameState6 getByIndex(int i) {
			return table[i];
		}
	}

	// --- 7日目
	public enum GameState7 {
		day7, // スタート

		// --- フラグ系
		meetMarcus, findBomb, enterNumber, enterNumberMes, sawSecretbase, clearSecretDoor, clearSecretDoorMes, enterUnderPath, comeGakubuchi, clearUnderPath, clearUnderPathMes, clearUnderpathDoor, clearUnderpathDoorMes, meetGordon, rememberHarbie, clearStangun, clearStangunMes, comeMayor, enterMantion, sawPicture,

		// --- 選択肢
		gameClear, // クリアー
		;

		/**
		 * Day 7 ends on gameClear rather than clear, and checkGameOver tests gameClear for this
		 * day.
		 */
		static GameState7[] table = GameState7.class.getEnumConstants();

		public static GameState7 getByIndex(int i) {
			return table[i];
		}
	}

	// --- System
	public enum SystemState {
		// --- フラグ系
		endOpening,
		// --- 選択肢
		clearGame, end,

		;
		/**
		 * endOpening is the flag restartFromDayDebug sets when jumping to day 2; this set is
		 * stored per day by saveDayPreferences and restored by loadDayPreferences.
		 */
		static SystemState[] table = SystemState.class.getEnumConstants();

		public static SystemState getByIndex(int i) {
			return table[i];
		}
	}

	// --- itemState表記（各タイミングでゲット/利用できるアイテムをenumに登録）
	public enum ItemState {
		// --- アイテム（ゲットするアイテムの簡単な名前をenumに登録）

		Rope, cookie, day1Memo, sheet1, sheet2, sheet3, circuitBlock1, circuitBlock2, circuitBlock3, circuitBlock4, circuitBlock5, circuitBoard, mayorSchedule, mathMemo, manual, attacheCase, bluePrint, timeTable, angelaBag, bombCipher, pianoSheet1, pianoSheet2, pianoSheet3, esmondDiary, mysteryPicture, telephoneMemo, leloyMemo, angelaLockMemo, angelaTelephoneMemo, warehouseHint,

		end,; // 一覧の末尾には必ず"end"を指定すること
		/**
		 * getAvairableItemArray passes each index of item.xml straight to getByIndex, so the
		 * strings in that file must line up one to one with these constants in order.
		 */
		static ItemState[] table = ItemState.class.getEnumConstants();

		public static ItemState getByIndex(int i) {
			return table[i];
		}
	}

	// --- 日ごとの状態保存
	public enum SaveState {
		/**
		 * Indexed by day number; a constant present in saveState means saveDayPreferences has
		 * already written that day's snapshot, and it will not be written again.
		 */
		day0, day1, day2, day3, day4, day5, day6, day7,;
		static SaveState[] table = SaveState.class.getEnumConstants();

		public static SaveState getByIndex(int i) {
			return table[i];
		}
	}

	// --- point表記
	public enum PointState {
		/**
		 * Cleared to empty whenever a day snapshot is written or restored, so these flags only
		 * last within one day.
		 */
		point01, point02, point03, point04, point05, point06, point07, point08, point09, point10, point11, point12,;
		static PointState[] table = PointState.class.getEnumConstants();

		public static PointState getByIndex(int i) {
			return table[i];
		}
	}

	// --- tweetState表記（各日のツイートを読み込み済みか）
	public enum TweetState {
		/**
		 * The constant for a day is added once loadDayTweet has inserted that day's tweets into
		 * the content provider, and removed by clearAndLoadTweet so the day loads again.
		 */
		day0, day1, day2, day3, day4, day5, day6, day7,;
		static TweetState[] table = TweetState.class.getEnumConstants();

		public static TweetState getByIndex(int i) {
			return table[i];
		}
	}

	// --- ヒントメッセージ構造体
	public class HintMessage {
		/**
		 * Filled from the id, value and img attributes of each text tag in loadHintMessage; mID is
		 * unboxed when getHintMessage compares it to an int.
		 */
		public Integer mID; // メッセージID
		public String message; // 表示する文字列
		public String image; // 画像リソース
	}

	public ArrayList<HintMessage> mHintList; // 現在のゲームのヒントリスト
	/**
	 * Starts at 0 and mToday is at least 1, so the first loadHintMessage call always parses a
	 * file.
	 */
	int mHintDay; // 現在のリストがどの日用か記憶

	/**
	 * Holds five blueprint strings, stored under blueprintKey1 to blueprintKey5; clearGameData and
	 * retryGameData refill it with five empty strings.
	 */
	public ArrayList<String> mBluePrintString;

	// --- stateを保存する変数（各ゲームクリア時などに実行される）
	public EnumSet<GameState1> gameState1 = EnumSet.noneOf(GameState1.class);
	/**
	 * Each of these sets is written by savePreferences as a single int through EnumSetConverter
	 * and rebuilt from that int in loadPreferences.
	 */
	public EnumSet<GameState2> gameState2 = EnumSet.noneOf(GameState2.class);
	public EnumSet<GameState3> gameState3 = EnumSet.noneOf(GameState3.class);
	public EnumSet<GameState4> gameState4 = EnumSet.noneOf(GameState4.class);
	public EnumSet<GameState5> gameState5 = EnumSet.noneOf(GameState5.class);
	public EnumSet<GameState6> gameState6 = EnumSet.noneOf(GameState6.class);
	public EnumSet<GameState7> gameState7 = EnumSet.noneOf(GameState7.class);

	public EnumSet<SystemState> systemState = EnumSet.noneOf(SystemState.class);

	// --- itemStateを保存
	public EnumSet<ItemState> itemState = EnumSet.noneOf(ItemState.class);

	// --- pointstateを保存
	public EnumSet<PointState> pointState = EnumSet.noneOf(PointState.class);

	// --- SaveStateを保存
	public EnumSet<SaveState> saveState = EnumSet.noneOf(SaveState.class);

	// --- TweetStateを保存
	public EnumSet<TweetState> tweetState = EnumSet.noneOf(TweetState.class);

	/**
	 * Preference key names; systemStateKey, itemStateKey and tweetStateKey also get a day number
	 * appended for the per-day snapshots, for example itemStateKey for day 3 becomes "itemState3".
	 */
	final String gameScoreKey = "score";
	final String gameState1Key = "gameState1";
	final String gameState2Key = "gameState2";
	final String gameState3Key = "gameState3";
	final String gameState4Key = "gameState4";
	final String gameState5Key = "gameState5";
	final String gameState6Key = "gameState6";
	final String gameState7Key = "gameState7";
	final String systemStateKey = "systemState";
	final String itemStateKey = "itemState";
	final String pointStateKey = "pointState";
	final String saveStateKey = "saveState";
	final String tweetStateKey = "tweetState";
	final String disableSoundKey = "disableSound";
	final String disableBGMKey = "disableBGM";
	final String disableBGMonTsubuyakiKey = "disableTweetBGM";
	final String soundLevelKey = "soundLevel";
	final String bgmLevelKey = "bgmLevel";
	final String isFirstRunKey = "isFirstRun";
	final String isPurchasedKey = "isPurchased";
	final String isExpiredKey = "isExpired";
	final String playerNameKey = "playerName";
	final String gameVersionKey = "gameVersion";
	final String savedTweetKey = "savedTweet";
	final String gameTodayDateKey = "todayDateKey";
	final String todayKey = "todayKey";
	final String hintRestKey = "hintRestKey";
	final String usedHintKey = "usedHintKey";
	final String clearPuzzleKey = "clearPuzzleKey";
	final String insertPictureKey = "insertPictureKey";
	final String blueprintKey1 = "BlueprintKey1";
	final String blueprintKey2 = "BlueprintKey2";
	final String blueprintKey3 = "BlueprintKey3";
	final String blueprintKey4 = "BlueprintKey4";
	final String blueprintKey5 = "BlueprintKey5";
	final String lastViewKey = "lastViewKey";
	/**
	 * Millisecond timestamp of the moment the current game day started; 0 means it was never set,
	 * which makes initGameManager call initTime.
	 */
	private long mTodayDate=0;
	private int mToday=0;	//現在何日目か

	// --- テストバージョン用宣言
	public final boolean mDebugMode = false;
	public final boolean mTestMode = false;

	/**
	 * Always the application context taken in initGameManager, so it outlives any single activity
	 * that passed it in.
	 */
	private Context mContext;
	private int mScore = 0;
	private int userNum = 10; // 今現在、何人のユーザが存在するか

	// アクセスし易いようにインデックスに名前をつける
	public static final int user0_marcus = 0;
	public static final int user1_leroy = 1;
	public static final int user2_angela = 2;
	public static final int user3_gordon = 3;
	public static final int user4_harbie = 4;
	public static final int user5_esmond = 5;
	public static final int user6_alfred = 6;
	public static final int user7_madge = 7;
	public static final int user8_worren = 8;
	public static final int user9_nathalie = 9;
	/**
	 * Picture indices run without gaps from 1 to 49.
	 */
	public static final int PictureIndex_day1memo = 1;
	public static final int PictureIndex_day1paper = 2;
	public static final int PictureIndex_day1paperClear = 3;
	public static final int PictureIndex_day1DinningHint = 4;
	public static final int PictureIndex_day1hint1 = 5;
	public static final int PictureIndex_day1hint2 = 6;
	public static final int PictureIndex_day1hint3 = 7;
	public static final int PictureIndex_day2hint1 = 8;
	public static final int PictureIndex_day2hint2 = 9;
	public static final int PictureIndex_day2hint3 = 10;
	public static final int PictureIndex_day2Jyosuijo = 11;
	public static final int PictureIndex_day1Shoko = 12;
	public static final int PictureIndex_day4hint1 = 13;
	public static final int PictureIndex_day4hint2 = 14;
	public static final int PictureIndex_day4hint3 = 15;
	public static final int PictureIndex_ekiIn = 16;
	public static final int PictureIndex_day1radioMemo = 17;
	public static final int PictureIndex_day2gustankMemo = 18;
	public static final int PictureIndex_kairoblockManual = 19;
	public static final int PictureIndex_keijiban = 20;
	public static final int PictureIndex_day4Letter = 21;
	public static final int PictureIndex_timeTable = 22;
	public static final int PictureIndex_day6Letter = 23;
	public static final int PictureIndex_angelaMemo = 24;
	public static final int PictureIndex_bombMemo = 25;
	public static final int PictureIndex_esmondPicture = 26;
	public static final int PictureIndex_esmondDiary = 27;
	public static final int PictureIndex_day1Shoko1 = 28;
	public static final int PictureIndex_day1Shoko2 = 29;
	public static final int PictureIndex_day1Shoko3 = 30;
	public static final int PictureIndex_tweetHelp = 31;
	public static final int PictureIndex_denpaMemo = 32;
	public static final int PictureIndex_meikyuMemo = 33;
	public static final int PictureIndex_cookie = 34;
	public static final int PictureIndex_rope = 35;
	public static final int PictureIndex_bottle = 36;
	public static final int PictureIndex_hikarumeHint = 37;
	public static final int PictureIndex_mysteryPicture = 38;
	public static final int PictureIndex_angeraNote = 39;
	public static final int PictureIndex_telephoneCypher = 40;
	public static final int PictureIndex_leroyMemo = 41;
	public static final int PictureIndex_pastMantion = 42;
	public static final int PictureIndex_pastLobby = 43;
	public static final int PictureIndex_pastMemo = 44;
	public static final int PictureIndex_angelaLockMemo = 45;
	public static final int PictureIndex_angelaTelephoneMemo = 46;
	public static final int PictureIndex_warehouseHint = 47;
	public static final int PictureIndex_pastMayorHouse = 48;
	public static final int PictureIndex_pastWaterPlant = 49;

	/**
	 * At most one player each: playSound and playBGM stop and release the previous one before
	 * creating another.
	 */
	private MediaPlayer mpBGM;
	private MediaPlayer mpSound;

	// user_img
	private int[] userImages = new int[] {
			R.drawable.twitter01,
			R.drawable.twitter02,
			R.drawable.twitter03,
			R.drawable.twitter04,
			R.drawable.twitter05,
			R.drawable.twitter06,
			R.drawable.twitter07,
			R.drawable.twitter08,
			R.drawable.twitter09,
			R.drawable.twitter10,
			R.drawable.twitter13,
			R.drawable.twitter13,
			R.drawable.twitter13,
			R.drawable.twitter13,
			R.drawable.twitter13,
			R.drawable.twitter13,
			R.drawable.twitter13 };

	public boolean isFirstRun = true;
	public boolean disableSound = false;
	public boolean disableBGM = false;
	public boolean disableBGMonTsubuyaki = false;	//初期値
	private ProgressDialog loadingDlg;

	/**
	 * Volume percentages; playSound, playBGM and changeBGMLevel divide them by 100, so 50 becomes
	 * a MediaPlayer volume of 0.5f.
	 */
	public int mSoundLevel = 100;
	public int mBGMLevel = 100;
	/**
	 * initGameManager sets this to true before loadPreferences, so it stays true whenever no value
	 * has been stored yet.
	 */
	public boolean isPurchased = false;
	public boolean isExpired = false;
	public String mPlayerName = null;	//プレイヤー名
	private int mVersion;
	public ArrayList<Integer> mSavedTweets;	//セーブされたtweetIDの配列
	public ArrayList<Integer> mUsedHint;	//利用済みのヒントID
	public ArrayList<Integer> mClearPuzzle;	//クリアしたパズル
	public int mHintRest;	//残りのヒント使用可能回数
	public TweetListActivity mTweetList;	//各ゲームからツイートリストにアクセスする場合に登録

	/**
	 * Parsed item names; getItemName and getAvairableItemArray return nothing for items until
	 * setupItemStr has created this.
	 */
	private XmlUtil itemStrXml = null;
	private UserXmlUtil usersXml = null;
	private PrefUtil m_prefGame = new PrefUtil("game");
	private PrefUtil m_prefApp = new PrefUtil("app");

	/**
	 * Set in the constructor; savePreferences and saveDayPreferences write nothing while it is
	 * false.
	 */
	public boolean isAppAlive = false;

	/**
	 * Created together with the singleton, so posted Runnables run on the looper of the thread
	 * that first loaded GameManager rather than on the worker threads.
	 */
	Handler mHandler = new Handler();
	public int mUseTweedID = -1;
	public int mRadioNum = 0;
	public PurchaseManager mPurchaseManager = null;

	/**
	 * Private so the only instance is the static one returned by getInstance.
	 */
	private GameManager() {
		isAppAlive = true;
	}

	/**
	 * Resets every field to its default, then lets stored preferences override those defaults; the
	 * order matters because loadPreferences uses the reset values as fallbacks when a key is
	 * missing.
	 */
	public void initGameManager(Context ctx) {
		// Storing the application context avoids holding on to the calling activity for the life
		// of the singleton.
		mContext = ctx.getApplicationContext();
		TweetPreferences.init(mContext);

		mSavedTweets = new ArrayList<Integer>();
		mBluePrintString = new ArrayList<String>();
		mHintList = new ArrayList<HintMessage>();
		mUsedHint = new ArrayList<Integer>();
		mClearPuzzle = new ArrayList<Integer>();

		mTodayDate = 0;
		mScore = 0;
		userNum = 10;

		disableSound = false;
		disableBGM = false;
		disableBGMonTsubuyaki = false;
		mSoundLevel = 100;
		mBGMLevel = 100;
		mpBGM = null;
		mBGMID = 0;
		mAccessingDB = false;

		isFirstRun = true;

		// Stored value wins if present, because loadPreferences runs after this assignment.
		isPurchased = true;
		mHintRest = 5;	//ヒント最大数
		isExpired = false;
		mPlayerName = null;
		mVersion = 0;
		mToday = 1;	//現在何日目か
		mHintDay = 0;

		// Preferences must be loaded before the time check below, since mTodayDate only becomes
		// non-zero from a stored value.
		loadPreferences();	//設定ファイルの読み込み
		loadSharedPreferences();	//共有ファイルの読み込み

		setupItemStr("gamedata/item.xml"); // アイテムリソース文字列データ初期化
		setupUsers("gamedata/user.xml"); // ユーザデータ初期化

		// --- 初回の場合はゲーム開始日（本日）を登録
		if (mTodayDate == 0) {
			// Only on a first run: a stored start timestamp would otherwise be replaced, resetting
			// the day to 1.
			initTime();	//各日付情報の初期化
		}

		// Both need mToday from preferences: tweets load for days 1 to mToday, and hints for
		// mToday.
		loadDayTweet();
		loadHintMessage();

		savePreferences();
	}

	//まっさらな状態からゲーム開始
	synchronized void resetGameManager() {
		// --- 各状態をリセット
		clearGameData();	//データのクリア
		
		// Starts from a blank game: clearGameData wipes states and stored preferences, then the
		// saved tweet, used hint and cleared puzzle lists are emptied and counters go back to
		// their defaults before everything is saved again.
		if (mSavedTweets != null)
			mSavedTweets.clear();
		if (mUsedHint != null)
			mUsedHint.clear();
		if (mClearPuzzle != null)
			mClearPuzzle.clear();

		// --- 時間リセット
		initTime();

		mScore = 0;
		mHintRest = 5;	//ヒント最大数
		isExpired = false;
		mPlayerName = null;

		savePreferences();
	}

	/**
	 * Reads the sound settings from TweetPreferences' default shared preferences; each fallback is
	 * the current field value, except disableSound, which always falls back to false.
	 */
	public void loadSharedPreferences() {
		SharedPreferences pref = TweetPreferences.getDefaultSharedPreferences();

		disableSound = pref.getBoolean(disableSoundKey, false); // デフォルト値はfalse
		disableBGM = pref.getBoolean(disableBGMKey, disableBGM); // 現在の設定値を返す
		disableBGMonTsubuyaki = pref.getBoolean(disableBGMonTsubuyakiKey, disableBGMonTsubuyaki); // 現在の設定値を返す
		mSoundLevel = pref.getInt(soundLevelKey, mSoundLevel);
		mBGMLevel = pref.getInt(bgmLevelKey, mBGMLevel);
	}

	/**
	 * Reads the app file (first run, purchase, version, remaining hints) and the game file (player
	 * name, day, score, all state sets, saved lists, blueprints); the current field values act as
	 * fallbacks for missing keys.
	 */
	public void loadPreferences() {
		// アプリ情報ファイル
		isFirstRun = m_prefApp.getBoolean(mContext, isFirstRunKey, isFirstRun);	//現在の設定値を返す
		isPurchased = m_prefApp.getBoolean(mContext, isPurchasedKey, isPurchased); // 現在の設定値を返す
		isExpired = m_prefApp.getBoolean(mContext, isExpiredKey, isExpired); // 現在の設定値を返す

		// --- 期限設定は常に無効
		isExpired = false;
		mVersion = m_prefApp.getInt(mContext, gameVersionKey, mVersion);

		// --- ゲーム情報ファイル
		mPlayerName = m_prefGame.getString(mContext, playerNameKey, mPlayerName); // 現在の設定値を返す
		mTodayDate = m_prefGame.getLong(mContext, gameTodayDateKey, mTodayDate);	// 現在の設定値を返す

		mScore = m_prefGame.getInt(mContext, gameScoreKey, mScore);	// 現在の設定値を返す
		mToday = m_prefGame.getInt(mContext, todayKey, mToday);	// 現在の設定値を返す
		// A missing key yields 0, which EnumSetConverter turns into an empty set, so a new install
		// starts with no flags.
		int nState = m_prefGame.getInt(mContext, gameState1Key, 0);	// 現在の設定値を返す
		gameState1 = EnumSetConverter.convertToEnumSet(GameState1.class, GameState1.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState2Key, 0);	// 現在の設定値を返す
		gameState2 = EnumSetConverter.convertToEnumSet(GameState2.class, GameState2.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState3Key, 0);	// 現在の設定値を返す
		gameState3 = EnumSetConverter.convertToEnumSet(GameState3.class, GameState3.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState4Key, 0);	// 現在の設定値を返す
		gameState4 = EnumSetConverter.convertToEnumSet(GameState4.class, GameState4.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState5Key, 0);	// 現在の設定値を返す
		gameState5 = EnumSetConverter.convertToEnumSet(GameState5.class, GameState5.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState6Key, 0);	// 現在の設定値を返す
		gameState6 = EnumSetConverter.convertToEnumSet(GameState6.class, GameState6.values(), nState);
		nState = m_prefGame.getInt(mContext, gameState7Key, 0);	// 現在の設定値を返す
		gameState7 = EnumSetConverter.convertToEnumSet(GameState7.class, GameState7.values(), nState);
		
		nState = m_prefGame.getInt(mContext, systemStateKey, 0); // 現在の設定値を返す
		systemState = EnumSetConverter.convertToEnumSet(SystemState.class, SystemState.values(), nState);
		
		nState = m_prefGame.getInt(mContext, itemStateKey, 0); // 現在の設定値を返す
		itemState = EnumSetConverter.convertToEnumSet(ItemState.class, ItemState.values(), nState);
		
		nState = m_prefGame.getInt(mContext, pointStateKey, 0); // 現在の設定値を返す
		pointState = EnumSetConverter.convertToEnumSet(PointState.class, PointState.values(), nState);

		nState = m_prefGame.getInt(mContext, saveStateKey, 0); // 現在の設定値を返す
		saveState = EnumSetConverter.convertToEnumSet(SaveState.class, SaveState.values(), nState);

		nState = m_prefGame.getInt(mContext, tweetStateKey, 0); // 現在の設定値を返す
		tweetState = EnumSetConverter.convertToEnumSet(TweetState.class, TweetState.values(), nState);

		// These three lists are replaced by whatever PrefUtil.getIntegerArray returns, so the
		// lists created in initGameManager are discarded here.
		mSavedTweets = m_prefGame.getIntegerArray(mContext, savedTweetKey); // 現在の設定値を返す
		mUsedHint = m_prefGame.getIntegerArray(mContext, usedHintKey); // 現在の設定値を返す
		mClearPuzzle = m_prefGame.getIntegerArray(mContext, clearPuzzleKey); // 現在の設定値を返す
		mHintRest = m_prefApp.getInt(mContext, hintRestKey, mHintRest); // 現在の設定値を返す

		// Cleared first so the five add calls below always leave exactly five entries after a
		// reload.
		if (mBluePrintString != null) {
			mBluePrintString.clear();
		}
		//設計図
		String BlueprintStr = new String();
		// The fallback for each key is the string read for the previous key, so a missing key
		// takes on the value of the blueprint read just before it.
		BlueprintStr = m_prefGame.getString(mContext, blueprintKey1, BlueprintStr); // 現在の設定値を返す
		mBluePrintString.add(new String(BlueprintStr));
		BlueprintStr = m_prefGame.getString(mContext, blueprintKey2, BlueprintStr); // 現在の設定値を返す
		mBluePrintString.add(new String(BlueprintStr));
		BlueprintStr = m_prefGame.getString(mContext, blueprintKey3, BlueprintStr); // 現在の設定値を返す
		mBluePrintString.add(new String(BlueprintStr));
		BlueprintStr = m_prefGame.getString(mContext, blueprintKey4, BlueprintStr); // 現在の設定値を返す
		mBluePrintString.add(new String(BlueprintStr));
		BlueprintStr = m_prefGame.getString(mContext, blueprintKey5, BlueprintStr); // 現在の設定値を返す
		mBluePrintString.add(new String(BlueprintStr));

	}

	/**
	 * Restores the snapshot saved at the end of day nDay, so play can restart from the day after
	 * it. Returns false and changes no state flags when no snapshot exists for nDay.
	 */
	public boolean loadDayPreferences(int nDay) {
		boolean ret = false;

		// Runs even when no snapshot exists, removing saved tweets whose IDs are (nDay + 1) * 1000
		// or more; for nDay 2 that is every ID from 3000 upward.
		deleteDayTweet(nDay + 1);	//翌日以降の保存ツイートを全て削除

		if (saveState.contains(SaveState.getByIndex(nDay))) {
			// --- 各状態をリセット
			gameState1 = EnumSetConverter.convertToEnumSet(GameState1.class, GameState1.values(), 0);
			gameState2 = EnumSetConverter.convertToEnumSet(GameState2.class, GameState2.values(), 0);
			gameState3 = EnumSetConverter.convertToEnumSet(GameState3.class, GameState3.values(), 0);
			gameState4 = EnumSetConverter.convertToEnumSet(GameState4.class, GameState4.values(), 0);
			gameState5 = EnumSetConverter.convertToEnumSet(GameState5.class, GameState5.values(), 0);
			gameState6 = EnumSetConverter.convertToEnumSet(GameState6.class, GameState6.values(), 0);
			gameState7 = EnumSetConverter.convertToEnumSet(GameState7.class, GameState7.values(), 0);
			pointState = EnumSetConverter.convertToEnumSet(PointState.class, PointState.values(), 0);

			// Only system, item and tweet states are kept per day; the day flag sets and points
			// were emptied above and start fresh.
			int nState = m_prefGame.getInt(mContext, systemStateKey + String.valueOf(nDay), 0); // 現在の設定値を返す
			systemState = EnumSetConverter.convertToEnumSet(SystemState.class, SystemState.values(), nState);

			nState = m_prefGame.getInt(mContext, itemStateKey + String.valueOf(nDay), 0); // 現在の設定値を返す
			itemState = EnumSetConverter.convertToEnumSet(ItemState.class, ItemState.values(), nState);

			nState = m_prefGame.getInt(mContext, tweetStateKey + String.valueOf(nDay), 0); // 現在の設定値を返す
			tweetState = EnumSetConverter.convertToEnumSet(TweetState.class, TweetState.values(), nState);

			ret = true;
		}

		return ret;
	}

	/**
	 * Copies every persisted field to PrefUtil on a new thread. The thread locks the instance, so
	 * it runs only after any synchronized method that called it has returned, and it writes the
	 * values current at that moment rather than at the call.
	 */
	public void savePreferences() {
		// バックグラウンドで保存する
		if (isAppAlive == true) {
			// Each call starts its own thread, so frequent callers such as removeTweet can queue
			// several saves, which then run one at a time on the monitor.
			Thread thread = new Thread(new Runnable() {
				public void run() { synchronized (GameManager.this) {
					// アプリ情報ファイル
					m_prefApp.putBoolean(mContext, isFirstRunKey, isFirstRun); // 値を書き込む
					m_prefApp.putBoolean(mContext, isPurchasedKey, isPurchased); // 値を書き込む
					m_prefApp.putBoolean(mContext, isExpiredKey, isExpired); // 値を書き込む
					m_prefApp.putBoolean(mContext, disableSoundKey, disableSound); // 値を書き込む
					m_prefApp.putBoolean(mContext, disableBGMKey, disableBGM); // 値を書き込む
					m_prefApp.putInt(mContext, gameVersionKey, mVersion); // 値を書き込む
					m_prefApp.putBoolean(mContext, disableBGMonTsubuyakiKey, disableBGMonTsubuyaki); // 値を書き込む
					m_prefApp.putInt(mContext, soundLevelKey, mSoundLevel); // 値を書き込む
					m_prefApp.putInt(mContext, bgmLevelKey, mBGMLevel); // 値を書き込む

					// ゲーム情報ファイル
					m_prefGame.putInt(mContext, gameScoreKey, mScore); // 値を書き込む
					m_prefGame.putLong(mContext, gameTodayDateKey, mTodayDate); // 値を書き込む
					m_prefGame.putInt(mContext, todayKey, mToday); // 値を書き込む
					m_prefGame.putString(mContext, playerNameKey, mPlayerName); // 値を書き込む

					int state = EnumSetConverter.convertToInt(gameState1);
					m_prefGame.putInt(mContext, gameState1Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState2);
					m_prefGame.putInt(mContext, gameState2Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState3);
					m_prefGame.putInt(mContext, gameState3Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState4);
					m_prefGame.putInt(mContext, gameState4Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState5);
					m_prefGame.putInt(mContext, gameState5Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState6);
					m_prefGame.putInt(mContext, gameState6Key, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(gameState7);
					m_prefGame.putInt(mContext, gameState7Key, state); // 値を書き込む

					state = EnumSetConverter.convertToInt(systemState);
					m_prefGame.putInt(mContext, systemStateKey, state); // 値を書き込む

					state = EnumSetConverter.convertToInt(itemState);
					m_prefGame.putInt(mContext, itemStateKey, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(pointState);
					m_prefGame.putInt(mContext, pointStateKey, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(saveState);
					m_prefGame.putInt(mContext, saveStateKey, state); // 値を書き込む
					state = EnumSetConverter.convertToInt(tweetState);
					m_prefGame.putInt(mContext, tweetStateKey, state); // 値を書き込む
					m_prefGame.putIntegerArray(mContext, savedTweetKey, mSavedTweets); // 値を書き込む
					m_prefGame.putIntegerArray(mContext, usedHintKey, mUsedHint); // 値を書き込む
					m_prefGame.putIntegerArray(mContext, clearPuzzleKey, mClearPuzzle); // 値を書き込む
					m_prefApp.putInt(mContext, hintRestKey, mHintRest); // 値を書き込む

					//設計図
					if (mBluePrintString != null) {
						// Each blueprint key is written only when the list has that many entries,
						// so a shorter list leaves the higher keys as they were stored before.
						if (mBluePrintString.size() > 0)
							m_prefGame.putString(mContext, blueprintKey1, mBluePrintString.get(0)); // 値を書き込む
						if (mBluePrintString.size() > 1)
							m_prefGame.putString(mContext, blueprintKey2, mBluePrintString.get(1)); // 値を書き込む
						if (mBluePrintString.size() > 2)
							m_prefGame.putString(mContext, blueprintKey3, mBluePrintString.get(2)); // 値を書き込む
						if (mBluePrintString.size() > 3)
							m_prefGame.putString(mContext, blueprintKey4, mBluePrintString.get(3)); // 値を書き込む
						if (mBluePrintString.size() > 4)
							m_prefGame.putString(mContext, blueprintKey5, mBluePrintString.get(4)); // 値を書き込む
					}
				}}
			});
			thread.start();
		}
	}

	/**
	 * Writes the end-of-day snapshot of system, item and tweet states under keys suffixed with
	 * nDay, only the first time for that day, then marks it in saveState and clears the points.
	 */
	public void saveDayPreferences(int nDay) {
		if (isAppAlive == true) {
			if (saveState.contains(SaveState.getByIndex(nDay)) == false) {
				int state = EnumSetConverter.convertToInt(systemState);
				// These three puts run on the caller's thread right away; only the savePreferences
				// call at the end goes to the background.
				m_prefGame.putInt(mContext, systemStateKey + String.valueOf(nDay), state); // 値を書き込む
				state = EnumSetConverter.convertToInt(itemState);
				m_prefGame.putInt(mContext, itemStateKey + String.valueOf(nDay), state); // 値を書き込む
				state = EnumSetConverter.convertToInt(tweetState);
				m_prefGame.putInt(mContext, tweetStateKey + String.valueOf(nDay), state); // 値を書き込む

				saveState.add(SaveState.getByIndex(nDay));

				// Points reset at every day boundary, so they count only within one day.
				pointState = EnumSetConverter.convertToEnumSet(PointState.class, PointState.values(), 0);

				savePreferences();
			}
		}
	}

	/**
	 * Stores null under the last-view key, so loadLastView then returns null until saveLastView is
	 * called again.
	 */
	public void clearViewHistory() {
		m_prefApp.putClass(mContext, lastViewKey, null); // 値を書き込む
	}

	/**
	 * Stores the class of the most recently shown screen so loadLastView can return it later.
	 */
	public void saveLastView(Class<?> cs) {
		m_prefApp.putClass(mContext, lastViewKey , cs); // 値を書き込む
	}

	/**
	 * Returns the stored screen class, or null when none is stored or clearViewHistory has run.
	 */
	public Class<?> loadLastView() {
		Class<?> cs = m_prefApp.getClass(mContext, lastViewKey, null); // 現在の設定値を返す
		return cs;
	}

	private void setTodayDate() {
		Date date = new Date();
		mTodayDate = date.getTime();
	}

	/**
	 * Restarts the calendar at day 1 from now; checkGameOver compares this timestamp's date with
	 * the current date.
	 */
	private void initTime() {
		mToday = 1;
		setTodayDate();
		savePreferences();
	}
	
	/**
	 * Advancing a day also grants one more hint, and the new timestamp means the next day change
	 * is counted from now.
	 */
	private void incrementDay() {
		mToday++;
		mHintRest++;
		setTodayDate();
		savePreferences();
	}

	public int getHintRest() {
		return mHintRest;
	}

	/**
	 * add may be negative; there is no lower bound, so the count can go below zero.
	 */
	public int addHintRest(int add) {
		mHintRest += add;
		savePreferences();
		return mHintRest;
	}

	//ツイートも含め全ての状態をリセットする
	private void clearGameData() {
		// --- 時間リセット
		initTime();
		// --- 各状態をリセット
		gameState1 = EnumSetConverter.convertToEnumSet(GameState1.class, GameState1.values(), 0);
		// Full wipe: day reset, every state set emptied, blueprints set to five empty strings,
		// player name cleared, tweets reloaded from day 1 and hints reloaded; the two resetAll
		// calls at the end then erase stored preference values.
		gameState2 = EnumSetConverter.convertToEnumSet(GameState2.class, GameState2.values(), 0);
		gameState3 = EnumSetConverter.convertToEnumSet(GameState3.class, GameState3.values(), 0);
		gameState4 = EnumSetConverter.convertToEnumSet(GameState4.class, GameState4.values(), 0);
		gameState5 = EnumSetConverter.convertToEnumSet(GameState5.class, GameState5.values(), 0);
		gameState6 = EnumSetConverter.convertToEnumSet(GameState6.class, GameState6.values(), 0);
		gameState7 = EnumSetConverter.convertToEnumSet(GameState7.class, GameState7.values(), 0);
		
		
		systemState = EnumSetConverter.convertToEnumSet(SystemState.class, SystemState.values(), 0);

		itemState = EnumSetConverter.convertToEnumSet(ItemState.class, ItemState.values(), 0);
		pointState = EnumSetConverter.convertToEnumSet(PointState.class, PointState.values(), 0);
		saveState = EnumSetConverter.convertToEnumSet(SaveState.class, SaveState.values(), 0);
		tweetState = EnumSetConverter.convertToEnumSet(TweetState.class, TweetState.values(), 0);

		//設計図
		if (mBluePrintString != null) {
			// Five empty strings rather than an empty list, so savePreferences writes all five
			// blueprint keys.
			mBluePrintString.clear();
			mBluePrintString.addAll(Collections.nCopies(5, ""));
		}

		//プレイヤー名も消す
		mPlayerName = null;
		
		// Deletes every tweet sent on day 1 or later from the content provider and loads them
		// again on a background thread.
		clearAndLoadTweet(1);
		loadHintMessage();
		clearViewHistory();

		savePreferences();

		// --- PrefUtilクラスの設定値をすべて削除。
		m_prefGame.resetAll(mContext);

		// A PrefUtil made with the no-argument constructor also has its values erased, in addition
		// to the game file above.
		PrefUtil prefApp = new PrefUtil();
		prefApp.resetAll(mContext);
	}

	/**
	 * Jumps straight to day nDay with empty day flags and with the items a player would normally
	 * hold on that day; systemState is left as it was, apart from endOpening being added for day
	 * 2.
	 */
	void restartFromDayDebug(int nDay) {
		// --- 時間リセット
		mToday = nDay;
		setTodayDate();

		// --- 全ステートの初期化
		gameState1 = EnumSetConverter.convertToEnumSet(GameState1.class, GameState1.values(), 0);
		gameState2 = EnumSetConverter.convertToEnumSet(GameState2.class, GameState2.values(), 0);
		gameState3 = EnumSetConverter.convertToEnumSet(GameState3.class, GameState3.values(), 0);
		gameState4 = EnumSetConverter.convertToEnumSet(GameState4.class, GameState4.values(), 0);
		gameState5 = EnumSetConverter.convertToEnumSet(GameState5.class, GameState5.values(), 0);
		gameState6 = EnumSetConverter.convertToEnumSet(GameState6.class, GameState6.values(), 0);
		gameState7 = EnumSetConverter.convertToEnumSet(GameState7.class, GameState7.values(), 0);

		itemState = EnumSetConverter.convertToEnumSet(ItemState.class, ItemState.values(), 0);
		pointState = EnumSetConverter.convertToEnumSet(PointState.class, PointState.values(), 0);
		saveState = EnumSetConverter.convertToEnumSet(SaveState.class, SaveState.values(), 0);
		tweetState = EnumSetConverter.convertToEnumSet(TweetState.class, TweetState.values(), 0);

		clearAndLoadTweet(1);

		// --- アイテムのセット（後の日ほど前の日のアイテムも含む）
		switch (mToday) {
		// Day 2 gets only the first day's memo and the rope, plus the opening marked as seen.
		case 2:
			itemState.add(ItemState.day1Memo);
			itemState.add(ItemState.Rope);
			systemState.add(SystemState.endOpening);
			break;
		// Days 5 to 7 fall through to the day 4 and day 3 cases, so later days get every earlier
		// item; for example day 6 ends with circuitBlock1 to circuitBlock5, circuitBoard, manual
		// and Rope.
		case 5:
		case 6:
		case 7:
			itemState.add(ItemState.circuitBlock5);
		case 4:
			itemState.add(ItemState.circuitBlock4);
		case 3:
			itemState.add(ItemState.circuitBlock3);
			itemState.add(ItemState.circuitBlock2);
			itemState.add(ItemState.circuitBlock1);
			itemState.add(ItemState.circuitBoard);
			itemState.add(ItemState.manual);
			itemState.add(ItemState.Rope);
			break;
		default:
			break;
		}

		clearViewHistory();
		loadHintMessage();

		savePreferences();
	}

	void setPlayerName(String name) {
		mPlayerName = name;
		savePreferences();
	}

	/**
	 * Builds the player's inventory by walking every item name in item.xml and keeping those whose
	 * ItemState at the same index is held; returns an empty list when the XML was never set up.
	 */
	public ArrayList<Item> getAvairableItemArray() {
		ArrayList<Item> items = new ArrayList<Item>();
		Item item;

		if (itemStrXml != null) {
			for (int i = 0; i < itemStrXml.size(); i++) {
				// Each index i is both the position of the name in item.xml and the ordinal used
				// by isItemEnable, so the XML needs no more entries than ItemState has constants.
				if (isItemEnable(i) == true) {
					item = new Item(i, itemStrXml.getString(i));
					items.add(item);
				}
			}
		}
		return items;
	}

	public int getUsersNum() {
		return userNum;
	}

	/**
	 * Entries 10 to 16 of the image table all hold the same drawable; an index of 17 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int getUserImage(int index) {
		return userImages[index];
	}

	/**
	 * Returns null when setupUsers has not run.
	 */
	public User getUserInfo(int index) {
		User user = null;

		if (usersXml != null) {
			user = usersXml.getUser(index);
		}
		return user;
	}

	public String getItemName(int index) {
		String str = null;

		if (itemStrXml != null) {
			str = itemStrXml.getString(index);
		}
		return str;
	}

	public boolean isItemEnable(int item) {
		return itemState.contains(ItemState.getByIndex(item));
	}

	/**
	 * Reuses the existing XmlUtil on later calls; parse or read failures are only printed, so the
	 * item names may be missing afterwards.
	 */
	public void setupItemStr(String xmlpath) {
		if (itemStrXml == null) {
			itemStrXml = new XmlUtil();
		}
		try {
			itemStrXml.initXml(mContext, xmlpath);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lazy creation as setupItemStr; any error handling is left to UserXmlUtil.
	 */
	public void setupUsers(String xmlpath) {
		if (usersXml == null) {
			usersXml = new UserXmlUtil();
		}
		usersXml.initXml(mContext, xmlpath);
	}

	public static GameManager getInstance() {
		return instance;
	}

	/**
	 * Starts the game-over screen from the application context, which requires
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void doGameOver() {
		Intent intent = new Intent(mContext, GameOverActivity.class);
		// NO_HISTORY keeps the game-over screen off the back stack once the user leaves it, and
		// CLEAR_TOP removes activities above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	public boolean mGameOver = false;

	/**
	 * Returns the current time in milliseconds and, as a side effect, runs checkGameOver until a
	 * game over has been raised once; callers such as getTimeNow and addStoryTweet can therefore
	 * trigger a day advance or the game-over screen.
	 */
	public long getNowDate() {
		Date date = new Date();
		long nowDate = date.getTime();

		if (mGameOver == false) {
			if (checkGameOver()) {
				mGameOver = true;
				doGameOver();
			}
		}
		return nowDate;
	}

	public int getToday() {
		return mToday;
	}

	/**
	 * Packs the day and clock into digits, for example day 3 at 14:05:09 gives "3140509".
	 */
	public String GetTimeString() {
		Calendar c = Calendar.getInstance();
		long nowDate = getNowDate();
		c.setTimeInMillis(nowDate);
		String strRet = String.format("%01d%02d%02d%02d", getToday(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		c.clear();
		return strRet;
	}

	//時*100+分の形式の時刻
	public int getTimeNow100() {
		// Hours times 100 plus minutes, so 14:05 gives 1405; the tweet send times use this same
		// form.
		long nowDate = getNowDate();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nowDate);
		int nTime = 100 * c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE);
		c.clear();
		return nTime;
	}

	/**
	 * Minutes since midnight: 14:05 gives 60 * 14 + 5 = 845.
	 */
	public int getTimeNow() {
		long nowDate = getNowDate();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nowDate);
		int nTime = 60 * c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE);
		c.clear();
		return nTime;
	}

	/**
	 * Formats an in-game timestamp in 12-hour style: nDay 3 at hour 14, minute 5 gives "27 Aug
	 * 2:05 pm"; hour 0 shows as 12 am and hour 12 as 12 pm.
	 */
	public String getTimeStrLong(int nDay, int nHour, int nMinute) {
		String strTime = "";
		// Day 1 maps to the 25th, so each game day is one calendar day after that.
		String strDate = String.format("%02d Aug", (25 + nDay - 1));
		if (nHour >= 12) {
			strTime = String.format("%s %d:%02d pm", strDate, ((nHour > 12) ? (nHour - 12) : (nHour)), nMinute);
		} else {
			strTime = String.format("%s %d:%02d am", strDate, ((nHour == 0) ? (12) : (nHour)), nMinute);
		}

		return strTime;
	}

	/**
	 * Despite the name, this always leaves the expired flag false and saves it.
	 */
	public void setExpired() {
		//期限切れは解除
		isExpired = false;
		savePreferences();
	}

	/**
	 * Decides at the first call on a later calendar date than the day's start: an unfinished day
	 * means game over (true), while a finished day below 7 is snapshotted and the next day begins.
	 * Calls on the same date always return false.
	 */
	public boolean checkGameOver() {

		boolean result = false;

		Date date = new Date();
		long nowTime = date.getTime();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nowTime);
		// Dates become year * 10000 + month * 100 + day so they compare as plain ints; month 8,
		// day 5 adds 805 to the year part, and time of day is ignored.
		int nNowDate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		c.setTimeInMillis(mTodayDate);
		int nTodayDate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);

		c.clear();

		//同じ日はゲームオーバーなし
		if (nNowDate > nTodayDate) {

			// When a day's clear flag is missing, result is set and control falls into the next
			// cases, which can only keep it true or break, so the method returns true. A present
			// flag breaks with result false; mToday outside 1 to 7 returns false at once.
			switch (mToday) {
			case 1:
				if (gameState1.contains(GameState1.clear) == false)
					result = true;
				else
					break;
			case 2:
				if (gameState2.contains(GameState2.clear) == false)
					result = true;
				else
					break;
			case 3:
				if (gameState3.contains(GameState3.clear) == false)
					result = true;
				else
					break;
			case 4:
				if (gameState4.contains(GameState4.clear) == false)
					result = true;
				else
					break;
			case 5:
				if (gameState5.contains(GameState5.clear) == false)
					result = true;
				else
					break;
			case 6:
				if (gameState6.contains(GameState6.clear) == false)
					result = true;
				else
					break;
			case 7:
				if (gameState7.contains(GameState7.gameClear) == false)
					result = true;
				else
					break;
			default:
				return result;
			}

			//全ゲームのクリア情報を保存
			if (result == false) {
				// Day 7 has no next day, so clearing it only returns false. Otherwise the snapshot
				// is taken before incrementDay, so saveState for day N holds the state at the
				// moment day N was finished.
				if (mToday < 7) {
					//翌日を開始
					saveDayPreferences(mToday);
					incrementDay();
					loadDayTweet();
					loadHintMessage();
				}
			}
		}
		return result;
	}

	/**
	 * Always returns an empty string; hint text comes from getHintMessage instead.
	 */
	public String getHint(Context ctx) {
		String str = "";
		return str;
	}

	//前日の保存状態から現在の日をやり直す
	synchronized public void retryGameData() {
		// Replays the current day: from day 2 on, it restores the snapshot taken when the previous
		// day was finished and removes tweets of this day and later; on day 1 it wipes everything.
		// Each retry adds 5 to the penalty and restarts the day's clock.
		if (mToday > 1) {
			// 各ゲーム開始時リストのクリア
			if (mBluePrintString != null) {
				mBluePrintString.clear();
				mBluePrintString.addAll(Collections.nCopies(5, ""));
			}
			// Restores state from the end of the previous day; for mToday 4 this reads the keys
			// suffixed with 3 and drops saved tweets with IDs of 4000 or more.
			loadDayPreferences(mToday - 1);
			clearAndLoadTweet(mToday);	//現在の日以降のツイートを削除して読み込み直す
			clearViewHistory();	//ゲーム履歴の消去

		} else {
			clearGameData();
			loadDayTweet();

		}
		setTodayDate();

		loadHintMessage();

		// Retry penalty read by getScore; after two retries mScore is 10 and the score becomes 90.
		mScore += 5;
		mGameOver = false;
		savePreferences();

	}

	/**
	 * Score is 100 minus penalties with a floor of 70: mScore 35 gives 65, which is raised to 70.
	 */
	public int getScore() {
		int sco = 100 - mScore;

		if (sco < 70)
			sco = 70;

		return sco;
	}

	/**
	 * Maps IDs 1 to 22 to sound assets under gamedata/sound and plays one of them once; any other
	 * ID returns after the previous sound has already been stopped.
	 */
	public void playSound(Context ctx, int nID) {
		// Reads the flag from the default shared preferences on each call rather than using the
		// disableSound field, so a settings change takes effect without reloading this object.
		boolean enabled = !(TweetPreferences.getDefaultSharedPreferences().getBoolean("disableSound", false));
		String strSound = "";
		if (enabled == true) {
			// Stopping first keeps a single effect player alive; a new effect cuts off the one
			// still playing.
			stopSound();

			switch (nID) {
			case 1:
				strSound = "getitem";
				break;
			case 2:
				strSound = "enabletweet";
				break;
			case 3:
				strSound = "door";
				break;
			case 4:
				strSound = "clear";
				break;
			case 5:
				strSound = "gameover";
				break;
			case 6:
				strSound = "doorheavy";
				break;
			case 7:
				strSound = "knock";
				break;
			case 8:
				strSound = "button";
				break;
			case 9:
				strSound = "electric";
				break;
			case 10:
				strSound = "movepiece";
				break;
			case 11:
				strSound = "phonecall";
				break;
			case 12:
				strSound = "phonering";
				break;
			case 13:
				strSound = "piecefit";
				break;
			case 14:
				strSound = "pushphone";
				break;
			case 15:
				strSound = "remember";
				break;
			case 16:
				strSound = "runaway";
				break;
			case 17:
				strSound = "siren";
				break;
			case 18:
				strSound = "startgingle";
				break;
			case 19:
				strSound = "switchon";
				break;
			case 20:
				strSound = "telcall";
				break;
			case 21:
				strSound = "hakushu";
				break;
			case 22:
				strSound = "treasure";
				break;
			default:
				return;
			}

			if (strSound.length() > 0) {
				try {

					// アセットから音楽ファイルをロードして再生可能な状態に
					String file = "gamedata/sound/" + strSound + ".m4a";
					AssetFileDescriptor afd = ctx.getAssets().openFd(file);
					mpSound = new MediaPlayer();
					mpSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					mpSound.prepare();

					// mSoundLevel 100 gives full volume 1.0f on both channels.
					mpSound.setVolume((float) mSoundLevel / 100.0f, (float) mSoundLevel / 100.0f);
					// 繰り返し再生しない
					mpSound.setLooping(false);

					// 再生開始
					mpSound.start();

				} catch (IllegalArgumentException | IllegalStateException | IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void stopSound() {
		if (mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
	}

	/**
	 * ID of the music currently loaded; 0 means none, which stopBGM guarantees.
	 */
	private int mBGMID;

	/**
	 * Starts looping music unless once is true; asking for the ID already playing does nothing, so
	 * screens can call this on every resume without restarting the track.
	 */
	public void playBGM(Context ctx, int nID, boolean once) {
		boolean enabled = !(TweetPreferences.getDefaultSharedPreferences().getBoolean("disableBGM", false));
		String strSound = "";

		if (enabled == true) {
			// A non-null player with the same ID means the requested track is already loaded, so
			// the call is skipped.
			if (mpBGM == null || nID != mBGMID) {
				stopBGM();

				mBGMID = nID;

				switch (nID) {
				case 1:
					strSound = "bgm01";
					break;
				case 2:
					strSound = "bgm02";
					break;
				case 3:
					strSound = "bgm03";
					break;
				case 4:
					strSound = "bgm04";
					break;
				case 5:
					strSound = "ground";
					break;
				case 6:
					strSound = "bgm05";
					break;
				case 7:
					strSound = "bgm06";
					break;
				case 8:
					strSound = "bgm07";
					break;
				// An unknown ID returns after stopBGM, so it silences the current music; mBGMID
				// keeps the unknown ID while mpBGM stays null.
				default:
					return;
				}

				if (strSound.length() > 0) {
					try {

						// アセットから音楽ファイルをロードして再生可能な状態に
						String file = "gamedata/sound/" + strSound + ".m4a";
						AssetFileDescriptor afd = ctx.getAssets().openFd(file);
						mpBGM = new MediaPlayer();
						mpBGM.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						mpBGM.prepare();

						mpBGM.setVolume((float) mBGMLevel / 100.0f, (float) mBGMLevel / 100.0f);
						// 一回だけでなければ繰り返し再生する
						mpBGM.setLooping((once == true ? false : true));

						// 再生開始
						mpBGM.start();

					} catch (IllegalArgumentException | IllegalStateException | IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void stopBGM() {
		if (mpBGM != null) {
			mpBGM.stop();
			mpBGM.release();
			mpBGM = null;
		}
		// Clearing the ID ensures the next playBGM call loads a track even when it asks for the
		// previous ID.
		mBGMID = 0;
	}

	/**
	 * Applies a changed mBGMLevel to the track already playing; tracks started later pick up the
	 * level in playBGM.
	 */
	public void changeBGMLevel() {
		if (mpBGM != null) {
			mpBGM.setVolume((float) mBGMLevel / 100.0f, (float) mBGMLevel / 100.0f);
		}
	}

	/**
	 * Linear search; val is unboxed for the comparison, so equal values match even when they are
	 * different Integer objects.
	 */
	public boolean isSavedTweet(int nID) {
		boolean ret = false;

		if (mSavedTweets != null) {
			int arrCount = mSavedTweets.size();
			for (int i = 0; i < arrCount; i++) {
				Integer val = mSavedTweets.get(i);
				// Integer compared with int unboxes val, so this is a value comparison.
				if (val == nID) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Removes saved tweets of day nDay and later, treating IDs at or above nDay * 1000 as
	 * belonging there; nDay 3 removes 3000, 3512 and so on, but keeps 2999.
	 */
	public void deleteDayTweet(int nDay) {
		if (mSavedTweets != null) {
			ArrayList<Integer> items = new ArrayList<Integer>();
			int arrCount = mSavedTweets.size();
			for (int i = 0; i < arrCount; i++) {
				Integer iItemID = mSavedTweets.get(i);
				// IDs are collected first because removeTweet deletes from the same list, which
				// would shift the indices of this loop.
				if (iItemID >= (nDay*1000)) {
					items.add(iItemID);
				}
			}
			arrCount = items.size();
			// Each removal starts its own background save.
			for (int i = 0; i < arrCount; i++) {
				Integer iItemID = items.get(i);
				removeTweet(iItemID);
			}
		}

	}

	/**
	 * New IDs go to the front, so the list runs newest first; an ID already saved is ignored.
	 */
	public void saveTweet(int nID) {
		if (isSavedTweet(nID) == false) {
			mSavedTweets.add(0, nID);
			savePreferences();
		}
	}

	/**
	 * Synchronized on the same monitor as the background threads, so it waits for a running save
	 * or tweet load; it removes only the first matching ID.
	 */
	synchronized public void removeTweet(int nID) {
		if (mSavedTweets != null) {
			int arrCount = mSavedTweets.size();
			for (int i = 0; i < arrCount; i++) {
				Integer iItemID = mSavedTweets.get(i);
				if (iItemID == nID) {
					mSavedTweets.remove(i);
					savePreferences();
					break;
				}
			}
		}
	}

	/**
	 * text is a format string; %s is replaced by the player name, and a null name prints as
	 * "null".
	 */
	public String getMessageTextWithPlayer(String text) {
		String strStr = String.format(text, mPlayerName);
		return strStr;
	}

	/**
	 * True while a tweet thread in loadDayTweet, addStoryTweet or clearAndLoadTweet is inside its
	 * locked block.
	 */
	public boolean mAccessingDB;

	/**
	 * On a worker thread, loads each day from 1 to mToday not yet marked in tweetState from its
	 * asset XML into the tweet content provider, marks it, then asks the tweet list screen, if one
	 * is registered, to reload.
	 */
	void loadDayTweet()
	{
		// バックグラウンドで読み込む
		Thread thread = new Thread(new Runnable() {

			public void run() { synchronized (GameManager.this) {
				mAccessingDB = true;
				ContentResolver twdb = mContext.getContentResolver();

				// Days already marked are skipped, so calling this repeatedly only adds days that
				// are new since the last load.
				for (int nDay = 1; nDay <= mToday; nDay++) {
					if (tweetState.contains(TweetState.getByIndex(nDay)) == false) {
						String strPath = String.format("gamedata/tweet/day%dtweet.xml", nDay);

						// --- 各ツイートに対して配信時間としてのIDを追加
						String strValue = "";
						// Declared outside the parse loop, so a text tag missing an attribute
						// reuses the value from the previous tag.
						Integer id = 0;
						Integer user = 0;
						Integer time = 0;

						Uri contentUri = TweetData.Tweets.CONTENT_URI;
						int nCount = 0;
						try {
							XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							InputStream fileInputStream = mContext.getAssets().open(strPath);
							xpp.setInput(fileInputStream, "UTF-8");

							int eventType = xpp.getEventType();
							ArrayList<ContentValues> cva = new ArrayList<ContentValues>();

							while (eventType != XmlPullParser.END_DOCUMENT) {
								if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("text")) {
									for (int i = 0; i < xpp.getAttributeCount(); i++) {
										if (xpp.getAttributeName(i).equalsIgnoreCase("id"))
											id = Integer.parseInt(xpp.getAttributeValue(i));
										else if (xpp.getAttributeName(i).equalsIgnoreCase("value"))
											strValue = xpp.getAttributeValue(i);
										else if (xpp.getAttributeName(i).equalsIgnoreCase("time"))
											time = Integer.parseInt(xpp.getAttributeValue(i));
										else if (xpp.getAttributeName(i).equalsIgnoreCase("user"))
											user = Integer.parseInt(xpp.getAttributeValue(i));
									}
									// inserts new values
									ContentValues values = new ContentValues();
									// sent is the day times 1000000 plus time times 100: day 2
									// with time 1430 gives 2143000. clearAndLoadTweet uses the
									// same day-times-1000000 boundary to delete by day.
									values.put("sent", (time * 100 + 1000000 * nDay));
									values.put("author_id", user);
									values.put("message", strValue);
									values.put("_id", id);
	
									cva.add(values);
									nCount++;
								}
								eventType = xpp.next();
							}
							fileInputStream.close();
							ContentValues[] valueArray = new ContentValues[cva.size()];
							cva.toArray(valueArray);
							twdb.bulkInsert(contentUri, valueArray);

						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						}
	
						// The day is marked loaded when at least one text tag was parsed, so an
						// empty or missing file is tried again on the next call.
						if (nCount > 0) {
							tweetState.add(TweetState.getByIndex(nDay));
						
							savePreferences();
						}
					}
				}
				mAccessingDB = false;

				// Reload runs through mHandler instead of on this worker thread.
				mHandler.post(new Runnable() {
					public void run() {

						if (mTweetList != null)
							mTweetList.Reload();

					}
				});

			}}
		});
		thread.start();

	}

	/**
	 * Inserts the story tweets from storytw with nID as three digits (nID 5 reads storytw005.xml),
	 * each timed relative to the current clock; it neither marks tweetState nor reloads the list.
	 */
	public void addStoryTweet(int nID) {
		// バックグラウンドで読み込む
		Thread thread = new Thread(new Runnable() {

			public void run() { synchronized (GameManager.this) {
				mAccessingDB = true;
				// nID is read inside the Runnable, so it must stay effectively final.
				String strPath = String.format("gamedata/tweet/storytw%03d.xml", nID);

				// --- 各ツイートに対して配信時間としてのIDを追加
				ContentResolver twdb = mContext.getContentResolver();
				String strValue = "";
				Integer id = 0;
				Integer user = 0;
				Integer time = 0;

				Uri contentUri = TweetData.Tweets.CONTENT_URI;

				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					InputStream fileInputStream = mContext.getAssets().open(strPath);
					xpp.setInput(fileInputStream, "UTF-8");

					int eventType = xpp.getEventType();
					ArrayList<ContentValues> cva = new ArrayList<ContentValues>();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("text")) {
							for (int i = 0; i < xpp.getAttributeCount(); i++) {
								if (xpp.getAttributeName(i).equalsIgnoreCase("id"))
									id = Integer.parseInt(xpp.getAttributeValue(i));
								else if (xpp.getAttributeName(i).equalsIgnoreCase("value"))
									strValue = xpp.getAttributeValue(i);
								else if (xpp.getAttributeName(i).equalsIgnoreCase("time"))
									time = Integer.parseInt(xpp.getAttributeValue(i));
								else if (xpp.getAttributeName(i).equalsIgnoreCase("user"))
									user = Integer.parseInt(xpp.getAttributeValue(i));
							}
							
							int nToday = getToday();
							// The file's time is an offset added to the current HHMM value; offset
							// 10 at 14:05 gives 1415, and on day 3 sent becomes 3141500, digits in
							// the same layout as GetTimeString.
							time = time + getTimeNow100();
							
							// inserts new values
							ContentValues values = new ContentValues();
							values.put("sent", (time * 100 + 1000000 * nToday));
							values.put("author_id", user);
							values.put("message", strValue);
							values.put("_id", id);

							cva.add(values);
						}
						eventType = xpp.next();
					}
					fileInputStream.close();
					ContentValues[] valueArray = new ContentValues[cva.size()];
					cva.toArray(valueArray);
					twdb.bulkInsert(contentUri, valueArray);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				mAccessingDB = false;

			}}
		});
		thread.start();

	}

	/**
	 * On a worker thread, deletes all tweets sent on day nDay or later, unmarks those days, and
	 * loads again every day up to mToday.
	 */
	void clearAndLoadTweet(int nDay)
	{
		// バックグラウンドで削除して読み込み直す
		Thread thread = new Thread(new Runnable() {

			public void run() { synchronized (GameManager.this) {
				mAccessingDB = true;
				ContentResolver twdb = mContext.getContentResolver();

				Uri contentUri = TweetData.Tweets.CONTENT_URI;
				SelectionAndArgs sa = new SelectionAndArgs();
				// Day nDay starts at nDay * 1000000 in sent, so nDay 3 selects "3000000" and
				// everything after it.
				String timeStr = String.format("%d", (nDay * 1000000));
				sa.addSelection("sent >= ?", new String[] { timeStr }, 1);
				twdb.delete(contentUri, sa.selection, sa.selectionArgs);
				// A load that ran before this delete has marked the deleted days; they are unmarked.
				tweetState.removeAll(EnumSet.range(TweetState.getByIndex(nDay), TweetState.day7));

				mAccessingDB = false;
				// Starts another thread, which waits for this block to release the monitor before
				// reinserting the unmarked days.
				loadDayTweet();
			}}
		});
		thread.start();

	}
	
	/**
	 * Decodes a bundled PNG and adds it to the device's image gallery through MediaStore; when
	 * opening or decoding fails the bitmap stays null and nothing is inserted.
	 */
	public void insertPictureToCameraRoll() {
		ContentResolver cr = mContext.getContentResolver();
		Bitmap marcusPic = null;
		try {
			InputStream picStream = mContext.getAssets().open("gamedata/image/marcus.png");
			marcusPic = BitmapFactory.decodeStream(picStream);
			picStream.close();
		} catch (OutOfMemoryError e) {
			// Out of memory while decoding returns silently with nothing inserted.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (marcusPic != null) {
			MediaStore.Images.Media.insertImage(cr, marcusPic, "marcus.png", null);
		}

	}

	/**
	 * Parses the hint XML for mToday into mHintList, only when the list was built for a different
	 * day; attribute values carry over between text tags just as in loadDayTweet.
	 */
	public void loadHintMessage() {
		if (mToday != mHintDay) {
			if (mHintList != null) {
				mHintList.clear();
			} else
				mHintList = new ArrayList<HintMessage>();

			String strPath = String.format("gamedata/hint/hint%d.xml", mToday);

			String strValue = "";
			String image = "";
			
			Integer id = 0;

			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				InputStream fileInputStream = mContext.getAssets().open(strPath);
				xpp.setInput(fileInputStream, "UTF-8");

				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("text")) {
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							if (xpp.getAttributeName(i).equalsIgnoreCase("id"))
								id = Integer.parseInt(xpp.getAttributeValue(i));
							else if (xpp.getAttributeName(i).equalsIgnoreCase("value"))
								strValue = xpp.getAttributeValue(i);
							else if (xpp.getAttributeName(i).equalsIgnoreCase("img"))
								image = xpp.getAttributeValue(i);
						}
						
						HintMessage hintMes = new HintMessage();
						hintMes.mID = id;
						hintMes.message = strValue;
						hintMes.image = image;
						
						mHintList.add(hintMes);
					}
					eventType = xpp.next();
				}
				fileInputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Set even when parsing failed, so a broken file is not retried until the day changes.
			mHintDay = mToday;
		}
	}
	
	/**
	 * Returns the hint with that ID for the current day's list, or null when it is not there.
	 */
	public HintMessage getHintMessage(int nID) {
		if (mHintList != null) {
			for (int i = 0; i < mHintList.size(); i++) {
				HintMessage message =  mHintList.get(i);
				if (message != null && message.mID == nID)
					return message;
			}
		}
		return null;
	}

	/**
	 * Same unboxing search as isSavedTweet, over the IDs of hints already revealed.
	 */
	public boolean isUsedHint(int nID) {
		boolean ret = false;

		if (mUsedHint != null) {
			int arrCount = mUsedHint.size();
			for (int i = 0; i < arrCount; i++) {
				Integer val = mUsedHint.get(i);
				if (val == nID) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * A hint costs one use only the first time; opening an already used hint again is free, and
	 * nothing is spent or recorded when no uses remain.
	 */
	public void setUseHint(int nID) {
		if (isUsedHint(nID) == false && mHintRest > 0) {
			mUsedHint.add(nID);
			mHintRest--;
			savePreferences();
		}
	}

	public boolean isCleardPuzzle(int nID) {
		boolean ret = false;

		if (mClearPuzzle != null) {
			int arrCount = mClearPuzzle.size();
			for (int i = 0; i < arrCount; i++) {
				Integer val = mClearPuzzle.get(i);
				if (val == nID) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * ID 0 is never recorded, and duplicates are ignored, so the list holds each cleared puzzle
	 * once.
	 */
	public void setClearPuzzle(int nID) {
		if (nID != 0 && isCleardPuzzle(nID) == false) {
			mClearPuzzle.add(nID);
			savePreferences();
		}
	}

	//パズルID
	public static final int PUZZLE_1_TILTBLOCK = 1000;
	/**
	 * Puzzle IDs are the day times 1000 plus a running index, so PUZZLE_4_PIANO is 4004, the fifth
	 * puzzle of day 4.
	 */
	public static final int PUZZLE_1_DOORDINING = 1001;

	public static final int PUZZLE_2_POLYOMINO = 2000;
	public static final int PUZZLE_2_CYLINDER= 2001;
	public static final int PUZZLE_2_LIGHTBOX= 2002;
	public static final int PUZZLE_2_RADIO= 2003;
	public static final int PUZZLE_2_TENKEY= 2004;
	public static final int PUZZLE_2_CIRCUIT= 2005;
	
	public static final int PUZZLE_3_ATTACHE= 3000;
	public static final int PUZZLE_3_MAP= 3001;
	public static final int PUZZLE_3_CIRCUIT= 3002;
	
	public static final int PUZZLE_4_SKELETON= 4000;
	public static final int PUZZLE_4_PLASTER= 4001;
	public static final int PUZZLE_4_BLACKBOARD= 4002;
	public static final int PUZZLE_4_SLIDE= 4003;
	public static final int PUZZLE_4_PIANO= 4004;
	public static final int PUZZLE_4_DONTOPEN= 4005;
	
	public static final int PUZZLE_5_WAREHOUSE= 5000;
	public static final int PUZZLE_5_BUTTON= 5001;
	public static final int PUZZLE_5_CIRCUIT= 5002;
	
	public static final int PUZZLE_6_TELEPHONE= 6000;
	public static final int PUZZLE_6_MATCHING= 6001;
	public static final int PUZZLE_6_SLIDE= 6002;
	public static final int PUZZLE_6_ROTATE= 6003;
	
	public static final int PUZZLE_7_BOMB= 7000;
	public static final int PUZZLE_7_POLYOMINO= 7001;
	public static final int PUZZLE_7_MATCHING= 7002;
	public static final int PUZZLE_7_CIRCUIT= 7003;

}
