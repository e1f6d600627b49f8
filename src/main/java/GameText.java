/**
 * Centralized storage for UI strings and narrative content
 * 
 */
public final class GameText {
	public static final String LOADING = "Loading...";
	/**
	 * PRESS_ANY_KEY_PROMPT and PRESS_ANY_KEY_ALT hold the same text, so editing one leaves the
	 * other unchanged.
	 */
	public static final String PRESS_ANY_KEY_PROMPT = "Press Any Key";
	public static final String QUIT_PROMPT = "Quit game?";
	public static final String PRESS_ANY_KEY_ALT = "Press Any Key";
	public static final String YES_LABEL = "Yes";
	public static final String NO_LABEL = "No";
	public static final String THANK_YOU = "Thank You!";
	public static final String GAME_OVER = "Game Over";
	public static final String LEVEL_CLEAR = "Level Clear!";

	/**
	 * MAIN_MENU_ITEMS and PAUSE_MENU_ITEMS match position for position except at index 0. Code
	 * that picks an entry by index therefore finds HELP at 1 and EXIT at 4 in either array.
	 */
	public static final String[] MAIN_MENU_ITEMS = { "NEW GAME", "HELP",
			"ABOUT", "SOUND", "EXIT" };
	public static final String[] PAUSE_MENU_ITEMS = { "RESUME", "HELP",
			"ABOUT", "SOUND", "EXIT" };
	/**
	 * Index 0 holds the confirming label and index 1 the label for going back.
	 */
	public static final String[] DIALOG_BUTTONS = { "Select", "Back" };

	public static final String VOLUME_LABEL = "Volume";
	/**
	 * Line breaks are written as the two characters slash and n, not the newline escape, so the
	 * string holds no newline character. Any code that lays this text out in lines has to split on
	 * that pair. Bracketed words such as [Controls] and [4]/[6] are plain characters in the text.
	 */
	public static final String INSTRUCTIONS_TEXT = "[Instroction]/nBeautiful and kind-hearted Cinderella lives a hard life under the control of her wicked stepmother. One day it is announced that the king will hold a ball to choose a wife for his son the prince. Cinderella works hard to make it to the ball with the help of her Fairy Godmother./n/n/n[Controls]/nLeft Softkey--Menu/Select/nRight Softkey--Back/n[4]/[6]--Move Left/Right/n[2]--Jump (Soft press: jump-toggle,Hard press: Jump)/n[5]-- Cast a spell";
	/**
	 * This text uses the same slash-and-n line separator as INSTRUCTIONS_TEXT.
	 */
	public static final String CREDITS_TEXT = "Cinderella/nVersion 1.0/nCopyright:/nMAPLE STUDIO/n/nInformation and Support:/nMAPLE STUDIO/nwww.maple-studio.example/ninfo@maple-studio.example/n(c) 2007 MAPLE STUDIO";

