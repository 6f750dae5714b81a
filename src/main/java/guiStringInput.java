/**
 * Multi-tap text entry: a digit key appends the first character of its group, or, when the same
 * key comes again within inputKeyFrameDelay frames, replaces the last character with the group's
 * next one. control runs every frame, consumes canvas.lastKeyCode by zeroing it, and rebuilds
 * text, a copy of the typed part with its first letter upper-cased. draw prints text and, while
 * flag2 is set, a cursor block after it. key_type 0 uses letters and symbols, 1 digits only.
 */
public class guiStringInput extends guiObject
{
	static final int inputKeyFrameDelay = 8;

	int x, y;

	font myFont;

	int fontW;

	int nMaxChars;

	int maxCharWidth;

	/**
	 * Count of typed characters, never above nMaxChars; textBuffer past it is stale.
	 */
	int textPos;

	int anchor;

	int color, ccolor;

	int width, height;

	int nextTimeFrame;

	int pulsaciones;

	byte _char;

	int key_type;

	char[] textBuffer;

	char[] text;

	/**
	 * Compared by reference to spot a repeated key; null after a delete, so the next press always
	 * appends.
	 */
	char[] old_chars;

	static final char[][][] key_chars;

	static
	{
		key_chars = new char[][][]
		{
			{ { '0' }, { '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' },
				{ 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' },
				{ 'p', 'q', 'r', 's', '7' }, { 't', 'u', 'v', '8' },
				{ 'w', 'x', 'y', 'z', '9' }, { ' ', '.', ',', '-', '?', '\ufffd', '!', '\ufffd', ':', '/', '(', ')' } },
			{ { '0' }, { '1' }, { '2' },
				{ '3' }, { '4' }, { '5' },
				{ '6' }, { '7' }, { '8' }, { '9' } } };
	}

	public guiStringInput(state mng, int id, font myFont, int nMaxChars, int anchor, int color, int ccolor, int key_type)
	{
		super(mng, id);
		this.myFont = myFont;
		this.nMaxChars = nMaxChars;
		textBuffer = new char[this.nMaxChars];
		this.anchor = anchor;
		maxCharWidth = this.myFont.getMaxWidth();
		width = maxCharWidth * this.nMaxChars;
		height = this.myFont.height;
		this.color = color;
		this.ccolor = ccolor;
		this.key_type = key_type;

		mng.guiObjects.addElement(this);
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		if ((anchor & 0x20) != 0)
			y -= height;
		else if ((anchor & 2) != 0)
			y -= height >> 1;

		if ((anchor & 8) != 0)
			x -= width;
		else if ((anchor & 1) != 0)
			x -= width >> 1;

		// One extra character width on the right leaves room for the cursor after the last
		// character.
		area.init(x, y, x + width + maxCharWidth, y + height);
	}

	public int control()
	{
		return control(guiStringInput.canvas.softLeft, guiStringInput.canvas.softRight);
	}

	public int control(boolean delKey, boolean enterKey)
	{
		// Marked dirty every frame so the blinking cursor keeps being redrawn.
		setDirty();

		boolean textChanged = false;
		if (guiStringInput.canvas.lastKeyCode != 0)
		{
			int keyIndex = -1;
			switch (guiStringInput.canvas.lastKeyCode)
			{
				case '0':
					keyIndex = 0;
					break;

				case '1':
					keyIndex = 1;
					break;

				case '2':
					keyIndex = 2;
					break;

				case '3':
					keyIndex = 3;
					break;

				case '4':
					keyIndex = 4;
					break;

				case '5':
					keyIndex = 5;
					break;

				case '6':
					keyIndex = 6;
					break;

				case '7':
					keyIndex = 7;
					break;

				case '8':
					keyIndex = 8;
					break;

				case '9':
					keyIndex = 9;
					break;

				case '#':
				case '*':
					if (key_type == 0)
						keyIndex = 10;
					break;
			}

			if (keyIndex >= 0)
			{
				char[] k = key_chars[key_type][keyIndex];
				// a new key, or the same key after the delay, appends; otherwise cycle the last char
				if (nextTimeFrame < frame || old_chars != k || k.length <= 1)
				{
					pulsaciones = 0;
					// When the buffer is full, the last slot is overwritten: with nMaxChars 3 and
					// textPos 3, index 2 is written and textPos goes 4, then back to 3.
					textBuffer[Math.min(textPos++, nMaxChars - 1)] = k[pulsaciones];
					textPos = textPos > nMaxChars ? nMaxChars : textPos;
				}
				else
				{
					// Pressing 2 quickly gives a, b, c, then 2, then a again.
					pulsaciones = (pulsaciones + 1) % k.length;
					textBuffer[textPos-1] = k[pulsaciones];
				}
				// Each accepted press restarts the delay, so quick repeated presses keep cycling.
				nextTimeFrame = (frame + inputKeyFrameDelay);
				textChanged = true;
				old_chars = k;
			}
			guiStringInput.canvas.lastKeyCode = 0;
		}
		if (delKey && textPos > 0)
		{
			// Only the count shrinks; the old character stays in textBuffer until the next append
			// overwrites it.
			textPos--;
			pulsaciones = 0;
			old_chars = null;
			textChanged = true;
		}

		if (textChanged)
		{
			text = null;
			if (textPos > 0)
			{
				text = new char[textPos];
				System.arraycopy(textBuffer, 0, text, 0, text.length);
				text[0] = Character.toUpperCase(text[0]);
			}
		}
		if (enterKey)
			return 0;
		else
			return -1;
	}

	public void draw()
	{
		int finalSx = myFont.print(text == null ? "" : new String(text), x, y, anchor, false, iG, color);
		// The cursor starts at finalSx, where printing the text ended.
		if (flag2 != 0)
		{
			area.setClip(iG);
			iG.setColor(ccolor);
			iG.fillRect(finalSx, area.y1, maxCharWidth - 1, height);
		}
	}
}
