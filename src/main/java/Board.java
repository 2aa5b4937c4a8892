/*
 * Runs one game on an 8x8 grid of gem kinds. Click picks two neighbouring cells, and UpdateFrame,
 * called once per frame, moves mState from swapping through clearing and falling back to ready. It
 * can instead end the game when no move is left or the timer runs out. StartClearing scores and
 * marks every row FindRows reports, RemoveCleared empties those cells and refills the columns, and
 * UpdateFalling looks for new rows once the gems land, so one move can clear in several steps.
 * Draw paints from the same fields.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Random;
import java.util.Vector;

/**
 * The game itself: an 8x8 board of gems that are swapped, cleared in rows of three or more,
 * and refilled from above.
 */
public class Board
{
	/**
	 * Cells are mGems[column][row], with row 0 at the top; falls move gems towards row 7.
	 */
	static final int COLS = 8;
	static final int ROWS = 8;
	static final int NUM_KINDS = 7;

	static final int STATE_READY = 0;
	static final int STATE_SWAPPING = 1;
	static final int STATE_SWAPPING_BACK = 2;
	static final int STATE_CLEARING = 3;
	static final int STATE_FALLING = 4;
	static final int STATE_NO_MOVES = 5;
	static final int STATE_TIME_UP = 6;
	static final int STATE_GAME_OVER = 7;

	// Geometry relative to the board origin (mX + 99, mY)
	static final int GRID_X = 22;
	static final int GRID_Y = 14;
	/**
	 * Cell (c, r) starts at GRID_X + 36c, GRID_Y + 33r in both Click and Draw, so column 2, row 1
	 * starts at (94, 47).
	 */
	static final int CELL_WIDTH = 36;
	static final int CELL_HEIGHT = 33;

	static final int SWAP_UPDATES = 8;
	static final int CLEAR_UPDATES = 20;
	static final int BANNER_UPDATES = 100;
	static final int POINTS_UPDATES = 40;
	static final int BONUS_FULL = 50;
	static final int MAX_MULTIPLIER = 5;
	/**
	 * Each frame takes mSkillLevel - 1 off the timer, so a full timer lasts 3000 frames at skill
	 * 2; each cleared gem adds 40, and below 600 the warning sound loops.
	 */
	static final int TIMER_FULL = 3000;
	static final int TIMER_LOW = 600;
	static final int TIMER_PER_GEM = 40;

	Swapit mApplet;
	String[] mStrings;
	Random mRandom = new Random();

	public int mState;
	int mUpdateCnt;
	int mStateCnt;

	// Gem kind per cell, -1 for a hole, and how far above its cell each gem is drawn
	int[][] mGems = new int[COLS][ROWS];
	/**
	 * Pixels above its cell at which each gem is drawn; UpdateFalling brings it down to 0.
	 */
	int[][] mFallOffset = new int[COLS][ROWS];
	int[][] mFallSpeed = new int[COLS][ROWS];
	boolean[][] mClearing = new boolean[COLS][ROWS];

	int mSelCol = -1;
	int mSelRow;
	int mSwapCol1, mSwapRow1, mSwapCol2, mSwapRow2;

	int mPoints;
	public int mDispPoints;
	public int mMovePoints;
	public int mMovePointsLife;
	int mStep;

	// Rising points of each cleared row: x, y, points, updates left
	Vector mRisingPoints = new Vector();

	int mBonus;
	int mMultiplier;
	int mBonusBannerLeft;
	int mTimer;
	/**
	 * Acted on only in STATE_READY or STATE_GAME_OVER, so a move in progress finishes first.
	 */
	boolean mNewGameRequested;

	public boolean mFirstGameMove;
	public int mTotalMoveCount;
	public int mTimePlayedAdd;
	public long mTimePeriodStart;
	public int mTotalGameTime;
	public int mGemsCleared;
	public int mLongestChainReaction;
	public int mHighestScoringMove;

	public Board(Swapit applet)
	{
		mApplet = applet;
		mStrings = applet.mStrings;
		NewGame();
	}

