import java.awt.Image;

/**
 * The banner ad between games (showAds 1, 2 and 4). An ad is the image at the page's adUrl; a
 * click on it opens adClickUrlBase, or else redirUrl.
 */
public class AdFrog implements Runnable
{
	Swapit mApplet;
	String mRedirUrl;
	String mAdUrl;
	int mAdMethod;
	String mAdClickUrlBase;
	String mClickURL;

	Image mImage;
	boolean mAdReady;
	boolean mReadyReported;
	Thread mLoadThread;

	public AdFrog(Swapit applet, String redirUrl, String adUrl)
	{
		mApplet = applet;
		mRedirUrl = redirUrl;
		mAdUrl = adUrl;
	}

	public synchronized void QueueNewAd()
	{
		mLoadThread = new Thread(this);
		mLoadThread.start();
	}

	public void run()
	{
		if (mAdUrl == null)
			return;

		Image anImage = mApplet.mRes.MonitoredGetImage(mAdUrl);
		if ((anImage == null) || (!mApplet.mRes.WaitForImage(anImage)))
		{
			System.out.println("Failed to load ad: " + mAdUrl);
			return;
		}

		synchronized (this)
		{
			if (mLoadThread != Thread.currentThread())
				return;

			mImage = anImage;
			mClickURL = (mAdClickUrlBase != null) ? mAdClickUrlBase : mRedirUrl;
			mReadyReported = false;
			mAdReady = true;
		}
	}

	public boolean AdReady()
	{
		return mAdReady;
	}

	public Image GetImage()
	{
		return mImage;
	}

	public int GetWidth()
	{
		return mImage.getWidth(null);
	}

	public int GetHeight()
	{
		return mImage.getHeight(null);
	}

	/**
	 * Called each update of the ad screen. Returns true once, on the first call after the ad
	 * became ready, so the ad screen is redrawn at once.
	 */
	public synchronized boolean TimeElapse(int ms)
	{
		if (mAdReady && !mReadyReported)
		{
			mReadyReported = true;
			return true;
		}
		return false;
	}

	public String GetSponsorURL()
	{
		return mClickURL;
	}

	public synchronized void Shutdown()
	{
		mLoadThread = null;
		mAdReady = false;
		mImage = null;
	}
}
