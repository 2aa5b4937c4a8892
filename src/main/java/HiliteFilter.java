import java.awt.image.RGBImageFilter;

public class HiliteFilter extends RGBImageFilter
{
	double mFactor;

	public int filterRGB(int x, int y, int rgb)
	{
		// Each colour channel is scaled and clamped at 255; alpha is kept.
		int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * mFactor));
		int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * mFactor));
		int b = Math.min(255, (int) ((rgb & 0xFF) * mFactor));

		return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	HiliteFilter(double theFactor)
	{
		mFactor = theFactor;
		canFilterIndexColorModel = true;
	}
}