	public void NewGame()
	{
		mApplet.PreGame();

		mPoints = 0;
		mDispPoints = 0;
		mMovePoints = 0;
		mMovePointsLife = 0;
		mStep = 0;
		mRisingPoints.removeAllElements();
		mGemsCleared = 0;
		mLongestChainReaction = 0;
		mHighestScoringMove = 0;
		mBonus = 0;
		mMultiplier = 1;
		mBonusBannerLeft = 0;
		mTimer = TIMER_FULL;
		mSelCol = -1;
		mFirstGameMove = true;
		mNewGameRequested = false;
		mTimePlayedAdd = 0;
		mTimePeriodStart = System.currentTimeMillis();

		Deal();

		mApplet.StopSound(Res.SOUND_TIME);
		mState = STATE_READY;
		mApplet.mBoardDirty = true;
		mApplet.mSideBarDirty = true;

		int aSkill = mApplet.mSkillLevel;
		// The time warning shows once per skill level from skill 2 up, remembered at index skill -
		// 1; skill 1 has no timer and never shows it.
		if ((aSkill >= 2) && (!mApplet.mShownLevelIntro[aSkill - 1]))
		{
			mApplet.mShownLevelIntro[aSkill - 1] = true;
			mApplet.WarnAboutTime();
		}
	}

	public void RequestNewGame()
	{
		mNewGameRequested = true;
	}

	public int GetPoints()
	{
		return mPoints;
	}

	/**
	 * Deals a board with no row and at least one legal move.
	 */
	void Deal()
	{
		// Each gem is redrawn while it completes three with the two cells left of it or above it,
		// the only ones filled yet in this order, so no row is dealt; then the whole board is
		// redealt until it has a move.
		do
		{
			for (int c = 0; c < COLS; c++)
				for (int r = 0; r < ROWS; r++)
				{
					mFallOffset[c][r] = 0;
					mClearing[c][r] = false;
					do
						mGems[c][r] = mRandom.nextInt(NUM_KINDS);
					while (((c >= 2) && (mGems[c - 1][r] == mGems[c][r]) && (mGems[c - 2][r] == mGems[c][r])) ||
						((r >= 2) && (mGems[c][r - 1] == mGems[c][r]) && (mGems[c][r - 2] == mGems[c][r])));
				}
		}
		while (!HasMove());
	}

	int KindAt(int c, int r)
	{
		// Off the board reads as -1, like a hole, so runs stop at the edges.
		if ((c < 0) || (c >= COLS) || (r < 0) || (r >= ROWS))
			return -1;
		return mGems[c][r];
	}

	/**
	 * The length of the run of equal gems through (c, r) in the direction (dc, dr).
	 */
	int RunLength(int c, int r, int dc, int dr)
	{
		// Counts forward, then backward, with the cell itself once: kinds 2 2 2 in columns 3 to 5
		// give RunLength(4, r, 1, 0) = 3. Callers pass only gems, since a hole's -1 would keep
		// matching the off-board -1.
		int aKind = mGems[c][r];
		int aLength = 1;
		while (KindAt(c + dc * aLength, r + dr * aLength) == aKind)
			aLength++;
		for (int i = 1; KindAt(c - dc * i, r - dr * i) == aKind; i++)
			aLength++;
		return aLength;
	}

	boolean RowAt(int c, int r)
	{
		return (mGems[c][r] >= 0) && ((RunLength(c, r, 1, 0) >= 3) || (RunLength(c, r, 0, 1) >= 3));
	}

	void Swap(int c1, int r1, int c2, int r2)
	{
		int aKind = mGems[c1][r1];
		mGems[c1][r1] = mGems[c2][r2];
		mGems[c2][r2] = aKind;
	}

	/**
	 * Whether any swap of two neighbours would make a row.
	 */
	boolean HasMove()
	{
		// Each cell is paired with its right (d 0) and lower (d 1) neighbour, and only those two
		// cells are tested, since a new row must pass through one of them; the trial swap is
		// undone before returning.
		for (int c = 0; c < COLS; c++)
			for (int r = 0; r < ROWS; r++)
				for (int d = 0; d < 2; d++)
				{
					int c2 = c + 1 - d;
					int r2 = r + d;
					if ((c2 >= COLS) || (r2 >= ROWS))
						continue;
					Swap(c, r, c2, r2);
					boolean aRow = RowAt(c, r) || RowAt(c2, r2);
					Swap(c, r, c2, r2);
					if (aRow)
						return true;
				}
		return false;
	}

