import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import static org.junit.Assert.assertTrue;

/**
 * A small applet host for the tests: a Frame holding the applet, parameters from a map, code and
 * document base at web/ unless another is given, and every showDocument recorded as "url target".
 */
public class TestHost implements AppletStub, AppletContext
{
	/** Swapit behind the site lock: tests begin there. */
	public static class TestSwapit extends Swapit
	{
		public boolean CheckHost()
		{
			return true;
		}
	}

	/** Hands out the given gem kinds in order, so the gems that drop in are known; then random ones. */
	static class QueueRandom extends Random
	{
		int[] mKinds;
		int mNext;

		QueueRandom(int[] kinds)
		{
			mKinds = kinds;
		}

		public int nextInt(int bound)
		{
			return (mNext < mKinds.length) ? mKinds[mNext++] : super.nextInt(bound);
		}
	}

	interface Check
	{
		boolean Holds();
	}

	HashMap mParams = new HashMap();
	Vector mShown = new Vector();
	Vector mPlayed = new Vector();
	Swapit mApplet;
	Frame mFrame = new Frame();
	URL mBase;

	TestHost(Swapit applet, String[] params) throws Exception
	{
		this(applet, new File("web"), params);
	}

	TestHost(Swapit applet, File base, String[] params) throws Exception
	{
		mApplet = applet;
		mBase = base.getAbsoluteFile().toURI().toURL();
		for (int i = 0; i < params.length; i += 2)
			mParams.put(params[i], params[i + 1]);
		mApplet.setStub(this);
		mFrame.setLayout(null);
		mFrame.add(mApplet);
		mApplet.setBounds(0, 0, 434, 298);
		mFrame.setSize(450, 340);
		mFrame.setVisible(true);
		mApplet.init();
		mApplet.start();
	}

	/** Starts the game behind the site lock, with no ads unless showAds is given, and waits for the instructions screen. */
	static TestHost Loaded(String... params) throws Exception
	{
		return Loaded(new File("web"), params);
	}

	/** Loaded, with code and document base at the given folder. */
	static TestHost Loaded(File base, String... params) throws Exception
	{
		String[] all = new String[params.length + 2];
		all[0] = "showAds";
		all[1] = "0";
		System.arraycopy(params, 0, all, 2, params.length);
		TestHost host = new TestHost(new TestSwapit(), base, all);
		host.WaitFor(() -> !host.mApplet.mLoading && host.mApplet.mState == Swapit.STATE_INSTRUCTIONS && host.mApplet.mButtons.size() == 7);
		return host;
	}

	/** Loaded, then "Click here to play!". */
	static TestHost Playing(String... params) throws Exception
	{
		TestHost host = Loaded(params);
		host.ClickButton(host.mApplet.mYesButton);
		return host;
	}

	void Close()
	{
		mApplet.destroy();
		mFrame.dispose();
	}

	void WaitFor(Check check) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			synchronized (mApplet)
			{
				if (check.Holds())
					return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	void Click(int x, int y)
	{
		mApplet.mouseDown(new Event(mApplet, Event.MOUSE_DOWN, null), x, y);
		mApplet.mouseUp(new Event(mApplet, Event.MOUSE_UP, null), x, y);
	}

	void ClickButton(Button button)
	{
		Click(button.x + button.width / 2, button.y + button.height / 2);
	}

	/** The button with this id, as mouseUp knows it. */
	Button GetButton(int id)
	{
		for (Enumeration e = mApplet.mButtons.elements(); e.hasMoreElements();)
		{
			Button aButton = (Button) e.nextElement();
			if (aButton.mId == id)
				return aButton;
		}
		return null;
	}

	void ClickCell(int c, int r)
	{
		Click(99 + 22 + 36 * c + 18, 14 + 33 * r + 16);
	}

	/** A board with no row and no move: no two equal gems stand closer than 7 cells in a line. */
	static int Pattern(int c, int r)
	{
		return (c + 3 * r) % 7;
	}

	void LayPattern()
	{
		synchronized (mApplet)
		{
			for (int c = 0; c < 8; c++)
				for (int r = 0; r < 8; r++)
					mApplet.mBoard.mGems[c][r] = Pattern(c, r);
		}
	}

	/**
	 * Lays out the pattern with row 0 as 5 5 3 5 4 5 6 0, so that swapping cells 2 and 3 clears
	 * cells 0 to 2 of row 0; the new gems are newKinds. Makes that move and waits until it is over.
	 */
	void MakeMove(int... newKinds) throws Exception
	{
		Board board = mApplet.mBoard;
		synchronized (mApplet)
		{
			LayPattern();
			board.mGems[0][0] = board.mGems[1][0] = board.mGems[3][0] = 5;
			board.mGems[2][0] = 3;
			board.mRandom = new QueueRandom(newKinds);
		}
		ClickCell(2, 0);
		ClickCell(3, 0);
		WaitFor(() -> board.mState == Board.STATE_READY || board.mState >= Board.STATE_NO_MOVES);
	}

	/** Waits for the Game Over dialog. */
	void WaitForGameOver() throws Exception
	{
		WaitFor(() -> mApplet.mDialogShowing && mApplet.mDialogType == Swapit.DIALOG_GAME_OVER);
	}

	boolean WasShown(String urlAndTarget)
	{
		return mShown.contains(urlAndTarget);
	}

	// AppletStub

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return mBase;
	}

	public URL getCodeBase()
	{
		return mBase;
	}

	public String getParameter(String name)
	{
		return (String) mParams.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	// AppletContext

	/** Each play and loop of a sound is recorded by its file name. */
	public AudioClip getAudioClip(URL url)
	{
		AudioClip clip = Applet.newAudioClip(url);
		String name = new File(url.getPath()).getName();
		return new AudioClip()
		{
			public void play()
			{
				mPlayed.addElement(name);
				clip.play();
			}

			public void loop()
			{
				mPlayed.addElement(name + " loop");
				clip.loop();
			}

			public void stop()
			{
				clip.stop();
			}
		};
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration getApplets()
	{
		return new Vector().elements();
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target)
	{
		mShown.addElement(url + " " + target);
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator getStreamKeys()
	{
		return null;
	}
}
