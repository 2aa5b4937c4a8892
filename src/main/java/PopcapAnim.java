/*
 * Shows the loading screen: GetImages loads the logo through mRes, which has to be set first, and
 * each Update call builds the next frame of a fade from black to the logo. Draw paints a black
 * screen, the current logo frame, the loading text and a bar filled to mLoadedPercent. IsDone
 * reports whether DONE_UPDATES updates have passed.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The loading screen: the logo fades in from black over a progress bar that follows the
 * resource loading.
 */
public class PopcapAnim
{
	static final int FADE_UPDATES = 50;
	static final int DONE_UPDATES = 150;

	Swapit mApplet;
	Res mRes;
	String mLoadingText;
	int mLoadedPercent;
	boolean mDirty;
	int mUpdateCnt;

	Image mLogo;
	int[] mLogoPixels;
	int[] mBlackPixels;
	Image mLogoFrame;

	public PopcapAnim(Swapit applet, String loadingText)
	{
		mApplet = applet;
		mLoadingText = loadingText;
	}

	public void GetImages()
	{
		mLogo = mRes.MonitoredGetImage(mRes.mResBase + "images/logo.gif");
		if (!mRes.WaitForImage(mLogo))
		{
			// A failed logo is only logged, and the loading screen shows without it.
			System.out.println("Failed to load logo.gif");
			mLogo = null;
		}
	}

	public void Update()
	{
		mUpdateCnt++;
		mDirty = true;

		if ((mLogo == null) || (mUpdateCnt > FADE_UPDATES))
			return;

		int aWidth = mLogo.getWidth(null);
		int aHeight = mLogo.getHeight(null);
		// The logo's pixels and an opaque black frame of its size are made once and reused by each
		// fade step.
		if (mLogoPixels == null)
		{
			mLogoPixels = mRes.GetPixels(mLogo);
			mBlackPixels = new int[aWidth * aHeight];
			for (int i = 0; i < mBlackPixels.length; i++)
				mBlackPixels[i] = 0xFF000000;
		}

		// The fade fraction is mUpdateCnt / 50, so update 25 is halfway; after update 50 the last
		// frame stays.
		mLogoFrame = mRes.CreateImage(mRes.FadeBetween(mBlackPixels, mLogoPixels, aWidth, aHeight,
			(double) mUpdateCnt / FADE_UPDATES), aWidth, aHeight);
	}

	public boolean IsDone()
	{
		return mUpdateCnt >= DONE_UPDATES;
	}

	public void Draw(Graphics g)
	{
		int aX = mApplet.mX;
		int aY = mApplet.mY;

		g.setColor(Color.black);
		g.fillRect(0, 0, mApplet.mPhysWidth, mApplet.mPhysHeight);

		if (mLogoFrame != null)
			g.drawImage(mLogoFrame, aX + (mApplet.mWidth - mLogoFrame.getWidth(null)) / 2, aY + 60, null);

		g.setFont(mApplet.mInstructionSmallFont);
		g.setColor(Color.white);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(mLoadingText, aX + (mApplet.mWidth - fm.stringWidth(mLoadingText)) / 2, aY + 200);

		int aBarX = aX + (mApplet.mWidth - 200) / 2;
		g.drawRect(aBarX, aY + 212, 200, 12);
		// Clamped to 0 to 100, so 55 fills 110 of the 200 pixels.
		g.fillRect(aBarX, aY + 212, 200 * Math.max(0, Math.min(100, mLoadedPercent)) / 100, 12);
	}
}
