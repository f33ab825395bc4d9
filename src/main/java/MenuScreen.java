/**
 * Runs the in-game pause menu. handleKey filters input and routes it by screen to the main-menu,
 * help, settings or exit-confirmation handler, and renderScreen draws the matching screen each
 * frame. The two sides share the screen, submenu and selectedItem fields, so a key handler changes
 * what the next renderScreen call draws. Menu choices act on GameCanvas and Hero state directly:
 * resuming sets screenState and reloads hero images, saving writes hero, map and note data, and
 * settings change the sound and speed values. handleKey sets GameCanvas.keyConsumed after dispatch
 * and returns early while that flag is set, so one press is acted on at most once until the flag
 * is cleared.
 */
public class MenuScreen {
    /**
     * Set by the constructor, so it holds whichever instance was built last.
     */
    public static MenuScreen instance;
    /**
     * Read from Hero.instance once, when this object is built.
     */
    public Hero state = Hero.instance;
	// 二级菜单: 当前选择
	public int submenu = 0;
	// 当前的页面
	public byte screen = 0;
	public int lastKey = -1;
	// 菜单模式
	private final byte modeNone = 0;
	private final byte modeMove = 1;
	private final byte modeJump = 2;
	private final byte modeAttack = 3;
	// 当前模式
	public byte phase = 0;
	// 界面模式
	private final byte modeMenu = 0;
	/**
	 * Holds the key only while handleKey dispatches it; the handlers test it for non-zero before
	 * marking the key consumed, and handleKey resets it to 0 afterwards.
	 */
	int currentKey = 0;
	/**
	 * Current help page, kept in the range 1 to 4 by handleHelpKey and shown by drawHelp.
	 */
	int selectedItem = 1;
    public MenuScreen() {
        instance = this;
    }
	
	public void resetPhase() {
		this.phase = this.modeMenu;
	}


    public void handleKey(int keyCode) {
        // Input is ignored during a screen wipe, after the key was already consumed, or while a
        // message timer runs (for example, the one a save starts).
        if (GameCanvas.canvasInstance.wiping) {
            return;
        }
        if (GameCanvas.keyConsumed) {
            return;
        }
        
        if (Assets.messageTimer > 0) {
            return;
        }
        
        currentKey = keyCode;
        
        switch (this.screen) {
            case 0: // 主菜单
                   handleMenuKey(currentKey);
                   break;
            case 1: // 帮助
                   handleHelpKey(currentKey);
                   break;
            case 2: // 设置
                   handleSettingsKey(currentKey);
                   break;
            case 3: // 返回主菜单确认
                   handleConfirmKey(currentKey);
                   break;
           default:
                  break;
        }
        
        // Marks the key consumed for every screen, including the confirm screen, whose handler
        // does not set the flag itself.
        if (currentKey != 0 && !GameCanvas.keyConsumed) {
               GameCanvas.keyConsumed = true;
        }
        
        currentKey = 0;
    }

	
	/*
	 * 按键回调
	 */
	public void onKeyRepeated(int key) {
	}

	public void onKeyReleased(int key) {
	}