	/**
	 * Entries are identified only by their position, so inserting, removing or reordering one
	 * shifts the index of every later entry. Several entries contain non-ASCII characters, such as
	 * curly apostrophes and the single-character ellipsis, so the source must be compiled with an
	 * encoding that keeps them intact.
	 */
	public static final String[] STORY_TEXTS = {
			"Press [5] to cast a spell and any monster blocking your path will be transformed into an object that will help you to pass. Be careful because spells only last a short time. You can collect more spells anytime you find a magic statue.",
			"Your magic has destroyed some of the monsters but there are still others you must avoid, such as the prickly cactus ahead.",
			"In some places when the monsters are transformed you can use them to help you pass obstacles. Use your spells wisely or you will run out!",
			"Press [2]--Jump (Soft press: jump-toggle,Hard press: Jump)",
			"The magic potion must be up above. Try to move upwards using the objects in your path.",
			"Get the pumpkin carriage.",
			"Well done! Child…",
			"Great! What shall we do next?",
			"Oh, no! The poor pumpkin is under a spell and it is now drained.",
			"Oh, my goodness! We must try to save him!",
			"Don’t worry my child! Look for the medicine again. You will find the antidote in the garden.",
			"Get the magic medicine",
			"Fairy Godmother, is this the right medicine?",
			"Thank heavens! We get it! Now the pumpkin is saved.",
			"Great!  What else need I to do?",
			"Now look for four magic mice while the pumpkin is recovering.",
			"A mouse?",
			"Yes, Child. But take care! The ugly and brutal cat riders watch over the mice. They wear magic armour and are immune to your magic wand.",
			"Cinderella finally defeats her stepmother and goes downstairs to try on the magic crystal shoes. Of course the magic shoes were a perfect fit, and Cinderella married the prince in a grand ceremony in the magic kingdom. They lived happily ever after.",
			"Just as Cinderella and the prince are falling in love, the clock strikes 12 and Cinderella has to rush from the ballroom. The prince chases her, but all he can find is a crystal shoe. He vows to find the owner of the shoe and to make her his wife. He sends his chancellors to every household in the country to ask each of the girls in his kingdom to try on the crystal shoe.",
			"During the ball, the prince invites Cinderella to dance with him. He is deeply attracted to this beautiful girl. But the wicked stepmother seems to suspect Cinderella's secret!",
			"As the fairy moves her fingers, beautiful colours fill the sky. The pumpkin turns into a beautiful carriage, the mouse turns into a tall steed, the little dog becomes an elegant coachman, and Cinderella is transformed with a beautiful magic dress and crystal shoes. But the fairy warns Cinderella to leave the ball before the clock strikes 12. After that, the spell will be broken and she will be returned to her normal clothes. Cinderella leaves for the ball, hoping that she can find true happiness....",
			"The wicked stepmother realises that cinderella is the mysterious girl in the ball. She forces Cinderella to stay in her room when the chancellors ask her two daughters to try on the crystal shoes.  Cinderella! What will you do?",
			"Nothing can stop Cinderella now. Come on, Cinderella! You can do it!",
			"Cinderella is impatient to get to the Treasure-House and to see the wonderful dress. Even though it is surrounded by dangers, she knows that in that place there is a magical dress made just for her.",
			"She managed to bring back four little mice and next she must find a dog lost in the castle. Oh, my dear! There are all sorts of strange things in this mysterious magic world…",
			"The lovely pumpkin eventually recovers, and Cinderella starts looking for the four little magic mice. What worries her is that the cat riders are immune to her magic wand! She must think of another way to defeat them! ",
			"Cinderella returns to the fairy garden to rescue the poorly pumpkin. It is said that the medicine is hidden in the air of the garden. How can you hide things in the air? This is really a strange world!",
			"While Cinderella is worrying about the right dress to wear for the ball, her Fairy Godmother appears in the mirror given to Cinderella by her Father. The Fairy Godmother tells Cinderella that on the other side of the mirror is a magical kingdom where she will find everything she needs. She gives Cinderalla a special magic wand, and so begins Cinderella's journey into the magical kingdom.",
			"",
			"Press the button on the wall above to open the gate blocking you.",
			"Get a mouse", "Oh, four little things are all here! ",
			"Yes, Fairy Godmother, what are we going to do next?",
			"Let me see… oh, yes, there is a dog too. It got lost in the castle last time.",
			"Lost dog? Are all these things useful?",
			"Hehe, yes, Child. You are going to know their magic soon enough.",
			"Get the dog", "Ok, are you ready to go, Child?", "But…",
			"What is wrong, Child?",
			"But, I don’t have the right costume…",
			"Oh, I nearly forget that! The dress was prepared earlier. It is in the treasure house in dreamland. Let's go!",
			"Get the magic dress",
			"Fascinating! Fairy Godmother, thank you for your gift, let's go!",
			"Hehe, take it easy, you still need one other thing if you want to be perfect at the ball. ",
			"What else do I need? Tell me now, please!",
			"Crystal shoes! A pair of crystal shoes that will only fit their true owner",
			"Get the cyrstal shoes", "Oh, my goodness! You are so brave!",
			"Can we leave now?", "Oh, of course, if you want to, Child",
			"Please, Fairy Godmother!",
			"Go downstairs quickly, my Child. Happiness is calling you!",
			"Oh~~, thank you very much!", "Go, I wish you happiness!" };

	/**
	 * These short exclamations are kept outside STORY_TEXTS, so they are reached by name rather
	 * than by array position and are not affected by reordering that array.
	 */
	public static final String OH_YEAH = "Oh, yeah~";
	public static final String AH_SIGH = "Ah~~~";
	public static final String WOW_EXCLAIM = "Wow~~~";
}
