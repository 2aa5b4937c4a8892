/*
 * Loads and prepares the game's images and sounds on a background thread started by Start,
 * reporting progress in mProgressPercent and setting mLoaded once the required set is ready. run
 * loads the first OPTIONAL_SOUND_START sounds, copies every named image into memory-backed images,
 * derives filtered variants of each gem and paints the board background; the remaining sounds load
 * after that. Image readiness is tracked in mImagesWaitingOn and mErrorImages under this object's
 * monitor: WaitForImage blocks in wait() until ImageReady or ImageError removes the image and
 * calls notifyAll.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class Res implements Runnable 
{
	/**
	 * Indices into mImageNames and mImages; each constant must match the position of its file name
	 * in that array.
	 */
	static final int IMAGE_BKG_1 = 0;
	static final int IMAGE_SOUND_OFF = 1;
	static final int IMAGE_SELECT = 2;
	static final int IMAGE_GEM_1 = 3;
	static final int IMAGE_GEM_2 = 4;
	static final int IMAGE_GEM_3 = 5;
	static final int IMAGE_GEM_4 = 6;
	static final int IMAGE_GEM_5 = 7;
	static final int IMAGE_GEM_6 = 8;
	static final int IMAGE_GEM_7 = 9;
	static final int IMAGE_GEM_8 = 10;
	static final int IMAGE_GEM_9 = 11;
	static final int IMAGE_GEM_10 = 12;
	static final int IMAGE_BONUS = 13;
	static final int IMAGE_BONUS_2 = 14;
	static final int IMAGE_BONUS_3 = 15;
	static final int IMAGE_BONUS_4 = 16;
	static final int IMAGE_BONUS_5 = 17;
	static final int IMAGE_HELP_OVER = 18;
	static final int IMAGE_BULLET = 19;
	static final int IMAGE_SIDEBAR_1 = 20;
	static final int IMAGE_SIDEBAR_2 = 21;
	static final int IMAGE_SIDEBAR_3 = 22;
	static final int IMAGE_SIDEBAR_4 = 23;
	static final int IMAGE_SKULL = 24;
	static final int IMAGE_NO_MOVES = 25;
	static final int IMAGE_TIME_UP = 26;

	/**
	 * Indices into mSoundNames and mSounds, in the same order as that array.
	 */
	static final int SOUND_BLANK = 0;
	static final int SOUND_CLICK = 1;
	static final int SOUND_BAD = 2;
	static final int SOUND_GEM_SELECT = 3;
	static final int SOUND_GEM_HIT = 4;
	static final int SOUND_TRANSFER = 5;
	static final int SOUND_TRANSFER_BIG = 6;
	static final int SOUND_COMBO_1 = 7;
	static final int SOUND_COMBO_2 = 8;
	static final int SOUND_COMBO_3 = 9;
	static final int SOUND_COMBO_4 = 10;
	static final int SOUND_COMBO_5 = 11;
	static final int SOUND_EXPLODE = 12;
	static final int SOUND_GAME_OVER = 13;
	static final int SOUND_BONUS = 14;
	static final int SOUND_TIME = 15;
	
	/**
	 * Sounds 0 to 5 load before mLoaded is set and count toward progress; sounds from this index
	 * on load only afterwards.
	 */
	static final int OPTIONAL_SOUND_START = 6;

	static final int NUM_GEMS = 10;

	static final double EPSILON = 1e-11;

	String mImageNames[] =
		 {
			"xbkg1.gif",
			"sound_off.gif",
			"select.gif",
			"gem1.gif",
			"gem2.gif",
			"gem3.gif",
			"gem4.gif",
			"gem5.gif",
			"gem6.gif",
			"gem7.gif",
			"gem8.gif",
			"gem9.gif",
			"gem10.gif",
			"bigbonus.gif",
			"bonusx2.gif",
			"bonusx3.gif",
			"bonusx4.gif",
			"bonusx5.gif",
			"helpover.gif",
			"bullet.gif",
			"xside1.gif",
			"xside2.gif",
			"xside3.gif",
			"xside4.gif",
			"quakeicon2.gif",
			"nomoremoves1.gif",
			"cavein.gif",
			};
	
	/**
	 * Replaced in run by in-memory copies, one per name; a slot stays null if its pixels could not
	 * be grabbed.
	 */
	Image mImages[];
		
	String mSoundNames[] =
		 {
			"blank.au",
			"click.au",
			"bad.au",
			"click2.au",
			"gemongem.au",
			"gotset.au",
			"gotsetbig.au",
			"combo1.au",
			"combo2.au",
			"combo3.au",
			"combo4.au",
			"combo5.au",
			"explode.au",
			"gameover.au",
			"motherlode.au",
			"warning.au",
		};

	AudioClip mSounds[];
	/**
	 * Count of sound slots whose load was attempted; a failed slot is still counted but left null.
	 */
	int mNumSoundsLoaded;
	/**
	 * 1x1 scratch image that BrokenFilter paints red and reads back.
	 */
	Image mTestImage;
	
	boolean mLoaded;

	/**
	 * Runs from 0 to 75 while sounds and base images load, then 75 to 100 while gem variants are
	 * filtered, and ends at exactly 100.
	 */
	double mProgressPercent;

	Swapit mApplet;

	/**
	 * Each cell uses SunLineFilter with (column - 3) * 16, so the arguments run from -48 for
	 * column 0 to 64 for column 7.
	 */
	Image mSunImages[][] =  new Image[NUM_GEMS][8];  // 10x8
	Image mHiliteImages[] = new Image[NUM_GEMS];
	
	Image mNumberImages[] = new Image[10];

	/**
	 * Set when building the 100 filtered gem images took over 2000 ms.
	 */
	boolean mSlowFilter = false;
	/**
	 * True when a drawn pure red pixel does not read back as red.
	 */
	boolean mBrokenFilter = false;
 	
	Image mBkgImage;
	
	String mResBase = "";
	
	/**
	 * Images still loading; shared by WaitForImage, ImageReady and ImageError under this object's
	 * monitor.
	 */
	Vector mImagesWaitingOn = new Vector();
	/**
	 * Images that failed to load; WaitForImage removes an image from here when it reports that
	 * failure.
	 */
	Vector mErrorImages = new Vector();

	/**
	 * Denominator for the first 75 percent of progress: required sounds plus base images.
	 */
	int mTotalResCount;
	int mLoadedResCount;

	/**
	 * Renders the digits 0 to 9 as 14x20 images: each digit is drawn gray at every offset of a 5x5
	 * block around the spot, then white at the centre, and the grabbed pixels are remapped by
	 * brightness into transparent, black, or a blend toward light green.
	 */
	void MakeNumberImages()
	{
		Font f = mApplet.CreateFont("Serif", Font.BOLD, 16);
		int spot = 2;
		int fontBase = 15;

		int w = 14;
		int fullWidth = 20;
		int h = fullWidth;

		Image scratch = mApplet.createImage(fullWidth, fullWidth);

		for (int c = 0; c < 10; c++)
		{
			Graphics g = scratch.getGraphics();

			// The scratch image is reused for every digit, so it is refilled black to erase the
			// previous one.
			g.setColor(new Color(0, 0, 0));
			g.fillRect(0, 0, fullWidth, fullWidth);

			int i = spot;
			int j = fontBase;

			String s = "" + c;

			g.setFont(f);

			g.setColor(new Color(128,128,128));
			for(int ii = -2; ii <= 2; ii++)
			{
				for(int jj = -2; jj <= 2; jj++)
					g.drawString(s, i + ii, j + jj);
			}

			g.setColor(new Color(255,255,255));
			g.drawString(s, i, j);
			g.dispose();

			// Only the left 14 of the 20 columns are grabbed, so each digit image is 14x20.
			PixelGrabber pg = new PixelGrabber(scratch, 0, 0, w, h, true);
			try
			{ pg.grabPixels(); }
			catch (Exception e)
			{ e.printStackTrace(); }
			
			int[] pixels = (int[]) pg.getPixels();
			
			// now blend each pixel between the text and lifter colours by brightness
			Color textColor = new Color(0, 0, 0);
			Color lifterColor = new Color(128, 255, 128);
			for (int index = 0; index < pixels.length; index++)
			{
				// Takes the larger of the blue and green bytes and maps 0..255 to roughly -1..1:
				// black gives (0-128)/127 = -1.008, the gray outline 0, white 1.
				double lightLevel = (Math.max(pixels[index] & 255,
					 (pixels[index] >> 8) & 255) - 128) / 127.0d;  // +/-
				
				// The black background falls below -0.5 and becomes 0, which is fully transparent
				// in the default ARGB model.
				if (lightLevel < -.5d)
					pixels[index] = 0;
				else
				{
					// Clamping holds the outline at textColor, so gray turns black, white turns
					// lifterColor, and anti-aliased edges blend between them.
					if (lightLevel < 0)
						lightLevel = 0;

					pixels[index] = new Color(
						(int) (lightLevel * lifterColor.getRed()
						+ (1-lightLevel) * textColor.getRed()), 
						(int) (lightLevel * lifterColor.getGreen()
						+ (1-lightLevel) * textColor.getGreen()), 
						(int) (lightLevel * lifterColor.getBlue()
						+ (1-lightLevel) * textColor.getBlue())).getRGB();
				}
			}

			MemoryImageSource source = new MemoryImageSource(w, h, pixels, 
				0, w);
			mNumberImages[c] = mApplet.createImage(source);
		}
	}

	/**
	 * Stops every attempted sound slot; slots whose load failed are null and skipped.
	 */
	public void Shutdown()
	{
		for (int i = 0; i < mNumSoundsLoaded; i++)
			if (mSounds[i] != null)
				mSounds[i].stop();
	}

	synchronized Image MonitoredCreateImage(int width, int height)
	{
		Image image = mApplet.createImage(width, height);
		MonitorImage(image);

		return image;
	}

	synchronized Image MonitoredCreateImage(ImageProducer producer)
	{
		Image image = mApplet.createImage(producer);
		MonitorImage(image);

		return image;
	}

	/**
	 * Registers the image as pending before loading starts, so a later ImageReady or ImageError
	 * call finds it.
	 */
	synchronized void MonitorImage(Image image)
	{
		mImagesWaitingOn.addElement(image);
		mApplet.prepareImage(image, mApplet);
	}

	/**
	 * Sizes mImages and mSounds to their name tables; no resource is loaded until Start runs run
	 * on a new thread.
	 */
	public Res(Swapit applet)
	{
		mApplet = applet;

		mLoaded = false;

		mImages = new Image[mImageNames.length];

		mSounds = new AudioClip[mSoundNames.length];

		mTestImage = mApplet.createImage(1, 1);
	}


	/**
	 * Images no longer pending are ignored, so an error reported after ImageReady cannot mark a
	 * loaded image as failed; otherwise the image moves to mErrorImages and all waiters wake.
	 */
	synchronized void ImageError(Image image)
	{
		if (!mImagesWaitingOn.contains(image))
			return;

		mErrorImages.addElement(image);
		mImagesWaitingOn.removeElement(image);
		notifyAll();
	}

	/**
	 * Returns false only for opaque alpha, red of at least 248 and zero green and blue, so a
	 * display that rounds red slightly down still passes; a grab that throws counts as broken.
	 */
	boolean BrokenFilter()
	{
		Graphics g = mTestImage.getGraphics();
		
		g.setColor(new Color(255, 0, 0));
		g.fillRect(0, 0, 1, 1);
		
		g.dispose();
		
		int[] pixel = new int[1];

		PixelGrabber pg = new PixelGrabber(mTestImage, 0, 0, 1, 1, pixel, 0, 1);
		try
		{ pg.grabPixels(); }
		catch (Exception e)
		{ e.printStackTrace(); return true; }

		if (((pixel[0] >> 24) & 255) == 255 &&
			 ((pixel[0] >> 16) & 255) >= 248 &&
			 ((pixel[0] >> 8) & 255) == 0 &&
			 (pixel[0] & 255) == 0)
			return false;

		return true;
	}

	/**
	 * Returns true when the image completes and false on a load error or applet shutdown. A true
	 * from prepareImage means the image is already complete, so it is cleared without waiting.
	 */
	synchronized boolean WaitForImage(Image image)
	{
		if (!mImagesWaitingOn.contains(image))
			mImagesWaitingOn.addElement(image);

		if (mApplet.prepareImage(image, mApplet))
		{
			ImageReady(image);
			return true;
		}

		while (!mApplet.mShutdown)
		{
			// Leaving the pending list means ImageReady or ImageError ran; presence in the error
			// list decides which.
			if (!mImagesWaitingOn.contains(image))
				if (mErrorImages.removeElement(image))
					return false;
				else
					return true;

			// wait releases the monitor so ImageReady or ImageError can run; the loop rechecks
			// after every wake-up, and interruptions are swallowed.
			try
			{ wait(); }
			catch (Exception e) {}
		}

		return false;
	}

	/**
	 * Returns null when getImage throws; otherwise the image stays pending until reported ready or
	 * failed.
	 */
	synchronized Image MonitoredGetImage(String resourceName)
	{
		Image image = null;

		try
		{
			image = mApplet.getImage(mApplet.getCodeBase(), resourceName);
		}
		catch (Exception e)
		{ e.printStackTrace(); return null; }

		MonitorImage(image);

		return image;
	}

	/**
	 * Waiting first lets getWidth and getHeight return real sizes instead of -1 before the pixels
	 * are grabbed and rebuilt.
	 */
	Image CopyImage(Image image)
	{
		WaitForImage(image);
		return CreateImage(GetPixels(image),
			image.getWidth(null), image.getHeight(null));
	}

	/**
	 * Copies a width x height ARGB block into a buffer paneWidth pixels wide at (xPos, yPos),
	 * writing only pixels with alpha 128 or more. Nothing is clipped, so the block must fit inside
	 * the buffer.
	 */
	public void DrawToPixels(int[] pixelBuffer, int xPos, int yPos,
		 int paneWidth, int paneHeight, int[] pixels, int width, int height)
	{
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int index = y * width + x;
				int pixel = pixels[index];
				
				if (((pixel >> 24) & 255) >= 128)
				{
					pixelBuffer[(yPos + y) * paneWidth +
						 (xPos + x)] = pixel;
				}
			}
		}
	}

	/**
	 * Returns hue, saturation, lightness triples, each in 0..1, ignoring alpha; grays get hue -1
	 * and saturation 0, which HSLToPixel treats as gray.
	 */
	double[] PixelToHSL(int[] pixels)
	{
		double[] hslPixels = new double[pixels.length * 3];

		for (int index = 0; index < pixels.length; index++)
		{
			double red = ((pixels[index] >> 16) & 255) / 255.0d;
			double green = ((pixels[index] >> 8) & 255) / 255.0d;
			double blue = (pixels[index] & 255) / 255.0d;

			double max = Math.max(red, Math.max(green, blue));
			double min = Math.min(red, Math.min(green, blue));
			double hue = -1, sat = 0, light =
				 0.50000000001d * (min + max);  // avoid roundoff error

			double diff = max - min;
			if (diff != 0)
			{
				// For lightness up to 0.5 the spread is divided by min+max, above it by 2-max-min.
				sat = diff / (light <= 0.5d ? min + max : 2 - max - min);

				double h; 

				// The max channel picks a pair of hue sixths, the min channel picks which one, and
				// the fraction moves along it. Pure red (1,0,0) has green as min, so h = 5 +
				// (1-0)/1 = 6 and hue = 1.0.
				if (red == max) 
				{
					if (green == min)
						h = 5 + (max - blue)/diff;
					else
						h = 1 - (max - green)/diff;
				} 
				else if (green == max) 
				{
					if (blue == min)
						h = 1 + (max - red)/diff;
					else
						h = 3 - (max - blue)/diff;
				}
				else 
				{
					if (red == min)
						h = 3 + (max - green)/diff;
					else
						h = 5 - (max - red)/diff;
				}

				hue = h / 6;
			}

			hslPixels[index * 3] = hue;
			hslPixels[index * 3 + 1] = sat;
			hslPixels[index * 3 + 2] = light;
		}

		return hslPixels;
	}

	/**
	 * All grabs are started before any is awaited, so the images load together. A grab that throws
	 * leaves null in its slot and, with doProgress, does not advance progress.
	 */
	Image[] CopyImages(Image[] images, boolean doProgress)
	{
		Image newImages[] = new Image[images.length];
		PixelGrabber pg[] = new PixelGrabber[images.length];
		for (int i = 0; i < images.length; i++)
		{
			pg[i] = new PixelGrabber(images[i], 0, 0, -1, -1, true);
			pg[i].startGrabbing();
		}

		for (int i = 0; i < images.length; i++)
		{
			try
			{
				pg[i].grabPixels();
				newImages[i] = CreateImage(
					(int[]) pg[i].getPixels(), pg[i].getWidth(), 
					pg[i].getHeight());
		
				if (doProgress)
				{
					mLoadedResCount++;
					mProgressPercent = mLoadedResCount * 75.0 / 
						mTotalResCount;
				}
			}
			catch (Exception e)
			{ e.printStackTrace(); }
		}

		return newImages;
	}
	
	/**
	 * The array is read with row stride width, and the image is awaited before it is returned.
	 */
	Image CreateImage(int[] pixels, int width, int height)
	{
		MemoryImageSource source = new MemoryImageSource(width, height,
			pixels, 0, width);
		Image image = mApplet.createImage(source);
		WaitForImage(image);
		return image;
	}

	public void run()
	{
		// Runs at minimum priority; a refusal to change it is only logged.
		try
		{ Thread.currentThread().setPriority(Thread.MIN_PRIORITY); }
		catch (Exception e)
		{ e.printStackTrace(); }
	
		mBrokenFilter = BrokenFilter();
		System.out.println("Filter broken? " + mBrokenFilter);

		MakeNumberImages();

		// 6 required sounds plus 27 images give 33 units for the first 75 percent.
		mTotalResCount = OPTIONAL_SOUND_START + mImageNames.length;
		mLoadedResCount = 0;
		
		System.out.println(mApplet.getCodeBase().toString());
		System.out.println(mApplet.getDocumentBase().toString());

		// Loads sounds 0 to 5, stopping early on shutdown. If getAudioClip returns null, play
		// throws and the slot stays null, but it is still counted.
		for (int i = 0; !mApplet.mShutdown;)
		{
			System.out.println("Loading " + mSoundNames[i] + "...");
			try
			{
				mSounds[i] = mApplet.getAudioClip(mApplet.getCodeBase(), 
					mResBase + "sounds/" + mSoundNames[i]);
				mSounds[i].play();
				mSounds[i].stop();
			}
			catch (Exception e)
			{ e.printStackTrace(); }
			
			mNumSoundsLoaded++;

			mLoadedResCount++;
			mProgressPercent = mLoadedResCount * 75.0 / 
				mTotalResCount;
			
			if (++i >= OPTIONAL_SOUND_START)
				break;
		}
		
		// On Windows the blank sound loops from here on; only Shutdown stops it.
		if (mSounds[SOUND_BLANK] != null &&
			 System.getProperty("os.name").startsWith("Win"))
		{
			mSounds[SOUND_BLANK].loop();
		}

		Image tempImages[] = new Image[mImageNames.length];
		for (int i = 0; i < mImageNames.length; i++)
		{
			tempImages[i] = mApplet.getImage(mApplet.getCodeBase(), 
				mResBase + "images/" + mImageNames[i]);
		}
		
		mImages = CopyImages(tempImages, true /*doProgress*/);

		long now;

		// 80 shaded plus 10 highlighted gems make 90 steps from 75 to 100 percent; after 45 steps
		// progress is 75 + 45 * 25 / 90 = 87.5.
		int totalObjects = NUM_GEMS * 8 + NUM_GEMS;
		int objectNum = 0;

		now = System.currentTimeMillis();

		int row, column;

		for (row = 0; row < NUM_GEMS; row++)
			for (column = 0; column < 8; column++)
			{
				mSunImages[row][column] = mApplet.createImage(
					new FilteredImageSource(
					mImages[row + IMAGE_GEM_1].getSource(),
					new SunLineFilter((column - 3) * 16)));

				// A failed wait or shutdown ends the thread here, so mLoaded is never set and the
				// optional sounds never load.
				if (!WaitForImage(mSunImages[row][column]))
					return;

				objectNum++;
				mProgressPercent = 75.0 + objectNum * 25.0 / totalObjects;
			}

		for (column = 0; column < NUM_GEMS; column++)
		{
			mHiliteImages[column] = mApplet.createImage(
				new FilteredImageSource(
				mImages[column + IMAGE_GEM_1].getSource(),
				new HiliteFilter(1.4d)));

			try
			{
				if (!WaitForImage(mHiliteImages[column]))
					return;
			}
			catch (Exception e)
			{ e.printStackTrace(); }

			objectNum++;
			mProgressPercent = 75.0 + objectNum * 25.0 / totalObjects;
		}
		
		int filterTime = (int) (System.currentTimeMillis() - now);
		System.out.println("Filter time: " + filterTime);

		if (filterTime > 2000)
			mSlowFilter = true;

		// 334x298 background: the base image at the origin, then a 10x10 checkerboard clipped to
		// the 319x274 area at (7, 8). Cell (0,0) starts at (-14, -19), so only its lower right
		// part shows.
		mBkgImage = mApplet.createImage(319 + 7 + 8, 274 + 8 + 16);
		Graphics g = mBkgImage.getGraphics();
		g.drawImage(mImages[IMAGE_BKG_1], 0, 0, mApplet);
		g.clipRect(7, 8, 319, 274);

		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
			{
				if (((i + j) % 2) != 0)
					g.setColor(mApplet.mBgColor1);
				else
					g.setColor(mApplet.mBgColor2);

				g.fillRect(j * 36 - 21 + 7, i * 33 - 27 + 8, 36, 33);
			}

		g.dispose();

		// From here mLoaded is true while sound slots from OPTIONAL_SOUND_START up may still be
		// null.
		mProgressPercent = 100.0;
		mLoaded = true;
		System.out.println("Required resources loaded");

		for (int i = OPTIONAL_SOUND_START; i < mSoundNames.length; i++)
		{
			try
			{
				mSounds[i] = mApplet.getAudioClip(mApplet.getCodeBase(), 
					mResBase + "sounds/" + mSoundNames[i]);
				mSounds[i].play();
				mSounds[i].stop();
			}
			catch (Exception e)
			{ e.printStackTrace(); }

			mNumSoundsLoaded++;
		}

		System.out.println("Resource thread exiting");
	}

	/**
	 * Wakes every thread in WaitForImage; each rechecks whether its own image left the list.
	 */
	synchronized void ImageReady(Image image)
	{
		mImagesWaitingOn.removeElement(image);
		notifyAll();
	}

	/**
	 * Blends each colour channel linearly, t = 0 giving the source and 1 the destination, while
	 * alpha takes the larger of the two. Blue 200 to 100 at t = 0.25 gives (int)(150 + 25) = 175.
	 */
	public int[] FadeBetween(int[] sourcePixels, int[] destPixels, int width,
		 int height, double t)
	{
		int[] pixels = new int[width * height];

		for (int i = 0; i < pixels.length; i++)
		{
			int b1 = sourcePixels[i] & 255;
			int g1 = (sourcePixels[i] >> 8) & 255;
			int r1 = (sourcePixels[i] >> 16) & 255;
			int a1 = (sourcePixels[i] >> 24) & 255;

			pixels[i] = ((int) (b1 * (1 - t) + (destPixels[i] & 255) * t))
				| (((int) (g1 * (1 - t) + ((destPixels[i] >> 8) & 255) * t))
				<< 8)
				| (((int) (r1 * (1 - t) + ((destPixels[i] >> 16) & 255) * t))
				<< 16)
				| (Math.max(a1, (destPixels[i] >> 24) & 255) << 24);
		}

		return pixels;
	}

	/**
	 * Grabs the whole image as default-model ARGB; returns null if the grab throws.
	 */
	int[] GetPixels(Image image)
	{
		int[] pixels = null;
		try
		{
			PixelGrabber pg = new PixelGrabber(image, 0, 0, 
				image.getWidth(mApplet), 
				image.getHeight(mApplet), true);
			pg.grabPixels();
			pixels = (int[]) pg.getPixels();
		}
		catch (Exception e)
		{ e.printStackTrace(); }

		return pixels;
	}

	/**
	 * Reads hue, saturation, lightness triples and returns opaque ARGB. temp1 and temp2 are the
	 * top and bottom channel levels: in each hue sixth one channel sits at each level and the
	 * third ramps between them. Hue -1 or saturation 0 gives gray. Hue 1.0 from pure red falls
	 * into sector 6, which the default case renders as red.
	 */
	int[] HSLToPixel(double[] pixels)
	{
		int[] ARGBPixels = new int[pixels.length / 3];

		for (int i = 0; i < (pixels.length / 3); i++)
		{
			double hue = pixels[3 * i];
			double sat = pixels[3 * i + 1];
			double light = pixels[3 * i + 2];

			double temp1 = light <= 0.5d ? light * (1 + sat)
				 : light + sat - (light * sat);

			double temp2 = 2 * light - temp1;

			int red, green, blue;  // result
			double redF, greenF, blueF;

			if (!(sat == 0 || (hue == -1)))
			{
		        double temp1a = temp2 + (temp1 - temp2) * (6 * hue
					 - Math.floor(6 * hue));
        		double temp1b = temp1 - (temp1 - temp2) * (6 * hue
					 - Math.floor(6 * hue));

				switch ((int) (6 * hue))
				{
				case 0: redF = temp1; greenF = temp1a; blueF = temp2; break;
				case 1: redF = temp1b; greenF = temp1; blueF = temp2; break;
				case 2: redF = temp2; greenF = temp1; blueF = temp1a; break;
				case 3: redF = temp2; greenF = temp1b; blueF = temp1; break;
				case 4: redF = temp1a; greenF = temp2; blueF = temp1; break;
				case 5: redF = temp1; greenF = temp2; blueF = temp1b; break;
				default:redF = temp1; greenF = temp1a; blueF = temp2; break;
				}

				// Rounded to the nearest value and capped at 255.
				red = (int) (255 * redF + .5d);
				green = (int) (255 * greenF + .5d);
				blue = (int) (255 * blueF + .5d);

				if (red > 255)
					red = 255;
				if (green > 255)
					green = 255;
				if (blue > 255)
					blue = 255;
			}
			else
			{
				red = green = blue = (int) (255 * light + .5d);
			}

			ARGBPixels[i] = (255 << 24)
				 | (red << 16) | (green << 8) | blue;
		}

		return ARGBPixels;
	}

	/**
	 * Returns at once; mProgressPercent and mLoaded report how far loading has got.
	 */
	public void Start()
	{
		new Thread(this).start();
	}
}