	/**
	 * Every row of three or more on the board, each as { column, row, dc, dr, length }.
	 */
	Vector FindRows()
	{
		Vector aRows = new Vector();
		// A gem in both a horizontal and a vertical run, as at the corner of an L, appears in two
		// entries and is scored in each.
		for (int d = 0; d < 2; d++)
		{
			int dc = 1 - d;
			int dr = d;
			for (int c = 0; c < COLS; c++)
				for (int r = 0; r < ROWS; r++)
				{
					int aKind = mGems[c][r];
					// Only the first gem of each run starts it
					if ((aKind < 0) || (KindAt(c - dc, r - dr) == aKind))
						continue;
					int aLength = RunLength(c, r, dc, dr);
					if (aLength >= 3)
						aRows.addElement(new int[] { c, r, dc, dr, aLength });
				}
		}
		return aRows;
	}

	public void Click(int x, int y)
	{
		if (mState != STATE_READY)
			return;

		// Needed because integer division rounds small negative offsets to 0, which would put x =
		// 10 in column 0.
		if ((x < GRID_X) || (y + 1 < GRID_Y))
			return;
		// The y + 1 moves each row edge up a pixel: row 1 starts at y = 46.
		int c = (x - GRID_X) / CELL_WIDTH;
		int r = (y + 1 - GRID_Y) / CELL_HEIGHT;
		if ((c >= COLS) || (r >= ROWS))
			return;

		mApplet.mBoardDirty = true;

		// A first click selects, the same cell deselects, a neighbour starts the swap, and any
		// other cell takes the selection and shows help.
		if (mSelCol < 0)
		{
			mApplet.PlaySound(Res.SOUND_GEM_SELECT);
			mSelCol = c;
			mSelRow = r;
		}
		else if ((c == mSelCol) && (r == mSelRow))
		{
			mSelCol = -1;
		}
		else if (Math.abs(c - mSelCol) + Math.abs(r - mSelRow) == 1)
		{
			mSwapCol1 = mSelCol;
			mSwapRow1 = mSelRow;
			mSwapCol2 = c;
			mSwapRow2 = r;
			mSelCol = -1;
			mState = STATE_SWAPPING;
			mStateCnt = 0;
		}
		else
		{
			mApplet.PlaySound(Res.SOUND_BAD);
			mSelCol = c;
			mSelRow = r;
			mApplet.GiveHelp(mStrings[6], mStrings[5], mStrings[0]);
		}
	}

