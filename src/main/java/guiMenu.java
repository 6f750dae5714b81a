/*
 * Builds a vertical list of guiMenuOption rows shown through a circular window: only
 * NVisibleOptions rows, starting at currentVisibleOptionOffset, are laid out, cleared and drawn,
 * and every index wraps modulo NOptions. A constructor measures the bar image, sizes the window
 * from the available height and registers the menu in mng.guiObjects; setPosition must then run so
 * the visible rows get their areas. Each frame, control reads the canvas key flags and either
 * moves the selection through moveOption or cycles the current option's variant. It reports each
 * change through mng.actionCallback. in adds two scroll arrows only when the list is longer than
 * the window.
 */
import javax.microedition.lcdui.Image;

public class guiMenu extends guiObject
{
	Image menuBarImg;

	int menuBarH;

	int width;

	int height;

	int options_spaceH;

	int NOptions;

	int currentOptionId;

	boolean activeBar;

	guiMenuOption[] options;

	int x, y;

	int NVisibleOptions;

	/**
	 * Index of the first visible option; the window may run past the last option and continue from
	 * index 0.
	 */
	int currentVisibleOptionOffset;

	/**
	 * Vertical pitch of one row, bar height plus spacing, set in initVars.
	 */
	int oh;

	/**
	 * Scroll arrows, created only in in and only when not every option fits; otherwise both stay
	 * null.
	 */
	guiArrow[] arrows;

	int adjust_verticalArrow_up;

	int adjust_verticalArrow_down;

	int optionsColor;

	int optionsColorSelected;

	/**
	 * The window height is computed from the option count, so with non-negative spacing every
	 * option fits and no scrolling occurs.
	 */
	public guiMenu(state mng, int id, int options_spaceH, String[] texts, Image menuBarImg)
	{
		super(mng, id);
		activeBar = true;
		arrows = new guiArrow[2];
		initVars(options_spaceH, menuBarImg, 0, 0);
		createMenu(texts, null, getOptionsHeight(texts.length));
	}

	public guiMenu(state mng, int id, int options_spaceH, String[] opciones, String[][] texts_selectables, Image menuBarImg)
	{
		super(mng, id);
		activeBar = true;
		arrows = new guiArrow[2];
		initVars(options_spaceH, menuBarImg, 0, 0);
		createMenu(opciones, texts_selectables, getOptionsHeight(opciones.length));
	}

	/**
	 * Takes an explicit window height in pixels plus vertical offsets that in applies to the two
	 * scroll arrows.
	 */
	public guiMenu(state mng, int id, int options_spaceH, String[] texts, Image menuBarImg, int optionsHeight, int arrup_adjust, int arrdown_adjust)
	{
		super(mng, id);
		activeBar = true;
		arrows = new guiArrow[2];
		initVars(options_spaceH, menuBarImg, arrup_adjust, arrdown_adjust);
		createMenu(texts, null, optionsHeight);
	}

	public guiMenu(state mng, int id, int options_spaceH, String[] opciones, String[][] texts_selectables, Image menuBarImg, int optionsHeight, int arrup_adjust, int arrdown_adjust)
	{
		super(mng, id);
		activeBar = true;
		arrows = new guiArrow[2];
		initVars(options_spaceH, menuBarImg, arrup_adjust, arrdown_adjust);
		createMenu(opciones, texts_selectables, optionsHeight);
	}

	protected void initVars(int _options_spaceH, Image _menuBarImg, int _adjust_verticalArrow_up, int _adjust_verticalArrow_down)
	{
		menuBarImg = _menuBarImg;
		menuBarH = menuBarImg.getHeight();
		options_spaceH = _options_spaceH;
		oh = menuBarH + options_spaceH;
		adjust_verticalArrow_up = _adjust_verticalArrow_up;

		adjust_verticalArrow_down = _adjust_verticalArrow_down;
	}

	/**
	 * texts_selectables, when given, needs one entry per option; a null entry gives a plain row
	 * without variants.
	 */
	protected void createMenu(String[] opciones, String[][] texts_selectables, int optionsHeight)
	{
		NOptions = opciones.length;
		NVisibleOptions = optionsHeight / oh;
		// the last option needs no spacing below it
		int restH = optionsHeight - NVisibleOptions * oh;
		// Example: height 96, bar 16, spacing 4 gives pitch 20 and 4 full rows; the rest of 16
		// still holds a bar, so 5 rows.
		if (restH >= menuBarH)
			NVisibleOptions++;
		// NOptions must be positive, since every window loop takes indices modulo it; the upper
		// clamp keeps any option from appearing twice.
		NVisibleOptions = Math.min(Math.max(NVisibleOptions, 1), NOptions);
		currentVisibleOptionOffset = 0;
		options = new guiMenuOption[NOptions];
		width = 0;
		for (int i = 0; i < NOptions; i++)
		{
			String[] soporte = null;
			if (texts_selectables != null)
				soporte = texts_selectables[i];
			options[i] = new guiMenuOption(mng, -1, this, opciones[i], soporte);
			width = width > options[i].width ? width : options[i].width;
		}
		width += 14;
		// height covers only the visible window, not the whole list.
		height = getOptionsHeight(NVisibleOptions);
		// Only the menu is registered; its rows are never added to guiObjects and are drawn solely
		// through this menu.
		mng.guiObjects.addElement(this);
	}

