/*
 * Ends a game with recordscore 1 and checks both answers to the upload question. Yes opens a score
 * query and leaves a dialog with the footer only; No starts a new game and opens nothing.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScoreTest
{
	TestHost mHost;

	@After
	public void Close()
	{
		if (mHost != null)
			mHost.Close();
	}

	/** Plays a game to its end with recordscore 1: the Game Over dialog asks "Upload Score?". */
	Swapit GameOverWithUpload() throws Exception
	{
		mHost = TestHost.Playing("recordscore", "1");
		mHost.MakeMove(0, 1, 2);
		mHost.WaitForGameOver();
		assertEquals(Swapit.BUTTONS_YES_NO, mHost.mApplet.mDialogButtonMode);
		assertEquals(mHost.mApplet.mStrings[37], mHost.mApplet.mDialogFooter);
		return mHost.mApplet;
	}

	@Test
	public void YesOpensTheSignedScoreQueryOnThePage() throws Exception
	{
		Swapit applet = GameOverWithUpload();
		mHost.ClickButton(applet.mYesButton);
		mHost.WaitFor(() -> mHost.mShown.size() == 1);
		String shown = (String) mHost.mShown.elementAt(0);
		// The query carries game, score 10 and time, with ds as 32 lowercase hex digits; the page
		// base is quoted and any time value is accepted.
		assertTrue(shown, shown.matches("\\Q" + mHost.mBase + "\\E\\?game=DIMI&score=10&time=.*&ds=[0-9a-f]{32} _blank"));
		assertEquals(Swapit.DIALOG_GAME_OVER, applet.mDialogType);
		assertEquals(Swapit.BUTTONS_FOOTER, applet.mDialogButtonMode);
		assertEquals(applet.mStrings[18], applet.mDialogFooter);
	}

	@Test
	public void NoStartsANewGame() throws Exception
	{
		Swapit applet = GameOverWithUpload();
		mHost.ClickButton(applet.mNoButton);
		assertFalse(applet.mDialogShowing);
		// After No, the next game is ready at once with 0 points.
		assertEquals(Board.STATE_READY, applet.mBoard.mState);
		assertEquals(0, applet.mBoard.GetPoints());
		assertTrue(mHost.mShown.isEmpty());
	}
}
