/**
 * Runs the game's event scripts, each an array of space-separated command lines. startEvent
 * chooses a script from getEventScript using the event key and that key's current value in
 * eventValues. executeNext then interprets the line at lineIndex, one line per call. Commands act
 * on the GameCanvas given to the constructor, on the MapTrigger held in talkBox, and on the static
 * eventValues table; scripts rewrite that table with SetEvent, so running the same key later
 * selects a different script. Most commands advance lineIndex themselves, but CreatTalkBox,
 * DrawEffImage, MovePlayer and MoveCam leave it in place. Exit clears running and rewinds
 * lineIndex, while portal commands and getDoorEventValue can swap in a new script part-way through
 * by calling startEvent again.
 */
public class EventRunner{
    /**
     * Canvas that almost every command acts on. MovePlayer and MoveCam are the exception and go
     * through GameCanvas.canvasInstance instead.
     */
    public GameCanvas game;
    
    /**
     * Static, so every EventRunner shares one table of event states and the values outlive any
     * single runner. The index is the event key: getEventScript reads eventValues[key] to pick
     * among that key's scripts, and SetEvent writes it. Keys must lie in 0 to 499, or the access
     * throws ArrayIndexOutOfBoundsException. Every entry starts at 0, which selects the first
     * script listed for each key.
     */
    public static int[] eventValues=new int[500];
    
    public EventRunner(GameCanvas _game)
    {
        // Only the canvas is stored. No script is loaded yet, so executeNext would fail on a null
        // scriptLines until startEvent has run.
        this.game=_game;
    }
    
    public void startEvent(int key)
    {
        // Replaces any script in progress. lineIndex is not reset here: a caller that starts a
        // script anywhere except right after Exit has to set lineIndex to 0 itself, as the portal
        // and door branches of executeNext do. If getEventScript has no case for the key and its
        // current value, scriptLines becomes null and the next executeNext throws
        // NullPointerException.
        scriptLines=getEventScript(key);
        // executeNext never checks this flag. It only records that startEvent has run since the
        // last Exit.
        this.running = true;
    }
    
    public void setEventValue(int key,int value)
    {
        // The assignment goes through this, but the array is static, so every runner sees the new
        // value. The value is stored as given, with no check against the cases in getEventScript,
        // and a key outside 0 to 499 throws.
        this.eventValues[key]=value;
    }
    
    public void setTalkBox(MapTrigger map)
    {
        // The trigger stored here is what LoadMapWithWarpZone passes to game.enterPortal.
        // makeWarpZone later overwrites it with a trigger of its own.
        this.talkBox=map;
    }
    
    // Takes the next space-separated token off the current line; the last token is returned without consuming it.
    public String nextToken()
    {
        // Only one space character counts as a separator. Two spaces in a row produce an empty
        // token, which Integer.parseInt rejects with NumberFormatException.
        int i = remainder.indexOf(" ");
        // When no space is left, the whole remainder is the final token and remainder is not
        // changed, so every further call returns the same text. Example: for "DoorNum 1", the
        // first call returns "DoorNum" and the second and all later calls return "1".
        if (i == -1)
            return remainder;
        // This call also overwrites the command field. Once a branch of executeNext has read its
        // arguments, command holds the last split-off token rather than the command name.
        command = remainder.substring(0, i);
        // Drops the token and the single space after it. A line ending in a space, such as "A b.
        // ", splits into "A" and "b.", and remainder is then the empty string.
        remainder = remainder.substring(i + 1, remainder.length());
        return command;
    }
    
