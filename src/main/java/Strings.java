/**
 * Holds the game's user-facing text in a fixed array that callers read by numeric index, filled
 * once in the constructor. Entries 24 and 32 embed the supplied game name in upper case.
 */
public class Strings
{
	/**
	 * The size 39 matches the highest index used, 38, and the constructor assigns every slot from
	 * 0 to 38, so no entry stays null.
	 */
	public String[] mStrings = new String[39];
	
	public Strings(String theGameEngName) {
		
		mStrings[0] = "OK";
		// YES and NO are stored at indices 2 and 1 out of textual order; only the index matters to
		// readers of the array.
		mStrings[2] = "YES";
		mStrings[1] = "NO";
		mStrings[3] = "Each swap must create a row of\nthree or more identical gems";
		mStrings[4] = "ILLEGAL MOVE!";
		mStrings[5] = "Click on two adjacent gems to\nswap their position.";
		mStrings[6] = "GEMS NOT ADJACENT!";
		mStrings[7] = "Changing Skill Level";
		mStrings[8] = "You must start a new game to\nchange the skill level. Ok?";
		mStrings[9] = "Quit Game";
		mStrings[10] = "Are you sure you want to quit?";
		mStrings[11] = "You are now playing ADVANCED mode\nWatch the cave-in timer at the bottom!\nIf it runs out, you lose the game!";
		mStrings[12] = "You are now playing EXPERT mode\nWatch the cave-in timer at the bottom!\nIf it runs out, you lose the game!";
		mStrings[13] = "Press SPACE to pause the game anytime";
		mStrings[14] = "Click here to play!";
		mStrings[15] = "New Game";
		// theGameEngName must be non-null, otherwise toUpperCase throws a NullPointerException
		// before the later entries are filled.
		mStrings[16] = "Are you sure you want to end\nthe current game?";
		mStrings[17] = "Game Over";
		// Entries 26 to 29 together read as one sentence, split into four short pieces.
		mStrings[18] = "Play Again!";
		mStrings[19] = "Game Duration";
		mStrings[20] = "Gems Cleared";
		mStrings[21] = "Longest Chain Reaction";
		mStrings[22] = "Highest Scoring Move";
		mStrings[23] = "Total Score";
		mStrings[24] = "WELCOME TO " + theGameEngName.toUpperCase() + "!";
		mStrings[25] = "Score points by creating rows of 3 or more gems!";
		mStrings[26] = "Swap any two";
		mStrings[27] = "adjacent gems...";
		mStrings[28] = "...so that a row";
		mStrings[29] = "of 3+ is formed!";
		mStrings[30] = "Get extra points for 'chain reactions' or 4+ gem rows";
		mStrings[31] = "Fill the Bonus meter with gems for a special reward!";
		mStrings[32] = "Now Loading " + theGameEngName.toUpperCase() + "... Please wait...";
		mStrings[33] = "** Game Paused **";
		mStrings[34] = "Click Here to Continue!";
		mStrings[35] = "Advanced Mode";
		mStrings[36] = "Expert Mode";
		mStrings[37] = "Upload Score?";
		mStrings[38] = "High Score";
	}
}
