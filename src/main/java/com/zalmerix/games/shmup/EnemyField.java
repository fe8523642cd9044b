/*
 * Runs one level's enemy wave. startLevel loads a formation from LevelLoader and fills the 48
 * slots. updateAll then moves every enemy once per frame through entry, parking, diving and
 * returning, and checkHits applies player torpedo hits and returns the points earned. The
 * formation's left edge, baseX, sweeps back and forth, and parked enemies ride along with it. The
 * boss and the enemy torpedo pool are updated, drawn, saved and reset together with the enemies,
 * and nothing updates or draws while the player ship explodes.
 */
package com.zalmerix.games.shmup;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

/**
 * Pool of 48 enemies in a formation of 6 rows by 8 columns: slot i sits in column i % 8, row i /
 * 8. It also owns the boss and the enemy torpedo pool. Per enemy, frame is an index into
 * DIRECTIONS, or -1 when parked in its slot, or -2 when dropping back into it. route is the
 * current path or route number (-1 for none), step the step within it, stepTimer the frames
 * left in that step. leader is the index of the leader an escort follows (-1 for none), and
 * entering stays true until the enemy first settles in its slot.
 */
final class EnemyField extends
        SpritePool
{
    // 16 step vectors, clockwise starting from straight up
    public static final int[][] DIRECTIONS = {
            { 0, -4 },
            { 1, -4 },
            { 3, -3 },
            { 4, -1 },
            { 4, 0 },
            { 4, 1 },
            { 3, 3 },
            { 1, 4 },
            { 0, 4 },
            { -1, 4 },
            { -3, 3 },
            { -4, 1 },
            { -4, 0 },
            { -4, -1 },
            { -3, -3 },
            { -1, -4 }
    };
    private PlayerShip    player;
    private ExplosionPool explosions;
    private PowerUpPool powerUps;
    /**
     * Set only by startLevel's fill, when the formation holds the boss marker; startLevel clears
     * it again first.
     */
    public boolean        bossReached;
    private ScorePopupPool scorePopups;
    /**
     * Per-level layout: each slot's shape, start delay, entry path and hit points, plus the cells
     * of those entry paths.
     */
    private LevelLoader   formation;
    private TorpedoPool   shots;
    private int           level;
    /**
     * Pixels per frame added to baseX; updateAll flips the sign at either edge.
     */
    private int           scrollSpeed;
    /**
     * The 8 columns sit 32 px apart and span 256 px. Capping baseX at screenWidth - 256 therefore
     * keeps column 7 at or left of screenWidth - 32.
     */
    private int           margin;
    /**
     * This is the x of column 0; columnX adds 32 px per column.
     */
    private int           baseX;
    /**
     * enteringCount and diverCount are recounted at the start of each updateAll and feed only the
     * launch rule.
     */
    private int           enteringCount;
    private int           diverCount;
    /**
     * Cap on divers, set by startLevel: level x 2 + 1, at most 25.
     */
    private int           maxActive;
    /**
     * Ranges from 1 to 3. startLevel raises it when the level wraps past 17, and only resetAll
     * lowers it. It speeds up entry movement and widens slot snapping.
     */
    private int           difficulty;
    private Random        random;
    /**
     * Lazy cache of the 18 enemy images indexed by type; destroyAll empties it.
     */
    private Bitmap[]      bitmaps;

    private BossShip      boss;

    /**
     * context.random is stored as is, so enemy decisions and the rest of the game draw from one
     * shared sequence. The loop below fills the image cache up front.
     */
    public EnemyField(final GameContext context,
            final PlayerShip player,
            final ExplosionPool explosions,
            final PowerUpPool powerUps,
            final ScorePopupPool scorePopups)
    {
        super(context, 48);
        this.bitmaps = new Bitmap[18];
        this.shots = new TorpedoPool(context);
        this.boss = new BossShip(context, player, this.shots, explosions, powerUps);
        this.random = context.random;
        this.player = player;
        this.explosions = explosions;
        this.powerUps = powerUps;
        this.scorePopups = scorePopups;
        this.formation = new LevelLoader(context);
        this.scrollSpeed = 1;
        this.margin = 256;
        this.difficulty = 1;
        this.bossReached = false;

        for (int i = 0; i < 18; ++i)
        {
            this.enemyBitmap(i);
        }
    }

    // Continues the enemy on route i from the step matching its current direction
    private static void assignRoute(final int i, final Enemy enemy)
    {

        int j;

        // The scan stops at the first step whose direction equals the enemy's current heading, so
        // the new route carries on without a sudden turn. It also stops at the end marker if that
        // comes first.
        for (j = 0; j < 50; ++j)
        {
            if (RouteData.routes[i][j][0] < 0
                    || RouteData.routes[i][j][0] == enemy.frame)
            {
                break;
            }
        }

        // No match in 50 steps: no route, and the enemy keeps turning for 10 frames. If the scan
        // stopped at the end marker, the else branch takes that marker's duration instead. The
        // caller in updateAll retries while route or stepTimer is negative.
        if (j >= 50)
        {
            enemy.stepTimer = 10;
            enemy.route = -1;
        } else
        {
            enemy.route = i;
            enemy.step = j;
            enemy.stepTimer = RouteData.routes[i][j][1];
        }
    }

    /**
     * Fires an enemy torpedo at random, with at most 7 live at once. The horizontal step points
     * toward the player and grows with distance (0 within 100 px, 2 within 200, 3 beyond), and the
     * speed drops by the same amount.
     */
    private void tryFire(final Enemy enemy)
    {
        // Worked case: level 10 and weaponLevel 1 give chance 30. That is below 50, so the bound
        // is 50, and a draw of 0 fires: one call in 50.
        final int chance = 40 - level / 2 - player.weaponLevel * 5;
        final int fireChance = random
                .nextInt(chance < 50 ? 50 : chance);

        // The random draw above is taken even when this cap blocks the shot, so the shared
        // sequence advances on every call.
        if (this.shots.activeCount < 7)
        {
            if(fireChance == 0)
            {
                int direction = 0;

                if (enemy.x > this.player.x + 200)
                {
                    direction = -3;
                } else if (enemy.x > this.player.x + 100)
                {
                    direction = -2;
                } else if (enemy.x < this.player.x - 200)
                {
                    direction = 3;
                } else if (enemy.x < this.player.x - 100)
                {
                    direction = 2;
                }

                // The step keeps its sign, toward the player; the speed drops by its size.
                int drift = direction;
                if (drift < 0)
                {
                    drift *= -1;
                }

                // Example: at level 10 with the enemy 150 px right of the player, direction is -2,
                // drift is 2, and speed is 10 / 5 + 8 - 2 = 8.
                final int speed = level / 5 + 8 - drift;

                this.shots.obtain(enemy.x, enemy.y, direction, speed,
                        R.drawable.etorp);
            }
        }
    }

    /**
     * firstCall is true from startLevel and false when updateAll refills the formation during a
     * boss fight, so the boss is started only once per level.
     */
    private void resetEnemy(final Enemy enemy, final boolean firstCall)
    {
        final int index = enemy.slot;
        int type = this.formation.shapeOf(index);

        // Shape -1 marks an empty slot, and the enemy's fields are left untouched.
        if (type == -1)
        {
            return;
        }

        // Shape 18 stands for the boss instead of an enemy image, and the slot's own enemy is left
        // as it is.
        if (type == 18)
        {
            if (firstCall)
            {
                this.boss.deactivate();
                this.boss.active = true;
                this.bossReached = true;
            }

            return;
        }

        // On average one enemy in 60 becomes type 17, the bomb carrier, which checkHits recognises
        // by extraB 1.
        if (this.context != null && this.context.random.nextInt(60) == 0)
        {
            type = 17;
        }

        this.formation.scaleSprite(enemy);
        // delay is a start delay that updateAll counts down before the enemy moves. route
        // selects the entry path, and frame and stepTimer come from its first cell.
        enemy.delay = this.formation.delayOf(index);
        enemy.route = this.formation.pathOf(index);
        enemy.frame = this.formation.cellDirection(enemy.route, 0);
        enemy.stepTimer = this.formation.cellDistance(enemy.route, 0);
        // extraA holds the hit points that damage counts down.
        enemy.extraA = this.formation.powerOf(index);
        enemy.active = true;
        enemy.entering = true;
        enemy.step = 0;
        enemy.leader = -1;
        enemy.setBitmap(enemyBitmap(type));
        enemy.extraB = type == 17 ? 1 : 0;

        // A carrier always has 1 hit point, so any single torpedo destroys it.
        if (type == 17)
        {
            enemy.extraA = 1;
        }
    }

    /**
     * Each hit costs 1 hit point, and mtorp1 or weapon type 1 costs 2. Example: 3 points hit by
     * mtorp1 leave 1 and show the hpexplode effect; the next plain hit reaches 0, explodes and
     * deactivates the enemy.
     */
    private void damage(final Sprite enemy, final int weaponType)
    {
        if (enemy == null)
        {
            return;
        }

        enemy.extraA--;

        if (weaponType == R.drawable.mtorp1 || weaponType == 1)
        {
            enemy.extraA--;
        }

        // Using <= 0 also covers a 1-point enemy taking a 2-point hit.
        if (enemy.extraA <= 0)
        {
            this.explosions.spawnEffect(enemy.x, enemy.y + 10, R.drawable.explosion);
            this.context.playSound(SoundManager.eexplodeSound);
            enemy.active = false;
        } else
        {
            this.explosions.spawnEffect(enemy.x, enemy.y + 10, R.drawable.hpexplode);
            this.context.playSound(SoundManager.hpexplodeSound);
        }
    }

    /**
     * index - index / 8 * 8 is the column, index % 8 for a non-negative index. For example, slot
     * 13 is column 5 at baseX + 160.
     */
    private int columnX(final int index)
    {
        return this.baseX + (index - index / 8 * 8) * 32;
    }

    /**
     * Only an inactive enemy scores, so when called right after damage it credits kills and gives
     * 0 for survivors. A frame below 0 covers both parked (-1) and dropping back (-2).
     */
    private int scoreFor(final Sprite enemy)
    {
        int points = 0;

        if (enemy.active)
        {
            return 0;
        }

        final Enemy e = (Enemy) enemy;

        if (e.slot >= 8)
        {
            if (e.frame < 0)
            {
                points += 50;
            } else
            {
                // Row 1 to 5 kills during a dive score (6 - row) x 100 and drop a power-up; for
                // example, slot 20 in row 2 gives 400.
                points += (6 - e.slot / 8) * 100;
                this.powerUps.obtain(e.x - e.halfWidth, e.y, 0, 4);
            }
        } else if (e.frame < 0)
        {
            points += 200;
        } else
        {
            final int baseIndex = e.slot;
            int multiplier = 0;

            // The escorts are slots slot + 7 and slot + 8, the ones a row-0 launch recruits. Each
            // one still following doubles the 500, so one escort gives 1000 and spawnPopup
            // receives multiplier 1.
            for (int l = baseIndex + 7; l < baseIndex + 9; l++)
            {
                if (((Enemy) this.sprites[l]).leader == baseIndex)
                {
                    multiplier++;
                }
            }

            this.scorePopups.spawnPopup(e.x, e.y, multiplier);

            switch (multiplier)
            {
                case 0:
                    points += 500;
                    break;
                case 1:
                    points += 1000;
                    break;
                case 2:
                    points += 2000;
                    break;
                case 3:
                    points += 4000;
                    break;
            }
        }

        return points;
    }

    private static int rowY(final int index)
    {
        // Row top is 40 px plus 32 per row; for example, index 20 in row 2 gives y 104. updateAll
        // writes the same formula inline.
        return index / 8 * 32 + 40;
    }

    private Bitmap enemyBitmap(final int type)
    {
        // type must be 0 to 17, because this lookup indexes the 18-slot array before the switch
        // runs.
        if (this.bitmaps[type] != null)
        {
            return this.bitmaps[type];
        }

        int res = -1;

        switch (type)
        {
            case 0:
                res = R.drawable.enemy1;
                break;
            case 1:
                res = R.drawable.enemy2;
                break;
            case 2:
                res = R.drawable.enemy3;
                break;
            case 3:
                res = R.drawable.enemy4;
                break;
            case 4:
                res = R.drawable.enemy5;
                break;
            case 5:
                res = R.drawable.enemy6;
                break;
            case 6:
                res = R.drawable.enemy7;
                break;
            case 7:
                res = R.drawable.enemy8;
                break;
            case 8:
                res = R.drawable.enemy9;
                break;
            case 9:
                res = R.drawable.enemy10;
                break;
            case 10:
                res = R.drawable.enemy11;
                break;
            case 11:
                res = R.drawable.enemy12;
                break;
            case 12:
                res = R.drawable.enemy13;
                break;
            case 13:
                res = R.drawable.enemy14;
                break;
            case 14:
                res = R.drawable.enemy15;
                break;
            case 15:
                res = R.drawable.enemy16;
                break;
            case 16:
                res = R.drawable.enemy17;
                break;
            case 17:
                res = R.drawable.enemy18;
                break;
            default:
                res = R.drawable.enemy1;
                break;
        }

        // Each type is loaded once, and later calls return the cached bitmap.
        bitmaps[type] = this.loadBitmap(res);

        return bitmaps[type];
    }

    @Override
    protected final void init()
    {
        // Every slot gets an Enemy, which the casts to Enemy throughout this class rely on.
        this.sprites = new Enemy[this.capacity];

        for (int i = 0; i < this.capacity; ++i)
        {
            this.sprites[i] = new Enemy(this.context, i);
        }
    }

    /**
     * Resets the pool, boss and shots, then loads and fills formation level l. restart 1 applies
     * the level wrap and skips below; any other value uses l as given.
     */
    public final void startLevel(final int l, final int restart)
    {
        super.resetAll();
        this.boss.deactivate();
        this.shots.resetAll();
        this.level = l;
        this.bossReached = false;

        if (restart == 1)
        {
            // Past level 17 the level wraps, so 18 becomes 1. Each wrap that lands on 1 raises
            // difficulty, capped at 3.
            if (this.level > 17)
            {
                this.level %= 17;
                this.level = this.level == 0 ? 1 : this.level;

                if (this.level == 1)
                {
                    this.difficulty++;

                    if (this.difficulty > 3)
                    {
                        this.difficulty = 3;
                    }
                }
            }

            // On restart, levels 6 and 12 move to 7 and 13. The shared frame counter also advances
            // one frame, and Background's tile cycle reads that counter.
            if (this.level == 6 || this.level == 12)
            {
                this.level++;
                this.context.frameCount++;
            }
        }

        // For example, level 5 allows 11 divers, and level 12 and above reach the cap of 25.
        this.maxActive = this.level * 2 + 1;

        if (this.maxActive > 25)
        {
            this.maxActive = 25;
        }

        // Level 0 loads layout 1.
        this.formation.loadLevel(this.level == 0 ? 1 : this.level);

        // activeCount is raised for all 48 slots, including empty and boss slots; updateAll
        // replaces it with a real count on its next call.
        for (int i = 0; i < this.capacity; ++i)
        {
            this.activeCount++;
            this.resetEnemy((Enemy) this.sprites[i], true);
        }
    }

    @Override
    protected final void drawAll(final Canvas c)
    {
        // Enemies, their shots and the boss are all hidden while the player ship explodes, and
        // updateAll freezes them for the same time.
        if (!this.player.exploding)
        {
            super.drawAll(c);
            this.shots.drawAll(c);

            if (this.boss.active)
            {
                this.boss.draw(c);
            }
        }
    }

    @Override
    protected final void readState(final ObjectInputStream stream) throws
            IOException
    {
        // Discards the leading int that writeState writes as 1.
        stream.readInt();

        // Reads must follow writeState's order: marker, baseX, scrollSpeed, the 48 enemies, then
        // the boss.
        this.baseX = stream.readInt();
        this.scrollSpeed = stream.readInt();

        for (int i = 0; i < this.capacity; ++i)
        {
            try
            {
                ((Enemy) this.sprites[i]).readState(stream);
            } catch (final Exception ex)
            {
                // Later enemies and the boss would be read out of step: the caller gets the error.
                throw new IOException(ex);
            }
        }

        this.boss.readState(stream);
    }

    @Override
    protected final void writeState(final ObjectOutputStream stream) throws
            IOException
    {
        // Only baseX, scrollSpeed, the enemies and the boss are stored; level, difficulty and
        // maxActive are not.
        stream.writeInt(1);
        stream.writeInt(this.baseX);
        stream.writeInt(this.scrollSpeed);

        for (int i = 0; i < this.capacity; ++i)
        {
            ((Enemy) this.sprites[i]).writeState(stream);
        }

        this.boss.writeState(stream);
    }

    /**
     * Returns the same pool that this field updates and draws, so callers see the live enemy
     * torpedoes.
     */
    public final TorpedoPool getShots()
    {
        return this.shots;
    }

    public final boolean isCleared()
    {
        // Cleared means no boss and no active enemies, judged by the activeCount from the last
        // updateAll, or startLevel's 48.
        return !this.boss.active ? this.activeCount <= 0 : false;
    }

    @Override
    protected final void resetAll()
    {
        // Unlike startLevel, this also puts difficulty back to 1.
        super.resetAll();
        this.shots.resetAll();
        this.boss.deactivate();
        this.difficulty = 1;
    }

    @Override
    protected final void updateAll()
    {
        // While the player explodes, nothing here moves or fires and the pool's own update is
        // skipped.
        if (this.player.exploding)
        {
            return;
        }

        // Per-frame counts read by the launch rule below. activeCount counts active enemies,
        // enteringCount those not yet settled (entering or heading to the slot), and diverCount diving
        // enemies that follow no leader.
        this.activeCount = 0;
        this.diverCount = 0;
        this.enteringCount = 0;

        Sprite[] enemies = this.sprites;

        for (int i = 0; i < this.capacity; ++i)
        {
            final Enemy e = (Enemy) enemies[i];

            if (e.active)
            {
                this.activeCount++;

                // Only leaderless divers that have finished entering count toward the dive cap, so
                // escorts are never counted.
                if (e.frame >= 0)
                {
                    if (e.leader < 0)
                    {
                        if (!e.entering)
                        {
                            this.diverCount++;
                        }
                    }
                }

                if (e.entering)
                {
                    this.enteringCount++;
                }
            }
        }

        // In a boss fight, once every enemy is gone, the formation is refilled with
        // resetEnemy(false), which does not restart the boss. In boss state 5, every enemy is
        // exploded each frame instead.
        if (this.boss.active)
        {
            this.boss.update();

            if (this.boss.state != 5)
            {
                if (this.activeCount <= 0)
                {
                    super.resetAll();
                    this.shots.resetAll();

                    for (int l = 0; l < this.capacity; ++l)
                    {
                        this.activeCount++;
                        this.resetEnemy((Enemy) this.sprites[l], false);
                    }
                }
            } else
            {
                this.explodeAll();
            }
        }

        // baseX bounces between 10 and screenWidth - margin. On a 480 px screen it sweeps from 10
        // to 224 at 1 px per frame, reversing at each end.
        this.baseX += this.scrollSpeed;

        if (this.baseX <= 10)
        {
            this.baseX = 10;
            this.scrollSpeed = -this.scrollSpeed;
        } else if (baseX >= this.context.screenWidth - this.margin)
        {
            this.baseX = this.context.screenWidth - this.margin;
            this.scrollSpeed = -this.scrollSpeed;
        }

        for (int index = 0; index < this.capacity; ++index)
        {
            final Enemy enemy = (Enemy) enemies[index];

            if (enemy.active)
            {
                // an escort copies the direction of the enemy it follows
                if (enemy.leader >= 0)
                {
                    final int leaderIndex = enemy.leader;
                    final int selfIndex = enemy.slot;
                    final Enemy leader = (Enemy) this.sprites[leaderIndex];
                    final Enemy self = (Enemy) this.sprites[selfIndex];
                    // A dead leader frees the escort, which from then on steers itself in the dive
                    // code below.
                    if (!leader.active)
                    {
                        self.leader = -1;
                    } else if (leader.frame >= 0)
                    {
                        // While leader >= 0 the escort's own route is not stepped; only the
                        // leader's heading drives it.
                        self.frame = leader.frame;
                    } else
                    {
                        // The leader is parked or dropping back, so the escort jumps above its own
                        // column and drops back in as well.
                        self.x = this.baseX + (selfIndex - selfIndex / 8 * 8) * 32 + this.scrollSpeed;
                        self.y = -10;
                        self.frame = -2;
                        self.route = -1;
                        self.stepTimer = 2;
                        self.leader = -1;
                    }
                }

                if (enemy.entering)
                {
                    final int slot = enemy.slot;

                    if (enemy.delay > 0)
                    {
                        --enemy.delay;
                    } else if (enemy.route >= 0)
                    {
                        // Entry speed grows with difficulty: a 4 px component moves 4, 8 or 10 px
                        // at difficulty 1, 2 or 3, and a 1 px component moves 1, 2 or 2.
                        enemy.x += EnemyField.DIRECTIONS[enemy.frame][0]
                                + (this.difficulty * EnemyField.DIRECTIONS[enemy.frame][0]) / 2;
                        enemy.y += EnemyField.DIRECTIONS[enemy.frame][1]
                                + (this.difficulty * EnemyField.DIRECTIONS[enemy.frame][1]) / 2;
                        --enemy.stepTimer;
                        if (enemy.stepTimer <= 0)
                        {
                            enemy.step++;
                            enemy.frame = this.formation
                                    .cellDirection(enemy.route,
                                            enemy.step);
                            enemy.stepTimer = this.formation
                                    .cellDistance(enemy.route,
                                            enemy.step);
                            if (this.difficulty > 1)
                            {
                                // The divisor is 1 at difficulty 1 or 2 and 2 at difficulty 3,
                                // which halves each step's frame count there.
                                enemy.stepTimer /= (this.difficulty - 1) / 2 + 1;
                            }
                            // A negative direction ends the entry path. route -1 sends the
                            // enemy toward its slot from the next frame.
                            if (enemy.frame < 0)
                            {
                                enemy.route = -1;
                            }
                        }
                        // Entering enemies also fire while they follow their entry path.
                        this.tryFire(enemy);
                    } else
                    {
                        // head back to the formation slot
                        int xDistance = 0;
                        // The snap tolerance is difficulty x 2 + 4 px, which is 6 at difficulty 1
                        // and 10 at difficulty 3. Once the enemy is within it on both axes, it
                        // parks in its slot.
                        final int targetX = this.columnX(slot);
                        if ((xDistance = (targetX - enemy.x)) < 0)
                        {
                            xDistance *= -1;
                        }
                        // The target y is the row top, 40 + row x 32, as rowY computes.
                        int yDistance = 40 + slot / 8 * 32 - enemy.y;
                        if (yDistance < 0)
                        {
                            yDistance *= -1;
                        }

                        // Level with its row, the enemy moves sideways (4 right, 12 left) until it
                        // is within tolerance horizontally.
                        if (yDistance < this.difficulty * 2 + 4)
                        {
                            enemy.y = 40 + slot / 8 * 32;
                            if (xDistance < this.difficulty * 2 + 4)
                            {
                                enemy.x = this.columnX(slot);
                                enemy.frame = -1;
                                enemy.entering = false;
                                // continue is needed here, because falling through to the move
                                // below would index DIRECTIONS with -1.
                                continue;
                            } else
                            {
                                enemy.frame = 0;
                                if (this.columnX(slot) > enemy.x)
                                {
                                    enemy.frame = 4;
                                } else
                                {
                                    enemy.frame = 12;
                                }
                            }
                        } else if (40 + slot / 8 * 32 < enemy.y)
                        {
                            // Below its row, the enemy climbs straight up (0) or diagonally (2
                            // up-right, 14 up-left).
                            if (xDistance < this.difficulty * 2 + 4)
                            {
                                enemy.x = this.columnX(slot);
                                enemy.frame = 0;
                            } else if (this.columnX(slot) > enemy.x)
                            {
                                enemy.frame = 2;
                            } else
                            {
                                enemy.frame = 14;
                            }
                        } else if (xDistance < this.difficulty * 2 + 4)
                        {
                            // Above its row, 8 moves straight down, and 6 and 10 below descend
                            // diagonally to the right and to the left.
                            enemy.x = this.columnX(slot);
                            enemy.frame = 8;
                        } else if (this.columnX(slot) > enemy.x)
                        {
                            enemy.frame = 6;
                        } else
                        {
                            enemy.frame = 10;
                        }
                        // This uses the same difficulty scaling as the entry path.
                        enemy.x += EnemyField.DIRECTIONS[enemy.frame][0]
                                + (this.difficulty * EnemyField.DIRECTIONS[enemy.frame][0]) / 2;
                        enemy.y += EnemyField.DIRECTIONS[enemy.frame][1]
                                + (this.difficulty * EnemyField.DIRECTIONS[enemy.frame][1]) / 2;
                    }
                } else if (enemy.frame == -1)
                {
                    // Parked enemies ride the formation sweep.
                    enemy.x += this.scrollSpeed;

                    // Launches wait until every entering enemy has settled (enteringCount 0) and
                    // need fewer than maxActive divers. Once activeCount reaches maxActive, a
                    // launch also needs r < level + (48 - activeCount) x 2. e.g. level 5 with 40
                    // active: 21 in 9000 per parked enemy per frame.
                    final int r = this.random.nextInt(9000);

                    if (this.enteringCount == 0
                            && this.diverCount < this.maxActive
                            && (this.activeCount < this.maxActive || r < this.level
                            + (this.capacity - this.activeCount)
                            * 2))
                    {
                        // Each launch picks dive route 0 or 1 with even odds and starts at that
                        // route's first step.
                        switch (this.random.nextInt(2))
                        {
                            default:
                                enemy.frame = RouteData.routes[1][0][0];
                                enemy.stepTimer = RouteData.routes[1][0][1];
                                enemy.route = 1;
                                break;

                            case 0:
                                enemy.frame = RouteData.routes[0][0][0];
                                enemy.stepTimer = RouteData.routes[0][0][1];
                                enemy.route = 0;
                                break;
                        }

                        enemy.step = 0;
                        this.diverCount++;
                        int formationIndex = enemy.slot;
                        // Only row 0 enemies recruit escorts, namely the active parked enemies in
                        // slots index + 7 and index + 8. Those slots come later in this loop, so
                        // they copy this leader's heading in the same frame.
                        if (formationIndex < 8)
                        {
                            for (int k = formationIndex + 7; k < formationIndex + 9; k++)
                            {
                                if (((Enemy) this.sprites[k]).active)
                                {
                                    if (((Enemy) this.sprites[k]).frame == -1)
                                    {
                                        ((Enemy) this.sprites[k]).leader = formationIndex;
                                    }
                                }
                            }
                        }
                    }
                } else if (enemy.frame == -2)
                {
                    // Dropping back moves 2 px down per frame plus the sweep, and the enemy parks
                    // once it reaches its row top.
                    enemy.x += this.scrollSpeed;
                    enemy.y += 2;
                    if (enemy.y >= 40 + index / 8 * 32)
                    {
                        enemy.y = 40 + index / 8 * 32;
                        enemy.frame = -1;
                    }
                } else
                {
                    // Dives use the raw 4 px steps without difficulty scaling, and wrap once 32 px
                    // beyond either side.
                    enemy.x += EnemyField.DIRECTIONS[enemy.frame][0];
                    enemy.y += EnemyField.DIRECTIONS[enemy.frame][1];
                    if (enemy.x > this.context.screenWidth + 32)
                    {
                        enemy.x = -32;
                    } else if (enemy.x < -32)
                    {
                        enemy.x = this.context.screenWidth + 32;
                    }
                    // An enemy leaving the bottom reappears above its own column and drops back
                    // in, and a row-0 leader releases its escorts. The decrement frees a dive
                    // place for enemies later in this same loop.
                    if (enemy.y > this.context.screenHeight)
                    {
                        enemy.x = this.baseX + (index - index / 8 * 8) * 32
                                + this.scrollSpeed;
                        enemy.y = -30;
                        enemy.frame = -2;
                        enemy.route = -1;
                        enemy.stepTimer = 2;
                        enemy.leader = -1;
                        --diverCount;
                        if (index < 8)
                        {
                            for (int j = index + 7; j < index + 9; j++)
                            {
                                ((Enemy) this.sprites[j]).leader = -1;
                            }
                        }
                    } else if (enemy.y < 0)
                    {
                        // Above the top edge, a diver is turned straight down.
                        enemy.frame = 8;
                    }
                    if (enemy.leader < 0)
                    {
                        --enemy.stepTimer;
                        if (enemy.stepTimer <= 0)
                        {
                            if (enemy.route >= 0)
                            {
                                // The heading is kept because on the end marker it is restored, so
                                // assignRoute matches the direction the enemy was flying, not the
                                // marker.
                                final int nFrame = enemy.frame;
                                enemy.step++;
                                enemy.frame = RouteData.routes[enemy.route][enemy.step][0];
                                enemy.stepTimer = RouteData.routes[enemy.route][enemy.step][1];
                                if (enemy.frame < 0)
                                {
                                    enemy.frame = nFrame;
                                    while (true)
                                    {
                                        // Each try picks one of routes 2 to 9 with equal odds.
                                        switch (this.random.nextInt(8))
                                        {
                                            case 0:
                                                assignRoute(2, enemy);
                                                break;

                                            case 1:
                                                assignRoute(3, enemy);
                                                break;

                                            case 2:
                                                assignRoute(4, enemy);
                                                break;

                                            case 3:
                                                assignRoute(5, enemy);
                                                break;

                                            case 4:
                                                assignRoute(6, enemy);
                                                break;

                                            case 5:
                                                assignRoute(7, enemy);
                                                break;

                                            case 6:
                                                assignRoute(8, enemy);
                                                break;

                                            case 7:
                                                assignRoute(9, enemy);
                                                break;

                                            default:
                                                enemy.stepTimer = 10;
                                                enemy.route = -1;
                                                break;
                                        }
                                        if (enemy.route < 0
                                                || enemy.stepTimer < 0)
                                        {
                                            continue;
                                        }
                                        break;
                                    }
                                }
                            } else
                            {
                                // Without a route, the enemy turns one of the 16 notches clockwise
                                // or anticlockwise with even odds, wrapping between 15 and 0, and
                                // holds that heading for 10 frames.
                                if (this.random.nextInt(2) != 0)
                                {
                                    ++enemy.frame;
                                    if (enemy.frame > 15)
                                    {
                                        enemy.frame = 0;
                                    }
                                } else
                                {
                                    --enemy.frame;
                                    if (enemy.frame < 0)
                                    {
                                        enemy.frame = 15;
                                    }
                                }
                                enemy.stepTimer = 10;
                            }
                        }
                    }
                    // Divers fire too; parked and dropping enemies never call tryFire.
                    this.tryFire(enemy);
                }
            }
        }
        // Enemy torpedoes and the pool's own per-sprite update run only after every enemy has
        // moved this frame.
        this.shots.updateAll();
        super.updateAll();
    }

    public final void explodeAll()
    {
        Sprite[] enemies = this.sprites;

        for (int i = 0; i < enemies.length; ++i)
        {
            final Sprite enemy = enemies[i];
            if (enemy.active)
            {
                // In a boss fight every active enemy explodes, off-screen ones included; otherwise
                // only those on screen explode.
                if (this.boss.active || enemy.isOnScreen())
                {
                    this.explosions.spawnEffect(enemy.x, enemy.y, R.drawable.explosion);
                    enemy.active = false;
                }
            }
        }

        // This reads activeCount from the last updateAll, not the number of enemies destroyed in
        // this call.
        if (this.activeCount > 0)
        {
            this.context.playSound(SoundManager.explosionSound);
        }
    }

    /**
     * Each active on-screen enemy takes at most one torpedo per call, the one findCollision
     * returns, and torpedo.extraB is passed to damage as the weapon type. The total returned
     * includes splash kills.
     */
    public final int checkHits()
    {
        int points = 0;
        final Sprite[] enemies = this.sprites;

        for (int i = 0; i < enemies.length; ++i)
        {
            final Sprite enemy = enemies[i];

            if (enemy.active)
            {
                if (enemy.isOnScreen())
                {
                    final Sprite torpedo = this.player.torpedoes
                            .findCollision(enemy);

                    if (torpedo != null)
                    {
                        this.damage(enemy, torpedo.extraB);
                        points += this.scoreFor(enemy);

                        // a bomb carrier also hits everything close to it
                        if (enemy.extraB == 1)
                        {
                            // Splash hits every active on-screen enemy within 40 px on both axes,
                            // so a carrier at (100, 50) reaches (130, 80). damage(target, 1) costs
                            // each target 2 hit points, and the carrier itself is already inactive
                            // after its 1-point kill.
                            int splash = 0;

                            for (int j = 0; j < enemies.length; ++j)
                            {
                                final Sprite target = enemies[j];

                                if (target.active && target.isOnScreen())
                                {
                                    int dx = target.x - enemy.x;
                                    int dy;

                                    if (dx < 0)
                                    {
                                        dx *= -1;
                                    }

                                    if ((dy = target.y - enemy.y) < 0)
                                    {
                                        dy *= -1;
                                    }

                                    if (dx < 40 && dy < 40)
                                    {
                                        this.damage(target, 1);
                                        splash += this.scoreFor(target);
                                    }
                                }
                            }

                            int dx = this.player.x - enemy.x;
                            int dy;

                            if (dx < 0)
                            {
                                dx *= -1;
                            }

                            if ((dy = this.player.y - enemy.y) < 0)
                            {
                                dy *= -1;
                            }

                            // The player is hit when inside the same 40 px box around the carrier.
                            if (dx < 40 && dy < 40)
                            {
                                this.player.onHit(this.player);
                            }

                            points += splash;
                        }
                    }

                }
            }

        }

        // Boss hits are left to collidesWith and add nothing to the points returned.
        if (this.boss.active)
        {
            final Sprite[] t = this.player.torpedoes.sprites;

            for (int i = 0; i < t.length; ++i)
            {
                final Sprite torp = t[i];

                if (torp.active)
                {
                    boss.collidesWith(torp);
                }
            }
        }

        return points;
    }

    @Override
    public final void destroyAll()
    {
        // This frees the loader's reader, the cached images, the shot pool and the boss.
        // enemyBitmap would load any image again on demand afterwards.
        super.destroyAll();
        this.formation.releaseReader();
        for (int i = 0; i < 18; ++i)
        {
            this.bitmaps[i] = null;
        }

        this.shots.destroyAll();
        this.boss.onDestroy();
    }
}
