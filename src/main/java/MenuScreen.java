/**
 * Menu screen whose byte state picks one of several variants, each with its own view, content,
 * input handling and teardown. refresh builds the view through ensureSubNode, attaches it and
 * marks it shown, and step undoes that: it detaches the same codes, releases the view and clears
 * shown. restart fills the view for the current state, so refresh must run before it. evaluate,
 * acceptsInput, handleInput and accepts route messages, keys and commands by state. Most of those
 * wait until the screen is shown and isReady holds.
 */
public final class MenuScreen extends Element {
    /**
     * Set by the constructors; every switch below uses it to choose behaviour.
     */
    public byte state;
    public byte category;
    /**
     * In state 8, 0 means the screen serves the current element and 1 otherwise; restart resets it
     * to 0 in state 0, and state 0 handleInput ignores keys while it is 1.
     */
    public byte mode;
    public int index;
    public Layout target;
    public Element parentLayer;
    public Element view;
    public boolean selectable;
    public boolean available;
    public boolean active2;
    public Element codeList;
    /**
     * handleRow compares the newly selected code against it and skips selectCode when they match;
     * the layout constructor and restart reset it to -1.
     */
    public byte lastCode;
    /**
     * 1 after refresh, 0 after step.
     */
    public int shown;
    public int delay;
    /**
     * Built by the category constructor and by restart in state 8, and discarded by step in state
     * 8; confirm messages clear its slot 0 and counter 0.
     */
    public Element tracker;

    /**
     * Builds the view for the current state, attaches it, updates it and sets shown to 1; state 0
     * then also attaches codes, which step must later detach under the same condition.
     */
    public final void refresh() {
        switch (this.state) {
            case 0:
                ensureSubNode();
                Engine.attachView(this, this.view);
                this.view.update();
                this.shown = 1;
                // With a slot list or no layout on target, codes come from the selection's code
                // list and only for category 1; otherwise the single code of target's layout is
                // attached.
                if (Engine.hasSlotList(this) || !Engine2.hasLayout(this.target)) {
                    if (1 == category) {
                        Element codeList = (Element)Engine2.selection().children[0];
                        // Reads the first counters[1] entries of the byte array held in
                        // children[0] of the code list.
                        for(int i = 0, count = codeList.counters[1]; i < count; ++i) {
                            final byte code = ((byte[])codeList.children[0])[i];
                            Engine2.attach(code, this.view);
                        }
                    }
                    return;
                }
                final byte code = Engine.layoutCode(this.target);
                Engine2.attach(code, this.view);
                return;
            default:
                this.ensureSubNode();
                Engine.attachView(this, this.view);
                this.view.update();
                this.shown = 1;
        }
    }

    /**
     * Tears down what refresh built: every state releases and nulls the view and sets shown to 0.
     * State 8 first discards tracker, and state 0 first detaches its codes.
     */
    public final void step() {
        switch (this.state) {
            default:
                if (this.view != null) {
                    this.view.release();
                    this.view = null;
                }
                this.shown = 0;
                return;
            case 8:
                Engine2.discard(true, this.tracker);
                this.tracker = null;
                if (this.view != null) {
                    this.view.release();
                    this.view = null;
                }
                this.shown = 0;
                return;
            case 0:
                // Tests the same condition as refresh so each attached code is detached; detaching
                // comes before the view is released because detach is handed this.view.
                if (Engine.hasSlotList(this) || !Engine2.hasLayout(this.target)) {
                    if (1 == category) {
                        Element codeList = (Element)Engine2.selection().children[0];
                        for(int i = 0, count = codeList.counters[1]; i < count; ++i) {
                            final byte code = ((byte[])codeList.children[0])[i];
                            Engine2.detach(code, this.view);
                        }
                    }
                } else {
                    final byte code = Engine.layoutCode(this.target);
                    Engine2.detach(code, this.view);
                }
                if (this.view != null) {
                    this.view.release();
                    this.view = null;
                }
                this.shown = 0;
        }
    }

