/*
 * Shows a list of puzzle names grouped under day headings and opens the matching puzzle screen
 * when a row is tapped. The row's list position alone decides which activity starts. Puzzles that
 * appear on more than one day share one activity and receive a "stage" integer extra that tells
 * the rows apart. Pressing back opens TabHostActivity and closes this screen.
 */
package com.fentara.oneweekgame002.puzzle;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentara.oneweekgame002.BlueprintActivity;
import com.fentara.oneweekgame002.R;
import com.fentara.oneweekgame002.TabHostActivity;

//----- パズルテスト ------
public class PuzzleTestActivity extends ListActivity {

    //----- メソッド -----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzletest);
        //------ パズルの選択肢 -----
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add("■■■ 1日目 ■■■");
        adapter.add("食堂に入る");
        adapter.add("ティルトブロック");
        adapter.add("■■■ 2日目 ■■■");
        adapter.add("ラジオ");
        adapter.add("ポリオミノ");
        adapter.add("シリンダーボックス");
        adapter.add("ライトボックス");
        adapter.add("ガスタンクに入る");
        adapter.add("回路ブロック(モールス信号)");
        adapter.add("■■■ 3日目 ■■■");
        adapter.add("アタッシュケース");
        adapter.add("地図のルート");
        adapter.add("電話");
        adapter.add("回路ブロック(ボイスチェンジャー)");
        adapter.add("■■■ 4日目 ■■■");
        adapter.add("骸骨の絵合わせ");
        adapter.add("石膏像");
        adapter.add("スライドパズル");
        adapter.add("鍵盤パズル");
        adapter.add("開けてはいけない箱");
        adapter.add("黒板のパズル");
        adapter.add("■■■ 5日目 ■■■");
        adapter.add("倉の鍵");
        adapter.add("浄水場の鍵");
        adapter.add("設計図入力");
        adapter.add("回路ブロック(サイレン)");
        adapter.add("■■■ 6日目 ■■■");
        adapter.add("マッチングパズル");
        adapter.add("スライドパズル");
        adapter.add("回転パズル");
        adapter.add("■■■ 7日目 ■■■");
        adapter.add("爆弾の暗号");
        adapter.add("ポリオミノ");
        adapter.add("マッチングパズル");
        adapter.add("回路ブロック(スタンガン)");
        //------ リスト表示 -----
        ListView lv = (ListView)findViewById(android.R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserting or removing any adapter row moves every later position, so all case
                // labels after that row must be renumbered as well.
                switch(position) {
                    case 1:
                        startActivity(new Intent(PuzzleTestActivity.this, DoorDiningActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(PuzzleTestActivity.this, TiltBlockActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(PuzzleTestActivity.this, RadioActivity.class));
                        break;
                    case 5: {
                        // PolyominoActivity gets stage 0 here for the day-2 row and stage 1 at
                        // position 33 for the day-7 row.
                        Intent intent = new Intent(PuzzleTestActivity.this, PolyominoActivity.class);
                        intent.putExtra("stage", 0);
                        startActivity(intent);
                        }break;
                    case 6:
                        startActivity(new Intent(PuzzleTestActivity.this, CylinderPuzzleActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(PuzzleTestActivity.this, LightBoxActivity.class));
                        break;
                    case 8:
                        // Position 8 is the row "ガスタンクに入る", and it opens TenkeyActivity.
                        startActivity(new Intent(PuzzleTestActivity.this, TenkeyActivity.class));
                        break;
                    case 9: {
                        // CircuitBlockActivity serves four rows, with stage 0 at position 9, 1 at
                        // 14, 2 at 26 and 3 at 35.
                        Intent intent = new Intent(PuzzleTestActivity.this, CircuitBlockActivity.class);
                        intent.putExtra("stage", 0);        // モールス信号
                        startActivity(intent);
                        }break;
                    case 11:
                        startActivity(new Intent(PuzzleTestActivity.this, AttacheCaseActivity.class));
                        break;
                    case 12:
                        startActivity(new Intent(PuzzleTestActivity.this, MapPuzzleActivity.class));
                        break;
                    case 13:{
                        // TelephoneActivity gets stage 0 even though only one row opens it.
                        Intent intent = new Intent(PuzzleTestActivity.this, TelephoneActivity.class);
                        intent.putExtra("stage", 0);
                        startActivity(intent);
                        }break;
                    case 14: {
                        Intent intent = new Intent(PuzzleTestActivity.this, CircuitBlockActivity.class);
                        intent.putExtra("stage", 1);        // ボイスチェンジャー
                        startActivity(intent);
                        }break;
                    case 16:
                        startActivity(new Intent(PuzzleTestActivity.this, SkeletonPuzzleActivity.class));
                        break;
                    case 17:
                        startActivity(new Intent(PuzzleTestActivity.this, PlasterPuzzleActivity.class));
                        break;
                    case 18: {
                        // SlidePuzzleActivity gets stage 0 from the day-4 row and stage 1 from
                        // position 29 on day 6.
                        Intent intent = new Intent(PuzzleTestActivity.this, SlidePuzzleActivity.class);
                        intent.putExtra("stage", 0);        // スライドパズル
                        startActivity(intent);
                        }break;
                    case 19:
                        startActivity(new Intent(PuzzleTestActivity.this, PianoPuzzleActivity.class));
                        break;
                    case 20:
                        startActivity(new Intent(PuzzleTestActivity.this, DonotOpenBoxActivity.class));
                        break;
                    case 21:
                        startActivity(new Intent(PuzzleTestActivity.this, BlackBoardActivity.class));
                        break;
                    case 23:
                        // Positions 23 and 24, the two key rows on day 5, open
                        // WarehousePuzzleActivity and ButtonPuzzleActivity.
                        startActivity(new Intent(PuzzleTestActivity.this, WarehousePuzzleActivity.class));
                        break;
                    case 24:
                        startActivity(new Intent(PuzzleTestActivity.this, ButtonPuzzleActivity.class));
                        break;
                    case 25:
                        // BlueprintActivity belongs to the parent package and is imported, unlike
                        // the other puzzle activities.
                        startActivity(new Intent(PuzzleTestActivity.this, BlueprintActivity.class));
                        break;
                    case 26: {
                        Intent intent = new Intent(PuzzleTestActivity.this, CircuitBlockActivity.class);
                        intent.putExtra("stage", 2);        // サイレン
                        startActivity(intent);
                        }break;
                    case 28: {
                        // MatchingPuzzleActivity gets stage 0 from the day-6 row and stage 1 from
                        // position 34 on day 7.
                        Intent intent = new Intent(PuzzleTestActivity.this, MatchingPuzzleActivity.class);
                        intent.putExtra("stage", 0);
                        startActivity(intent);
                        }break;
                    case 29: {
                        Intent intent = new Intent(PuzzleTestActivity.this, SlidePuzzleActivity.class);
                        intent.putExtra("stage", 1);
                        startActivity(intent);
                        }break;
                    case 30:
                        startActivity(new Intent(PuzzleTestActivity.this, RotationPuzzleActivity.class));
                        break;
                    case 32:
                        startActivity(new Intent(PuzzleTestActivity.this, BombPuzzleActivity.class));
                        break;
                    case 33:{
                        Intent intent = new Intent(PuzzleTestActivity.this, PolyominoActivity.class);
                        intent.putExtra("stage", 1);
                        startActivity(intent);
                        }break;
                    case 34:{
                        Intent intent = new Intent(PuzzleTestActivity.this, MatchingPuzzleActivity.class);
                        intent.putExtra("stage", 1);
                        startActivity(intent);
                        }break;
                    case 35: {
                        Intent intent = new Intent(PuzzleTestActivity.this, CircuitBlockActivity.class);
                        intent.putExtra("stage", 3);        // スタンガン
                        startActivity(intent);
                        }break;
                }
            }
        });
    }//onCreate

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so the back key counts as handled and the default back behaviour does
        // not run.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) { //戻るキー
            // The tab screen is started explicitly, and finish then removes this activity, so it
            // is not left beneath the tab screen.
            startActivity(new Intent(PuzzleTestActivity.this, TabHostActivity.class));
            finish();
        }else{
            // Any key other than back goes to the normal ListActivity handling, and its result is
            // returned.
            ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
