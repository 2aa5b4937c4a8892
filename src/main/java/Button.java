/*
 * A Rectangle that is also a clickable area, with an id, hover, pressed, inverted and silent
 * flags, and optional pressed and hover images.
 */
import java.awt.Image;
import java.awt.Rectangle;

public class Button extends Rectangle
{
	int mId;
	boolean mIsOver;
	boolean mIsDown;
	boolean mIsInverted;
	boolean mIsSilent;
	Image mDownImage;
	Image mOverImage;

	public Button(int id, int x, int y, int width, int height)
	{
		super(x, y, width, height);
		mId = id;
	}

	public Button(int id, int x, int y, int width, int height, Image downImage)
	{
		this(id, x, y, width, height);
		mDownImage = downImage;
	}
}
