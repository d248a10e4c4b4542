public class Element {

	public short kind;

	public short item;

	public short active;

	public int[] counters;
	public short[] shorts;

	public Object[] children;

	public void update() {
		switch (kind) {
		case 0: {
			children[0] = Engine.create(Engine2.kindFor(4096125, counters[1]));
			children[1] = (Element) ((Element) children[0]).children[0];
			break;
		}
		case 4:
		case 66:
		case 78:
		case 86:
		case 133:
		case 140:
		case 146:
		case 163:
		case 186:
		case 190: {
			Engine2.initScreen(this);
			break;
		}
		case 6: {
			children[5] = Engine.create(1802295);
			break;
		}
		case 8: {
			Engine2.arrange(this);
			((Element) children[13]).update();
			Engine.link(this, (Element) children[13]);
			
			final int levelID = Engine.styleOf(Engine.dominionOf(Engine2.root()));
			int troop;
			if (0 == levelID) {
				troop = -2140045291;
			} else
			if (2 == levelID) {
				troop = -2139717609;
			} else {
				troop = -2139881450;
			}
			
			children[12] = Engine.create(troop);
			break;
		}
		case 14: {
			children[0] = Engine.create(0);
			break;
		}
		case 18: {
			((Element) children[5]).update();
			break;
		}
		case 19: {
			children[0] = Engine.create(4817043);
			break;
		}
		case 36: {
			((Element) children[5]).update();

			{
				Element demo = (Element) children[8];
				Engine.applyStyle(Engine.styleOf(Engine.dominionOf(Engine2.root())), demo);

				Element rules = (Element) children[6];
				Engine.applyRules(Engine.dominionOf(Engine2.root()), rules);
			}

			((Element) children[12]).update();
			children[10] = Engine.create(4751505);
			break;
		}
		case 37: {
			children[2] = Engine.create(425997);
			break;
		}
		case 40: {
			Element levelElement = Engine.currentLevel();
			
			Element play = (Element) Engine2.root().children[6];
			
			final boolean restart = null != play.children[5];
			if (restart) {
				((Element) play.children[4]).clear();
				((Element) play.children[2]).clear();
				if (0 != play.active) {
					((Element) play.children[1]).clear();
					play.children[1] = null;
					((Element) play.children[7]).clear();
					play.children[7] = null;
					((Element) play.children[5]).clear();
					play.children[5] = null;
				}
			}
			
			Engine.dispose((Element) play.children[3]);
			play.children[1] = null;
			play.children[7] = null;
			play.children[5] = null;
			
			play.shorts[1] = 0;
			
			final int levelID = Engine.styleOf(Engine.dominionOf(Engine2.root()));
			int lab;
			if (0 == levelID) {
				lab = 262152;
			} else
			if (2 == levelID) {
				lab = 327690;
			} else {
				lab = 294921;
			}
			
			children[16] = Engine.create(lab);
			Engine2.bind((Element) children[16], (Element) ((Element) levelElement.children[10]).children[9]);
			
			{
				((Element) children[10]).update();
				
				Element gemField = (Element) children[10];
				Engine2.connect(Engine2.portalOf(levelElement), gemField);
			}
			
			Engine.link(this, (Element) children[10]);
			
			((Element) children[8]).refresh();
			
			Engine2.arrange(this);
			
			break;
		}
		case 46:
		case 143:
		case 172:
		case 181:
		case 185: {
			Engine.refreshScreen(this);
			break;
		}
		case 53: {
			children[6] = Engine.create(7340256);
			children[5] = Engine.create(1835064);
			break;
		}
		case 57:
		case 69:
		case 99: {
			break;
		}
		case 58: {
			if (null != children[2]) {
				((Element) children[2]).update();
			}
			break;
		}
		case 62: {
			Engine2.initScreen(this);
			
			final int levelID = Engine.styleOf(Engine.dominionOf(Engine2.root()));
			int chest;
			if (0 == levelID) {
				chest = -2140045291;
			} else
			if (2 == levelID) {
				chest = -2139717609;
			} else {
				chest = -2139881450;
			}
			
			children[25] = Engine.create(chest);
			break;
		}
		case 90: {
			Engine2.arrange(this);
			break;
		}
		case 98: {
			children[2] = Engine.create(4948119);
			break;
		}
		case 106: {
			children[10] = Engine.create(4751505);
			break;
		}
		case 109: {
			children[8] = Engine.create(4784274);
			break;
		}
		case 110: {
			children[0] = Engine.create(4391046);
			break;
		}
		case 111: {
			if (null == children[2]) {
				final int levelID = Engine2.styleFor(this);
				
				int levelExitIcon;
				if (0 == levelID) {
					levelExitIcon = 491535;
				} else
				if (2 == levelID) {
					levelExitIcon = 557073;
				} else {
					levelExitIcon = 524304;
				}
				
				children[2] = Engine.create(levelExitIcon);
			}
			
			break;
		}
		case 127: {
			Engine2.initScreen(this);
			children[18] = Engine.create(Engine2.translate(Engine.currentMode()));
			break;
		}
		case 129: {
			Engine2.tick(this);
			
			Element loginPupa = Engine.create(Engine2.kindFor(1376298, 1));
			children[11] = loginPupa;
			break;
		}
		case 138: {
			Engine.dominionOf(this).update();
			break;
		}
		case 149: {
			children[1] = Engine.create(counters[5]);
			break;
		}
		case 150: {
			final boolean lowerStats = null != children[0] && !Engine.isHidden((Element) children[0]);
			if (lowerStats) {
				((Element) children[0]).update();
			}
			
			final boolean upperStats = null != children[4] && !Engine.isHidden((Element) children[4]);
			if (upperStats) {
				((Element) children[4]).update();
			}
			
			if (!Engine.isHidden((Element) children[5])) {
				((Element) children[5]).update();
			}
			
			final boolean preferences = null != children[1] && !Engine.isHidden((Element) children[1]);
			if (preferences) {
				((Element) children[1]).update();
			}
			
			final boolean storage = null != children[3] && !Engine.isHidden((Element) children[3]);
			if (storage) {
				((Element) children[3]).update();
			}
			
			Engine.setVisible(true, (Element) ((Element) Engine.currentLevel().children[10]).children[6]);
			Engine2.refreshPanel((Element) children[2]);
			
			break;
		}
		case 153: {
			Engine2.initScreen(this);
			
			final int levelID = Engine.styleOf(Engine.dominionOf(Engine2.root()));
			
			{
				int knowledge;
				if (0 == levelID) {
					knowledge = -2140045291;
				} else
				if (2 == levelID) {
					knowledge = -2139717609;
				} else {
					knowledge = -2139881450;
				}
				
				children[23] = Engine.create(knowledge);
			}
			
			{
				int prize;
				if (0 == levelID) {
					prize = 589842;
				} else
				if (2 == levelID) {
					prize = 655380;
				} else {
					prize = 622611;
				}
				
				children[22] = Engine.create(prize);
			}
			
			break;
		}
		case 154: {
			Owner upperOwner = (Owner) this.children[1];
			if (!Engine.isStarted(upperOwner)) {
				Engine.start(upperOwner);
			}
			
			Owner lowerOwner = (Owner) this.children[2];
			if (!Engine.isStarted(lowerOwner)) {
				Engine.start(lowerOwner);
			}
			
			break;
		}
		case 156: {
			children[0] = Engine.create(4915350);
			break;
		}
		case 171: {
			((Element) children[5]).update();
			children[14] = Engine.create(5177502);
			break;
		}
		case 173: {
			children[3] = Engine.create(32769);
			break;
		}
		case 175: {
			children[2] = Engine.create(5144733);
			break;
		}
		case 182: {
			children[2] = Engine.create(425997);
			break;
		}
		default: {
			Engine2.tick(this);
			break;
		}
		}
	}

	public boolean acceptsInput(int imuli) {
		switch (kind) {
		case 0: {

			return false;

		}
		case 8: {

			if (((Element) children[14]).acceptsInput(imuli)) {
				return true;
			}

			// update cursor
			Engine2.updateCursor(Engine2.slotOf((Element) children[13]));
			
			return false;

		}
		case 46: {

			return false;

		}
		case 90: {

			return false;

		}
		case 36: {

			return false;

		}
		case 40: {

			Engine2.updateCursor(Engine2.slotOf((Element) ((Element) children[9]).children[4]));

			boolean accepted = false;
			
			if ((null != children[12]) && ((MenuScreen) children[12]).acceptsInput(imuli)) {
				accepted = true;
			}

			if (accepted || ((Element) children[17]).acceptsInput(imuli)) {
				accepted = true;
			}

			// update components
			Engine.updateComponents(this);
			
			return accepted;

		}
		case 14: {

			return false;

		}
		case 53: {

			return false;

		}
		case 153: {

			return false;

		}
		case 57: {

			return false;

		}
		case 119: {

			MenuScreen[] menus = (MenuScreen[]) children[0];
			for (int i = 0; i < counters[0]; i++) {
				if (menus[i].acceptsInput(imuli)) {
					return true;
				}
			}

			return false;
			
		}
		case 69: {

			return false;

		}
		case 58: {

			return false;

		}
		case 99: {

			return false;

		}
		case 129: {

			{
				if (((TileTable[]) ((Element) Engine.currentLevel().children[10]).children[10])[18].dirty) {
					switch (imuli) {
						case 11 : {
							switch (kind) {
								case 129 : {
									Engine2.previousLoginEntry(this);
									break;
								}
								default : {
									Engine2.previousEntry(this);
								}
							}

							break;
						}
						case 13 : {
							switch (kind) {
								case 129 : {
									Engine2.nextLoginEntry(this);
									break;
								}
								default : {
									Engine2.nextEntry(this);
								}
							}
							break;
						}
					}
				}
			}

			return false;

		}
		case 181: {

			return false;

		}
		case 185: {

			return false;
			
		}
		}

		return false;
	}

	public boolean handleInput(int imuli) {
		switch (kind) {
		case 0: {

			return false;

		}
		case 8: {

			Element troopMember = (Element) children[14];
			if (troopMember.handleInput(imuli)) {
				return true;
			}

			boolean handled = true;
			
			Slot where = Engine2.slotOf((Element) children[13]);
			
			switch (imuli) {
			case 1:
			case 2:
			case 3:
			case 4: {
				Engine2.move(Engine2.translate(imuli), where);
				Engine2.setFocused(false, (Element) children[13]);
				active = 1;
				break;
			}
			case 5: {
				where = Engine2.slotOf((Element) children[13]);
				
				final Element dominion = Engine.dominionOf(Engine2.root());
				
				final int depth = Engine.rowOf(where);
				final int length = Engine2.columnOf(where);
				
				final boolean exists = Engine.existsAt(depth, length, dominion);
				if (exists) {
					final boolean viewMode = null != (MenuScreen) children[11];
					if (!viewMode) {
						final Layout layout = Engine.layoutAt(depth, length, dominion);
						final boolean blocked = Engine.isBlocked(layout);
						
						if (!blocked) {
							Engine.openScreen(24, this);
							children[11] = new MenuScreen(this, (byte) 4, layout, 0);
							Engine2.attachMenu((MenuScreen) children[11], (Element) children[14]);
						}
						break;
					}
				}

				where = Engine2.slotOf((Element) children[13]);
				
				Element troopInfo = (Element) children[8];
				Engine.showInfo(Engine.rowOf(where), Engine2.columnOf(where), troopInfo);
				sendEvent(-45);

				break;
			}
			case 18: {
				if (0 != ((Element) children[13]).shorts[8]) {
					Element troopElement = (Element) children[13];
					if (0 != troopElement.shorts[8]) {
						Engine2.setSpeed(-1, (Element) troopElement.children[19]);
						Engine.setTimer(800, (Element) troopElement.children[19]);
						troopElement.counters[0] = 4500;
					}
				} else {
					Element troopElement = (Element) children[13];
					if (0 == troopElement.shorts[8]) {
						Engine2.setSpeed(1, (Element) troopElement.children[19]);
						Engine.setTimer(0, (Element) troopElement.children[19]);
					}
				}

				break;
			}
			default: {
				handled = false;
			}
			}
			
			return handled;

		}
		case 46: {

			return false;

		}
		case 90: {

			return false;

		}
		case 36: {

			return false;

		}
		case 40: {

			Element play = Engine.battleOf(Engine2.root());
			
			if (((byte) (play.shorts[0])) != -1) {
				return true;
			}
			
			boolean handled = false;
			
			if ((null != children[12]) && ((MenuScreen) children[12]).handleInput(imuli)) {
				handled = true;
			}

			if (handled || ((Element) children[17]).handleInput(imuli)) {
				handled = true;
			}

			if (handled) {
				// do nothing
			} else {
				Element troop = (Element) children[8];
				if (!Engine.isEnabled((Element) troop.children[0])) {
					handled = false;
				} else {
					handled = true;
					final boolean working = !Engine2.isLocked(Engine.battleOf(Engine2.root()));
					if (working) {
						switch (imuli) {
						case 8:
						case 9:
						case 10:
						{
							int rot = imuli - 8;
							if (rot != ((Element) troop.children[0]).counters[0]) {
								Engine.setOpen(false, troop);
								
								Engine.select(rot, (Element) troop.children[0]);
								
								Engine2.setSelection(rot, Engine2.root());
							} else {
								boolean on = !Engine.isOpen(troop);
								Engine.setOpen(on, troop);
							}

							if (!Engine.isOpen(troop)) {
								Engine2.signal((byte) 8, (Element) troop.children[1]);
							}
							
							break;
						}
						default: {
							handled = false;
						}
						}
					}
				}

				if (!handled && !Engine2.isFinished(play)) {
					
					Element gridGem = (Element) children[9];
					Slot cursor = Engine2.cursor();
					
					handled = true;
					
					switch (imuli) {
					case 1:
					case 2:
					case 3:
					case 4: {
						final boolean working = !Engine2.isLocked(play) && !Engine.isBusy(play);
						if (working) {
							Engine2.move(Engine2.translate(imuli), Engine2.slotOf((Element) gridGem.children[4]));
							Engine2.refreshCursor(false, false, false, this);
						}
						
						break;
					}
					case 5: {
						final boolean working = !Engine2.isLocked(play) && !Engine.isBusy(play);
						if (working) {
							cursor = Engine2.cursor();
							
							if ((1 != cursor.state) && (2 != cursor.state)) {
								Element banner = Engine2.banner();
								Engine.showHint(Engine.hintFor(Engine.game()), banner);
								Engine2.signal((byte) 0, this);
							} else {
								int release = Engine.rowOf(cursor);
								int uptime = Engine2.columnOf(cursor);
								int area = Engine2.layerOf(cursor);
								
								final Element field = (Element) children[9];
								if (Engine.canPlace(release, uptime, area, field)) {
									Engine2.prepare(field);
									
									byte kind = Engine2.kindOf(Engine2.selection());
									Engine.place(kind, release, uptime, field);
									Engine.commit(field);
									
									Engine.setHighlight(false, (Element) children[10]);
									
									Engine2.afterMove(this);
									
									Element ranking = Engine2.rankingOf(Engine2.root());
									if (Engine.isPerfect(kind, ranking)) {
										Engine2.setResult((byte) 3, this);
									} else if (Engine.isGood(kind, ranking)) {
										Engine2.setResult((byte) 4, this);
									} else {
										Engine2.setResult((byte) 5, this);
									}
									
									Engine.showFeedback(3, this);
								} else {
									Engine.showFeedback(2, this);
								}
							}
							
							Engine.reset((Element) children[10]);
							
							Engine.currentLevel().counters[1] = 0;
						}
						
						break;
					}
					case 6: {
						if (1 == cursor.state) {
							Engine.commit(gridGem);
							Engine.setHighlight(false, (Element) children[10]);
							Engine.reset((Element) children[10]);
							
							Engine2.afterMove(this);
						} else {
							handled = Engine2.trySelect(this);
						}
						
						if (handled) {
							Engine.currentLevel().counters[1] = 0;
						}
						
						break;
					}
					case 17: {
						if (Engine2.tryReset(this)) {
							Element counter = (Element) gridGem.children[3];
							counter.shorts[0] = 10;
						}
						break;
					}
					default: {
						handled = false;
					}
					}
				} else {
					handled = true;
				}
			}
			
			return handled;

		}
		case 14: {

			return false;

		}
		case 53: {

			return false;

		}
		case 153: {

			return false;

		}
		case 57: {

			return false;

		}
		case 119: {

			MenuScreen[] menus = (MenuScreen[]) children[0];
			for (int i = 0; i < counters[0]; i++) {
				if (menus[i].handleInput(imuli)) {
					return true;
				}
			}

			return false;
			
		}
		case 69: {

			return false;

		}
		case 58: {

			return false;

		}
		case 99: {

			return false;

		}
		case 129: {

			return false;

		}
		case 185: {

			return false;
			
		}
		}

		return false;
	}

}