    public void executeNext()
    {
        // There is no bounds check, so lineIndex must point inside scriptLines. Every script built
        // by getEventScript ends with Exit, which rewinds lineIndex before it can run past the
        // end.
        remainder = scriptLines[lineIndex];
        // The branches below match with endsWith, so a token that ends in a command name selects
        // that branch whatever prefix it has. No name tested is a suffix of a name tested earlier,
        // so the order of the tests does not change which branch runs. A token that matches no
        // branch does nothing and leaves lineIndex unchanged, so the next call reads the same line
        // again.
        command = nextToken();
        if(command.endsWith("Exit"))
        {
            // Ends the script: running becomes false and lineIndex goes back to 0, ready for the
            // next startEvent. scriptLines keeps the finished script.
            running = false;
            lineIndex = 0;
            return;
        }
        if(command.endsWith("LoadMap"))
        {
            // The first token after LoadMap is read and discarded. Worked example: "LoadMap x 3 10
            // 20 30 40" stores stage 3, loads that level, puts the camera at (10, 20) and the
            // player at (30, 40).
            nextToken();
            game.tileMap.stageNumber = Integer.parseInt(nextToken());
            int cameraX = Integer.parseInt(nextToken());
            int cameraY = Integer.parseInt(nextToken());
            int playerX = Integer.parseInt(nextToken());
            int playerY = Integer.parseInt(nextToken());
            game.tileMap.loadLevel(game.tileMap.stageNumber);
            game.setCamera(cameraX, cameraY);
            game.setPlayerPos(playerX, playerY);
            lineIndex++;
        } else
        if(command.endsWith("DoorNum"))
        {
            // DoorNum, ShowEff, NPCMoveNum, WJQLNum, changfengNum and DSXNum all follow one
            // pattern. Each reads one integer, assigns it to a single GameCanvas field, replacing
            // the old value rather than adding to it, and steps to the next line. DoorNum writes
            // storyValue4.
            game.storyValue4=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("ShowEff"))
        {
            game.eventFlag=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("NPCMoveNum"))
        {
            game.storyValue3=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("WJQLNum"))
        {
            game.storyValue1=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("changfengNum"))
        {
            game.stateFlag=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("DSXNum"))
        {
            game.storyValue6=Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("LoadMapWithWarpZone"))
        {
            // Passes whatever trigger talkBox holds at this moment, whether set through setTalkBox
            // or by an earlier makeWarpZone. This branch never builds a trigger itself.
            game.enterPortal(talkBox);
            // lineIndex is advanced before the portal check. If no portal is chosen, the following
            // line, Exit in every script that uses this command, runs on the next call.
            lineIndex++;
            // -1 means no portal was selected. The script then carries on with its next line;
            // otherwise the new script begins at its first line.
            if(game.tileMap.selectedPortal != -1)
            {
                lineIndex = 0;
                // startEvent loads the selected portal's key as the new script. Whatever lines of
                // the current script remain are abandoned.
                startEvent(game.tileMap.selectedPortal);
            }
        } else
        if(command.endsWith("writeMission"))
        {
           // lastKey is written in every case, including -1. Any value other than -1 also switches
           // Assets.currentNotice to the mission notice. The scripts pass 0 to 5 here as the story
           // advances.
           int gameMissionData = Integer.parseInt(nextToken());
            MenuScreen.instance.lastKey = gameMissionData;
            if(gameMissionData != -1)
                Assets.currentNotice = Assets.missionNotice;
            lineIndex++;
        } else
        if(command.endsWith("ChooseDoor"))
        {
            // Sets hasPendingAction and passes the integer to setPromptType, then steps on. Event
            // 35 is the only script using it, and it passes 35.
            int massage=Integer.parseInt(nextToken());
            game.hasPendingAction=true;
            game.setPromptType(massage);
            lineIndex++;
        } else
        if(command.endsWith("CreatTalkBox"))
        {
            // Reads the speaker id, then the name, then the text. The text is the token up to the
            // next space, or the rest of the line if no space remains, so only the part before any
            // space reaches startDialog; a trailing space is dropped. Example: "CreatTalkBox 0 X
            // hello" calls startDialog(0, "X", "hello"). lineIndex is not advanced, so this line
            // stays current until lineIndex is moved elsewhere.
            int speakerId = Integer.parseInt(nextToken());
            String talkName = nextToken();
            String talkData = nextToken();
            game.startDialog(speakerId,talkName,talkData);
        } else
        if(command.endsWith("DrawEffImage"))
        {
            // Passes the effect name and integer x and y to startTransition. Like CreatTalkBox, it
            // leaves lineIndex where it is.
            String effectName = nextToken();
            int effX = Integer.parseInt(nextToken());
            int effY = Integer.parseInt(nextToken());
            game.startTransition(effectName,effX,effY);
        } else
        if(command.endsWith("MovePlayer"))
        {
            // Reads three integers in the order posCX, deltX, direction. It sets the canvas's
            // scriptedWalk flag to a new Boolean true, then calls setTarget. Example: "MovePlayer
            // 64 288 1" calls setTarget(64, 288, 1). lineIndex is not advanced, so a run of
            // MovePlayer lines, as in event 309, moves on only when lineIndex is changed
            // elsewhere.
            int posCX = Integer.parseInt(nextToken());
            int deltX = Integer.parseInt(nextToken());
            int direction = Integer.parseInt(nextToken());
            GameCanvas.canvasInstance.scriptedWalk = new Boolean(true);
            game.setTarget(posCX, deltX, direction);
        } else
        if(command.endsWith("MoveCam"))
        {
            // Two integers go to setCamera on GameCanvas.canvasInstance rather than on the game
            // field, and lineIndex stays where it is.
            int posX = Integer.parseInt(nextToken());
            int deltX = Integer.parseInt(nextToken());
            GameCanvas.canvasInstance.setCamera(posX, deltX);
        } else
        if(command.endsWith("SetEvent"))
        {
            // Example: "SetEvent 5 3" stores 3 in eventValues[5], so the next startEvent(5) gets
            // key 5's state-3 script. An id outside 0 to 499 throws before lineIndex moves.
            int eventId = Integer.parseInt(nextToken());
            int eventValue = Integer.parseInt(nextToken());
            setEventValue(eventId, eventValue);
            lineIndex++;
        } else
        if(command.endsWith("setMapDate"))
        {
            int mapData = Integer.parseInt(nextToken());
            // The integer goes to tileMap.initPortals, and then the line is consumed.
            game.tileMap.initPortals(mapData);
            lineIndex++;
        } else
        if(command.endsWith("deleteNpc"))
        {
            // Only the id is read. A non-numeric id throws NumberFormatException; otherwise the
            // line is consumed.
            int npcId = Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("moveNpc"))
        {
            // Fields in order: id, name, type, event, x, y. For example, "moveNpc 2 N 0 1 600 288"
            // reads id 2, name N, type 0, event 1 and position (600, 288). Each number passes
            // through parseInt, so a malformed field throws before the line is consumed.
            int npcId = Integer.parseInt(nextToken());
            String npcName = nextToken();
            int npcType = Integer.parseInt(nextToken());
            int npcEvent = Integer.parseInt(nextToken());
            int npcX = Integer.parseInt(nextToken());
            int npcY = Integer.parseInt(nextToken());
            lineIndex++;
        } else
        if(command.endsWith("makeWarpZone"))
        {
            // Reads four integers: type, target, param and flag.
            int warpType = Integer.parseInt(nextToken());
            int warpTarget = Integer.parseInt(nextToken());
            int warpParam = Integer.parseInt(nextToken());
            int warpFlag = Integer.parseInt(nextToken());
            talkBox = null;
            // A new trigger at the player's current position replaces talkBox, so later
            // LoadMapWithWarpZone lines use it as well. The param integer is passed as text
            // through warpParam+"", and warpType is passed twice, as the sixth and the last
            // argument. Example: "makeWarpZone 0 39 100 0" builds it with type 0, target 39, param
            // "100" and flag 0.
            talkBox = new MapTrigger();
            talkBox.init(0,game.getPlayerX(),game.getPlayerY(),24,16,warpType,warpTarget,warpParam+"",warpFlag,0,warpType);
            game.enterPortal(talkBox);
            lineIndex++;
            if(game.tileMap.selectedPortal != -1)
            {
                lineIndex = 0;
                startEvent(game.tileMap.selectedPortal);
            }
        } else//判断选项
        if(command.endsWith("getDoorEventValue"))
        {
            // Reads the door key, the expected value, the value to store on a match and the value
            // to store otherwise. Either way the door key's entry is overwritten and that key's
            // script restarts, so the outcome shows only through the new value. Example:
            // "getDoorEventValue 7 1 2 3" with eventValues[7] equal to 1 stores 2 and starts key
            // 7; any other value stores 3.
            int doorIndex = Integer.parseInt(nextToken());
            int answerIndex = Integer.parseInt(nextToken());
            int trueIndex = Integer.parseInt(nextToken());
            int falseIndex = Integer.parseInt(nextToken());
            if(eventValues[doorIndex]==answerIndex)
            {
               this.setEventValue( doorIndex, trueIndex); 
               // startEvent leaves lineIndex unchanged, so the assignment after it is what sends
               // the new script to its first line. This branch, unlike the others, does not step
               // past its own line first.
               this.startEvent(doorIndex);
               lineIndex = 0;
            }else
            {
               this.setEventValue( doorIndex, falseIndex); 
               this.startEvent(doorIndex);
               lineIndex = 0; 
            }
        }
    }

    
    /**
     * Switches first on the key and then on that key's current entry in eventValues, and builds a
     * new String array on every call. Keys that share a body (103 to 105, 107 and 108, 113 and
     * 114) still read their own entry, because the inner switch uses eventValues[eventName].
     */
    public String[] getEventScript(int eventName)
    {
        String[] currentScript=null;
        // Prints the requested key to standard output only while the canvas's pendingHit flag is
        // set.
        if(GameCanvas.canvasInstance.pendingHit)
        {
            System.out
                .println("EventDataStr=="+eventName);
        }
        switch(eventName)
        {
            case 1:
               // State 0 plays the opening dialogue, records mission 0 and sets key 1 to 1. State
               // 1 runs moveNpc and effect 5, then makeWarpZone 0 39 100 0. If that warp selects a
               // portal, the new script starts before SetEvent 1 2 is reached, and key 1 stays at
               // 1. State 2 is a single line followed by moveNpc.
               switch(eventValues[eventName])
               {
                   case 0:
                     currentScript=new String[]{
                                                      "CreatTalkBox 2 无极老人 咳…咳…咳…",
                                                    "CreatTalkBox 0 长风 师傅，徒儿给你取些水来！",
                                                    "CreatTalkBox 2 无极老人 不用了…咳…咳…",
                                                    "CreatTalkBox 0 长风 师傅，都是徒儿没用，让您替徒儿挡住了那该死的妖魔的攻击…",
                                                    "CreatTalkBox 2 无极老人 不要紧，长风，为师死不了…你速去青龙镇，请你师叔青龙道人上山助我疗伤。",
                                                    "CreatTalkBox 0 长风 对啊，我怎么忘了，师叔精通药理，功夫又高，有他在一定能治好师傅！我现在就去！",
                                                    "CreatTalkBox 1 小爱 我也跟你一起去！",
                                                    "CreatTalkBox 0 长风 这……",
                                                    "CreatTalkBox 2 无极老人 你俩一起去吧，为师想一个人运功疗伤，也不希望有人打扰！",
                                                    "CreatTalkBox 0 长风 好，师傅，我们这就出发！",
                                                    "CreatTalkBox 2 无极老人 这里有些干粮，你们带着路上用。",
                                                    "CreatTalkBox 1 小爱 （内心独白）我一定要赶回华山派！",
                                                    "CreatTalkBox 0 长风 令狐姑娘？想什么想的出神了？我们快出发吧！",
                                                    "CreatTalkBox 1 小爱 哦~哦！对不起，好好~走吧。",
                                                    "writeMission 0",
                                                    "SetEvent 1 1",
                                                    "Exit"};
                            
                     break;
                     case 1:
                     currentScript=new String[]{
                                 "moveNpc 2 事件NPC017 0 1 600 288",
                                                    "ShowEff 5",
                                 "makeWarpZone 0 39 100 0",
                                                      "SetEvent 1 2",
                                 "Exit"};
                     break;
                     case 2:
                     currentScript=new String[]{
                                 "CreatTalkBox 2 无极老人 我的伤好多了",
                                 "moveNpc 2 事件NPC017 0 1 600 288",
                                 "Exit"};
                     break;
                   }
                  break;
             case 2:
               // State 0 shows a help text with speaker -1 once and sets key 2 to 1. State 1 only
               // runs moveNpc.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                         "CreatTalkBox -1 操作说明 数字键2；4；6；8或方向键控制主人公的移动，数字键5或OK键为攻击,左功能键为开启游戏菜单，右功能键为暂停.数字键1、3为左右跳跃,数字键9、0为技能快捷栏；*号键更换角色.快速点击方向键2次加OK键使用技能前冲.",
                                              "SetEvent 2 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 1 事件NPC019 0 2 600 288",
                                              "Exit"};
                     break;
                   }
                  break;
             case 5:
               // Key 5 carries the main town sequence. It reaches 1 from its own state 0 or from
               // key 25, 2 from key 110, 3 from its state 2, 4 from keys 201 and 203, 5 from its
               // state 4, and 6 from its state 5 or key 112. States 1, 3 and 6 only repeat a line
               // and change nothing.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "CreatTalkBox 0 长风 村长,不知道你有没有见过一个叫青龙道人的道士,四五十岁上下.",
                                              "CreatTalkBox 8 青龙镇镇长 唉，前段时间来了不少道士，你说的这种，也不下10个，名字也没办法一一记住啊. ",
                                              "CreatTalkBox 0 长风 不会吧?哪来的那么多道士?",
                                              "CreatTalkBox 8 青龙镇镇长 本来天山脚下一向太平无事,可最近村子外面出现了不少妖魔鬼怪,连天山冰原附近的蘑菇都会咬人了.村子里的人便纷纷请来和尚道士驱鬼辟邪,可妖魔的数量不减反增.村民们越来越担心了,连外出打猎都不敢了. ",
                                              "CreatTalkBox 0 长风 村长可知这些妖魔是从何而来的? ",
                                              "CreatTalkBox 8 青龙镇镇长 村子里请来的除妖师傅,凡是说去查明原因的,出了村子就没一个再回来的!我们也无从查起啊!不过你可以去镇东看看，总有个道士在那边设坛做法。",
                                              "CreatTalkBox 0 长风 好的，谢谢您。",
                                              "SetEvent 5 1",
                                              "Exit"};
                     break;
                   case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 8 青龙镇镇长 最近青龙镇恐怕不太平啊！华山在青龙镇的西南方向",
                                              "Exit"};
                     break;
                   case 2:
                     // State 2 records mission 4 and resets key 110 to 0. It sets keys 8 and 9 to
                     // 2 and key 10 to 1, which selects the scripts in which each hands over an
                     // item. It sets keys 109 and 123 to 2, their reminder lines, and moves key 5
                     // on to 3.
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 发生什么事了?",
                                              "CreatTalkBox 8 青龙镇镇长 都怪我不好，我就不该听信那个年轻道士的鬼话移走那个鼎！",
                                              "CreatTalkBox 1 小爱 都是我不好，不听青龙道人的话守住祭坛。555… ",
                                              "CreatTalkBox 0 长风 小爱…别哭了，这个阵法我也会布置。不过我需要铜镜、道符和香炉。",
                                              "CreatTalkBox 8 青龙镇镇长 村里的女人肯定都有铜镜，香炉华大夫家有一个，至于道符…你看那个胖卫兵身上不是贴了许多道符么？",
                                              "writeMission 4",
                   "SetEvent 110 0",
                               "SetEvent 5 3",
                               "SetEvent 10 1",
                               "SetEvent 9 2",
                               "SetEvent 8 2",
                               "SetEvent 109 2",
                               "SetEvent 123 2",
                                              "Exit"};
                     break;
                   case 3:
                     currentScript=new String[]{
                                              "CreatTalkBox 8 青龙镇镇长 村里的女人肯定都有铜镜，香炉华大夫家有一个，至于道符…你看那个胖卫兵身上不是贴了许多道符么？",
              "Exit"};
                     break;
                   case 4:
                     // State 4 plays effect 4 and moves key 5 to 5. It resets keys 3, 4, 6, 7, 8
                     // and 24 to 0 and sets keys 109 and 123 to 1, so both of those keys now run
                     // LoadMapWithWarpZone.
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 村长，材料都准备好了，我现在要开始布置法阵了。",
                                              "CreatTalkBox 8 青龙镇镇长 好好好，这位少侠请快开始吧。",
                                              "ShowEff 4",
                                              "SetEvent 5 5",
                                              "SetEvent 3 0",
                                              "SetEvent 4 0",
                                              "SetEvent 6 0",
                                              "SetEvent 7 0",
                                              "SetEvent 8 0",
                                              "SetEvent 24 0",
                                              "SetEvent 109 1",
                                              "SetEvent 123 1",
                                              "Exit"};
                     break;
                   case 5:
                     // State 5 ends by recording mission 5, setting key 5 to 6 and setting key 108
                     // to 1. That last change turns key 108 from a warning line into a warp.
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 获得3000点经验",
                                 
                                              "CreatTalkBox 8 青龙镇镇长 这位少侠的大恩大德，青龙镇上下没齿难忘啊！",
                                              "CreatTalkBox 0 长风 村长言重了。",
                                              "CreatTalkBox 1 小爱 看不出你还挺有两下子的！ ",
                                              "CreatTalkBox 0 长风 呃…其实我的道术不如师叔，我这个法阵也只能挺得了一时，一旦法阵失效，青龙镇恐怕…”",
                                              "CreatTalkBox 8 青龙镇镇长 这可怎么办啊？",
                                              "CreatTalkBox 1 小爱 助人助到底，我们杀了这群僵尸不就完了？ ",
                                              "CreatTalkBox 8 青龙镇镇长 这群僵尸来自鬼蜮之地，那里本来是个乱葬岗，几百年来相安无事，最近才突然出现僵尸，一定是那里出了什么变故。",
                                              "CreatTalkBox 1 小爱 那我们就去看看究竟是什么东西在作乱。 ",
                                              "CreatTalkBox 0 长风 小爱，我看我们还是回去找师叔商量一下对策再做决定吧！",
                                              "CreatTalkBox 1 小爱 要去你去，我可不想让你师叔骂。祸是我闯的，我就要弥补。你到底跟不跟我去？ ",
                                              "CreatTalkBox 0 长风 这…唉，我算怕了你了，好，我陪你一起去吧。",
                                 
                                              "writeMission 5",
                               "SetEvent 5 6",
                               "SetEvent 108 1",
                                              "Exit"};
                     break;
                   case 6:
                     currentScript=new String[]{
                                              "CreatTalkBox 8 青龙镇镇长 这位少侠的大恩大德，青龙镇上下没齿难忘啊！",
                                              "Exit"};
                     break;
                   }
                  break;
             case 7:
                 // Chooses between two lines. Key 110 sets this key to 1; state 4 of key 5 and key
                 // 112 set it back to 0.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 10 男村民 最近山里突然多了好多妖魔,我们都不敢上山打猎了,以后可怎么办啊!",
                                              "Exit"};
                         break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 10 男村民 妈呀，僵尸来啦，快跑啊！",
                                              "Exit"};
                     break;
                 }  
                 break;
            case 8:
                 // State 2, opened by key 5, hands over the first of three items, sets key 8 to 1
                 // and writes 1 to storyValue1 through WJQLNum. Keys 9 and 10 write the same 1,
                 // and WJQLNum assigns rather than adds, so storyValue1 is 1 after any one or all
                 // three of these scenes.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 11 女青年 好几天没见到大牛哥了,也不知道他在做什么?",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 11 女青年 555…好恐怖…555,快逃命吧",
                                              "Exit"};
                     break;
                     case 2:
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 请问，这位姑娘，你身上是否带有铜镜？",
                                              "CreatTalkBox 11 女青年 你要干嘛？",
                                              "CreatTalkBox 0 长风 我想借用一下…",
                                              "CreatTalkBox 11 女青年 你个色狼，女儿家闺房内的东西是随便借给男人的么？",
                                              "CreatTalkBox 1 小爱 我借总可以吧？",
                                              "CreatTalkBox 11 女青年 你是哪根葱？",
                                              "CreatTalkBox 1 小爱 快拿来，否则我把你扔到僵尸堆里，咬得你皮开肉绽，让你以后都不敢再照镜子！",
                                              "CreatTalkBox 11 女青年 …好好好，给你给你…",
                                              "CreatTalkBox 1 小爱 哼！",              
                                              "CreatTalkBox 0 长风 ……",
                                 
                                              "CreatTalkBox 0 长风 获得铜镜",
                                              "SetEvent 8 1",
                              "WJQLNum 1",
                                              "Exit"};
                     break;
                 }  
                 break;
            case 9:
                 // State 2 hands over an item and drops to state 1. States 0 and 1 only repeat a
                 // line.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 12 胖卫兵 娘在山上给我求了很多道符,这下不怕妖怪了,哼哼!",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 12 胖卫兵 誓死保卫村子!",
                                              "Exit"};
                     break;
                     case 2:
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 大兵哥，你能给我几张道符用用么？",
                                              "CreatTalkBox 12 胖卫兵 好啊，反正我娘给我求了很多，送你几张。",
                                              "CreatTalkBox 0 长风 获得道符",
                                 
                                              "SetEvent 9 1",
                               "WJQLNum 1",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 10:
                 // State 1 hands over an item and returns key 10 to 0, the same value as before
                 // key 5 opened it.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 14 华人虎大夫 小兄弟想要什么?",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 0 长风 华大夫，请问你这有香炉么？",
                                              "CreatTalkBox 14 华人虎大夫 有啊，你问这个干嘛？",
                                              "CreatTalkBox 0 长风 能借我用用么？",
                                              "CreatTalkBox 14 华人虎大夫 现在都大难临头了，你居然还要这么笨重的东西！你喜欢就拿去吧，给你。",
                                              "CreatTalkBox 0 长风 获得香炉",
                                              "SetEvent 10 0",
                              "WJQLNum 1",
                                           
                                              "Exit"};
                     break;
                   }  
                 break;
            case 23:
                 // Cycles through its lines: 0 goes to 1, 1 goes to 2, and 2 goes back to 0. State
                 // 3 also returns to 0, and no SetEvent in this method writes 3 to this key.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 欢迎光临青龙镇！",
                                              "SetEvent 23 1",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 看什么看？没见过这么帅气的大兵么？",
                                              "SetEvent 23 2",
                                              "Exit"};
                     break;
                     case 2:
                     currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 一定要好好表现，争取提个侍卫队长，那就不用站岗了，嗯嗯！",
                                              "SetEvent 23 0",
                                              "Exit"};
                     break;
                     case 3:
                     currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 一快走开！小心被僵尸咬了！",
                                              "SetEvent 23 0",
                                              "Exit"};
                     break;
                     }
                break;
                
            case 24:
                 // Two lines. Key 110 selects 1, and state 4 of key 5 and key 112 select 0.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 13 瘦卫兵 也不知道哪来的妖魔,害我天天要在这里站岗!",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 13 瘦卫兵 妈妈耶！哪来这么多僵尸！太可怕了！",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 25:
                 // State 0 is one long scene. Part-way through it sets key 5 to 1, then runs
                 // moveNpc, records mission 1 and sets storyValue3 to 1 with NPCMoveNum. It
                 // finishes by setting key 109 to 1 and key 25 to 1. The state-1 script is only
                 // Exit, so the scene plays once.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 0 长风 师叔！",
                                              "CreatTalkBox 20 青龙道人 是长风啊！你怎么跑下山来了？这位姑娘是？（悄悄说：“长风，你小子好厉害啊，背着我和你师傅在外面泡到这么漂亮小姑娘！”）”",
                                              "CreatTalkBox 0 长风 什么呀！这位是华山令狐掌门的千金，令狐爱。师叔，师傅受伤了，你快回天山救救他吧！",
                       "CreatTalkBox 20 青龙道人 无极师兄受伤了？他那么高的修为，有谁能伤得了他？",
                                              "CreatTalkBox 0 长风 都是长风没用…师傅替我挡住了妖魔的攻击，结果他自己元气大伤…（抽泣声）",
                                              "CreatTalkBox 20 青龙道人 没关系，以他的修为，挨这一下算不了什么，傻孩子别伤心了。他就你这么一个宝贝徒弟，哪能眼看你被妖怪杀了？换了是他挨打，你也会奋不顾身的挡这一击吧？",
                                              "CreatTalkBox 0 长风 师傅待我如同亲生儿子，我当然愿意替他挡住妖魔攻击！", 
                                              "CreatTalkBox 20 青龙道人 这不就结了！我这就上山看看无极师兄去。嗯…听说华山遭到妖魔灭门，令狐雄已经赶回去了…嗯…相信令狐掌门的千金身手应该也差不到哪去吧？",
                                              "CreatTalkBox 1 小爱 那是当然，莫非你要领教领教？ ",
                                              "CreatTalkBox 20 青龙道人 老夫可不敢！哈哈！小姑娘人不大，火气可不小啊！（悄悄说：“长风，这小妮子娶回家肯定是个母老虎，你要小心啊！”）",
                                              "CreatTalkBox 0 长风 师叔！",
                                              "SetEvent 5 1",
                                              "CreatTalkBox 20 青龙道人 咳咳！我现在就启程去救无极师兄，你们俩在这里看好这个祭坛，不要让人随意乱动，否则整个青龙镇可不保啊！听明白了吗？",
                                              "CreatTalkBox 0 长风 什么？师叔，什么青龙镇不保啊？你能不能说清楚点？",
                                              "CreatTalkBox 20 青龙道人 天机不可泄漏，我走了！",
                                              "moveNpc 2 青龙道人 25 25 300 136",
                                              "writeMission 1",
                                              "CreatTalkBox 0 长风 获得300点经验",
                                              "CreatTalkBox 1 小爱 神神秘秘的，哼！",
                                              "CreatTalkBox 0 长风 呃…呵呵…（苦笑）令狐姑娘别介意，我师叔为人就是这样，表面玩世不恭，实际上他是个忧国忧民的大侠。经常在外降妖除魔，帮助穷苦百姓。",
                                              "CreatTalkBox 1 小爱 切，我可没看出他有什么真才实学！对了，长风兄弟，我们…我们回华山吧，我担心我爹爹和大师兄的安危！而且那可恶的妖魔杀了我那么多同门，这个仇我一定要报！",
                                              "CreatTalkBox 0 长风 可是师叔让我们在这里守住这个祭坛…",
                                              "CreatTalkBox 1 小爱 这么大个祭坛难道还能有人偷了去不成？华山派都遭妖人灭门了！难道你就没有一点慈悲心肠？555…555…",
                                              "CreatTalkBox 0 长风 好好好…令狐姑娘你别哭…我…唉！我陪你去就是了！",
                                              "CreatTalkBox 1 小爱 嘻嘻……长风最好了！",
                                              "CreatTalkBox 0 长风 不过我们要事先约定，上了华山，我们只找你爹爹和你大师兄，遇到妖魔，恐怕以我们的实力肯定对付不了，到时候你可不要被仇恨冲昏了头脑，与妖魔火拼！",
                                              "CreatTalkBox 1 小爱 好啦！人家答应你了！快走吧！",
                                              "NPCMoveNum 1",
                                              "SetEvent 109 1",
                                              "SetEvent 25 1",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "Exit"};
                     break;
                   }  
                 break;
            case 26:
                 // State 0 records mission 2, sets keys 26, 101 and 102 to 1 and writes 1 to
                 // storyValue4 with DoorNum before exiting. From then on key 26 repeats the short
                 // state-1 line.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 1 小爱 爹爹！",
                                              "CreatTalkBox 0 长风 令狐掌门。",
                                              "CreatTalkBox 3 令狐雄 小爱？你俩怎么跑来了！",
                                              "CreatTalkBox 3 令狐雄 死丫头，我不是让你老实待在天山么？跑到这里多危险啊！",
                                              "CreatTalkBox 1 小爱 人家才不怕，人家要回来跟爹爹和大师兄并肩作战！咦？大师兄呢？",
                                              "CreatTalkBox 3 令狐雄 他在华山山道和百花山谷清理剩下的妖魔。唉，华山派百年基业居然毁在我令狐雄手里！",
                                              "CreatTalkBox 0 长风 令狐掌门一代宗师，华山派只要有您在，相信很快便可重新建立起来。",
                                              "CreatTalkBox 3 令狐雄 长风师侄……",
                                              "CreatTalkBox 1 小爱 那是，以我爹爹的实力，一定可以重振华山派雄风。",
                                              "CreatTalkBox 3 令狐雄 小爱，不得无礼！",
                                              "CreatTalkBox 3 令狐雄 长风师侄，这一路辛苦你了。不知道你师傅的伤怎么样了？",
                                              "CreatTalkBox 0 长风 劳令狐掌门挂心了。我找到了我师叔青龙道人上山替我师傅疗伤，应该无大碍了。",
                                              "CreatTalkBox 3 令狐雄 那我便放心了。现下我要重建华山派，小爱留在这山上多有不便……",
                                              "CreatTalkBox 0 长风 令狐掌门放心，我会带着小爱回天山，等到您重建华山派，再接小爱回来便是。",
                                              "CreatTalkBox 3 令狐雄 那这段日子，我这刁蛮女儿可就托付给你们天山派了。还望长风师侄多多照顾。",
                                              "CreatTalkBox 0 长风 在下一定尽心尽力",
                                              "CreatTalkBox 1 小爱 谁刁蛮了！爹爹，我要留下跟你一起重建华山派！",
                                              "CreatTalkBox 3 令狐雄 别胡闹！跟长风回天山去。记得收敛你的性子。",
                                              "CreatTalkBox 1 小爱 哦…",
                                              "CreatTalkBox 3 令狐雄 这里有些应急用的药，你们带上。现在就启程回去吧，对了，路过华山山道和百花山谷时，如果看到丁俊，让他速速返回华山之巅。",
                                              "writeMission 2",
                                              "CreatTalkBox 0 长风 获得1000点经验",
                                              "CreatTalkBox 0 长风 好的，那么在下告辞了！",
                                              "CreatTalkBox 1 小爱 爹爹保重！",
                                              "SetEvent 26 1",
                                              "SetEvent 101 1",
                                              "SetEvent 102 1",
                                              "DoorNum 1",
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "CreatTalkBox 3 令狐雄 路上多小心",
                                              "Exit"};
                     break;
                     case 2:
                     currentScript=new String[]{
                                              "CreatTalkBox 3 令狐雄 你们来了",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 27:
                 // Both states are just Exit, so running key 27 only clears running and rewinds
                 // lineIndex.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                              "Exit"};
                     break;
                   }  
                 break;
                
            case 35:
                 // Only state 0 exists. The first line is chosen from GameCanvas.newGameMode when
                 // the array is built, which is at startEvent time and not when the line runs.
                 // ChooseDoor 35 then sets the pending action and prompt type 35.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                           GameCanvas.newGameMode?     "CreatTalkBox 1 宅男 啊……我……我的钱……":
                                              "CreatTalkBox 0 长风 啊……我……我不甘心……",
                                              "ChooseDoor 35",
                                              "Exit"};
                     break;

                   }  
                 break;      
            case 70:
                 // States 0 and 1 are just Exit. State 2 runs one moveNpc.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 2:
                       currentScript=new String[]{
                                              "moveNpc 2 青龙道人 25 25 300 136",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 100:
                 // Warp-only key. Exit is reached only when no portal was selected, because a
                 // selected portal replaces this script.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 101:
                 // State 0 does nothing. State 1, set by key 26, warps. State 2 first writes 0 to
                 // storyValue4 and then warps.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                               "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 2:
                       currentScript=new String[]{
                                              "DoorNum 0",
                                "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 102:
                 // State 0 warps. State 1, set by key 26, writes 1 to storyValue4, plays three
                 // lines and returns key 102 to 0, so later visits warp. State 2 shows a hint
                 // line.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                               "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "DoorNum 1",
                                              "CreatTalkBox 21 黑衣人 居然被一个臭道士耽误了整个计划！",
                                              "CreatTalkBox 1 小爱 是大师兄的声音",
                                              "CreatTalkBox 1 小爱 大师兄~~~！！",
                                              "SetEvent 102 0",
                                              "Exit"};
                     break;
                     case 2:
                       currentScript=new String[]{
                               "CreatTalkBox 30 操作提示 先把药送回去",
                               "Exit"};
                     break;
                   }  
                 break;
            case 103:
            case 104:
            case 105:
                 // Shared by keys 103, 104 and 105, each switching on its own entry: 0 does
                 // nothing and 1 warps. Key 300 moves key 104 to 1.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 106:
                 // State 1 writes 0 to stateFlag with changfengNum before the warp line, so the
                 // flag is already set when enterPortal runs.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "changfengNum 0",
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 107:
            case 108:
                 // Shared by keys 107 and 108: 0 gives a warning line and 1 warps. Key 108 reaches
                 // 1 from state 5 of key 5 or from key 112.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 那边很危险",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 109:
                 // States 0 and 2 are lines and state 1 warps. Keys 25, 110 and 112 and state 4 of
                 // key 5 set it to 1; state 2 of key 5 sets it to 2.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 0 长风 快去找师叔吧",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 2:
                       currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 快去布置法阵",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 110:
                 // State 0 warps. State 1, set by key 300, writes 2 to storyValue3, sets keys 3,
                 // 4, 6, 7, 8, 24 and 109 to 1 and key 5 to 2, and then warps. All of these writes
                 // come before the warp line, so they are stored even when a selected portal
                 // replaces the script.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "NPCMoveNum 2",
                                              "SetEvent 3 1",
                          "SetEvent 4 1",
                          "SetEvent 6 1",
                          "SetEvent 7 1",
                          "SetEvent 8 1","SetEvent 24 1","SetEvent 109 1",
                                              "SetEvent 5 2",
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 111:
                 // State 1 sets key 10 to 2 before the warp line, so the change sticks whether or
                 // not a portal is selected.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "SetEvent 10 2",
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 112:
                 // State 1 writes 1 to stateFlag and 2 to storyValue3. It sets key 5 to 6, key 10
                 // to 2, keys 108 and 109 to 1, and keys 3, 4, 6, 7, 8 and 24 to 0, all before the
                 // warp line.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                   "changfengNum 1",
                                              "NPCMoveNum 2",
                                              "SetEvent 109 1","SetEvent 108 1",
                                              "SetEvent 5 6",
                                "SetEvent 3 0",
                                              "SetEvent 4 0",
                                              "SetEvent 6 0",
                                              "SetEvent 7 0",
                                 
                                              "SetEvent 8 0",
                                              "SetEvent 10 2","SetEvent 24 0",
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 113:
            case 114:
                 // Shared by keys 113 and 114: 0 does nothing and 1 warps.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
                 
            case 115:
                 // State 0 warps and state 1 shows a hint line, the reverse of the 0-nothing,
                 // 1-warp pattern that most warp keys follow.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "CreatTalkBox 30 操作提示 先把药送回去",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 116:

                 // State 0 warps and state 1 shows a line, in the same order as key 115.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "CreatTalkBox 0 长风 师傅这会不在家？",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 117:

                 // State 0 does nothing and state 1 warps.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 121:

                 // State 0 warps and state 1 does nothing.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "Exit"};
                     break;
                   }  
                 break;
            case 123:

                 // States 0 and 2 are reminder lines and state 1 warps. State 2 of key 5 moves
                 // this key to 2, and state 4 moves it to 1.
                 switch(eventValues[eventName])
                 {
                     case 0:
                       currentScript=new String[]{
                                              "CreatTalkBox 0 长风 去找村长问问情况",
                                              "Exit"};
                     break;
                     case 1:
                       currentScript=new String[]{
                                              "LoadMapWithWarpZone",
                                              "Exit"};
                     break;
          case 2:
                       currentScript=new String[]{
                                              "CreatTalkBox 13 卫兵 快去布置法阵",
                                              "Exit"};
                     break;
                   }  
                 break;
            case 200:
               // State 0 plays an encounter and sets key 200 to 1. State 1 writes 0 to storyValue4
               // with DoorNum before its moveNpc.
               switch(eventValues[eventName])
               {
                   case 0:
                     currentScript=new String[]{
                                                      "CreatTalkBox 1 小爱 你是谁？",
                                                      "CreatTalkBox 21 黑衣人 哟！哪来个这么水灵的小姑娘！",
                                                      "CreatTalkBox 0 长风 小爱小心！",
                                                      "CreatTalkBox 1 小爱 可恶！光天化日一身夜行衣，非奸即盗！你这妖人，围攻华山派有没有你的份？",
                                                      "CreatTalkBox 21 黑衣人 啧啧啧！我还当是个柔情似水的花姑娘，原来是个到处骂街的泼妇！",
                                                      "CreatTalkBox 1 小爱 你！！！我今天要你不得好死！",
                                                      "CreatTalkBox 21 黑衣人 嘿嘿，那我就陪你们玩玩吧！",
                                                      "SetEvent 200 1",
                                                      "Exit"};
                     break;
                     case 1:
                     currentScript=new String[]{
                                "DoorNum 0",
                                "moveNpc 0 事件NPC001 0 200 600 288",
                                                      "Exit"};
                     break;
                   }
                  break;
             case 201:
               // States 0 and 1 are the same as key 203's. State 0 sets this key to 1, and state 1
               // moves key 5 to 4.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "CreatTalkBox 0 长风 凑齐了，我们去找村长帮忙布置祭坛吧！",
                                              "SetEvent 201 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 2 事件NPC002 0 201 600 288",
                                              "SetEvent 5 4",
                                              "Exit"};
                     break;
                   }
                  break;
             // Same text as key 201, but the moveNpc in state 1 uses id 5. Either key moves key 5
             // to 4.
             case 203:
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "CreatTalkBox 0 长风 凑齐了，我们去找村长帮忙布置祭坛吧！",
                                              "SetEvent 203 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 5 事件NPC002 0 203 600 288",
                                              "SetEvent 5 4",
                                              "Exit"};
                     break;
                   }
                  break;
             case 204:
               // State 0 starts a scripted walk with MovePlayer 64 288 1. Because MovePlayer does
               // not advance lineIndex, SetEvent 204 1 and Exit run only after lineIndex has been
               // moved past it. State 1 runs moveNpc.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "MovePlayer 64 288 1",
                                              "SetEvent 204 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 0 事件NPC004 0 204 600 288",
                                              "Exit"};
                     break;
                   }
                  break;
             case 216:
               // Like key 204, but state 0 first writes 13 to storyValue4 with DoorNum.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "DoorNum 13",
                                              "MovePlayer 64 288 1",
                                              "SetEvent 216 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 0 事件NPC016 0 216 600 288",
                                              "Exit"};
                     break;
                   }
                  break;
            case 217:
                // State 0 plays two lines, sets key 217 to 1 and writes 0 to storyValue4. State 1
                // runs moveNpc.
                switch(eventValues[eventName])
                {
                    case 0:
                     currentScript=new String[]{
                                               "CreatTalkBox 0 长风 红色僵尸，看起来很强大！",
                                               "CreatTalkBox 1 小爱 好像就是它在不断制造僵尸。",
                                               "SetEvent 217 1",
                                               "DoorNum 0",
                                               "Exit"};
                      break;
                     
                    case 1:
                      currentScript=new String[]{
                                               "moveNpc 1 事件NPC017 0 217 600 288",
                                               "Exit"};
                      break;
                    }
                   break;
                   
                   
             case 300:
               // State 0 records mission 3 and sets keys 104 and 110 to 1, which opens their warp
               // and story scripts. This script does not change key 300 itself.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "CreatTalkBox 0 长风 获得1000点经验",
                                              "CreatTalkBox 21 黑衣人 啧啧啧，身手不错嘛！看样子青龙镇已经到手了。我没空陪你们玩了~咱们后会有期！",
                                              "CreatTalkBox 1 小爱 你给我站住！！",
                                              "CreatTalkBox 0 长风 小爱，不要追了！他说青龙镇到手了，恐怕青龙镇出事了，我们赶紧回去看看！",
                                              "CreatTalkBox 1 小爱 哼！",
                                              "writeMission 3",
                                              "SetEvent 104 1",
                                              "SetEvent 110 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "Exit"};
                     break;
                   }
                  break;
             case 307:
               // A single help line with speaker -1 and no state change, so it appears every time
               // key 307 runs.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "CreatTalkBox -1 操作提示 现在不可以更换人物",
                                              "Exit"};
                     break;
                    
                   }
                  break;
             case 308:
               // Builds a warp at the player's position: value 0 passes 38 as the second argument
               // and value 1 passes 1, both with type 1, param 100 and flag 0. Neither state
               // changes key 308.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "makeWarpZone 1 38 100 0",
                                              "Exit"};
                     break;
                   case 1:
                     currentScript=new String[]{
                                               "makeWarpZone 1 1 100 0",
                                               "Exit"};
                   break;
                   }
                  break;
             case 309:

               // State 0 queues four MovePlayer lines, each staying current until lineIndex is
               // moved, and then sets key 309 to 1. State 1 runs moveNpc.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "MovePlayer 120 158 0",
                                              "MovePlayer 204 158 3",
                                              "MovePlayer 204 100 0",
                                              "MovePlayer 204 100 3",
                                              "SetEvent 309 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 1 事件NPC016 0 309 600 288",
                                              "Exit"};
                     break;
                   }
                  break;
             case 310:

               // State 0 walks the player and sets key 310 to 1. State 1 is only Exit.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "MovePlayer 64 288 1",
                                              "SetEvent 310 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "Exit"};
                     break;
                   }
                  break;
             case 311:
               // Moves through 0, 1 and 2. State 1 passes 309, not 311, as the moveNpc event
               // field; state 2 is only Exit.
               switch(eventValues[eventName])
               {
                   case 0:
                    currentScript=new String[]{
                                              "MovePlayer 64 288 1",
                                              "SetEvent 311 1",
                                              "Exit"};
                     break;
                    
                   case 1:
                     currentScript=new String[]{
                                              "moveNpc 0 事件NPC016 0 309 600 288",
                                              "SetEvent 311 2",
                                              "Exit"};
                     break;
                   case 2:
                     currentScript=new String[]{
                                              "Exit"};
                     break;
                  }
                  break;
                  
        } 
        // Null when the key, or its current value, has no case here. startEvent stores the result
        // without checking it.
        return currentScript;
    }
    
     
    
       /**
        * Set by startEvent and cleared by Exit. executeNext never reads it; it shows only whether
        * an Exit has been reached since the last startEvent.
        */
       public boolean running;
       /**
        * Index into scriptLines of the line the next executeNext will run. It is public and
        * startEvent leaves it alone; Exit and the portal and door branches reset it to 0.
        */
       public int lineIndex;
       /**
        * Script from getEventScript. It can be null when no case matched the key and its value.
        */
       public String scriptLines[];         
       /**
        * Trigger passed to enterPortal by LoadMapWithWarpZone. It is filled by setTalkBox or by
        * makeWarpZone.
        */
       MapTrigger talkBox=null;
       /**
        * Holds the command token after executeNext's first read, but nextToken overwrites it with
        * each argument it splits off.
        */
       String command;
       /**
        * Unread part of the current line. executeNext reloads it from scriptLines[lineIndex] on
        * every call, so nothing carries over between lines.
        */
       String remainder;
}