	public void UpdateFrame()
	{
		if (mNewGameRequested && ((mState == STATE_READY) || (mState == STATE_GAME_OVER)))
		{
			NewGame();
			return;
		}

		if (mState == STATE_GAME_OVER)
			return;

		// Checked before anything below ends, so the last frame of an animation is drawn too
		if ((mState != STATE_READY) || (mSelCol >= 0) || (!mRisingPoints.isEmpty()) || (mBonusBannerLeft > 0) || (mApplet.mSkillLevel > 1))
			mApplet.mBoardDirty = true;
		mUpdateCnt++;
		mStateCnt++;

		if (mDispPoints < GetPoints())
		{
			// Closes an eighth of the gap each frame, at least 1: a gap of 50 adds 6, then 5 of
			// the 44 left.
			mDispPoints += Math.max(1, (GetPoints() - mDispPoints) / 8);
			mApplet.mSideBarDirty = true;
		}
		if (mMovePointsLife > 0)
		{
			mMovePointsLife--;
			mApplet.mSideBarDirty = true;
		}
		// Walked backwards so a removal skips no entry; each entry rises one pixel a frame for 40
		// frames.
		for (int i = mRisingPoints.size() - 1; i >= 0; i--)
		{
			int[] aPoints = (int[]) mRisingPoints.elementAt(i);
			aPoints[1]--;
			if (--aPoints[3] <= 0)
				mRisingPoints.removeElementAt(i);
		}
		if (mBonusBannerLeft > 0)
			mBonusBannerLeft--;

		if ((mApplet.mSkillLevel > 1) && (mState != STATE_NO_MOVES) && (mState != STATE_TIME_UP))
		{
			int aOldTimer = mTimer;
			mTimer = Math.max(0, mTimer - (mApplet.mSkillLevel - 1));
			if ((aOldTimer >= TIMER_LOW) && (mTimer < TIMER_LOW))
				mApplet.LoopSound(Res.SOUND_TIME);
			if (mTimer == 0)
			{
				mApplet.PlaySound(Res.SOUND_EXPLODE);
				mState = STATE_TIME_UP;
				mStateCnt = 0;
				return;
			}
		}

		switch (mState)
		{
		case STATE_SWAPPING:
			if (mStateCnt >= SWAP_UPDATES)
			{
				Swap(mSwapCol1, mSwapRow1, mSwapCol2, mSwapRow2);
				// Only the two swapped cells can hold a row, since a ready board has none.
				if (RowAt(mSwapCol1, mSwapRow1) || RowAt(mSwapCol2, mSwapRow2))
				{
					mFirstGameMove = false;
					mTotalMoveCount++;
					mStep = 0;
					StartClearing();
				}
				else
				{
					mApplet.PlaySound(Res.SOUND_BAD);
					// The gems go back at once; STATE_SWAPPING_BACK only animates the slide home.
					Swap(mSwapCol1, mSwapRow1, mSwapCol2, mSwapRow2);
					mState = STATE_SWAPPING_BACK;
					mStateCnt = 0;
				}
			}
			break;
		case STATE_SWAPPING_BACK:
			if (mStateCnt >= SWAP_UPDATES)
			{
				mState = STATE_READY;
				mApplet.GiveHelp(mStrings[4], mStrings[3], mStrings[0]);
			}
			break;
		case STATE_CLEARING:
			if (mStateCnt >= CLEAR_UPDATES)
				RemoveCleared();
			break;
		case STATE_FALLING:
			UpdateFalling();
			break;
		case STATE_NO_MOVES:
		case STATE_TIME_UP:
			if (mStateCnt >= BANNER_UPDATES)
			{
				mTotalGameTime = mTimePlayedAdd + (int) ((System.currentTimeMillis() - mTimePeriodStart) / 1000);
				mApplet.StopSound(Res.SOUND_TIME);
				mState = STATE_GAME_OVER;
				mApplet.ShowGameEnd();
			}
			break;
		}
	}

	/**
	 * Scores the rows on the board as the next step of the move and starts flashing them. Returns
	 * false when there is no row.
	 */
	boolean StartClearing()
	{
		// A row earns 10 * (length - 2) * step * multiplier: three at step 1 gives 10, four at
		// step 2 gives 40, and five at step 1 with multiplier 2 gives 60.
		Vector aRows = FindRows();
		if (aRows.isEmpty())
			return false;

		mStep++;
		// Reset only on the first step, so mMovePoints sums the whole chain.
		if (mStep == 1)
			mMovePoints = 0;

		boolean aBigRow = false;
		for (int i = 0; i < aRows.size(); i++)
		{
			int[] aRow = (int[]) aRows.elementAt(i);
			int aLength = aRow[4];
			int aPoints = 10 * (aLength - 2) * mStep * mMultiplier;
			mPoints += aPoints;
			mMovePoints += aPoints;
			if (aLength >= 4)
				aBigRow = true;

			for (int j = 0; j < aLength; j++)
				mClearing[aRow[0] + aRow[2] * j][aRow[1] + aRow[3] * j] = true;

			// The centre of the row, in board coordinates
			int aCenterX = GRID_X + CELL_WIDTH * aRow[0] + (CELL_WIDTH * (1 + aRow[2] * (aLength - 1))) / 2;
			int aCenterY = GRID_Y + CELL_HEIGHT * aRow[1] + (CELL_HEIGHT * (1 + aRow[3] * (aLength - 1))) / 2;
			mRisingPoints.addElement(new int[] { aCenterX, aCenterY, aPoints, POINTS_UPDATES });
		}

		mMovePointsLife = 100;
		mHighestScoringMove = Math.max(mHighestScoringMove, mMovePoints);
		mLongestChainReaction = Math.max(mLongestChainReaction, mStep - 1);
		mApplet.mSideBarDirty = true;

		if (mStep == 1)
			mApplet.PlaySound(aBigRow ? Res.SOUND_TRANSFER_BIG : Res.SOUND_TRANSFER);
		else
			mApplet.PlaySound(Res.SOUND_COMBO_1 + Math.min(mStep - 2, 4));

		mState = STATE_CLEARING;
		mStateCnt = 0;
		return true;
	}

