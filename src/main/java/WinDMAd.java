/*
 * Runs an animated advertisement screen. GetImages loads nine images on a background thread, and
 * Update and Draw do nothing until that load finishes. After Reset, Update slides the parts into
 * place in three stages: the top bar, then the logo, gems and text, then the buttons. The mouse
 * handlers act only once the last stage is done. MouseDown arms a button, and MouseUp fires it
 * only if the pointer is released inside the same rectangle; this either opens a web page or sets
 * mReadyToReturn.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

public class WinDMAd implements Runnable
{

	int mWidth;
	int mHeight;
	Res mRes;
	int mState;
	boolean mDirty;
	/**
	 * It is volatile because run sets it on the loading thread while Update and Draw read it on
	 * another thread.
	 */
	volatile boolean mImagesLoaded;
	static final int STATE_SHOW_TOP = 0;
	static final int STATE_SHOW_MIDDLE = 1;
	static final int STATE_SHOW_BUTTONS = 2;
	static final int STATE_DONE = 3;
	static final int IMAGE_TEXT = 0;
	static final int IMAGE_LOGO = 1;
	static final int IMAGE_GEMS_1 = 2;
	static final int IMAGE_GEMS_2 = 3;
	static final int IMAGE_LOVE_DM = 4;
	static final int IMAGE_PLAY_OFFLINE = 5;
	static final int IMAGE_SCREEN_1 = 6;
	static final int IMAGE_SCREEN_2 = 7;
	static final int IMAGE_SCREEN_3 = 8;
	static final String mImageNames[] = {
			"ad_adtext1a.gif", "ad_dmlogo1a.gif", "ad_gems1a.jpg", "ad_gems2a.jpg", 
			"ad_lovedma.gif", "ad_playoffa.gif", "ad_screen1a.gif", "ad_screen2a.gif", 
			"ad_screen3a.gif"
	};
	Image mImages[];
	Swapit mApplet;
	int mUpdateCnt;
	int mScreenNum;
	Font mButtonFont;
	//Hover and pressed state of the Download Free Trial and Return to Game buttons
	boolean mDownloadOver;
	boolean mReturnOver;
	boolean mDownloadDown;
	boolean mReturnDown;
	boolean mReadyToReturn;
	/**
	 * These offsets are pixel distances from each part's resting position. Reset makes them
	 * negative, and Update moves them up to 0.
	 */
	int mLogoOffset;
	int mGemsOffset;
	int mTextOffset;
	int mButtonsOffset;
	int mTopOffset;

	public void Update()
	{
		if(!mImagesLoaded)
			return;

		mUpdateCnt++;

		switch(mState)
		{
		case STATE_SHOW_TOP:
			// The top bar moves 2 pixels per update, so starting from -16 it arrives after 8
			// updates.
			if(mTopOffset<0)
			{
				mTopOffset += 2;
				if(mTopOffset>0)
					mTopOffset = 0;
				mDirty = true;
			}
			if(mTopOffset==0)
				mState = STATE_SHOW_MIDDLE;

			break;
		case STATE_SHOW_MIDDLE:
			if(mLogoOffset<0)
			{
				// Starting from Reset's values, the logo takes 11 updates, the gems 17 (204 is
				// clamped to 0) and the text 24. The state advances only when all three have
				// reached 0.
				mLogoOffset += 10;
				if(mLogoOffset>0)
					mLogoOffset = 0;
				mDirty = true;
			}

			if(mGemsOffset<0)
			{
				mGemsOffset += 12;
				if(mGemsOffset>0)
					mGemsOffset = 0;
				mDirty = true;
			}

			if(mTextOffset<0)
			{
				mTextOffset += 16;
				if(mTextOffset>0)
					mTextOffset = 0;
				mDirty = true;
			}

			if(mLogoOffset==0&&mGemsOffset==0&&mTextOffset==0)
				mState = STATE_SHOW_BUTTONS;

			break;
		case STATE_SHOW_BUTTONS:
			if(mButtonsOffset<0)
			{
				// Starting from -220 at 24 per update, the buttons arrive after 10 updates, with
				// the last step clamped.
				mButtonsOffset += 24;
				if(mButtonsOffset>0)
					mButtonsOffset = 0;
				mDirty = true;
			}

			if(mButtonsOffset==0)
				mState = STATE_DONE;

			break;
		}

		// This runs in every state, including STATE_DONE, cycling mScreenNum through 0, 1 and 2 to
		// pick among the three screenshots.
		if(mUpdateCnt % 100 == 0)
		{
			mScreenNum++;
			mScreenNum %= 3;
			mDirty = true;
		}
	}

	public void Draw(Graphics g)
	{
		if(!mImagesLoaded)
			return;

		g.setColor(new Color(0, 0, 0));
		g.fillRect(0, 0, mWidth, mHeight);

		//Draw the DMLogo
		g.drawImage(mImages[IMAGE_LOGO], 123, 21 + mLogoOffset, null);		

		//Draw the gems collage.
		g.drawImage(mImages[IMAGE_GEMS_1], 8 + mGemsOffset, 38, null);
		// The minus sign makes this collage slide in from the right while the first one slides in
		// from the left.
		g.drawImage(mImages[IMAGE_GEMS_2], 309 - mGemsOffset, 40, null);

		//Draw the current screenshot image
		g.drawImage(mImages[IMAGE_SCREEN_1+mScreenNum], 8+mTextOffset, 115, null);

		//Draw the ad text image
		g.drawImage(mImages[IMAGE_TEXT], 198-mTextOffset,111, null);

		//Draw the blue top bar
		g.setColor(new Color(0, 101, 181));
		g.fillRect(0, mTopOffset, mWidth, 16);

		//Draw the I Love DM! Text
		g.drawImage(mImages[IMAGE_LOVE_DM], 0, mTopOffset, null);

		//Draw the play offline text
		g.drawImage(mImages[IMAGE_PLAY_OFFLINE], 286, mTopOffset, null);

		// State 2 means pressed and hovered, and state 1 means either hovered or pressed with the
		// pointer moved away. DrawButton uses the state to pick the fill brightness.
		DrawButton(g, new Rectangle(4+mButtonsOffset, 262, 210, 31), "Click to Download Free Trial", mDownloadDown ? (mDownloadOver ? 2 : 1) : (mDownloadOver ? 1 : 0));
		DrawButton(g, new Rectangle(217-mButtonsOffset, 262, 210, 31), "Click Here to Return to Game", mReturnDown ? (mReturnOver ? 2 : 1) : (mReturnOver ? 1 : 0));
	}

	/**
	 * Fields not set here start at zero, so without Reset every part appears at rest and Update
	 * reaches STATE_DONE within three calls.
	 */
	public WinDMAd(Swapit theApplet, Res theRes)
	{
		mWidth = 434;
		mHeight = 298;
		mDirty = true;
		mApplet = theApplet;
		mRes = theRes;
		mButtonFont = mApplet.CreateFont("SansSerif", Font.BOLD, 12);
	}

	public void MouseUp(int x, int y)
	{
		if(mState != STATE_DONE)
			return;

		if(mDownloadDown)
		{
			// The hit rectangle uses the resting position without mButtonsOffset, which is
			// consistent because input is handled only in STATE_DONE, when that offset is 0.
			Rectangle r = new Rectangle(4, 262, 210, 31);
			if(r.inside(x, y))
			{
				try
				{
					String adurl = mApplet.getParameter("adUrl");

					if (adurl == null)
						adurl = "http://www.publisher.example/trial.php";

					// Failures such as a malformed address are printed, and the ad screen remains
					// showing.
					mApplet.getAppletContext().showDocument(new URL(adurl), "_blank");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		if(mReturnDown)
		{
			Rectangle r = new Rectangle(217, 262, 210, 31);
			if(r.inside(x, y))
			{
				mReadyToReturn = true;
			}
		}

		// Both press flags are cleared first so that MouseMove can recompute hover, since hover on
		// each button is suppressed while the other is pressed.
		mDownloadDown = false;
		mReturnDown = false;
		mDirty = true;

		MouseMove(x,y);
	}

	public void GetImages()
	{
		if( !mImagesLoaded )
		{
			// Loading runs off the caller's thread; callers poll IsLoaded to learn when the images
			// are ready.
			new Thread(this).start();
		}

	}

	public void Reset(){
		mState = STATE_SHOW_TOP;
		mUpdateCnt = 0;
		mReadyToReturn = false;

		mTopOffset = -16;
		mLogoOffset = -110;
		mGemsOffset = -200;
		mTextOffset = -380;
		mButtonsOffset = -220;
	}

	public boolean IsLoaded()
	{
		return mImagesLoaded;
	}

	public boolean IsReadyToReturn(){
		return mReadyToReturn;
	}

	void DrawButton(Graphics g, Rectangle r,String theText,int theState){
		g.setColor(new Color(0, 105, 173));
		g.drawRect(r.x, r.y, r.width-1, r.height-1);
		g.drawRect(r.x+2, r.y+2, r.width-1-4, r.height-1-4);

		if(theState==2)
			g.setColor(new Color(34, 52, 164));
		else if(theState==1)
			g.setColor(new Color(25, 38, 115));
		else
			g.setColor(new Color(16, 24, 66));

		g.fillRect(r.x+3, r.y+3, r.width-6, r.height-6);

		g.setFont(mButtonFont);
		g.setColor(new Color(148, 211, 247));

		// The text is centred horizontally, and its baseline sits a fixed 21 pixels below the
		// button's top edge.
		g.drawString(theText, r.x + (r.width-g.getFontMetrics().stringWidth(theText))/2, r.y+21);	
	}

	public void MouseDown(int x, int y, int mod)
	{
		if(mState != STATE_DONE)
			return;

		// The two rectangles span x 4–213 and 217–426 and do not overlap, so at most one button is
		// armed.
		Rectangle r = new Rectangle(4, 262, 210, 31);
		if(r.inside(x, y))
		{
			mApplet.PlaySound(Res.SOUND_CLICK);
			mDownloadDown = true;
		}
		else
			mDownloadDown = false;

		r = new Rectangle(217, 262, 210, 31);
		if(r.inside(x, y))
		{
			mApplet.PlaySound(Res.SOUND_CLICK);
			mReturnDown = true;
		}
		else
			mReturnDown = false;
	}

	public boolean PopDirty()
	{
		// Reading the flag clears it, so each change triggers a single redraw.
		boolean result = mDirty;
		mDirty = false;
		return result;
	}

	public void run()
	{
		mImages = new Image[mImageNames.length];

		for(int i=0;i<mImageNames.length;i++)
			mImages[i] = mRes.MonitoredGetImage(mRes.mResBase + "images/" + mImageNames[i]);

		for(int i=0; i < mImageNames.length;i++)
		{
			if(!mRes.WaitForImage(mImages[i]))
				System.out.println("Failed to load AdImage: " + mImageNames[i]);
		}

		mImagesLoaded = true;
	}

	public void MouseDrag(int x, int y)
	{
		MouseMove(x,y);
	}

	public void MouseMove(int x, int y)
	{
		if(mState != STATE_DONE)
			return;

		boolean isDownloadOver = false;
		boolean isReturnOver = false;

		{
			Rectangle r = new Rectangle(4, 262, 210, 31);
			// While one button is held, the other cannot highlight, so dragging off a pressed
			// button does not light up its neighbour.
			if((r.inside(x, y))&&(!mReturnDown))
				isDownloadOver = true;
		}

		{
			Rectangle r = new Rectangle(217, 262, 210, 31);
			if((r.inside(x, y))&&(!mDownloadDown))
				isReturnOver = true;
		}

		// State, redraw and cursor are updated only when the hover state changes, so plain
		// movement within a region does not repeatedly call setCursor.
		if(isDownloadOver!=mDownloadOver
				||isReturnOver!=mReturnOver){
			mDownloadOver = isDownloadOver;
			mReturnOver = isReturnOver;
			mDirty = true;

			if(mDownloadOver||mReturnOver)
				mApplet.setCursor(new Cursor(Cursor.HAND_CURSOR));
			else
				mApplet.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
