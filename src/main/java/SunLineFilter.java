/*
 * Brightens pixels near a diagonal line to give a sheen, keeping alpha. Each pixel's distance from
 * the line x - y = mOffset, or from the mirrored line using 32 - y when mSwap is set, sets a
 * weight that fades to zero 36 pixels away.
 */
import java.awt.image.RGBImageFilter;

public  class SunLineFilter extends RGBImageFilter
{
    boolean mSwap;
    int mOffset;

    public int filterRGB( int x, int y, int rgb )
    {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >>  8) & 0xFF;
        int b = (rgb >>  0) & 0xFF;

        // For example, x=10, y=0 and mOffset=0 give f = (36-10)/36, about 0.72.
        double f = (36 - Math.abs(x - y - mOffset)) / 36.0;
        if(mSwap)
            f = (36 - Math.abs(x - (32-y) - mOffset)) / 36.0;

        if(f>0.0)
        {   
            if(f>1.0)
                f = 1.0;

            // At f=1, a channel of 100 becomes 100 + 50 + 96 = 246; larger results are clamped to
            // 255 below.
            r += r * f / 2 + 96 * f;
            g += g * f / 2 + 96 * f;
            b += b * f / 2 + 96 * f;

            if(r>255)
                r=255;
            if(g>255)
                g=255;
            if(b>255)
                b=255;
        }

        return ((rgb & 0xFF000000) | (r << 16) | (g << 8) | (b << 0));
    }

    SunLineFilter(int theOffset)
    {
        mOffset = theOffset;
    }
    
    SunLineFilter(int theOffset,boolean theSwap)
    {
    	mSwap = theSwap;
        mOffset = theOffset;
    }
}