	protected int getOptionsHeight(int NOptions)
	{
		// Spacing lies only between rows, e.g. 3 rows with bar 16 and pitch 20 give 2*20+16 = 56.
		return (oh * (NOptions - 1) + menuBarH);
	}

	public void setPosition(int x, int y, int anchor)
	{
		// The anchor bits move the given point to the top-left corner: 0x20 subtracts the full
		// height, 2 half of it, 8 the full width, 1 half of it.
		if ((anchor & 0x20) != 0)
			y -= height;
		else if ((anchor & 2) != 0)
			y -= height >> 1;

		if ((anchor & 8) != 0)
			x -= width;
		else if ((anchor & 1) != 0)
			x -= width >> 1;

		this.x = x;
		this.y = y;
		updatePosition();
	}

	/**
	 * Rows are stacked from this.y in steps of oh; rows outside the window keep their previous
	 * areas. The do-while matters when the window covers the whole list: lastVisible then equals
	 * the offset, and the loop still visits each row once.
	 */
	protected void updatePosition()
	{
		int i = currentVisibleOptionOffset;
		int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
		int y = this.y;
		do
		{
			// setDim also builds fresh variant arrows for rows that have variants.
			options[i].setDim(x, y, width, menuBarH);
			i = (i + 1) % NOptions;
			y += oh;
		}
		while (i != lastVisible);
	}

	public void in()
	{
		if (NOptions > NVisibleOptions)
		{
			// Shift binds looser than +, so this is (2x + width - 7) / 2; e.g. x 10 and width 60
			// give 36, 4 pixels left of the centre 40.
			int arrowX = x + x + width - 7 >> 1;
			arrows[0] = new guiArrow(mng, -1, arrowX, y - 7 + adjust_verticalArrow_up, 2);
			arrows[1] = new guiArrow(mng, -1, arrowX, y + height + adjust_verticalArrow_down, 3);
			mng.guiObjects.addElement(arrows[0]);
			mng.guiObjects.addElement(arrows[1]);
		}
		// Runs even when nothing scrolls, so the selected row's variant arrows are enabled from
		// the start.
		updateArrows();
	}

	/**
	 * Returns the current index when accept is pressed, otherwise -1. The up and down flags stay
	 * set while moveOption reports no change, and clear once the selection actually moves.
	 */
	public int control()
	{
		int accion = -1;
		// Taken before any move; it is used only in the branch where neither up nor down was
		// handled, so it is still the current option.
		guiMenuOption opc = options[currentOptionId];
		if (guiMenu.canvas.acept)
		{
			guiMenu.canvas.acept = false;
			accion = currentOptionId;
		}
		else if (guiMenu.canvas.up)
		{
			guiMenu.canvas.up = !moveOption(-1);
		}
		else if (guiMenu.canvas.down)
		{
			guiMenu.canvas.down = !moveOption(1);
		}
		else
		{
			boolean option_changed = false;
			if (opc.modifiableText != null)
			{
				if (guiMenu.canvas.left)
				{
					guiMenu.canvas.left = false;
					opc.changeVariant(-1);
					option_changed = true;
				}
				else if (guiMenu.canvas.right)
				{
					guiMenu.canvas.right = false;
					opc.changeVariant(1);
					option_changed = true;
				}
				if (option_changed)
				{
					dirty = true;
					// Callback code 1 marks a variant change; moveOption sends 0 for a selection
					// change.
					mng.actionCallback(this, 1);
				}
				// redraw the option when the blink flag toggles
				if (flag2 != flag2_old)
				{
					dirty = true;
					opc.dirty = true;
				}
			}
		}
		// arrows exist only after in, so when the list scrolls, in must run before control.
		if (NOptions > NVisibleOptions && flag2 != flag2_old)
		{
			arrows[1].dirty = arrows[0].dirty = true;
		}
		return accion;
	}