    /**
     * Fills the view built by refresh with content for the current state, so states 0 and 9 need
     * view to be non-null; every branch begins with Engine.prepareScreen.
     */
    public final void restart() {
        Element soundPort;
        byte type;
        switch (this.state) {
            case 0: {
                Engine.prepareScreen(this);
                this.mode = 0;
                // Slot-list path: the list widget's name buffers are rebuilt from the selection's
                // code list while the saved row and focus are kept.
                if (Engine.hasSlotList(this)) {
                    Element selection = Engine2.selection();
                    this.codeList = (Element)selection.children[0];
                    // The saved row lives in the int array at children[8], indexed by shorts[2] of
                    // the selection; handleRow writes a row into the same layout.
                    int selectedIndex = ((int[])selection.children[8])[(byte)selection.shorts[2]];
                    // Focus is read before the list is rebuilt so it can be restored after the
                    // refill.
                    final boolean hadFocus = Engine2.hasFocus((Element)this.view.children[25]);
                    // Old name buffers are cleared and the count zeroed before the array is
                    // replaced; counters[2] then holds the new row count taken from the code list.
                    for (int i = 0, length = this.view.counters[2]; i < length; ++i) {
                        ((DataBuffer[])this.view.children[21])[i] = null;
                    }
                    this.view.children[21] = null;
                    this.view.counters[2] = 0;
                    this.view.counters[2] = this.codeList.counters[1];
                    final int count = this.view.counters[2];
                    this.view.children[21] = new DataBuffer[count];
                    // Each row's name is looked up by its code byte through nameOf on view child
                    // 23 and wrapped as a mode 1 buffer, which equals compares by content.
                    for (int j = 0; j < count; ++j) {
                        ((DataBuffer[])this.view.children[21])[j] = new DataBuffer(Engine.nameOf((Element)this.view.children[23], ((byte[])this.codeList.children[0])[j]), 1);
                    }
                    // select runs after fillList so the saved index refers to the new rows.
                    Engine.fillList((DataBuffer[])this.view.children[21], count, (Element)this.view.children[25], 1, (Element)this.view.children[26]);
                    Engine.select(selectedIndex, false, (Element)this.view.children[25]);
                    Engine.setVisible(true, (Element)this.view.children[25]);
                    if (hadFocus) {
                        Engine2.focus((Element)this.view.children[25]);
                    }
                    Engine2.selectCode(Engine2.selectedCode(selection), this);
                    return;
                }
                final Layout targetLayout = this.target;
                final byte code = Engine.layoutCode(targetLayout);
                int icon;
                // Checked in this order, so a layout that is both special and locked gets icon 10;
                // locked alone gets 12 and neither gets 11.
                if (Engine.isSpecial(targetLayout)) {
                    icon = 10;
                } else if (Engine.isLocked(targetLayout)) {
                    icon = 12;
                } else {
                    icon = 11;
                }
                Engine2.setIcon(icon, (Element)this.view.children[15]);
                Engine.showCode(code, this.view);
                Engine.setTitle(new DataBuffer(Engine.nameOf((Element)this.view.children[23], code), 1), (Element)this.view.children[26]);
                Engine.setVisible(false, (Element)this.view.children[34]);
                final short value = targetLayout.value;
                // total comes from scaledValue of rate and level; value and total are drawn as two
                // labels stacked in one column.
                final int total = Engine.scaledValue(targetLayout.rate, targetLayout.level);
                Element[] labels = (Element[])this.view.children[30];
                Element valueLabel = labels[2];
                Element separator = labels[3];
                Element totalLabel = labels[4];
                Engine.setText(new DataBuffer((int)value, 1), valueLabel);
                Engine.fitText(valueLabel);
                Engine.setText(new DataBuffer(total, 1), totalLabel);
                Engine.fitText(totalLabel);
                final short titleWidth = Engine.widthOf((Element)this.view.children[27]);
                final short valueWidth = Engine.widthOf(valueLabel);
                short columnWidth;
                // The column takes the wider label: a value label 30 wide and a total label 24
                // wide give 30.
                if (valueWidth > (columnWidth = Engine.widthOf(totalLabel))) {
                    columnWidth = valueWidth;
                }
                // Right-aligns the column to the title's right edge: title x 10, width 100 and
                // column 30 give left 80. titleWidth is read before setSize shrinks the title, so
                // the original edge is used.
                final short left = (short)(Engine2.xOf((Element)this.view.children[27]) + titleWidth - columnWidth);
                Element title = (Element)this.view.children[27];
                Engine.setSize(columnWidth, Engine.heightOf((Element)this.view.children[27]), title);
                title = (Element)this.view.children[27];
                Engine.setPosition(left, Engine.yOf((Element)this.view.children[27]), title);
                // Each label is centred in the column with integer division: left 80, column 30
                // and a 24-wide label give 80 + 3 = 83.
                Engine.setPosition((short)(left + (columnWidth - Engine.widthOf(valueLabel)) / 2), Engine.yOf(valueLabel), valueLabel);
                Engine.setPosition((short)(left + (columnWidth - Engine.widthOf(totalLabel)) / 2), Engine.yOf(totalLabel), totalLabel);
                Engine.setVisible(false, separator);
                Engine.setVisible(true, valueLabel);
                Engine.setVisible(true, totalLabel);
                Engine.setVisible(true, (Element)this.view.children[27]);
                Engine.setSubtitle(new DataBuffer(Engine.descriptionOf((Element)this.view.children[23], code), 1), this.view);
                Engine.markCode(code, false, this.view);
                // Reset so handleRow treats the next selected code as new.
                this.lastCode = -1;
                return;
            }
            case 3:
            case 4:
            case 6:
                Engine.prepareScreen(this);
                soundPort = (Element)((Element)Engine.getRoot().children[10]).children[9];
                // Spec type 3 plays jingle 6 and type 27 plays jingle 7, each after stopping other
                // jingles and before posting 15 to the parent layer; any other type does nothing
                // beyond prepareScreen.
                switch (Engine2.specType(Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer())))) {
                    case 3:
                        Engine.stopJingles(soundPort);
                        Engine.playJingle(6, false, soundPort);
                        Engine2.post((byte)15, this.parentLayer);
                        return;
                    case 27:
                        Engine.stopJingles(soundPort);
                        Engine.playJingle(7, false, soundPort);
                        Engine2.post((byte)15, this.parentLayer);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                Engine.prepareScreen(this);
                soundPort = (Element)((Element)Engine.getRoot().children[10]).children[9];
                // Type 14 plays jingle 8, type 12 plays 9, and type 16 plays 9 when the config is
                // unlocked or 10 otherwise; each posts 15 to the parent layer, and other types do
                // nothing more.
                if ((type = Engine2.specType(Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer())))) == 14) {
                    Engine.stopJingles(soundPort);
                    Engine.playJingle(8, false, soundPort);
                    Engine2.post((byte)15, this.parentLayer);
                    return;
                }
                if (type == 12) {
                    Engine.stopJingles(soundPort);
                    Engine.playJingle(9, false, soundPort);
                    Engine2.post((byte)15, this.parentLayer);
                    return;
                }
                if (type == 16) {
                    byte sound;
                    if (Engine.isUnlocked(Engine.config())) {
                        sound = 9;
                    } else {
                        sound = 10;
                    }
                    Engine.stopJingles(soundPort);
                    Engine.playJingle(sound, false, soundPort);
                    Engine2.post((byte)15, this.parentLayer);
                    return;
                }
                return;
            case 8:
                Engine.prepareScreen(this);
                // A new tracker replaces any earlier one; step discards it.
                this.tracker = new Element(new Element(32), 80);
                return;
            case 9: {
                Engine.prepareScreen(this);
                int frame = 0;
                int textId;
                // Index 0, 1 and 2 pick text 97, 98 and 99 with frames 2, 5 and 7; any other index
                // uses text id 0 and frame 0.
                switch (this.index) {
                    case 0:
                        textId = 97;
                        frame = 2;
                        break;
                    case 1:
                        textId = 98;
                        frame = 5;
                        break;
                    case 2:
                        textId = 99;
                        frame = 7;
                        break;
                    default:
                        textId = 0;
                        break;
                }
                Element icons = (Element)((Element)this.view.children[7]).children[0];
                Engine2.setFrame((byte)frame, (Element)Engine2.child(52, icons));
                Engine2.setFrame((byte)4, (Element)Engine2.child(53, icons));
                // The scroll goes back to the top before the body is replaced, and the line count
                // is attached to the counter after setBody so it counts the new text.
                Engine.scrollTo((Element)this.view.children[10], 0);
                final DataBuffer text = (DataBuffer)Engine2.child(textId, icons);
                Engine.setBody((Element)this.view.children[9], text, false);
                Element counter = (Element)this.view.children[11];
                Engine2.attach(Engine2.lineCount((Element)this.view.children[9]), counter);
                return;
            }
            default:
                Engine.prepareScreen(this);
                return;
        }
    }

    public final void activate() {
        this.parentLayer.activate();
    }

    public final boolean hasContent() {
        return !Engine2.isShown(this);
    }

    /**
     * States 0, 1, 8 and 9 return advanceMenu's result; every other state still advances but
     * always returns true.
     */
    public final boolean matches(int time, int delta) {
        switch (this.state) {
            default:
		Engine2.advanceMenu(time, delta, this);
		return true;
            case 0:
            case 1:
            case 8:
            case 9:
                return Engine2.advanceMenu(time, delta, this);
        }
    }

    /**
     * States 0, 7 and 8 go to private handlers and unlisted states to Element.evaluate. State 2
     * consumes only message 1 with data 0 once ready and returns false for everything else without
     * calling the superclass.
     */
    public final boolean evaluate(Element source, int msg, int data) {
        switch (this.state) {
            case 0:
                return this.handleRow(source, msg, data);
            case 2:
                if (1 == msg && data == 0 && this.isReady()) {
                    // Same tracker reset as handleSelect, followed by showing the view and
                    // activating the parent layer.
                    this.tracker.children[0] = null;
                    this.tracker.counters[0] = -1;
                    Engine.setVisible(true, this.view);
                    this.activate();
                    return true;
                }
                return false;
            case 7:
                return this.handleCell(source, msg, data);
            case 8:
                return this.handleSelect(source, msg, data);
            default:
                return super.evaluate(source, msg, data);
        }
    }

	/**
	 * index picks the text and frame in state 9 restart and the action in handleSelect.
	 */
	public MenuScreen(Element parentLayer, int index, int state) {
	super(168);
	this.state = (byte)state;
	this.parentLayer = parentLayer;
	this.shown = 0;
	this.delay = 3;
	this.index = index;
    }

	/**
	 * Layout screen: mode 3, no last code, and target supplies the layout state 0 reads.
	 */
	public MenuScreen(Element parentLayer, byte category, Layout layout, int state) {
	super(168);
	this.state = (byte)state;
	this.parentLayer = parentLayer;
	this.shown = 0;
	this.delay = 3;
	this.mode = 3;
	this.category = category;
	this.lastCode = -1;
	this.target = layout;
    }

	/**
	 * Every branch sets the same three fields, so state changes nothing else here.
	 */
	public MenuScreen(Element parentLayer, int state) {
	super(168);
	this.state = (byte)state;
	switch (state) {
	    case 0:
	    case 1:
	    case 2:
	    case 8:
	    case 9:
		this.parentLayer = parentLayer;
		this.shown = 0;
		this.delay = 3;
		return;
	    case 3:
	    case 5:
	    case 7:
		this.parentLayer = parentLayer;
		this.shown = 0;
		this.delay = 3;
		return;
	    case 4:
	    case 6:
		this.parentLayer = parentLayer;
		this.shown = 0;
		this.delay = 3;
		return;
	    default:
		this.parentLayer = parentLayer;
		this.shown = 0;
		this.delay = 3;
		return;
	}
    }

	/**
	 * Builds the tracker here, which the confirm paths in evaluate and handleSelect reset.
	 */
	public MenuScreen(Element parentLayer, byte category, boolean available, int state) {
	super(168);
	this.state = (byte)state;
	this.parentLayer = parentLayer;
	this.shown = 0;
	this.delay = 3;
	this.category = category;
	this.tracker = new Element(new Element(32), 80);
	this.available = available;
    }

	/**
	 * forCurrent picks mode 0, otherwise 1; index 9 makes handleSelect post nothing. Only mode 0
	 * reads selectable and available from a layout, so mode 1 leaves both false.
	 */
	public MenuScreen(Element parentLayer, boolean forCurrent, int state) {
	super(168);
	this.state = (byte)state;
	this.parentLayer = parentLayer;
	this.shown = 0;
	this.delay = 3;
	this.category = 0;
	byte mode;
	if (forCurrent) {
	    mode = 0;
	} else {
	    mode = 1;
	}
	this.mode = mode;
	this.index = 9;
	if (this.mode == 0) {
	    // current() is an element everywhere else; its layout is read through layoutOf, as Element does
	    final Layout layout = Engine.layoutOf(Engine2.current());
	    this.selectable = Engine.isSelectable(layout);
	    this.available = Engine2.isAvailable(layout, Engine2.getPlayer());
	}
    }

    /**
     * On message -127 with data 1 for a shown slot-list screen, takes the list's selected row,
     * saves it, and selects its code if that differs from lastCode. It returns false then without
     * passing the message to Element.evaluate.
     */
    private boolean handleRow(Element source, int msg, int data) {
        if (msg == -127 && 1 == data && Engine2.isShown(this) && Engine.hasSlotList(this)) {
            final int selectedIndex = ((Element)this.view.children[25]).counters[2];
	    byte code = ((byte[])this.codeList.children[0])[selectedIndex];
            // Saves the row in children[8] at the slot given by shorts[2], the layout restart
            // reads back from.
            Element selection = (Element)Engine2.getPlayer().children[6];
            ((int[])selection.children[8])[(byte)selection.shorts[2]] = selectedIndex;
            if (code != this.lastCode) {
                Engine2.selectCode(code, this);
            }
            return false;
        }
        return super.evaluate(source, msg, data);
    }

    /**
     * When shown and ready, the superclass handles the message first and confirm runs afterwards
     * for message -128 with data 1; the superclass result is returned either way.
     */
    private boolean handleCell(Element source, int msg, int data) {
        if (Engine2.isShown(this) && this.isReady()) {
            final boolean handled = super.evaluate(source, msg, data);
            if (msg == -128 && data == 1) {
                Engine.confirm(this.view);
            }
            return handled;
        }
        return super.evaluate(source, msg, data);
    }

    /**
     * Message 1 with data 0 resets the tracker, hides the screen and acts by index. Indexes 0, 1
     * and 2 post 0, 2 and 1 to this screen. Indexes 3, 5, 6 and 7 close the panel and post 13, 5,
     * 14 and 16 to the parent layer, and 4 sets region mode 3 then closes the panel. Index 9 and
     * unlisted indexes stop after hiding.
     */
    private boolean handleSelect(Element source, int msg, int data) {
        if (1 == msg && data == 0) {
            this.tracker.children[0] = null;
            this.tracker.counters[0] = -1;
            Engine2.setShown(false, this);
            if (this.index != 9) {
		    Element session = Engine2.getPlayer();
                switch (this.index) {
                    case 6:
                        Engine.closePanel(session);
                        Engine2.post((byte)14, this.parentLayer);
                        break;
                    case 7:
                        Engine.closePanel(session);
                        Engine2.post((byte)16, this.parentLayer);
                        break;
                    case 4:
                        Engine2.setMode(3, (Region)((Element)Engine.getRoot().children[10]).children[11]);
                        Engine.closePanel(session);
                        break;
                    case 3:
                        Engine.closePanel(session);
                        Engine2.post((byte)13, this.parentLayer);
                        break;
                    case 2:
                        Engine2.post((byte)1, this);
                        break;
                    case 0:
                        Engine2.post((byte)0, this);
                        break;
                    case 1:
                        Engine2.post((byte)2, this);
                        break;
                    case 5:
                        Engine.closePanel(session);
                        Engine2.post((byte)5, this.parentLayer);
                        break;
                }
            }
            return true;
        }
        return super.evaluate(source, msg, data);
    }

	public final Element getOwner() {
		return this.view;
	}

	/**
	 * False before refresh and after step, since both leave view null.
	 */
	public final boolean isReady() {
		return this.view != null && Engine.isOpen(this.view);
	}

	public final void commit() {
		Engine.flush(this.view);
	}

	/**
	 * State 0 accepts every key, and states 1, 2, 8 and 9 defer to acceptsKey. States 3, 4 and 6
	 * return true until shown and ready, then may move the view's entry before handleKey; all
	 * other states go straight to handleKey.
	 */
	public final boolean acceptsInput(int keyId) {
		switch (this.state) {
		    case 0:
			return true;
		    case 1:
		    case 2:
		    case 8:
		    case 9:
			return Engine.acceptsKey(this);
		    case 3:
		    case 4:
		    case 6:
			if (!Engine2.isShown(this)) return true;
			if (!this.isReady()) return true;
			// The entry moves only while tile table 1 is dirty.
			if (((TileTable[])((Element)Engine.getRoot().children[10]).children[10])[1].dirty) {
			    int entry;
			    switch (keyId) {
				case 15:
				    // Key 15 steps forward and key 9 backward through entries 0 to 12 with
				    // wrap-around, so 12 + 1 gives 0 and 0 - 1 gives 12; the entry is stored only
				    // if canSelect allows it.
				    entry = this.view.counters[8] + 1;
				    if (entry >= 13) {
					entry = 0;
				    }
				    if (Engine.canSelect(entry, this.view)) {
					this.view.counters[8] = entry;
				    }
				    break;
				case 9:
				    entry = this.view.counters[8] - 1;
				    if (entry < 0) {
					entry = 12;
				    }
				    if (Engine.canSelect(entry, this.view)) {
					this.view.counters[8] = entry;
				    }
				    break;
			    }
			}
			return Engine.handleKey(keyId, this);
		}
		return Engine.handleKey(keyId, this);
	}

	/**
	 * Returns true on most paths. The exceptions are key 5 in state 0 with category 4, and state 2
	 * keys other than 5 and 6, which fall through to handleBack.
	 */
	public final boolean handleInput(int keyId) {
		switch (this.state) {
		    case 0: {
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			if (1 == this.mode) {
			    return true;
			}
			boolean handled = true;
			switch (keyId) {
			    // Key 6 closes the screen and posts 11 to the parent layer; key 5 returns false
			    // only for category 4.
			    case 6:
				Engine2.close(this);
				Engine2.post((byte)11, this.parentLayer);
				handled = true;
				break;
			    case 5:
				if (4 == this.category) {
				    handled = false;
				}
				break;
			}
			return handled;
		    }
		    case 1:
			return Engine2.handleBack(this);
		    case 2:
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			// State 2 also waits until the view has settled.
			if (!Engine.isSettled(this.view)) {
			    return true;
			}
			boolean handled = false;
			switch (keyId) {
			    case 6:
			    case 5:
				Engine2.setShown(false, this);
				byte code;
				// Categories 0 to 8 post 7, and any other value, negative or above 8, posts 10;
				// category 9, for example, posts 10.
				if (this.category >= 0) {
				    code = this.category <= 8 ? (byte)7 : (byte)10;
				} else {
				    code = 10;
				}
				Engine2.post(code, this.parentLayer);
				handled = true;
				break;
			}
			return handled || Engine2.handleBack(this);
		    case 3:
		    case 4:
		    case 6:
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			switch (keyId) {
			    case 5:
				// Closes the window held in root child 10's child 5 before closing this screen.
				Engine2.closeWindow((Element)((Element)Engine.getRoot().children[10]).children[5]);
				Engine2.close(this);
				break;
			}
			return true;
		    case 5: {
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			final Element session = (Element)((Element)Engine.getRoot().children[10]).children[5];
			switch (keyId) {
			    // Key 17 re-enters with key 5 when the current spec type is 10, so it closes the
			    // window and screen the same way.
			    case 17:
				if (Engine2.specType(Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer()))) == 10) {
				    this.handleInput(5);
				}
				break;
			    case 5:
				Engine2.closeWindow(session);
				Engine2.close(this);
				break;
			}
			return true;
		    }
		    case 8:
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			// Only category 0 reacts; other categories return true with no action.
			if (category == 0) {
			    byte option;
			    // Mode 1 maps keys 5, 3 and 4 to options 1, 0 and 2. Mode 0 maps 4 to 7 when
			    // available, 3 to 6 when selectable, and 5 to 5. A chosen option returns at once;
			    // otherwise the shared keys below are tried.
			    if (mode == 1) {
				option = -1;
				switch (keyId) {
				    case 5:
					option = 1;
					break;
				    case 3:
					option = 0;
					break;
				    case 4:
					option = 2;
					break;
				}
				if (option != -1) {
				    Engine.chooseOption(option, this);
				}
				if (option != -1) {
				    return true;
				}
			    } else {
				option = -1;
				switch (keyId) {
				    case 4:
					if (available) {
					    option = 7;
					}
					break;
				    case 3:
					if (selectable) {
					    option = 6;
					}
					break;
				    case 5:
					option = 5;
					break;
				}
				if (option != -1) {
				    Engine.chooseOption(option, this);
				}
				if (option != -1) {
				    return true;
				}
			    }
			    // Shared keys: 2 chooses option 3 and 1 chooses option 4, while 6 hides the
			    // screen, posts 1 to the parent layer and zeroes root counter 1.
			    option = -1;
			    switch (keyId) {
				case 2:
				    option = 3;
				    break;
				case 6:
				    Engine2.setShown(false, this);
				    Engine2.post((byte)1, this.parentLayer);
				    Engine.getRoot().counters[1] = 0;
				    return true;
				case 1:
				    option = 4;
				    break;
			    }
			    if (option != -1) {
				Engine.chooseOption(option, this);
			    }
			    return true;
			}
			return true;
		    case 7:
			// fire closes this intro as it closes the others (3 to 6): accepts(-59) is its close, which nothing else sends
			if (keyId == 5) {
			    this.accepts(-59);
			}
			return true;
		    case 9:
			if (!Engine2.isShown(this)) {
			    return true;
			}
			if (!this.isReady()) {
			    return true;
			}
			// Key 6 sends command 4 to the parent layer; every key returns true.
			switch (keyId) {
			    case 6:
				this.parentLayer.accepts(4);
				return true;
			}
			return true;
		    default:
			return true;
		}
	}

	/**
	 * State 0 handles command 1, state 7 handles command -59 while shown, and state 9 hides itself
	 * on commands 2, 4, 5 and 7. Only the state 0 and state 7 close paths return true.
	 */
	public final boolean accepts(int command) {
		boolean result = false;
		if (this.state != 0) {
			if (this.state != 7) {
				if (this.state != 9) {
					return result;
				}
				switch (command) {
					default: {
						result = false;
						return result;
					}
					case 2:
					case 4:
					case 5:
					case 7: {
						Engine2.setShown(false, this);
						result = false;
						return result;
					}
				}
			}
			else {
				if (Engine2.isShown(this) && command == -59) {
					Engine2.closeWindow(Engine2.getPlayer());
					Engine2.close(this);
					return true;
				}
				return false;
			}
		}
		else if (command == 1) {
			boolean allowed = true;
			// With a slot list and a category other than 2, closing is allowed only when the
			// player has a selection whose code is in the collection; a needed save runs only
			// then.
			if (Engine.hasSlotList(this)) {
				if (2 != this.category) {
					final Element session = Engine2.getPlayer();
					allowed = false;
					if (Engine2.hasSelection(session)) {
						final Element owned = Engine2.collection();
						allowed = Engine2.contains(Engine2.selectedCode((Element)session.children[6]), owned);
					}
					if (allowed && Engine.needsSave(session)) {
						Engine2.save(session);
					}
				}
			}
			// Posts 12 to the parent layer, closes, then posts 3; true is returned whether or not
			// the close went ahead.
			if (allowed) {
				Engine2.post((byte)12, this.parentLayer);
				Engine2.close(this);
				Engine2.post((byte)3, this.parentLayer);
			}
			return true;
		}
		return false;
	}

    public final void redraw() {
        this.view.redraw();
    }

    /**
     * Picks the view by state. States 3, 4 and 6 build it from the current spec's kind, level,
     * price, amount and bonus. State 2 builds it from category and availability, with 140 for
     * categories 6 and 7. State 8 builds it from mode 0, selectable and available.
     */
    public final void ensureSubNode() {
        Element view = null;
        switch (this.state) {
            case 0:
                view = new Element(153);
                break;
            case 2: {
                if (this.category == 6 || this.category == 7) {
                    view = new Element(this.category, this.available, 140);
                    break;
                }
                view = new Element(this.category, this.available, 86);
                break;
            }
            case 3: {
                final Spec spec = Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer()));
                view = new Element(Engine2.specKind(spec), Engine2.specLevel(spec), Engine.specPrice(spec), Engine.specAmount(spec), Engine.specBonus(spec), 4);
                break;
            }
            case 4: {
                final Spec spec = Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer()));
                view = new Element(Engine2.specKind(spec), Engine2.specLevel(spec), Engine.specPrice(spec), Engine.specAmount(spec), Engine.specBonus(spec), 78);
                break;
            }
            case 5:
                view = new Element(62);
                break;
            case 6: {
                final Spec spec = Engine2.specAt(Engine.currentSpecIndex(Engine2.getPlayer()));
                view = new Element(Engine2.specKind(spec), Engine2.specLevel(spec), Engine.specPrice(spec), Engine.specAmount(spec), Engine.specBonus(spec), 190);
                break;
            }
            case 7:
                view = new Element(127);
                break;
            case 8:
                view = new Element(0 == this.mode, this.selectable, this.available);
                break;
            default:
                view = new Element(163);
                break;
        }
        this.view = view;
    }
}