	void RemoveCleared()
	{
		for (int c = 0; c < COLS; c++)
			for (int r = 0; r < ROWS; r++)
				if (mClearing[c][r])
				{
					mClearing[c][r] = false;
					mGems[c][r] = -1;
					mGemsCleared++;

					// Every 50 gems raise the multiplier, which stops at 5 while the count still
					// wraps and the banner still shows.
					if (++mBonus >= BONUS_FULL)
					{
						mBonus = 0;
						mMultiplier = Math.min(MAX_MULTIPLIER, mMultiplier + 1);
						mBonusBannerLeft = BANNER_UPDATES;
						mApplet.PlaySound(Res.SOUND_BONUS);
					}

					int aOldTimer = mTimer;
					mTimer = Math.min(TIMER_FULL, mTimer + TIMER_PER_GEM);
					if ((aOldTimer < TIMER_LOW) && (mTimer >= TIMER_LOW))
						mApplet.StopSound(Res.SOUND_TIME);
				}

		// The gems above each hole drop, and new ones enter from above the grid
		for (int c = 0; c < COLS; c++)
		{
			// From the bottom up, each gem moves to the lowest free row with an offset equal to
			// the pixels it fell, so it is first drawn where it was; a gem that does not move gets
			// 0.
			int aDest = ROWS - 1;
			for (int r = ROWS - 1; r >= 0; r--)
				if (mGems[c][r] >= 0)
				{
					mGems[c][aDest] = mGems[c][r];
					mFallOffset[c][aDest] = (aDest - r) * CELL_HEIGHT;
					aDest--;
				}
			// New gems stack just above the grid: with 2 holes both get offset 66, so rows 0 and 1
			// draw at y = -65 and -32 inside the clipped grid.
			int aHoles = aDest + 1;
			for (int r = aDest; r >= 0; r--)
			{
				mGems[c][r] = mRandom.nextInt(NUM_KINDS);
				mFallOffset[c][r] = aHoles * CELL_HEIGHT;
			}
			for (int r = 0; r < ROWS; r++)
				mFallSpeed[c][r] = 2;
		}

		mState = STATE_FALLING;
		mStateCnt = 0;
	}

	void UpdateFalling()
	{
		boolean aFalling = false;
		for (int c = 0; c < COLS; c++)
			for (int r = 0; r < ROWS; r++)
				if (mFallOffset[c][r] > 0)
				{
					// A 33-pixel fall at speeds 2, 3, 4 and up lands on the seventh frame.
					mFallOffset[c][r] = Math.max(0, mFallOffset[c][r] - mFallSpeed[c][r]);
					mFallSpeed[c][r] = Math.min(16, mFallSpeed[c][r] + 1);
					aFalling = true;
				}

		if (aFalling)
			return;

		mApplet.PlaySound(Res.SOUND_GEM_HIT);
		if (StartClearing())
			return;

		// The move is over
		if (HasMove())
			mState = STATE_READY;
		else
		{
			mApplet.PlaySound(Res.SOUND_GAME_OVER);
			mState = STATE_NO_MOVES;
			mStateCnt = 0;
		}
	}

	void DrawCentered(Graphics g, Image image, int x, int y)
	{
		g.drawImage(image, x - image.getWidth(null) / 2, y - image.getHeight(null) / 2, null);
	}