	/**
	 * Steps by dir with wrap-around and skips non-selectable options. At least one option must be
	 * selectable, or the loop never ends. Returns true only if the selection changed.
	 */
	protected boolean moveOption(int dir)
	{
		boolean cont = false;
		boolean showOp = false;
		int old_opId;
		guiMenuOption opc;
		opc = options[old_opId = currentOptionId];
		do
		{
			currentOptionId = (currentOptionId + dir + NOptions) % NOptions;
			cont = options[currentOptionId].selectable;
		}
		while (!cont);
		if (old_opId != currentOptionId)
		{
			showOp = true;
			if (NOptions > NVisibleOptions)
			{
				final int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
				// Without wrap the visible range is offset..lastVisible-1. With wrap, e.g. 6
				// options, 3 visible, offset 4, the visible rows are 4, 5, 0, and an option is
				// hidden only in the gap 1..3.
				if (currentVisibleOptionOffset < lastVisible)
				{
					if (currentOptionId < currentVisibleOptionOffset || currentOptionId >= lastVisible)
					{
						showOp = false;
					}
				}
				else
				{
					if (currentOptionId < currentVisibleOptionOffset && currentOptionId >= lastVisible)
					{
						showOp = false;
					}
				}
			}
			if (!showOp)
			{
				// Moving up puts the new option at the top, moving down puts it at the bottom.
				// Example: 6 options, 3 visible, down to option 3 gives offset (3+6-3+1)%6 = 1,
				// showing 1 to 3.
				if (dir < 0)
					currentVisibleOptionOffset = currentOptionId;
				else
					currentVisibleOptionOffset = (currentOptionId + NOptions - NVisibleOptions + 1) % NOptions;
				updatePosition();
				setDirty();
			}
			else
			{
				// No scroll, so only the old and the new row need repainting.
				opc.setDirty();
				opc = options[currentOptionId];
				opc.setDirty();
				dirty = true;
			}
			updateArrows();
			mng.actionCallback(this, 0);
			return true;
		}
		return false;
	}

	/**
	 * Among visible rows, only the selected one gets active variant arrows; rows out of view keep
	 * their last state.
	 */
	protected void updateArrows()
	{
		int i = currentVisibleOptionOffset;
		int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
		do
		{
			options[i].setArrows(i == currentOptionId);
			i = (i + 1) % NOptions;
		}
		while (i != lastVisible);
	}

	/**
	 * paint resets each row's dirty flag, so cls must run before it in a frame to know which rows
	 * to clear.
	 */
	public void cls()
	{
		int i = currentVisibleOptionOffset;
		int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
		do
		{
			guiObject o = options[i];
			if (o.dirty)
			{
				o.cls();
				canvas.screenDirty = true;
			}
			i = (i + 1) % NOptions;
		}
		while (i != lastVisible);
	}

	public void draw()
	{
		paint(activeBar);
	}

	/**
	 * When activateOption is false, as after setBar(false), no row is drawn highlighted.
	 */
	public void paint(boolean activateOption)
	{
		int i = currentVisibleOptionOffset;
		int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
		do
		{
			guiMenuOption o = options[i];
			if (o.dirty)
			{
				o.paint(i == currentOptionId && activateOption);
				o.dirty = false;
			}
			i = (i + 1) % NOptions;
		}
		while (i != lastVisible);
	}

	/**
	 * Only the rows in the window are marked; hidden rows keep their flags.
	 */
	public void setDirty()
	{
		super.setDirty();
		int i = currentVisibleOptionOffset;
		int lastVisible = (currentVisibleOptionOffset + NVisibleOptions) % NOptions;
		do
		{
			options[i].setDirty();
			i = (i + 1) % NOptions;
		}
		while (i != lastVisible);
	}

	/**
	 * The rows themselves were never registered, so only the arrows need removing here.
	 */
	public void remove()
	{
		for (int i = 0; i < arrows.length; i++)
			if (arrows[i] != null)
			{
				mng.guiObjects.removeElement(arrows[i]);
			}
		super.remove();
	}

	public void setBar(boolean _activeBar)
	{
		activeBar = _activeBar;
		setDirty();
	}

	public int getOptionVariant(int id)
	{
		return options[id].variant;
	}

	public void setOptionVariant(int id, int variant)
	{
		options[id].variant = variant;
	}

	public void changeOptionText(int id, String string)
	{
		options[id].changeOptionText(string);
		dirty = true;
	}

	/**
	 * Treats the window as non-wrapping and changes only the offset; row areas follow on the next
	 * updatePosition. Example: offset 0, 3 visible, current 5 gives offset 3.
	 */
	public void ensureCurrentOptionVisibility()
	{
		if (currentVisibleOptionOffset > currentOptionId)
			currentVisibleOptionOffset = currentOptionId;
		else if (currentOptionId >= currentVisibleOptionOffset + NVisibleOptions)
			currentVisibleOptionOffset = currentOptionId - NVisibleOptions + 1;
	}
}
