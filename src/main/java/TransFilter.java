/*
 * Makes every pixel whose RGB exactly matches the given colour fully transparent by returning 0;
 * all other pixels pass through unchanged.
 */
import java.awt.image.RGBImageFilter;

public class TransFilter extends RGBImageFilter
{
	int mRed;
	int mGreen;
	int mBlue;

	public int filterRGB( int x, int y, int rgb )
	{
		if( (((rgb>>16)&0xFF)==mRed)&&
				(((rgb>> 8)&0xFF)==mGreen)&&
				(((rgb>> 0)&0xFF)==mBlue))
			return 0;
		
		return rgb;
	}

	TransFilter(int theRed, int theGreen, int theBlue)
	{
		mRed = theRed;
		mGreen = theGreen;
		mBlue = theBlue;
	}
}
