import java.applet.AudioClip;
import java.util.Vector;

/**
 * Carries out sound commands in order on a thread of its own, so a slow clip never holds up the
 * game loop.
 */
public class SoundThread implements Runnable
{
	static final int PLAY = 0;
	static final int LOOP = 1;
	static final int STOP = 2;

	Vector mCommands = new Vector();
	boolean mShutdown;

	public SoundThread()
	{
		new Thread(this).start();
	}

	/**
	 * A null clip, a sound that failed to load, is ignored.
	 */
	public synchronized void PushCommand(AudioClip clip, int command)
	{
		if (clip == null)
			return;

		mCommands.addElement(new Object[] { clip, new Integer(command) });
		notifyAll();
	}

	public synchronized void Shutdown()
	{
		mShutdown = true;
		notifyAll();
	}

	public void run()
	{
		while (true)
		{
			Object[] aCommand;
			synchronized (this)
			{
				while (!mShutdown && mCommands.isEmpty())
				{
					try
					{ wait(); }
					catch (InterruptedException e) {}
				}

				if (mShutdown)
					return;

				aCommand = (Object[]) mCommands.elementAt(0);
				mCommands.removeElementAt(0);
			}

			AudioClip aClip = (AudioClip) aCommand[0];
			switch (((Integer) aCommand[1]).intValue())
			{
			case PLAY:
				aClip.play();
				break;
			case LOOP:
				aClip.loop();
				break;
			case STOP:
				aClip.stop();
				break;
			}
		}
	}
}
