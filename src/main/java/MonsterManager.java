import javax.microedition.lcdui.Image;

/**
 * The monsters of the current stage and the hero's shots. Stage.spawnObjects places the monsters
 * through addMonster; renderScreen moves them with updateMonsters and draws them with updateLayer.
 * Movement, hits on the hero and drawing go through GameCanvas's actor hooks.
 */
public class MonsterManager {
    public static MonsterManager instance;
    /**
     * True once every placed monster of the stage is dead; portals open then.
     */
    public static boolean allMonstersDone;
    public static int deadMonsterCount;
    public Actor[] monsters = new Actor[32];
    public int monsterCount;
    public Actor[] bullets = new Actor[3];
    public int bulletIndex;
    public int bulletOffsetX = 12;
    public int bulletOffsetY = -20;
    public Effect[] effects = new Effect[4];
    int effectIndex;
    public boolean canMoveX = true;
    public boolean canMoveY = true;
    public boolean canCounter = true;
    /**
     * Counter hits in a row on the current target; the hero's slash stops countering at 3 until
     * the monster recovers or dies.
     */
    public int counterCount;
    public int killCount;
    /**
     * Frames since the stage's monsters were placed; monsters step on even frames.
     */
    public int spawnTimer;
    public final int walkState = 0;
    public final int hitState = 1;
    public final int counterState = 2;
    public final int attackState = 3;
    public final int flyState = 4;
    /**
     * Frames a hit or countered monster stays stunned.
     */
    final int stunFrames = 4;