    public void drawMenu(int submenu) {
		// 菜单颜色
		final int PART_CONTINUE = 0xF77363;
		final int PART_CONTINUE_SHADOW = 0xBD8CD6;
		final int PART_OTHER = 0xB5B5A5;
		final int PART_OTHER_SHADOW = 0x63634A;

		// Five entries in all, which must match the length of menuTable and the wrap count in
		// handleMenuKey.
		final int NORMAL_MENUCOUNT = 2;
		final int MAX_MENUCOUNT = NORMAL_MENUCOUNT + 3;
		Assets.prepareMenu();
		
        final String menuTable[] = {
            "继续游戏","储存游戏", "帮助说明", "游戏设置",  "返回主菜单"};
		final int MENU_LEFT = Assets.menuLeft;
        final int MENU_TOP = Assets.menuTop + 10;
        final int MENU_WIDTH = 160;
        final int MENU_HEIGTH = GameCanvas.canvasInstance.fontHeight + 10;
        final int MENU_SPACING = MENU_HEIGTH;
        int MENU_TEXT_SPACING = GameCanvas.canvasInstance.fontHeight + 8;
		int TEXT_OFFSET = 0;	// 文字偏移
        // Boxes step down by MENU_SPACING, but text uses a per-row spacing and offset. With
        // fontHeight 16, row 0 text sits at MENU_TOP+6 (spacing 24, offset 5), and row 4 text sits
        // at MENU_TOP+1+4*27 = MENU_TOP+109 inside a box starting at MENU_TOP+104.
        for (int i = 0; i < MAX_MENUCOUNT; i++) {
			if (i == 0)        TEXT_OFFSET = 5;
            if (i == 1)        TEXT_OFFSET = 1;
			if (i == 2)        TEXT_OFFSET = 0;
			if (i == 3)        TEXT_OFFSET = 1;
            if (i == MAX_MENUCOUNT - 1)        TEXT_OFFSET = 0;
			
			// Rows 1 to 4 each set their own spacing, so no value carries over from the previous
			// row; row 0 keeps the initial fontHeight+8.
			if (i == 1)        MENU_TEXT_SPACING = GameCanvas.canvasInstance.fontHeight + 7 + 6;
			if (i == 2)        MENU_TEXT_SPACING = GameCanvas.canvasInstance.fontHeight + 7 + 5;
			if (i == 3)        MENU_TEXT_SPACING = GameCanvas.canvasInstance.fontHeight + 7 + 4;
			if (i == MAX_MENUCOUNT - 1)        MENU_TEXT_SPACING = GameCanvas.canvasInstance.fontHeight + 11;
			
            // The selected row fills its inner area (inset 2 px) with the shadow colour and uses
            // yellow text; other rows get a black fill and dim text.
            if (submenu == i) {
                Assets.drawBox(PART_CONTINUE, PART_CONTINUE_SHADOW, MENU_LEFT, MENU_TOP + i * MENU_SPACING, MENU_WIDTH, MENU_HEIGTH);
				GameCanvas.canvasInstance.setDrawColor(PART_CONTINUE_SHADOW);
				GameCanvas.graphics.fillRect(MENU_LEFT + 2, MENU_TOP + i * MENU_SPACING + 2,
											 MENU_WIDTH - 4, MENU_HEIGTH - 4);
				
				Assets.drawOutlinedString(0x444444, 0xFFFF00, menuTable[i], Assets.menuTextX, MENU_TOP + 1 + i * MENU_TEXT_SPACING + TEXT_OFFSET, 0x11);
            } else {
                Assets.drawBox(PART_OTHER, PART_OTHER_SHADOW, MENU_LEFT, MENU_TOP + i * MENU_SPACING, MENU_WIDTH, MENU_HEIGTH);
				GameCanvas.canvasInstance.setDrawColor(0x000000);
				GameCanvas.graphics.fillRect(MENU_LEFT + 2, MENU_TOP + i * MENU_SPACING + 2,
											 MENU_WIDTH - 4, MENU_HEIGTH - 4);
				
				Assets.drawOutlinedString(0x0AA00, 0x888800, menuTable[i], Assets.menuTextX, MENU_TOP + 1 + i * MENU_TEXT_SPACING + TEXT_OFFSET, 0x11);
            }
			
        }
    }
	
