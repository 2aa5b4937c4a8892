/*
 * Checks, through TestHost, the two kinds of ad that come between games after a move and a
 * confirmed New Game. One is a banner set by page parameters, whose click opens redirUrl. The
 * other is WinDMAd when showAds is unset, which opens a page from one spot and goes back to play
 * from another. Both end in a fresh game with no points.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdTest
{
	TestHost mHost;

	@After
	public void Close()
	{
		if (mHost != null)
			mHost.Close();
	}

	/** Plays a move, then starts a new game with the New Game button. */
	void NewGameAfterAMove() throws Exception
	{
		mHost.MakeMove(0, 4, 4);
		mHost.ClickButton(mHost.GetButton(0));
		mHost.ClickButton(mHost.mApplet.mYesButton);
	}

	@Test
	public void BannerAdShowsBetweenGamesAndOpensTheSponsor() throws Exception
	{
		mHost = TestHost.Playing("showAds", "1", "adUrl", "images/ad_screen1a.gif", "secPerAd", "1", "redirUrl", "http://localhost/sponsor");
		Swapit applet = mHost.mApplet;
		NewGameAfterAMove();
		// The ad loads on its own thread, so the test waits for it to be ready as well as shown.
		mHost.WaitFor(() -> applet.mState == Swapit.STATE_PLAYING_AD && applet.mAdFrog.AdReady());
		assertEquals(180, applet.mAdFrog.GetWidth());
		mHost.Click(200, 150);
		assertTrue(mHost.WasShown("http://localhost/sponsor _blank"));
		mHost.WaitFor(() -> applet.mState == Swapit.STATE_PLAYING);
		assertEquals(0, applet.mBoard.GetPoints());
	}

	@Test
	public void WinDMAdSlidesInAndReturnsToTheGame() throws Exception
	{
		mHost = TestHost.Playing("showAds", null);
		Swapit applet = mHost.mApplet;
		WinDMAd ad = (WinDMAd) applet.mWinDMAd;
		NewGameAfterAMove();
		mHost.WaitFor(() -> applet.mState == Swapit.STATE_PLAYING_AD && ad.mState == WinDMAd.STATE_DONE);
		mHost.Click(100, 277);
		assertTrue(mHost.WasShown("http://www.publisher.example/trial.php _blank"));
		assertEquals(Swapit.STATE_PLAYING_AD, applet.mState);
		mHost.Click(320, 277);
		mHost.WaitFor(() -> applet.mState == Swapit.STATE_PLAYING);
		assertEquals(0, applet.mBoard.GetPoints());
	}
}
