/*
 * Plays Board through TestHost and checks its rules: a scored move and its refill, a two-step
 * chain, a swap that makes no row, and a far click. It also covers a game ended by having no move
 * or by the timer, the multiplier at the fiftieth gem, 50 deals, and a skill change during a game.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardTest
{
	TestHost mHost;

	@After
	public void Close()
	{
		if (mHost != null)
			mHost.Close();
	}

	@Test
	public void LegalSwapClearsItsRowScoresAndRefills() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		mHost.MakeMove(0, 4, 4);
		assertEquals(Board.STATE_READY, board.mState);
		// A row of three at step 1 with multiplier 1 earns 10 * 1 * 1 * 1 = 10.
		assertEquals(10, board.GetPoints());
		assertEquals(3, board.mGemsCleared);
		assertEquals(1, board.mTotalMoveCount);
		assertFalse(board.mFirstGameMove);
		int[] row = { 0, 4, 4, 3, 4, 5, 6, 0 };
		for (int c = 0; c < 8; c++)
			assertEquals(row[c], board.mGems[c][0]);
		mHost.WaitFor(() -> board.mDispPoints == 10);
	}

	@Test
	public void ChainReactionWithARowOfFourScoresAtStepTwo() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		// The new gems 3 3 3 line up with the 3 left in cell 3
		mHost.MakeMove(3, 3, 3, 0, 1, 2, 3);
		// The row of three earns 10 at step 1 and the row of four 10 * 2 * 2 = 40 at step 2, so
		// the move is worth 50 and its chain counts 1.
		assertEquals(10 + 10 * 2 * 2, board.GetPoints());
		assertEquals(50, board.mHighestScoringMove);
		assertEquals(1, board.mLongestChainReaction);
		assertEquals(7, board.mGemsCleared);
	}

	@Test
	public void SwapWithoutARowSwapsBackWithHelp() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		mHost.LayPattern();
		mHost.ClickCell(4, 4);
		mHost.ClickCell(4, 5);
		mHost.WaitFor(() -> mHost.mApplet.mDialogShowing);
		assertEquals(mHost.mApplet.mStrings[4], mHost.mApplet.mDialogHeader);
		assertEquals(Board.STATE_READY, board.mState);
		// After the swap back, both gems are where the pattern put them and no move is counted.
		assertEquals(TestHost.Pattern(4, 4), board.mGems[4][4]);
		assertEquals(TestHost.Pattern(4, 5), board.mGems[4][5]);
		assertEquals(0, board.mTotalMoveCount);
	}

	@Test
	public void ClickOnAGemNotAdjacentSelectsIt() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		mHost.ClickCell(1, 1);
		mHost.ClickCell(3, 2);
		// A click two cells away leaves the selection on the new cell and shows the mStrings[6]
		// help.
		assertEquals(3, board.mSelCol);
		assertEquals(2, board.mSelRow);
		assertEquals(Board.STATE_READY, board.mState);
		assertEquals(mHost.mApplet.mStrings[6], mHost.mApplet.mDialogHeader);
	}

	@Test
	public void NoMoreMovesEndsTheGameAndPlayAgainStartsANewOne() throws Exception
	{
		mHost = TestHost.Playing();
		Swapit applet = mHost.mApplet;
		Board board = applet.mBoard;
		// The new gems restore the pattern, which has no move
		mHost.MakeMove(0, 1, 2);
		mHost.WaitForGameOver();
		assertEquals(Board.STATE_GAME_OVER, board.mState);
		assertEquals(Swapit.BUTTONS_FOOTER, applet.mDialogButtonMode);
		assertEquals(3, board.mGemsCleared);
		assertEquals(10, board.mHighestScoringMove);
		assertEquals(0, board.mLongestChainReaction);
		assertTrue(board.mTotalGameTime >= 0);

		mHost.ClickButton(applet.mYesButton);
		assertFalse(applet.mDialogShowing);
		// showAds is 0: no ad comes between the games
		assertEquals(Swapit.STATE_PLAYING, applet.mState);
		assertEquals(Board.STATE_READY, board.mState);
		assertEquals(0, board.GetPoints());
	}

	@Test
	public void CaveInTimerRunningOutEndsTheGame() throws Exception
	{
		mHost = TestHost.Loaded();
		mHost.ClickButton(mHost.GetButton(11));
		Board board = mHost.mApplet.mBoard;
		assertEquals(2, mHost.mApplet.mSkillLevel);
		mHost.ClickButton(mHost.mApplet.mYesButton);
		mHost.WaitFor(() -> board.mTimer < Board.TIMER_FULL);
		synchronized (mHost.mApplet)
		{
			// With 2 left and skill 2 taking 1 a frame, the timer reaches 0 within two frames.
			board.mTimer = 2;
		}
		mHost.WaitFor(() -> board.mState == Board.STATE_TIME_UP);
		mHost.WaitForGameOver();
	}

	@Test
	public void FiftiethGemRaisesTheMultiplier() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		// 47 plus the move's three gems reaches 50: the multiplier becomes 2 and the count wraps
		// to 0.
		board.mBonus = 47;
		mHost.MakeMove(0, 4, 4);
		assertEquals(2, board.mMultiplier);
		assertEquals(0, board.mBonus);
		assertTrue(board.mBonusBannerLeft > 0);
	}

	@Test
	public void DealHasNoRowAndAMove() throws Exception
	{
		mHost = TestHost.Playing();
		Board board = mHost.mApplet.mBoard;
		synchronized (mHost.mApplet)
		{
			// NewGame is called straight away 50 times under the applet's monitor, and each deal
			// is checked for kinds in range, no three in a line, and a move.
			for (int i = 0; i < 50; i++)
			{
				board.NewGame();
				assertTrue(board.HasMove());
				for (int c = 0; c < 8; c++)
					for (int r = 0; r < 8; r++)
					{
						int kind = board.mGems[c][r];
						assertTrue(kind >= 0 && kind < Board.NUM_KINDS);
						assertFalse(c >= 2 && board.mGems[c - 1][r] == kind && board.mGems[c - 2][r] == kind);
						assertFalse(r >= 2 && board.mGems[c][r - 1] == kind && board.mGems[c][r - 2] == kind);
					}
			}
		}
	}

	@Test
	public void SkillChangeMidGameAsksFirst() throws Exception
	{
		mHost = TestHost.Playing();
		Swapit applet = mHost.mApplet;
		mHost.MakeMove(0, 4, 4);
		mHost.ClickButton(mHost.GetButton(11));
		assertEquals(Swapit.DIALOG_SKILL_CHANGE, applet.mDialogType);
		assertEquals(1, applet.mSkillLevel);

		// The skill changes only on Yes; the dialog that follows comes with the new game at skill
		// 2.
		mHost.ClickButton(applet.mYesButton);
		assertEquals(2, applet.mSkillLevel);
		mHost.WaitFor(() -> applet.mDialogShowing);
		assertEquals(applet.mStrings[35], applet.mDialogHeader);
		assertEquals(0, applet.mBoard.GetPoints());
		assertTrue(applet.mBoard.mFirstGameMove);
	}
}
