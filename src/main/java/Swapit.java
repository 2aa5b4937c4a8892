/*
 * Runs the applet shell of a puzzle game: screens, dialogs, buttons, sound and ads, while Board
 * holds the play itself. The game uses a fixed 434x298 area centered inside whatever size the page
 * gives the applet. init reads page parameters, checks the hosting page, builds fonts and the
 * offscreen image mImage, then starts run(). run() calls UpdateFrame on a fixed 20 ms step and
 * DrawDirtyStuff between steps. All drawing goes into mImage under dirty flags, and paint only
 * copies that image; mouse, key, loop and dialog code share state through mState, the dialog
 * fields and mButtons, mostly under the applet's lock.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class Swapit extends Applet implements Runnable {

	final static int BUILD_NUM = 10;
	
	/**
	 * Screen modes held in mState; STATE_PLAYING_AD hands input, updating and drawing to the ad
	 * path.
	 */
	final static int STATE_INSTRUCTIONS = 0;
	final static int STATE_PLAYING = 1;
	final static int STATE_PAUSED = 2;
	final static int STATE_PLAYING_AD = 3;
	
	/**
	 * Values of mDialogType; mouseUp's handler for button 20 branches on them, and DoDialog leaves
	 * the type unchanged, so each caller sets it after DoDialog.
	 */
	final static int DIALOG_INSTRUCTIONS = 0;
	final static int DIALOG_SKILL_CHANGE = 1;
	final static int DIALOG_NEW_GAME = 2;
	final static int DIALOG_GAME_OVER = 3;
	final static int DIALOG_HELP = 4;
	final static int DIALOG_QUIT = 5;
	
	/**
	 * Button layouts of a dialog: none, a yes/no pair (ids 20 and 21), or one wide button with id
	 * 20 labelled by the footer text.
	 */
	final static int BUTTONS_NONE = 0;
	final static int BUTTONS_YES_NO = 1;
	final static int BUTTONS_FOOTER = 2;
	
	/**
	 * Minimum gap in seconds between built-in ads, and ad length in seconds; the secBetweenAd and
	 * secPerAd parameters override them.
	 */
	int SEC_BETWEEN_INTERMISSION = 1200;
	int SECONDS_PER_AD = 30;
	
	String mGameName = "Diamond Mine";

	int mState;
	public int mSkillLevel = 1;
	
	public Image mImage;
	
	
	/**
	 * Logical game area; everything is drawn at offset mX, mY so it sits centered in the physical
	 * applet size.
	 */
	final int mWidth = 434;
	final int mHeight = 298;
	
	int mPhysWidth = mWidth;
	int mPhysHeight = mHeight;

	/**
	 * Centering offsets recomputed by reshape; mouse handlers subtract them to get game
	 * coordinates.
	 */
	int mX = 0;
	int mY = 0;
	
	PopcapAnim mPopcapAnim;
	/**
	 * Set from the start of run() until resources are loaded and the loading animation is done;
	 * while set, only that animation is updated and drawn.
	 */
	boolean mLoading;
	
	/**
	 * Ends the loop in run(); set by destroy, or ten seconds after stop.
	 */
	public boolean mShutdown;	
	
	public Res mRes;
	Board mBoard;
	Font mProgressFont;
	int mAppletUpdateCnt;
	
	Button mPressedButton;
	/**
	 * Holds every clickable button, sidebar controls and the current dialog's buttons alike; hit
	 * tests walk it in insertion order, so on overlap the first one added wins.
	 */
	Vector mButtons = new Vector();
	
	boolean mSoundOn = true;
	Button mSkillButton1;
	Button mSkillButton2;
	Button mSkillButton3;
	/**
	 * Level chosen in a skill-change dialog, applied only when the user confirms with button 20.
	 */
	int mNextSkillLevel;
	
	Font mInstHeaderSmallFont;
	Font mAdInfoFont;
	Font mPointsFont;
	Font mMovePointsFont;
	
	Font mInstructionSmallFont;
	Font mInstructionBulletFont;

	boolean mDialogShowing;
	int mDialogType;
	Font mDialogLinesFont;
	Font mDialogHeaderFont;
	Image mDialogBkgImage;
	Rectangle mDialogRect;
	String mDialogHeader;
	String[] mDialogLines;
	String mDialogFooter;
	int mDialogButtonMode;
	Button mYesButton;
	Button mNoButton;
	
	/**
	 * Redraw flags read by DrawScreen; setting one makes the next DrawDirtyStuff repaint that
	 * region of mImage, and mBorderDirty clears the whole physical area.
	 */
	boolean mBorderDirty = true;
	boolean mButtonsDirty = true;
	boolean mSideBarDirty = true;
	boolean mBoardDirty = true;
	boolean mDialogDirty = true;
	
	/**
	 * Milliseconds spent in paint, DrawScreen and UpdateFrame, summed for the percentages printed
	 * when run() ends.
	 */
	int mPaintTime = 0;
	int mDrawTime = 0;
	int mUpdateTime = 0;
	
	/**
	 * Vertical position of the sidebar score; the scoreY parameter can move it.
	 */
	int mScoreY = 73;
	
	/**
	 * Counts help dialogs offered through GiveHelp, which stops showing them after nine.
	 */
	int mHelpCount;
	boolean[] mShownLevelIntro = new boolean[3];
	
	// Sound
	SoundThread mSoundThread = new SoundThread();
	
	// ad!
	AdFrog mAdFrog;
	boolean mShowAds;
	boolean mFirstAdSeen;
	/**
	 * mLastAdTick is when the last ad began; mAdTicksLeft counts the 20 ms update steps left in
	 * the current built-in ad, so 30 seconds is 1500 ticks.
	 */
	long mLastAdTick;
	int mAdTicksLeft;
	String mRedirUrl;
	String mAdUrl;
	String mAdClickUrlBase;
	Color mBgColor = new Color(0xFF, 0xFF, 0xFF);
	
	// just for debug
	int mCreateImageCount;

	int mGameCount;
	
	boolean mPrecacheAd = false;

	/**
	 * Top y of each of the four sidebar slices from IMAGE_SIDEBAR_1 on; DrawSideBar stacks them,
	 * and CopyAndFilter picks the slice a button lies in.
	 */
	int[] mSideBarOffsets = new int[] { 0, 40, 97, 184 };

	Random mStartRandom = new Random();

	/**
	 * Score mode from the recordscore parameter. 1 adds a yes/no prompt on game over that
	 * constructs ScoreThread. 2 loads a high score class at init and shows mHighScore. Any other
	 * value adds nothing.
	 */
	int doScore = 0;
	String[] mStrings;
	int mAdMethod;
	public int mHighScore = -1;
	Color mBgColor1 = new Color(0x2f, 0x2d, 0x28);
	Color mBgColor2 = new Color(0x3b, 0x39, 0x2a);

	/**
	 * Time and flag set by stop; run() keeps looping but skips updates, and shuts down once
	 * stopped for ten seconds.
	 */
	long mStoppedTick;
	boolean mStopped;
	
	/**
	 * Ad object created by name when showAds is 10 and driven only through reflection; when
	 * non-null it replaces the built-in ad in every ad-state handler.
	 */
	Object mWinDMAd;
	
	boolean mIsMac;
	
	/**
	 * Maps a requested font size, used as an index, to the real point size whose sample width fits
	 * the matching CORRECT_FONT_WIDTHS entry; CreateFont builds it on first use.
	 */
	int[] mFontSizeConvTable;
	/**
	 * Target pixel widths of a fixed sample string, indexed by requested font size 0 to 72; no
	 * entry is smaller than the one before it.
	 */
	int[] CORRECT_FONT_WIDTHS = {
		0, 60, 60, 101, 123, 163, 194, 222, 254, 300,
		327, 353, 372, 418, 456, 475, 518, 526, 586, 620,
		632, 669, 698, 743, 770, 798, 844, 883, 901, 934,
		964, 987, 1018, 1056, 1095, 1107, 1153, 1200, 1216, 1253,
		1273, 1319, 1351, 1381, 1415, 1436, 1469, 1512, 1546, 1574,
		1607, 1631, 1675, 1694, 1732, 1772, 1797, 1833, 1856, 1893,
		1930, 1953, 1988, 2019, 2060, 2089, 2114, 2149, 2186, 2216,
		2253, 2271, 2314
	};
	
	/**
	 * Counts paints and the DrawDirtyStuff calls that found something to draw, for the shutdown
	 * report.
	 */
	int mPaintCount;
	int mDirtyCount;
	
	/**
	 * From the game-over dialog a new game starts at once with no prompt; otherwise a yes/no
	 * dialog asks first, and mouseUp's DIALOG_NEW_GAME branch does the restart.
	 */
	void ConfirmNewGame()
	{		
		if ((mDialogShowing) && (mDialogType == DIALOG_GAME_OVER))
		{
			if (mState == STATE_PAUSED)
				UnPause();
				
			KillDialog();
			mBoard.NewGame();
			
			return;
		}

		DoDialog(mStrings[15], mStrings[16], null, BUTTONS_YES_NO);
		mDialogType = DIALOG_NEW_GAME;
	}
	
	/**
	 * Only records the time; run() then skips UpdateFrame and sets mShutdown after ten seconds,
	 * unless start clears the flag first.
	 */
	public synchronized void stop()
	{
		mStoppedTick = System.currentTimeMillis();
		mStopped = true;
	}

	/**
	 * Writes a label 16 px inside the left edge and a value flush right 16 px inside the right
	 * edge; y runs from the rectangle top to the top of the text.
	 */
	public void DrawColumn(Graphics g, Rectangle rect, int y, String left, String right)
	{
		FontMetrics fm = g.getFontMetrics();

		g.drawString(left, mX + rect.x + 16, mY + rect.y + y + fm.getAscent());

		int sw = fm.stringWidth(right);
		g.drawString(right, mX + rect.x + rect.width - sw - 16, mY + rect.y + y + fm.getAscent());
	}
	
	/**
	 * Builds a modal dialog: it drops any old dialog buttons, splits info into lines, sizes the
	 * box, adds the buttons and captures a filtered copy of the screen behind it. mouseUp and
	 * DrawScreen then act on these fields.
	 */
	void DoDialog(String header, String info, String footer, int buttonMode)
	{
		// KillDialog first takes the old yes/no buttons out of mButtons. DrawDirtyStuff then
		// brings mImage up to date without the old dialog before it is copied below.
		KillDialog();
		DrawDirtyStuff();
		
		mDialogDirty = true;
		mDialogShowing = true;
		mDialogHeader = header;
		mDialogFooter = footer;
		mDialogButtonMode = buttonMode;
		
		// The line count is the newline count plus one; a trailing newline gives an empty last
		// line, and empty info gives one empty line.
		int n = 1;
		for (int i = 0; i < info.length(); i++ )
			if (info.charAt(i) == '\n')
				n++;
		mDialogLines = new String[n];
		mDialogLines[0] = "";
		int idx = 0;
		for (int i = 0; i < info.length(); i++ )
			if (info.charAt(i) == '\n')
				mDialogLines[++idx] = "";
			else
				mDialogLines[idx] += info.charAt(i);

		// Example: two info lines, a footer and yes/no buttons give 20*2+72+20+28 = 180 px.
		int dlgHeight = 20 * mDialogLines.length + 72;
		if (footer != null)
			dlgHeight += 20;
		if (mDialogButtonMode == BUTTONS_YES_NO)
			dlgHeight += 28;
		
		mDialogRect = new Rectangle(110,21,304,dlgHeight);

		if (mDialogButtonMode == BUTTONS_YES_NO)
		{
			// With the fixed 304-px width, Yes sits at x 110+33 = 143 and No at 110+168 = 278,
			// each 101 px wide and 40 px above the dialog bottom.
			mYesButton = new Button(20, mDialogRect.x + mDialogRect.width/9, mDialogRect.y + dlgHeight - 40, mDialogRect.width/3, 20, null);
			mButtons.addElement(mYesButton);
			
			mNoButton = new Button(21, mDialogRect.x + mDialogRect.width * 5/9, mDialogRect.y + dlgHeight - 40, mDialogRect.width/3, 20, null);
			mButtons.addElement(mNoButton);
		}
		else if (mDialogButtonMode == BUTTONS_FOOTER)
		{
			// The single footer button is 304*7/9 = 236 px wide, starting at x 143.
			mYesButton = new Button(20, mDialogRect.x + mDialogRect.width/9, mDialogRect.y + dlgHeight - 40, mDialogRect.width * 7/9, 20, null);
			mButtons.addElement(mYesButton);
		}
		
		// mImage is drawn shifted so the dialog rectangle lands at the origin of a temp image,
		// which is then filtered. Skipped when Res flags filtering as slow or broken.
		if ((!mRes.mSlowFilter) && (!mRes.mBrokenFilter))
		{
			Image tempImg = createImage(mDialogRect.width, mDialogRect.height);
			Graphics g2 = tempImg.getGraphics();
			g2.drawImage(mImage, -mDialogRect.x - mX, -mDialogRect.y - mY, this);
			g2.dispose();

			mDialogBkgImage = createImage(new FilteredImageSource(tempImg.getSource(), new HiliteFilter(0.15)));
		}
	}
	
	/**
	 * Both createImage overrides only count calls for the shutdown report.
	 */
	public Image createImage(int width, int height)
	{
		mCreateImageCount++;
		return super.createImage(width, height);
	}

	public Image createImage(ImageProducer producer)
	{
		mCreateImageCount++;
		return super.createImage(producer);
	}

	/**
	 * Hides the dialog and takes its buttons out of mButtons; marking the board dirty repaints the
	 * area the dialog covered. With no dialog open it only sets the flags.
	 */
	void KillDialog()
	{
		mDialogDirty = true;
		mDialogShowing = false;
		mBoardDirty = true;
		
		if (mYesButton != null)
		{
			mButtons.removeElement(mYesButton);
			mYesButton = null;
		}
		
		if (mNoButton != null)
		{
			mButtons.removeElement(mNoButton);
			mNoButton = null;			
		}
	}
	
	/**
	 * Clears hover on every button, and flags the buttons for redraw if any hover changed.
	 */
	void RemoveMouseOver()
	{
		Button aButton;				
		Enumeration anEnumeration;

		anEnumeration = mButtons.elements();		
		while (anEnumeration.hasMoreElements()) {                   
			aButton=(Button)anEnumeration.nextElement();				

			if (aButton.mIsOver)
			{
				aButton.mIsOver = false;
				mButtonsDirty = true;
			}
		}		
	}
	
	/**
	 * In the ad state the move goes to the external ad object if there is one. Otherwise only the
	 * cursor changes, to a hand when the built-in ad has a click URL. Outside the ad state, hover
	 * is tracked in game coordinates.
	 */
	public synchronized boolean mouseMove(Event e, int x, int y)
	{
		if (mState == STATE_PLAYING_AD)
		{
			if (mWinDMAd != null)
			{
				try
				{
		            // Looked up by name on each call, so the ad class needs a public
		            // MouseMove(int, int); a failure is printed, and the event still counts as
		            // handled.
		            Method aMethod = mWinDMAd.getClass().getMethod("MouseMove",new Class[]{ Integer.TYPE, Integer.TYPE });

		            aMethod.invoke(mWinDMAd,new Object[]{ new Integer(x), new Integer(y) });
		            return true;
		        }
		        catch (Exception ex)
		        {
		            ex.printStackTrace();
		        }				
			}
			else
			{
				if ((mAdFrog != null) && (mAdFrog.mClickURL != null))
					setCursor(new Cursor(Cursor.HAND_CURSOR));
				else
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		    
			return true;
		}
		
		x -= mX;
		y -= mY;
		
		MousePosition(x, y);
		
		return true;
	}

	/**
	 * Draws any dirty regions into mImage and asks for a repaint only if something was drawn.
	 */
	synchronized void DrawDirtyStuff()
	{
		if (DrawScreen())
		{
			mDirtyCount ++;
			repaint();
		}
	}

	/**
	 * Unpauses, marks which skill button shows as selected, then starts a game at once from the
	 * instructions screen, or asks Board for a new game otherwise. Choosing the current level only
	 * unpauses.
	 */
	void SetSkillLevel(int aSkillLevel)
	{
		if (mState == STATE_PAUSED)
			UnPause();
			
		if (mSkillLevel == aSkillLevel)
			return;
		
		mSkillLevel = aSkillLevel;
		
		// mIsInverted makes DrawSideBar show the down image, so the button matching the level
		// looks pressed.
		mSkillButton1.mIsInverted = (mSkillLevel == 1);
		mSkillButton2.mIsInverted = (mSkillLevel == 2);
		mSkillButton3.mIsInverted = (mSkillLevel == 3);

		if (mState == STATE_INSTRUCTIONS)
		{
			KillDialog();
			mState = STATE_PLAYING;
			mBoard.NewGame();
			return;
		}
		else
		{
			mBoard.RequestNewGame();
		}
	}
	
	/**
	 * Returns the first button in mButtons that contains the game-relative point, or null.
	 */
	Button GetButtonAt(int x, int y)
	{
		Button aButton;				
		Enumeration anEnumeration;
				
		anEnumeration = mButtons.elements();		
		while (anEnumeration.hasMoreElements()) {                   
			aButton=(Button)anEnumeration.nextElement();				
			
			if (aButton.contains(x, y))
				return aButton;						
		}
		
		return null;
	}
	
	/**
	 * Shows help only on skill level 1 during the first ten moves. The counter advances only when
	 * both hold, and from the tenth such call on nothing is shown.
	 */
	void GiveHelp(String header, String info, String footer)
	{
		if ((mSkillLevel == 1) && (mBoard.mTotalMoveCount < 10) && (++mHelpCount < 10))
		{
			DoDialog(header, info, footer, BUTTONS_FOOTER);
			mDialogType = DIALOG_HELP;
		}
	}
	
	/**
	 * Replaces the board with a fresh one and returns to the instructions screen.
	 */
	void RestartGame()
	{
		mBoard = new Board(this);
		
		ShowInstructions();
	}
	
	/**
	 * Paints the instructions over the board area: title, subtitle, two three-by-three gem
	 * examples under the help overlay, captions, two bullet lines and the start button. When the
	 * title is wider than 314 px it switches to the smaller font, and the subtitle moves up from y
	 * 45 to 34.
	 */
	void DrawInstructions(Graphics g)
	{
		Rectangle instRect = new Rectangle(99, 1, 334, 296);
		
		g.setColor(Color.black);
		g.fillRect(mX + instRect.x + 7, mY + instRect.y + 8, instRect.width - 15, instRect.height - 22);
		
		int startY = 45;
		
		g.setFont(mDialogHeaderFont);
		g.setColor(new Color(0x53, 0xd5, 0xff));
		if (g.getFontMetrics().stringWidth(mStrings[24]) > 314)
		{
			startY = 34;
			g.setFont(mInstHeaderSmallFont);
		}
		WriteCenteredLine(g, instRect, 14, mStrings[24]);
		g.setFont(mInstructionSmallFont);

		g.setColor(new Color(0x26, 0xb2, 0xfe));
		
		WriteCenteredLine(g, instRect, startY, mStrings[25]);

		g.drawImage(mRes.mImages[Res.IMAGE_GEM_1], mX + 116 + 9, mY + 67 + 6, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_4], mX + 116 + 43, mY + 67 + 6, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_3], mX + 116 + 78, mY + 67 + 6, this);
		
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 8, mY + 67 + 39, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_5], mX + 116 + 43, mY + 67 + 37, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 78, mY + 67 + 39, this);
		
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_1], mX + 116 + 9, mY + 67 + 69, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 42, mY + 67 + 69, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_4], mX + 116 + 78, mY + 67 + 69, this);

		g.drawImage(mRes.mImages[Res.IMAGE_GEM_1], mX + 116 + 186, mY + 67 + 6, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_4], mX + 116 + 219, mY + 67 + 6, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_3], mX + 116 + 255, mY + 67 + 6, this);

		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 185, mY + 67 + 39, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 219, mY + 67 + 39, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_2], mX + 116 + 255, mY + 67 + 39, this);
		
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_1], mX + 116 + 186, mY + 67 + 69, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_5], mX + 116 + 221, mY + 67 + 69, this);
		g.drawImage(mRes.mImages[Res.IMAGE_GEM_4], mX + 116 + 255, mY + 67 + 69, this);

		g.drawImage(mRes.mImages[Res.IMAGE_HELP_OVER], mX + 116, mY + 67, this);

		g.setColor(new Color(0x26, 0xb2, 0xfe));

		g.drawString(mStrings[26], mX + 124, mY + 185);
		g.drawString(mStrings[27], mX + 124, mY + 185 + 13);

		g.drawString(mStrings[28], mX + 124 + 180, mY + 185);
		g.drawString(mStrings[29], mX + 124 + 180, mY + 185 + 13);
		
		g.setFont(mInstructionBulletFont);
		
		g.setColor(new Color(0, 14, 87));
		g.fillRect(mX + 114, mY + 210, 302, 37);
		g.drawImage(mRes.mImages[Res.IMAGE_BULLET], mX + 114+4, mY + 210+4, this);
		g.setColor(new Color(0x81, 0x6e, 0xea));

		g.drawString(mStrings[30], mX + 114+18, mY + 210+14);
		g.drawImage(mRes.mImages[Res.IMAGE_BULLET], mX + 114+4, mY + 210 + 20, this);
		g.drawString(mStrings[31], mX + 114+18, mY + 210+30);

		g.setFont(mInstructionSmallFont);
		// mYesButton here is the start button ShowInstructions added, labelled with mStrings[14].
		DrawDialogButton(g, mYesButton, mStrings[14]);
	}

	/**
	 * Passes load errors, and finished images or frames, on to Res before the default handling.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & ERROR) != 0)
			mRes.ImageError(img);
		else if ((infoflags & (ALLBITS|FRAMEBITS)) != 0)
			mRes.ImageReady(img);

		return super.imageUpdate(img, infoflags, x, y, width, height);
	}

	/**
	 * Sounds are queued to SoundThread rather than played here. Requests are dropped when sound is
	 * off or the id is not below mNumSoundsLoaded.
	 */
	public void PlaySound(int id)
	{
		if (!mSoundOn)
			return;

		if (id >= mRes.mNumSoundsLoaded)
			return;

		mSoundThread.PushCommand(mRes.mSounds[id], SoundThread.PLAY);
	}
	
	/**
	 * Splits theString on newlines and centers each part horizontally in aRect. aY is the gap from
	 * the rectangle top to the top of the first line, and each later line steps down by the font
	 * height.
	 */
	void WriteCenteredLine(Graphics g, Rectangle aRect, int aY, String theString)
	{
		FontMetrics fm = g.getFontMetrics();

		int n = 1;
		for (int i = 0; i < theString.length(); i++)
			if (theString.charAt(i) == '\n')
				n++;
		String[] aStringArray = new String[n];
		aStringArray[0] = "";
		int idx = 0;
		for (int i = 0; i < theString.length(); i++)
			if (theString.charAt(i) == '\n')
				aStringArray[++idx] = "";
			else
				aStringArray[idx] += theString.charAt(i);

		for (int i = 0; i < aStringArray.length; i++)
		{
			int aStringWidth = fm.stringWidth(aStringArray[i]);
			g.drawString(aStringArray[i], mX + aRect.x + (aRect.width - aStringWidth) / 2, mY + aRect.y + aY + fm.getAscent() + fm.getHeight() * i);
		}
	}

	/**
	 * Overridden so the default background clear does not run; paint copies the full offscreen
	 * image anyway.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	/**
	 * Clears the stop flag so run() resumes updates, as long as the loop has not already shut
	 * down.
	 */
	public synchronized void start()
	{
		mStopped = false;
	}
	
	/**
	 * Forces the border, sidebar and board to redraw; the dialog and button flags are left as they
	 * are.
	 */
	void MarkAllDirty()
	{
		mBorderDirty = true;
		mBoardDirty = true;
		mSideBarDirty = true;
	}
	
	/**
	 * The call goes through reflection, so the class loads where the netscape.javascript package
	 * is absent. Any failure is printed, and the result tells whether the call went through.
	 */
	boolean CallJavaScript(String aFuncName, Object[] someArgs)
	{
		try
		{
			Class aJSObjectClass = Class.forName("netscape.javascript.JSObject");
			Method aGetWindowMethod = aJSObjectClass.getMethod("getWindow", new Class[] { Applet.class });

			Object aJSObj = aGetWindowMethod.invoke(null, new Object[] { this });
			
			Method aCallMethod = aJSObjectClass.getMethod("call", new Class[] { String.class, Object[].class });

			aCallMethod.invoke(aJSObj, new Object[] { aFuncName, someArgs });
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Recomputes the centering offsets. Example: a 500x350 applet gives mX = 33 and mY = 26; a
	 * size smaller than the game area gives negative offsets.
	 */
	public synchronized void reshape(int x, int y, int width, int height)
	{
		super.reshape(x, y, width, height);
		mPhysWidth = width;
		mPhysHeight = height;
		mX = (mPhysWidth - mWidth) / 2;
		mY = (mPhysHeight - mHeight) / 2;
	}
	
	/**
	 * Fills the game-over dialog's blank lines with statistics; the five rows at y 40 to 120 match
	 * the five empty lines of the "\n\n\n\n" info. Score mode 2 adds a sixth row for the high
	 * score. Play time shows as minutes and zero-padded seconds, e.g. 125 seconds as 2:05.
	 */
	void DrawGameOverText(Graphics g)
	{
		g.setColor(new Color(200, 200, 255));
		String aTailStr = "" + (mBoard.mTotalGameTime / 60) + ":";
		if (mBoard.mTotalGameTime % 60 < 10)
			aTailStr += "0";
		aTailStr += (mBoard.mTotalGameTime % 60);
		DrawColumn(g, mDialogRect, 40, mStrings[19], aTailStr);
		DrawColumn(g, mDialogRect, 60, mStrings[20], "" + mBoard.mGemsCleared);
		DrawColumn(g, mDialogRect, 80, mStrings[21], "" + mBoard.mLongestChainReaction);
		DrawColumn(g, mDialogRect, 100, mStrings[22], "" + mBoard.mHighestScoringMove);
		DrawColumn(g, mDialogRect, 120, mStrings[23], "" + mBoard.GetPoints());
		if (doScore == 2 && mHighScore >= 0)
			DrawColumn(g, mDialogRect, 140, mStrings[38], "" + mHighScore);
	}
	
	/**
	 * Space toggles pause while no dialog is open; every key is reported as handled.
	 */
	public synchronized boolean keyDown(Event e, int key)
	{
		if (!mDialogShowing && key == ' ')
		{
			if (mState == STATE_PLAYING)
				Pause();
			else if (mState == STATE_PAUSED)
				UnPause();

			mBoardDirty = true;
		}
		
		return true;
	}
	
	/**
	 * Creates a sidebar button whose pressed and hover images are cut from the sidebar art at its
	 * own rectangle and filtered, and registers it in mButtons.
	 */
	Button MakeControlButton(int id, int x, int y, int width, int height)
	{
		Button theButton = new Button(id,x,y,width,height);
		
		theButton.mDownImage = CopyAndFilter(x, y, width, height, new HiliteFilter(1.4));
		theButton.mOverImage = CopyAndFilter(x, y, width, height, new HiliteFilter(1.15));
		mButtons.addElement(theButton);

		return theButton;
	}

	/**
	 * Draws a dialog-style button: a fill when pressed or hovered, a centered white label and a
	 * two-pixel border. A null button is skipped, so callers can pass mNoButton when no such
	 * button exists.
	 */
	void DrawDialogButton(Graphics g, Button aButton, String aLabel)
	{
		if (aButton == null)
			return;
		
		if (aButton.mIsDown)
		{
			g.setColor(new Color(128, 128, 196));
			g.fillRect(mX + aButton.x, mY + aButton.y, aButton.width, aButton.height);
		}
		else if (aButton.mIsOver)
		{
			g.setColor(new Color(64, 64, 92));
			g.fillRect(mX + aButton.x, mY + aButton.y, aButton.width, aButton.height);
		}

		FontMetrics fm = g.getFontMetrics();

		int aStringWidth = fm.stringWidth(aLabel);
		// Centers by full font height; e.g. a 20 px button and a 14 px font height start the label
		// 3 px down.
		int startY = (aButton.height - fm.getHeight()) / 2;
		
		// On Mac the label is centered using the ascent only
		if (mIsMac)
			startY = (aButton.height - fm.getAscent()) / 2;
		
		g.setColor(new Color(255, 255, 255));
		g.drawString(aLabel, mX + aButton.x + (aButton.width - aStringWidth) / 2, mY + aButton.y + startY + fm.getAscent());

		g.setColor(new Color(128, 128, 196));
		g.drawRect(mX + aButton.x, mY + aButton.y, aButton.width, aButton.height);
		g.drawRect(mX + aButton.x + 1, mY + aButton.y + 1, aButton.width - 2, aButton.height - 2);
	}
	
	/**
	 * Leaving the applet clears every hover highlight.
	 */
	public synchronized boolean mouseExit(Event e, int x, int y)
	{
		x -= mX;
		y -= mY;
		
		RemoveMouseOver();
		return true;
	}
	
	/**
	 * Same gating as PlaySound, queued as a STOP command.
	 */
	public void StopSound(int id)
	{
		if (!mSoundOn)
			return;

		if (id >= mRes.mNumSoundsLoaded)
			return;

		mSoundThread.PushCommand(mRes.mSounds[id], SoundThread.STOP);
	}

	/**
	 * Only copies the finished offscreen image, since all real drawing happens in DrawScreen on
	 * the loop thread, and adds the time spent to mPaintTime.
	 */
	public synchronized void paint(Graphics g)
	{
		long aStartTime = System.currentTimeMillis();
		
		g.drawImage(mImage, 0, 0, this);

		mPaintCount++;
		mPaintTime += (int) (System.currentTimeMillis() - aStartTime);
	}

	/**
	 * Same gating as PlaySound, queued as a LOOP command.
	 */
	public void LoopSound(int id)
	{
		if (!mSoundOn)
			return;

		if (id >= mRes.mNumSoundsLoaded)
			return;

		mSoundThread.PushCommand(mRes.mSounds[id], SoundThread.LOOP);
	}	

	/**
	 * Completes a press: the action runs only when the release is inside the button pressed in
	 * mouseDown, and the pressed state is cleared either way. In the ad state with an external ad,
	 * the release goes to that ad instead.
	 */
	public synchronized boolean mouseUp(Event e, int x, int y)
	{
		x -= mX;
		y -= mY;
		
		MousePosition(x, y);
		
		if ((mState == STATE_PLAYING_AD) && (mWinDMAd != null))
		{
			try
			{
	            Method aMethod = mWinDMAd.getClass().getMethod("MouseUp",new Class[]{ Integer.TYPE, Integer.TYPE });

	            aMethod.invoke(mWinDMAd,new Object[]{ new Integer(x), new Integer(y) });
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
			
			return true;
		}
		
		if (mPressedButton != null)
		{
			mButtonsDirty = true;
			mPressedButton.mIsDown = false;
			
			if (mPressedButton.contains(x, y))
			{
				// Button ids: 0 new game, or start from instructions; 1 sound toggle; 2 quit; 10
				// to 12 skill levels; 20 yes or footer; 21 no.
				switch (mPressedButton.mId)
				{
				case 0:
					if (mState == STATE_INSTRUCTIONS)
					{
						KillDialog();
						mState = STATE_PLAYING;
					}
					else
						ConfirmNewGame();
					break;
				case 1:
					// The inverted look of the sound button means sound off; the click sound plays
					// only when sound is turned back on.
					mPressedButton.mIsInverted = !mPressedButton.mIsInverted;
					mSoundOn = !mPressedButton.mIsInverted;
					if (mSoundOn)
						PlaySound(Res.SOUND_CLICK);
					break;
				case 2:
					ConfirmQuitGame();
					break;
				case 10:
					ConfirmSkillChange(1);
					break;
				case 11:
					ConfirmSkillChange(2);
					break;
				case 12:
					ConfirmSkillChange(3);
					break;
				case 20:
					switch (mDialogType)
					{
					case DIALOG_INSTRUCTIONS:
						KillDialog();
						mState = STATE_PLAYING;
						mBoard.NewGame();
						break;
					case DIALOG_SKILL_CHANGE:
						SetSkillLevel(mNextSkillLevel);
						KillDialog();
						break;
					case DIALOG_NEW_GAME:
						if (mState == STATE_PAUSED)
							UnPause();
						mBoard.RequestNewGame();
						KillDialog();
						break;
					case DIALOG_GAME_OVER:
						// A yes/no game-over dialog comes only from score mode 1. Yes swaps in the
						// plain footer dialog and constructs ScoreThread by name with the points.
						// The type stays DIALOG_GAME_OVER, because DoDialog does not change it.
						if (mDialogButtonMode == BUTTONS_YES_NO)
						{
							mDialogButtonMode = BUTTONS_FOOTER;
							mDialogFooter = mStrings[18];
							MarkAllDirty();
							DoDialog(mStrings[17], "\n\n\n\n", mStrings[18], BUTTONS_FOOTER);
							try
							{
								Class scorethread = Class.forName("ScoreThread");
								Constructor ctor = scorethread.getConstructor(Swapit.class, Integer.TYPE);
								ctor.newInstance(this, new Integer(mBoard.GetPoints()));
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
							break;
						}
						// Footer button of a game-over dialog starts the next game.
						if (mState == STATE_PAUSED)
							UnPause();
						mBoard.NewGame();
						KillDialog();
						break;
					case DIALOG_QUIT:
						KillDialog();
						RestartGame();
						break;
					default:
						KillDialog();
						break;
					}
					break;
				case 21:
					// No on the game-over prompt still starts a new game; on other dialogs it only
					// closes them.
					if (mDialogType == DIALOG_GAME_OVER)
					{
						if (mState == STATE_PAUSED)
							UnPause();
						mBoard.NewGame();
						KillDialog();
					}
					else
						KillDialog();
					break;
				default:
					break;
				}
			}
			
			mPressedButton = null;
		}
		
		return true;
	}

	/**
	 * Only sets the flag; run() then leaves its loop and shuts down the sound thread, Res and any
	 * ad object.
	 */
	public void destroy()
	{
		mShutdown = true;
	}

	/**
	 * Adds the whole seconds since the current play period began to mTimePlayedAdd, so paused time
	 * is not counted; UnPause starts a new period.
	 */
	void Pause()
	{
		mBoard.mTimePlayedAdd += (int)((System.currentTimeMillis() - mBoard.mTimePeriodStart) / 1000);
		mState = STATE_PAUSED;
		mBoardDirty = true;		
	}

	/**
	 * Quitting is offered only during play or pause; confirming it returns to the instructions
	 * screen with a new board.
	 */
	void ConfirmQuitGame()
	{
		if ((mState != STATE_PLAYING) && (mState != STATE_PAUSED))
			return;
			
		DoDialog(mStrings[9], mStrings[10], null, BUTTONS_YES_NO);
		mDialogType = DIALOG_QUIT;
	}

	/**
	 * One 20 ms step. While loading, it advances the loading animation until Res is loaded and the
	 * animation is done, then calls ResourcesLoaded once. In the ad state it runs the ad down;
	 * otherwise it updates the board only while playing with no dialog open.
	 */
	public synchronized void UpdateFrame()
	{
		if (mLoading)
		{
			mPopcapAnim.Update();
			mPopcapAnim.mLoadedPercent = (int) mRes.mProgressPercent;
			if (mRes.mLoaded && mPopcapAnim.IsDone())
			{
				ResourcesLoaded();
				mLoading = false;
			}
		}
		else		
		{
			long aStartTime = System.currentTimeMillis();
			mAppletUpdateCnt++;

			if (mState == STATE_PLAYING_AD)
			{
				boolean adDone = false;
				
				if (mWinDMAd != null)
				{
					try
					{
			            // The external ad advances itself, and through IsReadyToReturn reports
			            // when play may resume.
			            Method aMethod = mWinDMAd.getClass().getMethod("Update", null);

			            aMethod.invoke(mWinDMAd, null);

			            aMethod = mWinDMAd.getClass().getMethod("IsReadyToReturn", null);
			            Boolean aResult = (Boolean)aMethod.invoke(mWinDMAd, null);
			            
			            adDone = aResult.booleanValue();			            
			        }
			        catch (Exception ex)
			        {
			            ex.printStackTrace();
			        }				
				}
				else
				{
					// Built-in ad: one tick per step. The screen redraws whenever the ad object
					// asks for it, or on every second step, which keeps the countdown and arrows
					// moving.
					mAdTicksLeft--;
					if (mAdTicksLeft <= 0)
						adDone = true;
					
					if (((mAdFrog != null) && (mAdFrog.TimeElapse(20))) || (mAppletUpdateCnt % 2 == 0))
						mBoardDirty = true;
				}
			
				// Leaving the ad: UnPause restarts the board's play-time period, and the state is
				// set to playing before the immediate redraw.
				if (adDone)
				{
					if ((mPrecacheAd) && (mAdFrog != null))
						mAdFrog.QueueNewAd();
					
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
					MarkAllDirty();
					UnPause();
					mState = STATE_PLAYING;				

					DrawDirtyStuff();
					
					if (mAdMethod == 5)
						CallJavaScript("hideSponsor", null);
				}
			}
			else
			{
				if ((!mDialogShowing) && (mState == STATE_PLAYING) && (mBoard != null))			
					mBoard.UpdateFrame();				
			}
			
			mUpdateTime += (int)(System.currentTimeMillis() - aStartTime);
		}
	}

	void UnPause()
	{
		mBoard.mTimePeriodStart = System.currentTimeMillis();
		mState = STATE_PLAYING;
		mBoardDirty = true;		
	}
	
	/**
	 * Treats a request as an index into CORRECT_FONT_WIDTHS and converts it to the point size that
	 * gives about that sample width here. The table is built once, by growing a bold SansSerif
	 * size until the sample string is wider than each target and keeping the last size that fit.
	 * Each entry's search carries on from the one before. Sizes outside 0 to 72 pass through
	 * unchanged. Needs mRes.mTestImage, so Res must exist first.
	 */
	public Font CreateFont(String name, int style, int size)
	{
		if (mFontSizeConvTable == null)
		{
			Graphics g = mRes.mTestImage.getGraphics();
		
			mFontSizeConvTable = new int[CORRECT_FONT_WIDTHS.length];
			
			int aFontSize = 0;
			int aFontWidth = 0;
			for (int idx = 0; idx < CORRECT_FONT_WIDTHS.length; idx++)
			{
				int aRequiredWidth = CORRECT_FONT_WIDTHS[idx];
				while (aFontWidth <= aRequiredWidth)
				{
					aFontSize++;
					g.setFont(new Font("SansSerif", Font.BOLD, aFontSize));
					FontMetrics fm = g.getFontMetrics();
					aFontWidth = fm.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz ");
				}
				
				// Example: if 17 is the largest size whose sample is at most 586 px wide, a
				// request for 18 becomes 17.
				mFontSizeConvTable[idx] = aFontSize - 1;
			}			
			
			g.dispose();
		}
		
		if ((size >= 0) && (size < CORRECT_FONT_WIDTHS.length))
			size = mFontSizeConvTable[size];
		
		return new Font(name, style, size);
	}
	
	/**
	 * Runs once after loading: notifies the page, creates the built-in ad for methods 1, 2 and 4,
	 * builds the board and instructions, draws the sidebar and creates the sidebar buttons.
	 * RestartGame must come before DrawSideBar, which reads mBoard.
	 */
	void ResourcesLoaded()
	{
		CallJavaScript("loaded", null);
		
		if (mShowAds && ((mAdMethod == 1) || (mAdMethod == 2) || (mAdMethod == 4)))
		{
			mAdFrog = new AdFrog(this, mRedirUrl, mAdUrl);
			mAdFrog.mAdMethod = mAdMethod;
			mAdFrog.mAdClickUrlBase = mAdClickUrlBase;
			if (mPrecacheAd)
				mAdFrog.QueueNewAd();
		}
		
		RestartGame();		
		
		Graphics g = mImage.getGraphics();
		DrawSideBar(g);
		g.dispose();
		
		MakeControlButton(0, 5, 100, 87, 19);
		MakeControlButton(2, 5, 271, 87, 19);
		
		Button aButton = new Button(1,6,170,28,14,mRes.mImages[Res.IMAGE_SOUND_OFF]);
		aButton.mIsSilent = true;
		mButtons.addElement(aButton);

		// Skill 1 starts inverted to match the default mSkillLevel of 1.
		mSkillButton1 = MakeControlButton(10, 6, 141, 28, 19);
		mSkillButton1.mIsInverted = true;
		mSkillButton2 = MakeControlButton(11, 35, 141, 28, 19);
		mSkillButton3 = MakeControlButton(12, 64, 141, 28, 19);
	}
	
	/**
	 * Applies without asking when the game is over or no move has been made yet; otherwise a
	 * dialog confirms first and mouseUp applies the change.
	 */
	void ConfirmSkillChange(int aSkillLevel)
	{
		if (mSkillLevel == aSkillLevel)
			return;
		
		if ((mDialogShowing && (mDialogType == DIALOG_GAME_OVER)) || (mBoard.mFirstGameMove))
		{
			KillDialog();
			SetSkillLevel(aSkillLevel);
		}
		else
		{		
			DoDialog(mStrings[7], mStrings[8], null, BUTTONS_YES_NO);
			mNextSkillLevel = aSkillLevel;
			mDialogType = DIALOG_SKILL_CHANGE;
		}
	}

	/**
	 * Opens the game-over dialog. Mode 1 asks yes/no with mStrings[37]. Mode 2, once a high score
	 * is known, records a new best, constructs the high score class with the points and adds a
	 * sixth blank line for the high score row. Otherwise a footer button continues.
	 */
	void ShowGameEnd()
	{
		if (doScore == 1)
		{
			DoDialog(mStrings[17], "\n\n\n\n", mStrings[37], BUTTONS_YES_NO);
		}
		else if (doScore == 2 && mHighScore >= 0)
		{
			if (mBoard.GetPoints() > mHighScore)
			{
				mHighScore = mBoard.GetPoints();
				try
				{
					Class scorethread = Class.forName("zonejeux.ZJScoreThread");
					Constructor ctor = scorethread.getConstructor(Swapit.class, Integer.TYPE);
					ctor.newInstance(this, new Integer(mBoard.GetPoints()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			DoDialog(mStrings[17], "\n\n\n\n\n", mStrings[18], BUTTONS_FOOTER);
		}
		else
		{
			DoDialog(mStrings[17], "\n\n\n\n", mStrings[18], BUTTONS_FOOTER);
		}

		mDialogType = DIALOG_GAME_OVER;
	}

	/**
	 * Finds the last sidebar slice starting at or above y, crops the rectangle from it in slice
	 * coordinates, applies the filter and waits for the result. Example: y 141 picks the slice at
	 * 97 and crops from its row 44. A negative y matches no slice and gives null.
	 */
	Image CopyAndFilter(int x, int y, int width, int height, RGBImageFilter filter)
	{
		for (int idx = mSideBarOffsets.length - 1; idx >= 0; idx--)
		{
			if (y >= mSideBarOffsets[idx])
			{
				Image tempImg = createImage(new FilteredImageSource(mRes.mImages[Res.IMAGE_SIDEBAR_1 + idx].getSource(), 
					new CropImageFilter(x, y - mSideBarOffsets[idx], width, height)));
				tempImg = createImage(new FilteredImageSource(tempImg.getSource(), filter));
				mRes.WaitForImage(tempImg);
				return mRes.CopyImage(tempImg);
			}
		}
		
		return null;
	}

	/**
	 * Enters the instructions screen; KillDialog takes out the start button added here when play
	 * begins.
	 */
	void ShowInstructions()
	{
		mState = STATE_INSTRUCTIONS;
		mDialogType = DIALOG_INSTRUCTIONS;

		mYesButton = new Button(20, 124, 282-28, 282, 20, null);
		mButtons.addElement(mYesButton);
	}
	
	protected void finalize()
			throws Throwable {
		System.out.println("Applet finalized");
	}
	
	/**
	 * Checks the page host against salted MD5 hashes given as parameters host1, host2 and so on,
	 * up to the first missing one. hosterr is accepted only if its own salted hash equals
	 * hosterrhash; without that a fixed page is shown and the check fails. If no host pattern
	 * matches, the browser is sent to hosterr and the result is false.
	 */
	public boolean CheckHost()
	{
		final String HOST_SALT = "HOST_SALT_PLACEHOLDER";
		boolean gotValidHost = false;
		boolean gotValidatorUrl = false;
		String theErrorRedirUrl = getParameter("hosterr");
		String theErrorHash = getParameter("hosterrhash");
		
		if (theErrorRedirUrl != null && theErrorHash != null)
		{
			MD5 _md5 = new MD5(theErrorRedirUrl + HOST_SALT);
			if (theErrorHash.equals(_md5.GetDigestString()))
			{
				gotValidatorUrl = true;
				String _host = getDocumentBase().getHost().toLowerCase();
				// Candidate patterns are the full host, then the host with each dot-separated
				// label replaced by * in turn from the left. For a.b.c that gives a.b.c, *.b.c,
				// a.*.c and a.b.*; for a host with no dot, the host and *. _dotcnt picks the
				// label, and _mc ends the search once it passes the last one.
				int _dotcnt = -1;
				while (true)
				{
					int _l = -1;
					int _mc = 0;
					String _cmp = "";
					for (int i=0; i<=_dotcnt; i++)
					{
						int _dot = _host.indexOf(".", _l + 1);
						if (_dot != -1)
						{
							if (i != _dotcnt)
								_cmp += _host.substring(_l + 1, _dot) + ".";
							_l = _dot;
						}
						else
						{
							if (_l == _host.length())								
								_mc=1;
							_l = _host.length();
						}
					}
					if (_mc != 0)
						break;
					if (_dotcnt != -1)
						_cmp += "*";
					if (_l != _host.length())
					{
						if (_dotcnt != -1)
							_cmp += ".";
						_cmp += _host.substring(_l+1);
					}
					
					String _hcmp = _cmp + HOST_SALT;
					MD5 _hostMd5 = new MD5(_hcmp);

					int _hostidx = 1;
					String _curhash;
					// Scans host1, host2 and on until a hash matches or a parameter is missing.
					while (true)
					{
						_curhash = getParameter("host" + (_hostidx++));
						if (_curhash == null || _curhash.equals(_hostMd5.GetDigestString()))
							break;
					}
					if (_curhash == null)
					{
						_dotcnt++;
					}
					else
					{
						gotValidHost = true;
						break;
					}
				}
				if (!gotValidHost)
				{
					System.out.println("HOST NOT VALID: " + _host);
					try
					{
						getAppletContext().showDocument(new URL(theErrorRedirUrl), "_top");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		if (!gotValidatorUrl)
		{
			try
			{
				getAppletContext().showDocument(new URL("http://www.game-studio.example"), "_top");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			System.out.println("INVALID HOST VALIDATOR ERROR URL");
		}
		
		return gotValidHost;
	}
	
	/**
	 * Sets hover and a hand cursor on the button under the point, if any; otherwise restores the
	 * default cursor.
	 */
	void MousePosition(int x, int y)
	{
		RemoveMouseOver();

		Button aButton = GetButtonAt(x, y);
		if (aButton != null)
		{
			mButtonsDirty = true;
			setCursor(new Cursor(Cursor.HAND_CURSOR));
			aButton.mIsOver = true;
		}
		else
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * In the ad state the press goes to the external ad, or else opens the built-in ad's sponsor
	 * URL in a new window. Otherwise it presses the button under the cursor, and with no dialog
	 * open a click in the board area unpauses a paused game or goes to Board.
	 */
	public synchronized boolean mouseDown(Event e, int x, int y)
	{
		int aClickCount = e.clickCount;
		// A meta-click reaches the ad as a negative click count.
		if ((e.modifiers & Event.META_MASK) != 0)
			aClickCount = -aClickCount;
		
		if (mState == STATE_PLAYING_AD)
		{
			if (mWinDMAd != null)
			{
				try
				{
		            Method aMethod = mWinDMAd.getClass().getMethod("MouseDown", new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE});

		            aMethod.invoke(mWinDMAd, new Object[] {new Integer(x), new Integer(y), new Integer(aClickCount)});
		            return true;
		        }
		        catch (Exception ex)
		        {
		            ex.printStackTrace();
		        }				
			}
			else
			{
				if (mAdFrog != null)
				{				
					String aSponsorURL = mAdFrog.GetSponsorURL();
					if (aSponsorURL != null && aSponsorURL != "")
					{
						try
						{
							getAppletContext().showDocument(new URL(aSponsorURL),"_blank");
						}
						catch(Exception eep)
						{
							eep.printStackTrace();
						}
					}
				}
			}
			
			return true;
		}
				
		
		x -= mX;
		y -= mY;
		
		Button aButton = GetButtonAt(x, y);
		if (aButton != null)
		{
			mButtonsDirty = true;
			// The sound toggle makes no sound on press; mouseUp plays the click when sound comes
			// back on.
			if (!aButton.mIsSilent)
				PlaySound(Res.SOUND_CLICK);
			mPressedButton = aButton;
			mPressedButton.mIsDown = true;
		}
		
		if (!mDialogShowing)
		{
			// Board coordinates start at (99, 1) of the game area, where the board background is
			// drawn; clicks left of or above that, such as on the sidebar, stop here.
			x -= 99;
			y -= 1;

			if ((x < 0) || (y < 0))
				return true;
			
			if (mState == STATE_PAUSED)
				UnPause();
			else if (mState == STATE_PLAYING)
				mBoard.Click(x, y);
		}
		
		return true;
	}			

	/**
	 * Worker thread: fetches the loading art, builds the external ad when asked for, starts
	 * resource loading, then runs the fixed-step loop until mShutdown and prints timing
	 * statistics.
	 */
	public void run()
	{
		mLoading = true;
		mPopcapAnim.GetImages();

		// showAds 10 loads WinDMAd by name; if that fails, mWinDMAd stays null and the built-in ad
		// path is used.
		if (mAdMethod == 10)
		{
			try
			{
				Class winDMAdClass = Class.forName("WinDMAd");
				Constructor winDMAdCtor = winDMAdClass.getConstructor(new Class[]{ Swapit.class, Res.class });
				mWinDMAd = winDMAdCtor.newInstance(new Object[] { this,mRes});
				Method m = winDMAdClass.getMethod("GetImages", null);
				m.invoke(mWinDMAd,null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		mRes.Start();
		
		long aStartTime = System.currentTimeMillis();
		
		int aStartCount = 0;
		int aSleepCount = 0;
		
		if (!mShutdown)
		{
			long aCurTime = System.currentTimeMillis();
			int aBehind = 0;
			final int aStepMillis = 20;
						
			while (!mShutdown)
			{
				aStartCount++;
				
				long cTime = System.currentTimeMillis();
				// Fixed 20 ms steps: an update runs once at least 15 ms have passed on the step
				// clock, with at most nine updates in a row before a draw. Example: after a 100 ms
				// stall, five updates catch up, then the next pass draws and sleeps.
				if (((cTime - aCurTime) >= aStepMillis - 5) && (++aBehind < 10))
				{
					if (!mStopped)
						UpdateFrame();
					aCurTime += aStepMillis;

					// If we're way behind, just reset
					if (cTime - aCurTime > 1000)
						aCurTime = cTime - 1000;
				}
				else
				{
					// Drawing resets the catch-up counter, then the thread sleeps until the next
					// step is due.
					aBehind = 0;
					
					DrawDirtyStuff();

					long aTime = System.currentTimeMillis() - aCurTime;
					if (aTime < aStepMillis)
					{
						try
						{
							aSleepCount++;
							Thread.sleep(aStepMillis - aTime);
						}
						catch(InterruptedException e)
						{
						}
					}
				}

				// stop() starts this ten-second grace period; start() ends it by clearing
				// mStopped.
				if (mStopped && System.currentTimeMillis() - mStoppedTick >= 10*1000)
					mShutdown = true;
			}
					
			mSoundThread.Shutdown();
			mRes.Shutdown();
			if (mAdFrog != null)
				mAdFrog.Shutdown();

			mRes = null;
			mAdFrog = null;
			mSoundThread = null;
			
			// Rates per second and shares of wall time, measured from when the loop began.
			System.out.println("Iterations per second : " + (aStartCount * 1000) / (System.currentTimeMillis() - aStartTime));
			System.out.println("Dirty per second      : " + (mDirtyCount * 1000) / (System.currentTimeMillis() - aStartTime));
			System.out.println("Paint per second      : " + (mPaintCount * 1000) / (System.currentTimeMillis() - aStartTime));
			System.out.println("Sleeps per second     : " + (aSleepCount * 1000) / (System.currentTimeMillis() - aStartTime));

			System.out.println("Paint time            : " + (mPaintTime * 100) / (System.currentTimeMillis() - aStartTime) + "%");
			System.out.println("Draw time             : " + (mDrawTime * 100) / (System.currentTimeMillis() - aStartTime) + "%");
			System.out.println("Update time           : " + (mUpdateTime * 100) / (System.currentTimeMillis() - aStartTime) + "%");
			
			System.out.println("Images created        : " + mCreateImageCount);
		}
	}

	/**
	 * Reads page parameters and sets up everything run() needs before starting it. Res is built
	 * first because CreateFont draws on its test image. If CheckHost fails, init returns early and
	 * no thread starts.
	 */
	public void init()
	{		
		mIsMac = System.getProperty("os.name").startsWith("Mac");
		
		mRes = new Res(this);

		System.out.println("Build #133 (Mon Jan 07 02:33:53 2002)");

		String gameName = getParameter("gameName");
		if (gameName != null)
			mGameName = gameName;

		if (!CheckHost())
			return;

		mRedirUrl = getParameter("redirUrl");
		try
		{
			// A missing or non-numeric showAds turns ads on with method 10; 0 turns them off.
			mAdMethod = new Integer(getParameter("showAds")).intValue();
			mShowAds = (mAdMethod != 0);
		}
		catch (Exception e)
		{
			mShowAds = true;
			mAdMethod = 10;
		}
		try
		{
			// A missing or malformed number here keeps the field's default.
			mScoreY = new Integer(getParameter("scoreY")).intValue();
		}
		catch (Exception e)
		{
		}
		try
		{
			SEC_BETWEEN_INTERMISSION = new Integer(getParameter("secBetweenAd")).intValue();
		}
		catch (Exception e)
		{
		}
		try
		{
			SECONDS_PER_AD = new Integer(getParameter("secPerAd")).intValue();
		}
		catch (Exception e)
		{
		}		
		mAdUrl = getParameter("adUrl");
		mAdClickUrlBase = getParameter("adClickUrlBase");		
		if (getParameter("adPrecache") != null)
			mPrecacheAd = true;
		String aBgColorStr = getParameter("bgColor");
		if (aBgColorStr != null)
			try
			{
				// bgColor is hex RGB, e.g. FF8000.
				mBgColor = new Color(Integer.valueOf(aBgColorStr, 16).intValue());
			}
			catch (Exception e)
			{
			}
				
		mDialogHeaderFont = CreateFont("SansSerif", Font.BOLD, 18);
		mDialogLinesFont = CreateFont("SansSerif", Font.BOLD, 14);
		mProgressFont = CreateFont("SansSerif", Font.BOLD, 22);
		mPointsFont = CreateFont("SansSerif", Font.BOLD, 20);
		mMovePointsFont = CreateFont("SansSerif", Font.BOLD, 20);
		mInstructionSmallFont = CreateFont("SansSerif", Font.BOLD, 12);
		mInstructionBulletFont = CreateFont("SansSerif", Font.PLAIN, 11);
		
		mAdInfoFont = CreateFont("SansSerif", Font.BOLD, 12);
		mInstHeaderSmallFont = CreateFont("SansSerif", Font.BOLD, 14);
		
		// The offscreen image takes the physical applet size at this point, and paint copies it
		// whole.
		mImage = createImage(mPhysWidth, mPhysHeight);

		mStrings = new Strings(mGameName).mStrings;
		
		// stringsclass names a Strings subclass with a public no-argument constructor that
		// replaces the built-in texts; if it fails, the defaults remain.
		String stringsclass = getParameter("stringsclass");
		if (stringsclass != null)
			try
			{
				Class strings = Class.forName(stringsclass);
				Constructor ctor = strings.getConstructor(null);
				mStrings = ((Strings)ctor.newInstance(null)).mStrings;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		try
		{
			doScore = new Integer(getParameter("recordscore")).intValue();
		}
		catch (Exception e)
		{
		}

		// Mode 2 constructs the high score class by name with this applet; while mHighScore is
		// negative, the high score row and update are skipped.
		if (doScore == 2)
		{		
			try
			{
				Class scorethread = Class.forName("zonejeux.ZJScoreThread");
				Constructor ctor = scorethread.getConstructor(Swapit.class);
				ctor.newInstance(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			// Both colors share one try, so if bgcolor2 fails, bgcolor1 is still applied.
			mBgColor1 = new Color(Integer.valueOf(getParameter("bgcolor1"), 16).intValue());
			mBgColor2 = new Color(Integer.valueOf(getParameter("bgcolor2"), 16).intValue());
		}
		catch (Exception e)
		{
		}

		String resbase = getParameter("resbase");
		if (resbase != null)
		{
			mRes.mResBase = resbase;
		}

		mPopcapAnim = new PopcapAnim(this, mStrings[32]);
		mPopcapAnim.mRes = mRes;
		
		// The loop thread starts last, after every field it reads is set.
		new Thread(this).start();
		
		System.out.println("Started!");
	}
	
	/**
	 * Starts an intermission. Without the external ad, the first ad always shows and later ones
	 * wait SEC_BETWEEN_INTERMISSION seconds after the last. With it, the ad must report IsLoaded
	 * and is then reset. The game is paused so the ad time is not counted as play, and the
	 * countdown is set at 50 ticks per second.
	 */
	void ShowAd()
	{
		if (!mShowAds)
			return;
		
		long aCurTime = System.currentTimeMillis();
		if (mWinDMAd == null)
		{
			// The default of 1200 s allows at most one built-in ad every 20 minutes.
			if (mFirstAdSeen && aCurTime - mLastAdTick < SEC_BETWEEN_INTERMISSION * 1000)
				return;
		}
		else
		{
			try
			{
				Method aMethod = mWinDMAd.getClass().getMethod("IsLoaded",null);
				Boolean aResult = (Boolean)aMethod.invoke(mWinDMAd, null);
				if (!aResult.booleanValue())
					return;			            

				aMethod = mWinDMAd.getClass().getMethod("Reset",null);
				aMethod.invoke(mWinDMAd, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (mAdMethod == 5)
		{		
			Object[] aSponsorArgs = new Object[1];
			aSponsorArgs[0] = new Integer(SECONDS_PER_AD);
			CallJavaScript("showSponsor", aSponsorArgs);
		}
		
		mFirstAdSeen = true;
		mLastAdTick = aCurTime;
		
		Pause();
		
		if ((mAdMethod != 3) && (mWinDMAd == null))
			setCursor(new Cursor(Cursor.HAND_CURSOR));

		if ((mShowAds) && (!mPrecacheAd) && (mAdFrog != null))
			mAdFrog.QueueNewAd();
		mState = STATE_PLAYING_AD;
		mAdTicksLeft = SECONDS_PER_AD * 50;
	}
	
	/**
	 * Redraws only dirty regions into mImage and reports whether anything was drawn. While
	 * loading, only the animation is drawn, and in the ad state the whole area belongs to the ad.
	 * Otherwise the sidebar, board area and dialog are layered in that order, and the four game
	 * flags are cleared at the end.
	 */
	public boolean DrawScreen()
	{
		long aStartTime = System.currentTimeMillis();
		
		boolean gotDirty = false;
		Graphics g = mImage.getGraphics();
		
		if (mBorderDirty)
		{
			gotDirty = true;
			g.setColor(mBgColor);
			g.fillRect(0, 0, mPhysWidth, mPhysHeight);
			mBorderDirty = false;
		}

		if (mWinDMAd != null)
		{
			try
			{
		        // Through PopDirty the external ad says whether it needs drawing, which sets
		        // mBoardDirty for the ad branch below.
		        Method aMethod = mWinDMAd.getClass().getMethod("PopDirty", null);
		        Boolean aResult = (Boolean)aMethod.invoke(mWinDMAd, null);
		        if (aResult.booleanValue())
		    	    mBoardDirty = true;		        
		    }
			catch (Exception e)
		    {
		        e.printStackTrace();
		    }		    
		}
		
		if (mLoading)
		{
			if (mPopcapAnim.mDirty)
			{
				mPopcapAnim.mDirty = true;
				
				gotDirty = true;
				
				mPopcapAnim.Draw(g);
			}
		}
		else if (mState == STATE_PLAYING_AD)
		{
			if (mBoardDirty)
			{
				gotDirty = true;
	
				if (mWinDMAd != null)
				{
					try
					{
			            Method aMethod = mWinDMAd.getClass().getMethod("Draw", new Class[]{ Graphics.class });

			            aMethod.invoke(mWinDMAd, new Object[] {g});
			        }
			        catch (Exception e)
			        {
			            e.printStackTrace();
			        }
				}
				else
				{
					g.setColor(mBgColor);
					g.fillRect(0, 0, mPhysWidth, mPhysHeight);
					
					g.setColor(Color.black);
					g.drawRect(0, 0, mPhysWidth - 1, mPhysHeight - 1);
					
					// The ad image and texts appear only after 150 ticks, or three seconds, and
					// once the built-in ad is ready; until then an intermission message shows.
					if (((mAdFrog == null) || (mAdFrog.AdReady())) && ((SECONDS_PER_AD * 50 - mAdTicksLeft) > 150))
					{
						if ((mAdMethod == 1) || (mAdMethod == 2) || (mAdMethod == 4))
							g.drawImage(mAdFrog.GetImage(), (mPhysWidth - mAdFrog.GetWidth()) / 2, (mPhysHeight - mAdFrog.GetHeight()) / 2, this);	 
							
						if (mAdMethod == 2)
						{
							g.setFont(mAdInfoFont);
							g.setColor(Color.black);
							FontMetrics fm = g.getFontMetrics();									
							String aStr = "Support gamesite.example by clicking on our advertisers,";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight/2 - 80);
							aStr = "it's with your help that we keep this site free.";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight/2 - 60);

							aStr = "Clicking on ad will not interrupt your game.";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight / 2 + 70);
						}
						else if ((mAdMethod == 3) || (mAdMethod == 5))
						{
							g.setFont(mAdInfoFont);
							g.setColor(Color.black);
							FontMetrics fm = g.getFontMetrics();									
							String aStr = "And now, a word from our sponsors...";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight/2 - 40);

							aStr = "Clicking on the banner ad above will open a new window,";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight / 2 + 40);
							aStr = "and will not interfere with your next game.";
							g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight / 2 + 60);

							// Three small upward arrows 64 px apart bounce between y 4 and 16,
							// each phase four ticks behind the one before.
							for (int xc = 0; xc < 3; xc++)
							{
								int xx = mPhysWidth / 2 + (-1 + xc) * 64;
								int yy = Math.abs(12 - (mAppletUpdateCnt + xc*4) % 24) + 4;

								for (int xu = 0; xu < 6; xu++)
									g.fillRect(xx - xu, yy + xu, xu*2 + 1, 1);

								g.fillRect(xx - 1, yy + 6, 3, 8);
							}
						}
					}
					else
					{					
						g.setFont(mProgressFont);
						FontMetrics fm = g.getFontMetrics();
			
						g.setColor(Color.black);
			
						String aStr = "Intermission...";
			
						g.drawString(aStr,	(mPhysWidth - fm.stringWidth(aStr)) / 2, mPhysHeight / 2);
					}
					
					g.setFont(mPointsFont);
					FontMetrics fm = g.getFontMetrics();
					// Seconds left, rounded up: 1 to 50 ticks show 1, and 51 shows 2.
					String pointStr = "" + ((mAdTicksLeft+49)/50);
					int aX = mPhysWidth - 16*2 + (24 - fm.stringWidth(pointStr))/2;
					int aY = mPhysHeight - 12;
					
					g.setColor(Color.black);
					// The 5x5 block of black copies around the white text outlines it, so it reads
					// on any background.
					for (int yu = -2; yu <= 2; yu++)
						for (int xu = -2; xu <= 2; xu++)
							g.drawString(pointStr, aX+xu, aY+yu);					
					
					g.setColor(Color.white);
					g.drawString(pointStr, aX, aY);
					
					
					mBoardDirty = false;
				}
			}
		}
		else
		{
			// Dirty buttons also redraw the board area, because the instruction and dialog buttons
			// are drawn there and their old highlight must be painted over.
			gotDirty = mSideBarDirty | mBoardDirty | mDialogDirty | mButtonsDirty;
	
			if (mSideBarDirty | mButtonsDirty)
				DrawSideBar(g);
				
			// A visible dialog is repainted whenever the board under it is repainted.
			boolean needsDialogDrawn = mDialogShowing && (mDialogDirty | mBoardDirty | mButtonsDirty);
		
			if (mBoardDirty | mButtonsDirty | needsDialogDrawn)
			{
				g.drawImage(mRes.mBkgImage, mX + 99, mY, this);
		
				if (mState == STATE_INSTRUCTIONS)
					DrawInstructions(g);
				else if (mState == STATE_PAUSED)
				{
					Rectangle aBoardRect = new Rectangle(99, 1, 334, 296);
					g.drawImage(mRes.mBkgImage, mX + aBoardRect.x, mY, this);
					
					g.setColor(Color.white);			
					g.setFont(mProgressFont);				
					WriteCenteredLine(g, aBoardRect, 100, "** Game Paused **");
					
					WriteCenteredLine(g, aBoardRect, 140, "Click Here to Continue!");
				}
				else
					mBoard.Draw(g);
			}
		
			if (needsDialogDrawn)
			{
				if (mDialogBkgImage != null)
					g.drawImage(mDialogBkgImage, mX + mDialogRect.x, mY + mDialogRect.y, this);
				else
				{
					g.setColor(Color.black);
					g.fillRect(mX + mDialogRect.x, mY + mDialogRect.y, mDialogRect.width, mDialogRect.height);
				}
		
				g.setColor(new Color(128, 128, 196));
				g.drawRect(mX + mDialogRect.x, mY + mDialogRect.y, mDialogRect.width, mDialogRect.height);
				g.drawRect(mX + mDialogRect.x + 1, mY + mDialogRect.y + 1, mDialogRect.width - 2, mDialogRect.height - 2);
		    
		    	g.setFont(mDialogHeaderFont);
		    	g.setColor(new Color(255, 255, 255));			
				if (g.getFontMetrics().stringWidth(mDialogHeader) > 294)
					g.setFont(mInstHeaderSmallFont);
		    	WriteCenteredLine(g, mDialogRect, 10, mDialogHeader);
				g.setFont(mDialogLinesFont);
				g.setColor(new Color(200, 200, 255));
		
				for (int i = 0; i < mDialogLines.length; i++)
					WriteCenteredLine(g, mDialogRect, i * 20 + 40, mDialogLines[i]);
		
				if (mDialogType == DIALOG_GAME_OVER)
					DrawGameOverText(g);
		
				// In footer mode the footer text is the button label, so it is not also written as
				// a line.
				if (mDialogButtonMode != BUTTONS_FOOTER)
				{
					if (mDialogFooter != null)
					{
						g.setFont(mDialogHeaderFont);
						g.setColor(new Color(255, 255, 255));			
						WriteCenteredLine(g, mDialogRect, mDialogLines.length * 20 + 50, mDialogFooter);
					}		    	
				}		
				
				if (mDialogButtonMode == BUTTONS_YES_NO)
				{
					DrawDialogButton(g, mYesButton, mStrings[2]);
					DrawDialogButton(g, mNoButton, mStrings[1]);
				}
				else if (mDialogButtonMode == BUTTONS_FOOTER)
				{
					DrawDialogButton(g, mYesButton, mDialogFooter);
				}
			}
			
			mSideBarDirty = false;
			mBoardDirty = false;
			mDialogDirty = false;
			mButtonsDirty = false;
		}
		
		g.dispose();
		
		mDrawTime += (int) (System.currentTimeMillis() - aStartTime);
		
		return gotDirty;
	}
	
	/**
	 * While a button is held it shows pressed only when the cursor is inside it, matching mouseUp,
	 * which acts only on a release inside.
	 */
	public synchronized boolean mouseDrag(Event e, int x, int y)
	{
		x -= mX;
		y -= mY;

		if ((mState == STATE_PLAYING_AD) && (mWinDMAd != null))
		{
			try
			{
	            Method aMethod = mWinDMAd.getClass().getMethod("MouseDrag",new Class[]{ Integer.TYPE, Integer.TYPE });

	            aMethod.invoke(mWinDMAd,new Object[]{ new Integer(x), new Integer(y) });
	            return true;
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }									
			
			return true;
		}
		
		if (mPressedButton != null)
		{
			mButtonsDirty = true;
			mPressedButton.mIsDown = mPressedButton.contains(x, y);
		}
		
		return true;		
	}		

	/**
	 * Time warning: skill 2 uses one header and text, and any other level the other. The message
	 * is that text, a blank line and mStrings[13], closed by a footer button.
	 */
	void WarnAboutTime()
	{
		String aHeader, aFooter;
		
		if (mSkillLevel == 2)
		{
			aHeader = mStrings[35];
			aFooter = mStrings[11];
		}
		else
		{
			aHeader = mStrings[36];
			aFooter = mStrings[12];
		}
		
		DoDialog(aHeader, aFooter + "\n\n" + mStrings[13], mStrings[14], BUTTONS_FOOTER);
		mDialogType = DIALOG_HELP;
	}
	
	/**
	 * Draws the four sidebar slices, then for each button its pressed image, offset by 1 px, when
	 * pressed or inverted but not both, or else its hover image. Then it draws the score centered
	 * on x 50 and the fading points of the last move.
	 */
	public void	DrawSideBar(Graphics g)
	{				
		for (int i = 0; i < mSideBarOffsets.length; i++)
			g.drawImage(mRes.mImages[Res.IMAGE_SIDEBAR_1 + i], mX, mY + mSideBarOffsets[i], this);
		
		Button aButton;				
		Enumeration anEnumeration;

		anEnumeration = mButtons.elements();		
		while (anEnumeration.hasMoreElements()) {                   
			aButton=(Button)anEnumeration.nextElement();				

			if ((aButton.mIsDown ^ aButton.mIsInverted) && (aButton.mDownImage != null))
				g.drawImage(aButton.mDownImage, mX + aButton.x + 1,	mY + aButton.y + 1, this);
			else if (aButton.mIsOver && (aButton.mOverImage != null))
				g.drawImage(aButton.mOverImage, mX + aButton.x, mY + aButton.y, this);
		}		

		String aScoreStr = "" + mBoard.mDispPoints;
		g.setFont(mPointsFont);
		FontMetrics fm = g.getFontMetrics();

		int aScoreStrWidth = fm.stringWidth(aScoreStr);

		int aX = mX + 50 - aScoreStrWidth/2;
		int aY = mY + mScoreY + fm.getAscent() / 2;

		g.setColor(new Color(64,200,96));
		g.drawString(aScoreStr, aX, aY);

		if (mBoard.mMovePointsLife > 0)
		{
			aScoreStr = "+" + mBoard.mMovePoints;
			g.setFont(mMovePointsFont);
			fm = g.getFontMetrics();
			
			aScoreStrWidth = fm.stringWidth(aScoreStr);
			
			aX = mX + 48 - aScoreStrWidth/2;
			aY = mY + 220 + fm.getAscent() / 2;

			double aFade = 1;
			// Move points fade over their last 20 life steps; life 10 gives half brightness, color
			// (4, 100, 127).
			if (mBoard.mMovePointsLife < 20)
				aFade = ((double) mBoard.mMovePointsLife) / 20;
			g.setColor(new Color((int) (8 * aFade), (int) (200 * aFade), (int) (255 * aFade)));
			g.drawString(aScoreStr, aX, aY);
		}
	}
	
	/**
	 * Counts a started game and offers an intermission through ShowAd, which applies its own
	 * interval rules; does nothing before a board exists.
	 */
	void PreGame()
	{
		if (mBoard == null) return;

		// Before the first move of a game, no ad is shown unless the last game is over.
		if ((mBoard.mFirstGameMove) && (mBoard.mState != Board.STATE_GAME_OVER))
			return;

		mGameCount++;
		
		ShowAd();
	}
}