	public void Draw(Graphics g)
	{
		Res aRes = mApplet.mRes;
		int aX = mApplet.mX + 99;
		int aY = mApplet.mY;

		// Swapping gems slide between their two cells
		int aSwapDX = 0;
		int aSwapDY = 0;
		if ((mState == STATE_SWAPPING) || (mState == STATE_SWAPPING_BACK))
		{
			// The count runs 0 to 8 going out and 8 to 0 coming back, when the gems are already
			// home; halfway, a horizontal swap is 36 * 4 / 8 = 18 pixels out.
			int aCnt = (mState == STATE_SWAPPING) ? mStateCnt : SWAP_UPDATES - mStateCnt;
			aSwapDX = (mSwapCol2 - mSwapCol1) * CELL_WIDTH * aCnt / SWAP_UPDATES;
			aSwapDY = (mSwapRow2 - mSwapRow1) * CELL_HEIGHT * aCnt / SWAP_UPDATES;
		}

		Graphics aGridG = g.create(aX + GRID_X, aY + GRID_Y, CELL_WIDTH * COLS, CELL_HEIGHT * ROWS);
		for (int c = 0; c < COLS; c++)
			for (int r = 0; r < ROWS; r++)
			{
				int aKind = mGems[c][r];
				if (aKind < 0)
					continue;

				int aGemX = CELL_WIDTH * c + 2;
				int aGemY = CELL_HEIGHT * r + 1 - mFallOffset[c][r];
				if ((c == mSwapCol1) && (r == mSwapRow1) && (aSwapDX + aSwapDY != 0))
				{
					aGemX += aSwapDX;
					aGemY += aSwapDY;
				}
				else if ((c == mSwapCol2) && (r == mSwapRow2) && (aSwapDX + aSwapDY != 0))
				{
					aGemX -= aSwapDX;
					aGemY -= aSwapDY;
				}

				Image anImage = aRes.mImages[Res.IMAGE_GEM_1 + aKind];
				if ((c == mSelCol) && (r == mSelRow))
					anImage = aRes.mSunImages[aKind][(mUpdateCnt / 3) % 8];
				else if (mClearing[c][r] && ((mStateCnt / 4) % 2 == 0))
					anImage = aRes.mHiliteImages[aKind];
				aGridG.drawImage(anImage, aGemX, aGemY, null);
			}
		aGridG.dispose();

		if (mSelCol >= 0)
			g.drawImage(aRes.mImages[Res.IMAGE_SELECT], aX + GRID_X + CELL_WIDTH * mSelCol, aY + GRID_Y + CELL_HEIGHT * mSelRow, null);

		for (int i = 0; i < mRisingPoints.size(); i++)
		{
			int[] aPoints = (int[]) mRisingPoints.elementAt(i);
			String aDigits = "" + aPoints[2];
			// Digits are 14 pixels apart, so starting 7 pixels per digit left of the row centre
			// centres the number.
			int aDigitX = aX + aPoints[0] - aDigits.length() * 7;
			for (int j = 0; j < aDigits.length(); j++)
				g.drawImage(aRes.mNumberImages[aDigits.charAt(j) - '0'], aDigitX + j * 14, aY + aPoints[1] - 10, null);
		}

		// The bottom strip: bonus meter, and the cave-in timer on skills 2 and 3
		g.setColor(Color.white);
		g.drawRect(aX + 10, aY + 285, 160, 10);
		g.setColor(new Color(64, 200, 96));
		// 25 bonus gems fill 159 * 25 / 50 = 79 pixels.
		g.fillRect(aX + 11, aY + 286, 159 * mBonus / BONUS_FULL, 9);
		if (mMultiplier >= 2)
			g.drawImage(aRes.mImages[Res.IMAGE_BONUS_2 + mMultiplier - 2], aX + 174, aY + 283, null);

		if (mApplet.mSkillLevel > 1)
		{
			g.drawImage(aRes.mImages[Res.IMAGE_SKULL], aX + 210, aY + 282, null);
			g.setColor(Color.white);
			g.drawRect(aX + 228, aY + 285, 96, 10);
			g.setColor((mTimer < TIMER_LOW) ? Color.red : new Color(255, 200, 64));
			// A timer of 1500 fills 95 * 1500 / 3000 = 47 pixels, drawn red below 600.
			g.fillRect(aX + 229, aY + 286, 95 * mTimer / TIMER_FULL, 9);
		}

		int aCenterX = aX + GRID_X + CELL_WIDTH * COLS / 2;
		int aCenterY = aY + GRID_Y + CELL_HEIGHT * ROWS / 2;
		if (mBonusBannerLeft > 0)
			DrawCentered(g, aRes.mImages[Res.IMAGE_BONUS], aCenterX, aCenterY);
		if (mState == STATE_NO_MOVES)
			DrawCentered(g, aRes.mImages[Res.IMAGE_NO_MOVES], aCenterX, aCenterY);
		else if (mState == STATE_TIME_UP)
			DrawCentered(g, aRes.mImages[Res.IMAGE_TIME_UP], aCenterX, aCenterY);
	}
}