	/*
	 * 画游戏设置
	 */
	public void drawSettings() {
		this.drawBackground();
		
        Assets.drawOutlinedString(0, 0, "游戏设置", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("帮助说明") / 2, GameCanvas.centerY - 80, 0);
        Assets.drawOutlinedString(0, 0, "声音", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("声音") / 2 - 30, GameCanvas.centerY - 30, 0);
		// soundOn 0 shows 开 (on) and 1 shows 关 (off); other values draw no state text.
		if (GameCanvas.canvasInstance.soundOn == 0)
		{Assets.drawOutlinedString(0, 0, "<  开  >", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("<  开  >") / 2 + 30, GameCanvas.centerY - 30, 0);
		}

		if (GameCanvas.canvasInstance.soundOn == 1)
		{Assets.drawOutlinedString(0, 0, "<  关  >", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("<  关  >") / 2 + 30, GameCanvas.centerY - 30, 0);
		}
        Assets.drawOutlinedString(0, 0, "速度", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("速度") / 2 - 30, GameCanvas.centerY + 20, 0);
		Assets.drawOutlinedString(0, 0, "< " + GameCanvas.speedLevel + "/5 >", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("< " + GameCanvas.speedLevel + "/5 >") / 2 + 30, GameCanvas.centerY + 20, 0);
		// The sound row is at centerY-30 and the speed row 50 px lower, so speedSetting 0 puts the
		// highlight box on the sound row and 1 puts it on the speed row.
		Assets.drawBox(0xF77363, 0xBD8CD6, 6, GameCanvas.centerY - 30 - 3 + GameCanvas.speedSetting * 50,
						163, GameCanvas.graphics.getFont().getHeight() + 12);
						 
	}
	public void drawBackground() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(3, 5, 170, GameCanvas.screenHeight - 8);
		GameCanvas.graphics.setColor(0x99CC33);
		GameCanvas.graphics.fillRect(6, 8, 164, GameCanvas.screenHeight - 14);
	}
	/*
	 * 画游戏帮助
	 */
	public void drawHelp(int help) {
		this.drawBackground();
		
		// Shifts the shared centerY up 23 px for this screen only; the matching += 23 at the end
		// restores it, and skipping that would shift every later draw that uses centerY.
		GameCanvas.centerY -= 23;
		final String[] HELP_LIST = {"(1) 移动","左移动：4键", "右移动：6键", "(2) 跳跃",  "左跳跃：1键", "上跳跃：2键",  "右跳跃：3键", "两连跳：","跳跃键+跳跃键",  "(3) 打开关卡", "8键（下键）", "(4) 攻击",
									  "5键或确认" , "键攻击", "左软键:菜单", "右软键:暂停"};
		// A fixed sample width centres every help line on the same left edge, so the lines align
		// instead of each being centred on its own.
		final int len = GameCanvas.graphics.getFont().stringWidth("下顶: 跳跃+两次");
        Assets.drawOutlinedString(0, 0, "帮助说明", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("帮助说明") / 2, GameCanvas.centerY - 70, 0);
		// Each page shows four consecutive HELP_LIST entries, 30 px apart; page n uses indexes
		// 4(n-1) to 4n-1.
		if (selectedItem == 1) {
			for(int i = 0; i < 4; i++) {
				Assets.drawOutlinedString(0, 0, HELP_LIST[i], GameCanvas.centerX - (len / 2), GameCanvas.centerY - 35 + i * 30, 0);
			}
		} else if (selectedItem == 2) {
			for(int i = 4; i < 8; i++) {
				Assets.drawOutlinedString(0, 0, HELP_LIST[i], GameCanvas.centerX - (len / 2), GameCanvas.centerY - 35 + (i - 4) * 30, 0);
			}
		} else if (selectedItem == 3) {
			for(int i = 8; i < 12; i++) {
				Assets.drawOutlinedString(0, 0, HELP_LIST[i], GameCanvas.centerX - (len / 2), GameCanvas.centerY - 35 + (i - 8) * 30, 0);
			}
		} else if (selectedItem == 4) {
			for(int i = 12; i < 16; i++) {
				Assets.drawOutlinedString(0, 0, HELP_LIST[i], GameCanvas.centerX - (len / 2), GameCanvas.centerY - 35 + (i - 12) * 30, 0);
			}
		}
		
		Assets.drawOutlinedString(0, 0, "< " + selectedItem + "/4 >", GameCanvas.centerX - GameCanvas.graphics.getFont().stringWidth("< " + selectedItem + "/4 >") / 2, GameCanvas.centerY + 90, 0);
		GameCanvas.centerY += 23;
	}
	/*
	 * 返回主菜单
	 */
	public void drawConfirmExit() {
		// Covers the whole screen and draws the question centred, with 否 at the bottom left and 是
		// at the bottom right.
		GameCanvas.canvasInstance.drawBoxFill(0, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 2);
		GameCanvas.canvasInstance.drawTextAligned(0xffffff, "是否返回主菜单", (GameCanvas.screenWidth - GameCanvas.graphics.getFont().stringWidth("是否返回主菜单")) / 2,
										(GameCanvas.screenHeight - GameCanvas.graphics.getFont().getHeight()) / 2, GameCanvas.screenWidth, 0);
		GameCanvas.canvasInstance.drawTextAligned(0xFFFFFF, "否", 2, GameCanvas.screenHeight - GameCanvas.graphics.getFont().getHeight() - 2, 
								GameCanvas.screenWidth, 0);
		GameCanvas.canvasInstance.drawTextAligned(0xFFFFFF, "是", GameCanvas.screenWidth - GameCanvas.graphics.getFont().stringWidth("否"), 
								GameCanvas.screenHeight - GameCanvas.graphics.getFont().getHeight() - 2, 
								GameCanvas.screenWidth, 0);
	}
	
	/*
	 * 菜单按键处理函数
	 */
	public void handleMenuKey(int key) {
		final int NORMAL_MENUCOUNT = 2;
		final int MAX_MENUCOUNT = NORMAL_MENUCOUNT + 3;
		
        switch (key) {
            // 菜单选择:
            case GameCanvas.keyDown:
            case '8':
            	// Wraps with modulo: from entry 4, 4+1 = 5 becomes (5+5)%5 = 0.
            	submenu += 1;
				// 修正submenu
				submenu = (submenu + MAX_MENUCOUNT) % MAX_MENUCOUNT;
                break;
            case GameCanvas.keyUp:
            case '2':
                // From entry 0 the selection jumps straight to the last entry, 4.
                if (submenu > 0) {
                    submenu -= 1;
					submenu = (submenu + MAX_MENUCOUNT) % MAX_MENUCOUNT;
                } else {
					submenu -= 1;
					submenu = MAX_MENUCOUNT - 1;
				}
                break;
            // 确认:
        	case GameCanvas.keySoftLeft:
        	case GameCanvas.keyOk:
            case '5':
                // Entry 0 resumes play; entries 2 to 4 only switch screen, so the next
                // renderScreen draws help, settings or the exit confirmation.
                switch (submenu) {
					case 0:
						// 继续游戏
	                    submenu = 0;
	                    GameCanvas.screenState = 61;
	                    GameCanvas.canvasInstance.playMusic(0);
						GameCanvas.canvasInstance.hero.menuShown = false;
						this.restartGame();    
						break;
					case 1:
						// 存档
						if (GameCanvas.canvasInstance.saveBlocked) {										
							GameCanvas.screenState = 28;
						} else {
							Hero.instance.saveStats();
							Assets.messageTimer = Assets.messageDuration; 
							GameCanvas.canvasInstance.saveHeroInfo(); 
							GameCanvas.canvasInstance.saveMapInfo();
							GameCanvas.canvasInstance.saveOverNoteInfo();
						}
						break;
					case 2:
						// 帮助
						screen = 1;
						break;
					case 3:
						// 游戏设置
						screen = 2;
						break;
					case 4:
						// 返回主菜单
						screen = 3;
						break;
                }
                break;
            // Same resume path as choosing entry 0: reset the selection, set screenState 61,
            // update sound, turn off hero, resume.
            case GameCanvas.keySoftRight:
				// 返回游戏
                submenu = 0;
				GameCanvas.screenState = 61;
				GameCanvas.canvasInstance.playMusic(0);
				GameCanvas.canvasInstance.hero.menuShown = false;
				this.restartGame();
				break;
        }
		
		if (currentKey != 0 && !GameCanvas.keyConsumed) {
			GameCanvas.keyConsumed = true;
		}
    }
	
	/*
	 * 帮助界面按键
	 */
	public void handleHelpKey(int key) {
		if (GameCanvas.keyConsumed) {
			return;
		}
		
        switch (key) {
		case GameCanvas.keySoftLeft:
		case GameCanvas.KEY_NUM5:
		case '8':
		case GameCanvas.keyOk:
		case GameCanvas.keyRight:
		case '6':
		case GameCanvas.keyDown:
			// 下一页
			this.selectedItem++;
			// Pages wrap: next from 4 goes to 1, and previous from 1 goes to 4.
			if (this.selectedItem > 4)
				this.selectedItem = 1;
			
			break;
		case '2':
		case '4':
		case GameCanvas.keyUp:
		case GameCanvas.keyLeft:
			// 上一页
			this.selectedItem--;
			if (this.selectedItem < 1)
				this.selectedItem = 4;
			
			break;
		case GameCanvas.keySoftRight:
			screen = 0;
			// Resetting the page means help opens on page 1 next time.
			this.selectedItem = 1;
			break;
		}
		
		if (currentKey != 0 && !GameCanvas.keyConsumed) {
			GameCanvas.keyConsumed = true;
		}
	}
	
	public void handleConfirmKey(int key) {
		if (GameCanvas.keyConsumed) {
			return;
		}
		
		switch (key) {
		case GameCanvas.keySoftRight:
			screen = 0;
			break;
		case GameCanvas.keySoftLeft:
			// Leaves through changeScreen, hides the hero menu, resets submenu and screen so the
			// pause menu reopens on its first entry, and drops any running script.
			GameCanvas.canvasInstance.changeScreen(61, 2, true, true);
			GameCanvas.canvasInstance.hero.menuShown = false;
			submenu = 0;
			screen = 0;
			if (GameCanvas.canvasInstance.script != null)
				GameCanvas.canvasInstance.script = null;
			break;
		default:
			break;
		}
	}
	
	/*
	 * 设置的按键处理 
	 */
	public void handleSettingsKey(int key) {
		if (GameCanvas.keyConsumed) {
			return;
		}
		
        switch (key) {
			case GameCanvas.keySoftLeft:
			case GameCanvas.keyOk:
			case GameCanvas.keyRight:
			case '6':
            case GameCanvas.KEY_NUM5:
				// Row 0 toggles soundOn between 0 and 1 and replays music 0; the speed row cycles
				// speedLevel through 1 to 5 (5+1 becomes 1), saves it, and then applies it as the
				// frame delay.
				if (GameCanvas.speedSetting == 0) {
					GameCanvas.canvasInstance.soundOn += 1;
					if (GameCanvas.canvasInstance.soundOn > 1)
						GameCanvas.canvasInstance.soundOn = 0;
					GameCanvas.canvasInstance.playMusic(0);
				} else {
					GameCanvas.speedLevel += 1;
					if (GameCanvas.speedLevel > 5) {
						GameCanvas.speedLevel = 1;
					}
					GameCanvas.canvasInstance.saveSpeed();
					GameCanvas.canvasInstance.setFrameDelay(GameCanvas.speedLevel);
				}
				break;
            case GameCanvas.keyUp:
            case '2':
				// Row selection wraps between 0 and speedMax in both directions.
				GameCanvas.speedSetting -= 1;
				if (GameCanvas.speedSetting < 0)
					GameCanvas.speedSetting = GameCanvas.speedMax;
                break;
			case '8':
			case GameCanvas.keyDown:
				GameCanvas.speedSetting += 1;
				if (GameCanvas.speedSetting > GameCanvas.speedMax)
					GameCanvas.speedSetting = 0;
				break;
				
			case '4':
			case GameCanvas.keyLeft:
				if (GameCanvas.speedSetting == 0) {
					GameCanvas.canvasInstance.soundOn -= 1;
					if (GameCanvas.canvasInstance.soundOn < 0)
						GameCanvas.canvasInstance.soundOn = 1;
					GameCanvas.canvasInstance.playMusic(0);
				} else {
					GameCanvas.speedLevel -= 1;
					if (GameCanvas.speedLevel < 1) {
						GameCanvas.speedLevel = 5;
					}
					GameCanvas.canvasInstance.saveSpeed();
					GameCanvas.canvasInstance.setFrameDelay(GameCanvas.speedLevel);
				}
				break;
				
			case GameCanvas.keySoftRight:
				this.screen = 0;
                // Resetting the row means settings reopen with the sound row highlighted.
                GameCanvas.speedSetting = 0;
				break;
        }
		
		if (currentKey != 0 && !GameCanvas.keyConsumed) {
			GameCanvas.keyConsumed = true;
		}
	}
    public void onShow() {
    }

    /**
     * Draws only while phase is modeMenu; any other phase draws nothing and skips Assets.endFrame.
     * Screen values other than 1 to 3 fall back to the main menu.
     */
    public void renderScreen() {
        switch (this.phase) {
        	case modeMenu: { // 正常选择菜单
                if (screen == 1) {
                	drawHelp(selectedItem);
                } else if (screen == 2) {
                	drawSettings();
				} else if (screen == 3) {
					drawConfirmExit();
                } else {
                	drawMenu(submenu);
                }
				Assets.endFrame();
				break;
            }
        }
    }
	
	/**
	 * Both resume paths call this after setting the screen state, so hero images are reloaded
	 * before play continues.
	 */
	public void restartGame() {
		GameCanvas.canvasInstance.loadHeroImages();
	}
    
}
