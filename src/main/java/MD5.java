import java.security.MessageDigest;

public class MD5
{
	String mText;

	public MD5(String text)
	{
		mText = text;
	}

	/**
	 * The 32 lowercase hex digits of the MD5 of the text's ISO-8859-1 bytes.
	 */
	public String GetDigestString()
	{
		try
		{
			byte[] aDigest = MessageDigest.getInstance("MD5").digest(mText.getBytes("ISO-8859-1"));
			StringBuffer aHex = new StringBuffer();
			for (int i = 0; i < aDigest.length; i++)
				aHex.append(Integer.toHexString(0x100 | (aDigest[i] & 0xFF)).substring(1));
			return aHex.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
