/*
 * Checks the applet shell through TestHost: the site lock, loading up to the instructions,
 * starting play, the sound button, and pausing with space. It also covers the confirm dialogs for
 * New Game and Quit, page parameters reaching the text, art and background colours, and shutdown
 * after stop.
 */
import java.awt.Color;
import java.awt.image.PixelGrabber;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShellTest
{
	TestHost mHost;

	@After
	public void Close()
	{
		if (mHost != null)
			mHost.Close();
	}

	@Test
	public void SiteLockRefusesAnUnlicensedPage() throws Exception
	{
		// With no page parameters the page counts as unlicensed: a page opens in the top frame and
		// the loading screen is never made.
		mHost = new TestHost(new Swapit(), new String[0]);
		assertTrue(mHost.WasShown("http://www.game-studio.example _top"));
		assertNull(mHost.mApplet.mPopcapAnim);
	}

	@Test
	public void LoadingEndsOnTheInstructionsScreen() throws Exception
	{
		mHost = TestHost.Loaded();
		Swapit applet = mHost.mApplet;
		assertTrue(applet.mPopcapAnim.IsDone());
		assertNotNull(applet.mPopcapAnim.mLogo);
		assertEquals(100, applet.mPopcapAnim.mLoadedPercent);
		assertEquals(Swapit.DIALOG_INSTRUCTIONS, applet.mDialogType);
		// Loading ends with the logo loaded, the bar full and the instructions dialog showing.
		assertTrue(applet.mRes.mLoaded);
	}

	@Test
	public void ClickHereToPlayStartsAGame() throws Exception
	{
		mHost = TestHost.Playing();
		assertEquals(Swapit.STATE_PLAYING, mHost.mApplet.mState);
		assertEquals(Board.STATE_READY, mHost.mApplet.mBoard.mState);
		assertFalse(mHost.mApplet.mDialogShowing);
	}

	@Test
	public void SoundButtonTurnsSoundOffAndOn() throws Exception
	{
		mHost = TestHost.Playing();
		mHost.ClickButton(mHost.GetButton(1));
		assertFalse(mHost.mApplet.mSoundOn);
		// The pause lets sounds already queued on the SoundThread play before the count is taken.
		Thread.sleep(300);
		int played = mHost.mPlayed.size();
		// Selects and deselects a gem with sound off, then selects it again with sound on
		mHost.ClickCell(0, 0);
		mHost.ClickCell(0, 0);
		mHost.ClickButton(mHost.GetButton(1));
		assertTrue(mHost.mApplet.mSoundOn);
		mHost.ClickCell(0, 0);
		// Only the sounds made while sound is on play, in order, through the SoundThread
		mHost.WaitFor(() -> mHost.mPlayed.size() == played + 2);
		assertEquals("click.au", mHost.mPlayed.elementAt(played));
		assertEquals("click2.au", mHost.mPlayed.elementAt(played + 1));
	}

	@Test
	public void SpacePausesAndResumesAndAClickResumes() throws Exception
	{
		mHost = TestHost.Playing();
		Swapit applet = mHost.mApplet;
		java.awt.Event key = new java.awt.Event(applet, java.awt.Event.KEY_PRESS, null);
		applet.keyDown(key, ' ');
		assertEquals(Swapit.STATE_PAUSED, applet.mState);
		applet.keyDown(key, ' ');
		assertEquals(Swapit.STATE_PLAYING, applet.mState);
		applet.keyDown(key, ' ');
		// A click while paused resumes the game and reaches no gem, so nothing is selected.
		mHost.ClickCell(4, 4);
		assertEquals(Swapit.STATE_PLAYING, applet.mState);
		assertEquals(-1, applet.mBoard.mSelCol);
	}

	@Test
	public void NewGameAndQuitAskFirst() throws Exception
	{
		mHost = TestHost.Playing();
		Swapit applet = mHost.mApplet;
		mHost.MakeMove(0, 4, 4);
		assertEquals(10, applet.mBoard.GetPoints());

		mHost.ClickButton(mHost.GetButton(0));
		assertEquals(Swapit.DIALOG_NEW_GAME, applet.mDialogType);
		mHost.ClickButton(applet.mYesButton);
		// The new game shows on a later frame, hence the wait.
		mHost.WaitFor(() -> applet.mBoard.GetPoints() == 0 && applet.mBoard.mFirstGameMove);

		Board board = applet.mBoard;
		mHost.ClickButton(mHost.GetButton(2));
		assertEquals(Swapit.DIALOG_QUIT, applet.mDialogType);
		mHost.ClickButton(applet.mYesButton);
		assertEquals(Swapit.STATE_INSTRUCTIONS, applet.mState);
		// Quit returns to the instructions, and the next game gets a new Board.
		assertNotSame(board, applet.mBoard);
	}

	@Test
	public void PageParametersReachTheWelcomeLineAndTheBoard() throws Exception
	{
		// The page stands one folder above web/, so the art is found only under resbase.
		mHost = TestHost.Loaded(new File("."), "showAds", null, "resbase", "web/", "gameName", "Gem Test", "bgcolor1", "102030", "bgcolor2", "405060");
		Swapit applet = mHost.mApplet;
		assertNotNull(applet.mPopcapAnim.mLogo);
		WinDMAd ad = (WinDMAd) applet.mWinDMAd;
		// The ad's art loads in the background, so the test waits until IsLoaded.
		mHost.WaitFor(() -> ad.IsLoaded());
		assertTrue(ad.mImages[0].getWidth(null) > 0);
		// gameName reaches the welcome line in capitals.
		assertEquals("WELCOME TO GEM TEST!", applet.mStrings[24]);
		int[] pixels = new int[2];
		// Cells (0, 0) and (1, 0) of the checkerboard
		new PixelGrabber(applet.mRes.mBkgImage, 40, 30, 1, 1, pixels, 0, 1).grabPixels();
		new PixelGrabber(applet.mRes.mBkgImage, 76, 30, 1, 1, pixels, 1, 1).grabPixels();
		assertEquals(new Color(0x405060).getRGB(), pixels[0]);
		assertEquals(new Color(0x102030).getRGB(), pixels[1]);
	}

	@Test
	public void StopWithoutStartShutsTheGameDown() throws Exception
	{
		mHost = TestHost.Loaded();
		Swapit applet = mHost.mApplet;
		applet.stop();
		applet.start();
		// A stop followed by start keeps the game up even 10.5 seconds later; only a stop left
		// alone ends in shutdown, releasing mRes and mSoundThread.
		Thread.sleep(10500);
		assertFalse(applet.mShutdown);
		applet.stop();
		mHost.WaitFor(() -> applet.mShutdown && applet.mRes == null && applet.mSoundThread == null);
	}
}
