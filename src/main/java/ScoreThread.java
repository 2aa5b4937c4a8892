/*
 * Submits a score on a thread that the constructor starts. run builds a query with game tag,
 * score, 12-hour time, short date and a random value, appends a digest of that query plus a fixed
 * suffix, then passes it to the page's OpenScoreWindow script or, failing that, opens it in a new
 * window.
 */
import java.applet.AppletContext;
import java.net.URL;
import java.util.Date;
import java.util.Random;

public class ScoreThread implements Runnable 
{
	Swapit mApplet;
	int mScore;

	public ScoreThread(Swapit applet, int score)
	{
		mApplet = applet;
		mScore = score;

		new Thread(this).start();
	}

	public void run()
	{
		// Reduced modulo 10^9 and made non-negative, so it has at most nine digits.
		int rem = Math.abs((new Random().nextInt() +
			mApplet.mStartRandom.nextInt() + mScore) % 
			1000000000);

		Date date = new Date();

		String s = "?game=DIMI";
		
		s = s + "&score=" + mScore;

		// 0 becomes 12 and 13 to 23 become 1 to 11; AM or PM is taken from the unconverted hour.
		int hours = date.getHours();
		if (hours > 12)
			hours -= 12;
		else if (hours == 0)
			hours = 12;

		s = s + "&time=" + hours + ":";
		if (date.getMinutes() < 10)
			s = s + "0";
		
		s = s + date.getMinutes() + ":";
		if (date.getSeconds() < 10)
			s = s + "0";

		s = s + date.getSeconds();

		if (date.getHours() >= 12)
			s = s + " PM";
		else
			s = s + " AM";
		
		s = s + "&date=" + (date.getMonth() + 1) + "/" + date.getDate() 
			+ "/";
		if (date.getYear() % 100 < 10)
			s = s + "0";
		
		s = s + date.getYear() % 100;

		s = s + "&rnd=" + rem;
		
		String s2 = s + "SCORE_SALT_PLACEHOLDER";

		MD5 md5 = new MD5(s2);
		
		s = s + "&ds=" + md5.GetDigestString();
		
		// Only the first space, the one before AM or PM, is encoded as %20.
		int space = s.indexOf(" ");
		if (space > 0)
			s = s.substring(0, space)
			+ "%20" + s.substring(space + 1);

		try
		{
			Object objs[] = new Object[1];

			objs[0] = s;

			if (mApplet.CallJavaScript("OpenScoreWindow", objs))
				return;
		}
		catch (Exception e)
		{ }

		// no page scripting: open the query on the page's address in a new window
		try
		{
			AppletContext context = mApplet.getAppletContext();
			context.showDocument(new URL(mApplet.getDocumentBase(), s), "_blank");
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}
}