    public MonsterManager() {
        instance = this;
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = new Actor();
            this.bullets[i].image = Draw.loadImage("bullet");
            this.bullets[i].halfWidth = 4;
            this.bullets[i].height = 4;
        }
    }

    /**
     * Places a monster of kind 101 or 103 with its feet at (x, y). level sets its strength and mode
     * its mover: 0 walks on the ground, 1 flies, 2 climbs.
     */
    public void addMonster(int kind, int level, int x, int y, int mode) {
        if (this.monsterCount >= this.monsters.length) {
            return;
        }
        Actor monster = new Actor();
        monster.active = true;
        monster.kind = kind;
        monster.image = Draw.loadImage("monster" + kind);
        monster.width = monster.image.getWidth();
        monster.height = monster.image.getHeight();
        monster.halfWidth = monster.width / 2;
        monster.x = x;
        monster.y = y;
        monster.mode = mode;
        monster.direction = Draw.random(2);
        monster.hp = (kind == 103 ? 4 : 2) + 2 * level;
        monster.damage = 4 + level;
        monster.stepSize = monster.damage;
        monster.defense = level;
        monster.reach = monster.halfWidth;
        monster.attackReach = monster.width;
        monster.state = this.walkState;
        this.monsters[this.monsterCount] = monster;
        this.monsterCount++;
    }

    public void setState(Actor actor, int state) {
        actor.state = state;
        actor.stateTimer = 0;
        if (state == this.flyState) {
            this.bulletIndex = (this.bulletIndex + 1) % this.bullets.length;
        } else if (state == this.hitState || state == this.counterState) {
            if (state == this.counterState) {
                this.counterCount++;
            }
            hurt(actor, 1);
        }
    }

    /**
     * Pushes actor 8 px away: direction 0 toward larger x, 1 toward smaller x. Walls and ledges
     * stop it.
     */
    public void knockBack(Actor actor, int direction) {
        GameCanvas.canvasInstance.moveActorX(actor, direction == 0 ? 8 : -8);
    }

    /**
     * Box a is aw to each side of (ax, ay) and ah tall above it; box b is bHalfWidth to each side of
     * (bx, by) and bHeight tall.
     */
    public boolean inAttackRange(int ax, int ay, int aw, int ah, int bx, int by, int bHeight, int bHalfWidth) {
        return collideWithMargin(ax - aw, ay - ah, 2 * aw, ah, bx - bHalfWidth, by - bHeight, 2 * bHalfWidth, bHeight);
    }

    /**
     * True when the two boxes, given by top-left corner and size, come within 4 px of each other.
     */
    public boolean collideWithMargin(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 <= x2 + w2 + 4 && x2 <= x1 + w1 + 4 && y1 <= y2 + h2 + 4 && y2 <= y1 + h1 + 4;
    }

    /**
     * Takes amount hp and shows it rising; at 0 the monster dies and counts.
     */
    void hurt(Actor actor, int amount) {
        Stage map = GameCanvas.canvasInstance.tileMap;
        actor.hp -= amount;
        this.effects[this.effectIndex] = new Effect();
        this.effects[this.effectIndex].init(true, actor.x - map.cameraX, actor.y - actor.height - map.cameraY, 0, 0, amount);
        this.effectIndex = (this.effectIndex + 1) % this.effects.length;
        if (actor.hp <= 0 && actor.active) {
            actor.active = false;
            deadMonsterCount++;
            this.killCount++;
            this.counterCount = 0;
        }
    }

    /**
     * One frame: drops monsters placed outside the map, moves the live ones and the shots, and
     * updates allMonstersDone.
     */
    public void updateMonsters() {
        GameCanvas game = GameCanvas.canvasInstance;
        Stage map = game.tileMap;
        this.spawnTimer++;
        for (int i = 0; i < this.monsterCount; i++) {
            Actor monster = this.monsters[i];
            if (monster.x < 0 || monster.x >= map.mapPixelWidth || monster.y < 0 || monster.y >= map.mapPixelHeight) {
                for (int j = i; j < this.monsterCount - 1; j++) {
                    this.monsters[j] = this.monsters[j + 1];
                }
                this.monsterCount--;
                this.monsters[this.monsterCount] = null;
                i--;
                continue;
            }
            if (!monster.active) {
                continue;
            }
            if (monster.state != this.walkState) {
                monster.stateTimer++;
                if (monster.stateTimer >= this.stunFrames) {
                    monster.state = this.walkState;
                    this.counterCount = 0;
                }
            } else if (this.spawnTimer % 2 == 0) {
                int step = monster.direction == 0 ? 2 : -2;
                boolean moved;
                if (monster.mode == 1) {
                    moved = game.moveActorFree(monster, step);
                } else if (monster.mode == 2) {
                    moved = game.moveActorY(monster, step);
                } else {
                    moved = game.moveActorX(monster, step);
                }
                if (!moved) {
                    monster.direction = 1 - monster.direction;
                }
            }
        }
        for (int i = 0; i < this.bullets.length; i++) {
            Actor bullet = this.bullets[i];
            if (!bullet.active) {
                continue;
            }
            bullet.x += bullet.direction == 1 ? 8 : -8;
            bullet.stateTimer++;
            if (bullet.stateTimer > 20 || map.getTile(3, bullet.x, bullet.y) == 1) {
                bullet.active = false;
                continue;
            }
            for (int j = 0; j < this.monsterCount; j++) {
                Actor monster = this.monsters[j];
                if (monster.active && inAttackRange(bullet.x, bullet.y, bullet.halfWidth, bullet.height, monster.x, monster.y, monster.height, monster.halfWidth)) {
                    bullet.active = false;
                    setState(monster, this.hitState);
                    break;
                }
            }
        }
        allMonstersDone = deadMonsterCount >= this.monsterCount;
    }

    /**
     * Layer 1 draws the live monsters, behind the hero; layer 0 the shots, in front of it.
     */
    public void updateLayer(int layer) {
        GameCanvas game = GameCanvas.canvasInstance;
        Actor[] actors = layer == 1 ? this.monsters : this.bullets;
        int count = layer == 1 ? this.monsterCount : this.bullets.length;
        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < count; i++) {
            Actor actor = actors[i];
            if (actor.active && actor.image != null) {
                game.drawWorldImage(actor.image, actor.x - actor.image.getWidth() / 2, actor.y - actor.image.getHeight(), 0);
            }
        }
    }

    /**
     * Empties the stage for the next one.
     */
    public void clearAll() {
        for (int i = 0; i < this.monsters.length; i++) {
            this.monsters[i] = null;
        }
        this.monsterCount = 0;
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i].active = false;
        }
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = null;
        }
        this.counterCount = 0;
    }
}
