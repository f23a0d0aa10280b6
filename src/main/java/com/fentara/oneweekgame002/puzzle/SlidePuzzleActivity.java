package com.fentara.oneweekgame002.puzzle;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
public class SlidePuzzleActivity extends PuzzleActivity {
    public int m_nStage;
}
