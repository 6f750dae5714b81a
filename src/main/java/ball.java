/*
 * Simulates the match ball in 1024 fixed point. A shot seeds an arc that preTick advances one step
 * at a time from the anchor px/py/pz, bouncing on the ground at y = 0 and stopping when the ball
 * is slow, out of table entries, or past 1024 steps. tick compares the current position with
 * x_old/y_old/z_old, which it saves at its own end, to detect crossings of both goal planes and
 * the sidelines. It then turns the heading by the spin, rolls the sprite frame and passes a result
 * code to the match. The rebote methods restart the arc from a contact point, and _init must load
 * eTable before any shot.
 */
import java.io.DataInputStream;

public class ball extends wNativeIsometricSprite implements wLayerObject {

    /**
     * A single sequence of five frames; setRotation picks one of them through anim.sec, from index
     * 0 to 4.
     */
    static final short[][] ballAnims = {{0, 1, 2, 3, 4}};
    static final short[][] ballTimes = {{1024, 2048, 3072, 4096, 5120}};
    // Progress/power curve applied over shot frames.
    static int[] eTable;
    static int e_max_frames;

    match encuentro;
    wNativeIsometricSprite shadow;
    boolean collision, motion;
    int x_old, y_old, z_old;
    /**
     * t is the time along the current arc in the 1024 scale and grows by 818 per step; t2 indexes
     * eTable for the same step, and both restart on every bounce.
     */
    int t, t2, epow, epow2;
    /**
     * Launch components of the current arc: vox runs along the heading and voy is vertical;
     * old_voy caps the vertical speed of the next ground bounce.
     */
    int vox, voy, old_voy;
    /**
     * Displacement of the last motion step and its length; the rebote methods build the outgoing
     * velocity from these.
     */
    int disX, disY, dis;
    /**
     * Offset of the ball from the anchor at the current step, along the heading (avx) and upward
     * (avy).
     */
    int avx, avy;
    /**
     * Ground height relative to py: the arc bounces once avy drops below it, and because it is set
     * to -py the ground lies at y = 0.
     */
    int suelo;
    /**
     * Unit heading vector that setAnguloDireccion caches from ay; cont counts the steps since the
     * shot.
     */
    int anguloDireccion_cos, anguloDireccion_sin, cont;
    /**
     * Anchor of the current arc: motion places the ball at this point plus avx turned along the
     * heading and avy upward.
     */
    int px, py, pz;
    /**
     * vg turns the heading every tick (spin) and add_vg feeds it, with both decaying in tick;
     * rotacion is the rolling phase, kept in 0–179.
     */
    int vg, add_vg, rotacion;
    boolean futureMotionDirty;
    /**
     * Positions predicted for the next five steps, refilled by updateFutureMotionArray only while
     * futureMotionDirty is set.
     */
    int[] futureX, futureY, futureZ;
    boolean rematable;
    player myPlayer, myPlayerOr, rematador;
    boolean moving;
    int motionId, shotType;
    boolean inGoal;
    /**
     * For each goal (index = porteria), the band class c of the last crossing of that goal plane,
     * or -1 when the previous tick did not cross it.
     */
    int changed, old_c[] = {-1, -1};
    boolean shadow_visible = true;

    /**
     * Loads the eTable curve from the shot.bin resource; shot, preTick and updateFutureMotionArray
     * index eTable and read e_max_frames, so this must run first.
     */
    public static void _init() throws Exception {
        DataInputStream dis = new DataInputStream(getInputStream("shot.bin"));
        eTable = (int[]) readObject(RESOURCES_ARRAY, RESOURCES_FLOAT, RESOURCES_AVAILABLE, dis);
        dis.close();
        e_max_frames = eTable.length;
    }

    /**
     * After this, any shot or motion step throws NullPointerException until _init runs again.
     */
    public static void _finish() {
        eTable = null;
    }

    public ball(match encuentro) throws Exception {
        super(5, 1, 256 * 18, 256 * 22, 0);
        // The shadow is a separate sprite with no animation frames, which renderWLayerObject
        // draws.
        shadow = new wNativeIsometricSprite(6, 1, 256 * 12, 256 * 6, 0);
        shadow.anim = new wAnimation(this, 1, wAnimation.VOID_ANIM_INDEX,
                wAnimation.VOID_ANIM_TIMES, false, false, false);
        this.encuentro = encuentro;
        anim = new wAnimation(this, 1, ballAnims, ballTimes, false, false, false);
        // Five slots, one for each step that updateFutureMotionArray simulates.
        futureX = new int[5];
        futureY = new int[5];
        futureZ = new int[5];
    }

    /**
     * Puts the ball at rest with no motion, spin or owner, and sets old_c to -1 so the first
     * crossing of a goal plane is never taken as a repeat.
     */
    public void init(int x, int y, int z) {
        stopMotion();
        // The old coordinates equal the new ones, so the next tick sees no movement and detects no
        // crossing.
        this.x = x_old = x;
        this.y = y_old = y;
        this.z = z_old = z;
        old_c[0] = old_c[1] = -1;
        collision = false;
        futureMotionDirty = true;
        rematable = false;
        shadow_visible = true;
        visible = true;
        myPlayer = myPlayerOr = rematador = null;
        shotType = -1;
        inGoal = false;
    }

    /**
     * Moves only the sprite and not the anchor, so while motion is true the next motion step
     * recomputes the position from the anchor.
     */
    public void setPosition(int x, int y, int z) {
        this.x = x; this.y = y; this.z = z;
    }

    /**
     * During motion the anchor moves as well; without that, the next motion step would put the
     * ball back on the unshifted arc.
     */
    public void moveXZ(int x, int z) {
        this.x += x; this.z += z;
        if (motion) {
            px += x; pz += z;
        }
    }

    /**
     * tick keeps rotacion in 0–179, so r / 36 gives frames 0 to 4; for example, 100 / 36 = 2.
     */
    public void setRotation(int r) {
        anim.sec = r / 36;
    }

    /**
     * Falls back to myPlayerOr, the player recorded by the last shot.
     */
    public player getMyLastPlayer() {
        if (myPlayer != null) return myPlayer;
        return myPlayerOr;
    }

    /**
     * Each axis gap is squared in long and shifted down by 10, so r is a squared radius in that
     * scale: a gap of 1024 on one axis alone gives 1024, which hits only when r >= 1024.
     */
    public boolean collision(int x, int y, int z, int r) {
        int valor = x - this.x;
        int rx = (int) ((long) valor * valor >> 10);
        valor = y - this.y;
        int ry = (int) ((long) valor * valor >> 10);
        valor = z - this.z;
        int rz = (int) ((long) valor * valor >> 10);
        return (rx + ry + rz) <= r;
    }

    /**
     * Starts a new arc from the current position: angle sets the heading, verticalAngle splits the
     * speed poder into vox and voy, and efecto sets the spin.
     */
    public void shot(int angle, int verticalAngle, int poder, int efecto, player jugador, int shotType) {
        myPlayerOr = jugador;
        this.shotType = shotType;
        setAnguloDireccion(angle);
        vox = (int) ((long) gameObject.cos(verticalAngle) * poder >> 10);
        voy = (int) ((long) gameObject.sin(verticalAngle) * poder >> 10);
        // The first ground bounce is uncapped, because motion takes the minimum with old_voy.
        old_voy = Integer.MAX_VALUE;
        int la = Math.abs(efecto);
        // The first term is multiplied by zero, so g reduces to la * 12 >> 10; for example, efecto
        // -2048 gives g 24 and vg -24.
        int g = (int) (((int) ((long) Math.min(((int) ((long) poder * poder >> 10) * 0 >> 10), 1024) * la >> 10) + la) * 12L >> 10);
        vg = efecto < 0 ? -g : g;
        // This works out to poder * vg >> 20, so add_vg stays 0 unless poder * |vg| reaches
        // 1048576.
        add_vg = (int) ((long) poder * vg >> 10) * 1 >> 10;
        // The arc starts at the ball, and suelo = -py puts the ground at y = 0.
        px = x; py = y; pz = z;
        suelo = -py;
        // These are the same values motion reads on its first step, so the seeded dis matches that
        // step.
        t = 818; t2 = 0; cont = 0;
        avx = avy = 0;
        motion = true;

        // Displacement of the first motion step, used to seed dis.
        epow = eTable[t2];
        epow2 = 1024 - epow;
        int avance = (int) (20560L * epow2 >> 10);
        disX = (int) ((long) vox * avance >> 10);
        // 201483 appears in both terms: avance times (voy + 201483) rises with the table, while
        // the subtracted 201483 * t grows with time and eventually pulls avy below suelo.
        disY = (int) ((long) avance * (voy + 201483) >> 10) - (int) (201483L * t >> 10);
        dis = gameObject.hypotenuse(disX, disY);
    }

    /**
     * The position is left unchanged; only the arc and the spin are cleared.
     */
    public void stopMotion() {
        motion = false;
        dis = vg = add_vg = 0;
    }

    /**
     * During motion, moves x and z back toward the previous tick's position by factor / 1024 of
     * the last tick's travel; for example, factor 512 takes back half of it.
     */
    public void retainShotSpeed(int factor) {
        if (motion) {
            moveXZ((int) ((long) (x_old - x) * factor >> 10), (int) ((long) (z_old - z) * factor >> 10));
        }
    }

    /**
     * Predicts five positions by running motion on the live fields and then restoring the
     * trajectory and position state, so the ball itself does not move. Only the motion flag and
     * the end of eTable are checked, so once the arc ends, the later slots repeat the last
     * position.
     */
    public void updateFutureMotionArray() {
        if (futureMotionDirty) {
            int t = this.t;
            int t2 = this.t2;
            int cont = this.cont;
            int avx = this.avx;
            int avy = this.avy;
            int disX = this.disX;
            int disY = this.disY;
            int dis = this.dis;
            int vox = this.vox;
            int voy = this.voy;
            int old_voy = this.old_voy;
            int px = this.px, py = this.py, pz = this.pz;
            int x = this.x, y = this.y, z = this.z;
            int suelo = this.suelo;
            boolean collision = this.collision, rematable = this.rematable;
            for (int i = 0; i < 5; i++) {
                // Checking against the table end keeps eTable[t2] inside motion within range.
                if (motion && this.t2 < e_max_frames - 1) {
                    motion();
                }
                futureX[i] = this.x;
                futureY[i] = this.y;
                futureZ[i] = this.z;
                // Advances the step counters exactly as preTick does after each step.
                this.t += 818;
                this.t2++;
                this.cont++;
            }
            // Restoring the snapshot leaves the live trajectory as it was before the prediction.
            this.t = t;
            this.t2 = t2;
            this.cont = cont;
            this.avx = avx;
            this.avy = avy;
            this.disX = disX;
            this.disY = disY;
            this.dis = dis;
            this.vox = vox;
            this.voy = voy;
            this.old_voy = old_voy;
            this.px = px;
            this.py = py;
            this.pz = pz;
            this.x = x;
            this.y = y;
            this.z = z;
            this.suelo = suelo;
            this.collision = collision;
            this.rematable = rematable;
            futureMotionDirty = false;
        }
    }

    /**
     * Advances an active arc by one step and marks the prediction stale.
     */
    public void preTick() {
        if (visible && motion) {
            motion();
            futureMotionDirty = true;
            t += 818;
            t2++;
            cont++;
            // Stops after 1024 steps, at the last table entry, or when the last step was shorter
            // than 1024 and the ball is no higher than that step; for example, dis 0 after a dead
            // bounce stops it once y <= 0.
            if (cont >= 1024 || t2 >= e_max_frames - 1 || dis < 1024 && y <= dis) {
                stopMotion();
            }
        }
    }

    /**
     * Computes the arc offset for (t, t2) and the step from the previous offset. When avy falls
     * below suelo the ball has landed, and the arc restarts from the landing point with speeds
     * taken from the last step.
     */
    private void motion() {
        epow = eTable[t2];
        epow2 = 1024 - epow;
        int avance = (int) (20560L * epow2 >> 10);
        int old_avx = this.avx, old_avy = this.avy;
        this.avx = (int) ((long) vox * avance >> 10);
        this.avy = (int) ((long) avance * (voy + 201483) >> 10) - (int) (201483L * t >> 10);
        disX = this.avx - old_avx;
        disY = this.avy - old_avy;
        dis = gameObject.hypotenuse(disX, disY);
        if (this.avy < suelo) {
            // The new launch uses 1249/1024 of the last horizontal step and 949/1024 of the
            // reversed vertical step, capped by old_voy. old_voy then drops to 80%, so successive
            // bounces get no higher.
            vox = (int) (disX * 1249L >> 10);
            voy = Math.min((int) (-disY * 949L >> 10), old_voy);
            old_voy = voy * 8 / 10;
            // After the caller's increment these become t 818 and t2 0, the same start that shot
            // uses.
            t = 0; t2 = -1;
            // The landing point becomes the new anchor; py += suelo puts py on the ground, which
            // is why suelo is reset to 0.
            px += (int) ((long) anguloDireccion_cos * this.avx >> 10);
            py += suelo;
            pz -= (int) ((long) anguloDireccion_sin * this.avx >> 10);
            x = px; y = py; z = pz;
            suelo = 0; avx = 0; avy = 0;
            // A bounce with under 61 of horizontal travel zeroes dis, which lets preTick stop the
            // ball once it is on the ground.
            if (Math.abs(disX) < 61) {
                dis = 0;
            }
            // Tells tick to apply the stronger spin turn and decay on this tick.
            collision = true;
            rematable = false;
        } else {
            x = px + (int) ((long) anguloDireccion_cos * this.avx >> 10);
            y = py + this.avy;
            z = pz - (int) ((long) anguloDireccion_sin * this.avx >> 10);
        }
    }

    /**
     * Runs the goal-plane tests, the sideline test, spin and rolling, then hands the result code
     * to the match and stores the position for the next tick's crossing tests.
     */
    public void tick() {
        // Goal 0 is tested first, and goal 1 only if goal 0 returned -1; codes 6, 8 and 10 (7, 9
        // and 11 for goal 1) are the post, bar and corner rebounds that play a sound and vibrate.
        int goal = collisionGoal(0);
        switch (goal) {
            case 6:
            case 8:
            case 10:
                playSound(5);
                activateVibra(80);
                break;
            default:
                break;
        }
        if (goal < 0) {
            goal = collisionGoal(1);
            switch (goal) {
                case 7:
                case 9:
                case 11:
                    playSound(5);
                    activateVibra(80);
                    break;
                default:
                    break;
            }
        }
        // Code 3 is set only on the tick when x first passes ±2498560, because x_old must still be
        // inside; it replaces any goal result.
        if (x < -2498560) {
            if (x_old >= -2498560) {
                goal = 3;
            }
        } else if (x > 2498560 && x_old <= 2498560) {
            goal = 3;
        }
        // After a bounce the heading turns by 25 times vg and the spin keeps 409/1024 of itself;
        // otherwise the heading turns by vg and the spin keeps 950/1024.
        if (collision) {
            setAnguloDireccion(ay + (int) (vg * 25600L >> 10));
            vg = (int) ((vg + add_vg) * 409L >> 10);
            add_vg = (int) (add_vg * 409L >> 10);
            collision = false;
        } else {
            setAnguloDireccion(ay + vg);
            vg = (int) ((vg + add_vg) * 950L >> 10);
            add_vg = (int) (add_vg * 950L >> 10);
        }
        // The rolling advance is (dis + 300 * |vg|) * 3 >> 10, wrapped to 0–179; for example, dis
        // 20480 with vg 0 gives 61440 >> 10 = 60.
        int distanciaRecorrida = ((int) ((dis + (int) (Math.abs(vg) * 307200L >> 10)) * 3072L >> 10) >> 10) % 180;
        rotacion = (rotacion + distanciaRecorrida + 180) % 180;
        setRotation(rotacion);
        // The code is passed every tick, including -1 when no goal plane was crossed.
        encuentro.outside(goal);
        // These are saved last, so the next crossing tests compare against this tick's final
        // position, including any rebound corrections.
        x_old = x;
        y_old = y;
        z_old = z;
    }

    /**
     * Restarts the arc at the contact point, with the heading mirrored about a (new heading 2a -
     * ay) and the last step scaled by vel / 1024; for example, vel 102 keeps about a tenth. suelo
     * = -y keeps the ground at y = 0.
     */
    public void rebote(int x, int y, int z, int a, int vel) {
        setAnguloDireccion(-ay + a + a);
        voy = (int) ((long) disY * vel >> 10);
        vox = (int) ((long) disX * vel >> 10);
        t = 818; t2 = 0;
        suelo = -(py = y);
        this.y = y;
        this.x = px = x;
        this.z = pz = z;
        avx = avy = 0;
        collision = true;
    }

    /**
     * Works like rebote, with the mirrored heading turned further by o.
     */
    public void rebote_variacionAnguloX(int x, int y, int z, int a, int o, int vel) {
        setAnguloDireccion(-ay + a + a + o);
        voy = (int) ((long) disY * vel >> 10);
        vox = (int) ((long) disX * vel >> 10);
        t = 818; t2 = 0;
        suelo = -(py = y);
        this.y = y;
        this.x = px = x;
        this.z = pz = z;
        avx = avy = 0;
        collision = true;
    }

    /**
     * Rotates the last step's direction, taken as sine and cosine from disY/dis and disX/dis, by
     * -o and scales it by dis * vel / 1024, so o tilts the rebound up or down. dis must be
     * non-zero, or these divisions throw ArithmeticException.
     */
    public void rebote_variacionAnguloY(int x, int y, int z, int a, int o, int vel) {
        int sin = (int) (((long) disY << 10) / dis);
        int cos = (int) (((long) disX << 10) / dis);
        int sin2 = gameObject.sin(o), cos2 = gameObject.cos(o);
        vel = (int) ((long) dis * vel >> 10);
        voy = (int) ((long) (sin * cos2 - sin2 * cos >> 10) * vel >> 10);
        vox = (int) ((long) (cos * cos2 + sin * sin2 >> 10) * vel >> 10);
        // A negative vox means the rotation tipped the ball backward; its sign is flipped and ay
        // is negated, so with a = 0 the mirroring below keeps the incoming heading.
        if (vox < 0) {
            vox = -vox;
            ay = -ay;
        }
        t = 818; t2 = 0;
        suelo = -(py = y);
        this.y = y;
        this.x = px = x;
        this.z = pz = z;
        avx = avy = 0;
        // The heading is set after the possible flip of ay, so it uses the flipped value.
        setAnguloDireccion(-ay + a + a);
        collision = true;
    }

    /**
     * Combines the vertical turn by oy of rebote_variacionAnguloY with the horizontal turn ox of
     * rebote_variacionAnguloX; ox flips together with ay when vox comes out negative.
     */
    public void rebote_variacionAnguloXY(int x, int y, int z, int a, int ox, int oy, int vel) {
        int sin = (int) (((long) disY << 10) / dis);
        int cos = (int) (((long) disX << 10) / dis);
        int sin2 = gameObject.sin(oy), cos2 = gameObject.cos(oy);
        vel = (int) ((long) dis * vel >> 10);
        voy = (int) ((long) (sin * cos2 - sin2 * cos >> 10) * vel >> 10);
        vox = (int) ((long) (cos * cos2 + sin * sin2 >> 10) * vel >> 10);
        if (vox < 0) {
            vox = -vox;
            ay = -ay;
            ox = -ox;
        }
        t = 818; t2 = 0;
        suelo = -(py = y);
        this.y = y;
        this.x = px = x;
        this.z = pz = z;
        avx = avy = 0;
        setAnguloDireccion(-ay + a + a + ox);
        collision = true;
    }

    /**
     * Tests goal porteria (0 for the negative-z end, any other value for the positive end).
     * Returns -1 on the field side, 0 beyond the plane with no event, 1+porteria for out,
     * 4+porteria for a goal, and 6, 8 or 10 plus porteria for a post, bar or corner rebound, which
     * moves the ball.
     */
    public int collisionGoal(int porteria) {
        int goal = -1, zGoal, z1, z2, vel;
        switch (porteria) {
            default:
                zGoal = 4157440;
                // z1 means the ball is now beyond the plane and z2 that it was on the field side
                // last tick; both together mean it crossed this tick.
                z1 = z > zGoal ? 1 : 0;
                z2 = z_old <= zGoal ? 1 : 0;
                vel = 183296;
                break;
            case 0:
                zGoal = -4157440;
                z1 = z < zGoal ? 1 : 0;
                z2 = z_old >= zGoal ? 1 : 0;
                vel = -183296;
                break;
        }
        if (z1 != 0) {
            goal = 0;
            if (z2 != 0) {
                // Point where the ball crossed the goal line plane.
                int difZ = (z - z_old);
                // z1 and z2 put z and z_old on opposite sides, so difZ is non-zero. The fraction
                // (zGoal - z_old) / difZ interpolates x and y at the plane; for example, z_old 100
                // short and z 300 past gives a quarter of the travel.
                int x = (int) (((long) (zGoal - z_old) * (this.x - x_old)) / difZ);
                x += x_old;
                int y = (int) (((long) (zGoal - z_old) * (this.y - y_old)) / difZ);
                y += y_old;
                int c = 0;
                if (x > -334848 && x < 334848) {
                    c++;
                } else if (x < -384000 || x > 384000) {
                    c += 2;
                }
                if (y < 225280) {
                    c += 4;
                } else if (y > 274432) {
                    c += 8;
                }
                // A crossing in the same class as the previous tick's is decided by position
                // instead of rebounding again.
                boolean old_cond = c == old_c[porteria];
                old_c[porteria] = c;
                switch (c) {
                    // Inside the posts at bar height: the first contact rebounds off the bar,
                    // tilted by the distance from the bar so that a full 24576 band gives 183296.
                    case 1:
                        if (old_cond) {
                            if (y < 249856) {
                                inGoal = true;
                                collisionGoalIn(porteria);
                                goal = 4 + porteria;
                            } else {
                                collisionGoalOut(porteria);
                                goal = 1 + porteria;
                            }
                        } else {
                            rebote_variacionAnguloY(x, y, zGoal, 0, (int) ((long) (249856 - y) * 183296 / 24576), 1152);
                            goal = 8 + porteria;
                        }
                        break;
                    // Under the bar at a post: the first contact rebounds off the post, mirrored
                    // about ay - 92160 and turned by the distance from the post line, with the
                    // sign taken from vel for this end.
                    case 4:
                        if (old_cond) {
                            if (x > 0) {
                                if (x < 359424) {
                                    inGoal = true;
                                    collisionGoalIn(porteria);
                                    goal = 4 + porteria;
                                } else {
                                    collisionGoalOut(porteria);
                                    goal = 1 + porteria;
                                }
                            } else if (x > -359424) {
                                inGoal = true;
                                collisionGoalIn(porteria);
                                goal = 4 + porteria;
                            } else {
                                collisionGoalOut(porteria);
                                goal = 1 + porteria;
                            }
                        } else {
                            int distancia = x > 0 ? 359424 - x : -359424 - x;
                            rebote_variacionAnguloX(x, y, zGoal, ay - 92160, (int) ((long) distancia * vel / 24576), 1152);
                            goal = 6 + porteria;
                        }
                        break;
                    // Clearly inside the posts and under the bar: a goal, unless myPlayer has
                    // possession 2.
                    case 5:
                        if (myPlayer == null || myPlayer.possession != 2) {
                            inGoal = true;
                            collisionGoalIn(porteria);
                            goal = 4 + porteria;
                        }
                        break;
                    // At a post and the bar at once: cantidad adds 1 outside the post line and 2
                    // under the bar, giving 0 for a bar rebound, 3 for a post rebound, and 1 or 2
                    // for both.
                    case 0:
                        if (old_cond) {
                            if (y < 249856 && (x > 0 && x < 359424 || x <= 0 && x > -359424)) {
                                inGoal = true;
                                collisionGoalIn(porteria);
                                goal = 4 + porteria;
                            } else {
                                collisionGoalOut(porteria);
                                goal = 1 + porteria;
                            }
                        } else {
                            int cantidad = 0, distancia, altura;
                            if (x > 0) {
                                distancia = 359424 - x;
                                if (distancia < 0) {
                                    cantidad++;
                                }
                            } else {
                                distancia = -359424 - x;
                                if (distancia > 0) {
                                    cantidad++;
                                }
                            }
                            altura = 249856 - y;
                            if (altura > 0) {
                                cantidad += 2;
                            }
                            switch (cantidad) {
                                case 0:
                                    rebote_variacionAnguloY(x, y, zGoal, 0, (int) ((long) altura * 183296 / 24576), 1152);
                                    break;
                                case 1:
                                case 2:
                                    rebote_variacionAnguloXY(x, y, zGoal, ay - 92160, (int) ((long) distancia * vel / 24576), (int) ((long) altura * 183296 / 24576), 1152);
                                    break;
                                case 3:
                                    rebote_variacionAnguloX(x, y, zGoal, ay - 92160, (int) ((long) distancia * vel / 24576), 1152);
                                    break;
                            }
                            goal = 10 + porteria;
                        }
                        break;
                    // Clearly wide or clearly over the bar: out.
                    default:
                        collisionGoalOut(porteria);
                        goal = 1 + porteria;
                }
            } else {
                // The ball was already beyond the plane last tick, so it is kept inside or outside
                // the net; clearing old_c makes a later crossing start fresh.
                if (inGoal) {
                    collisionGoalIn(porteria);
                } else {
                    collisionGoalOut(porteria);
                }
                old_c[porteria] = -1;
            }
        } else {
            old_c[porteria] = -1;
            // z_old was beyond the plane and z is back on the field side, so the ball has left the
            // goal.
            if (z2 == 0) {
                inGoal = false;
            }
        }
        return goal;
    }

    /**
     * Keeps a scored ball inside the net: past a post line it rebounds off the side, above the bar
     * it is pushed down from 249856, and past the back at ±4341760 it rebounds off the back.
     */
    public void collisionGoalIn(int porteria) {
        if (x > 359424) {
            rebote(359424, y, z, 92160, 102);
        } else if (x < -359424) {
            rebote(-359424, y, z, 92160, 102);
        }
        if (y > 249856) {
            rebote_variacionAnguloXY(x, 249856, z, 92160, 180 * 1024, 180 * 1024, 10);
        }
        boolean goal = false;
        int zPos = 0;
        switch (porteria) {
            default:
                goal = z > 4341760;
                zPos = 4341760;
                break;
            case 0:
                goal = z < -4341760;
                zPos = -4341760;
                break;
        }
        if (goal) {
            rebote(x, y, zPos, 0, 102);
        }
    }

    /**
     * If the ball is now inside the net volume without having scored, x_old, y_old and z_old show
     * whether it came through a side, the top or the back, and it is rebounded out that way.
     */
    public void collisionGoalOut(int porteria) {
        boolean intGoal = false, oldInGoal = false;
        int zPos = 0;
        switch (porteria) {
            default:
                intGoal = z <= 4341760;
                oldInGoal = z_old > 4341760;
                zPos = 4341760;
                break;
            case 0:
                intGoal = z >= -4341760;
                oldInGoal = z_old < -4341760;
                zPos = -4341760;
                break;
        }
        // Inside the net volume: not past the back, no higher than the bar, and within the post
        // lines.
        if (intGoal && y <= 249856 && x >= -359424 && x <= 359424) {
            if (x_old > 359424) {
                rebote(359424, y, z, 92160, 102);
            } else if (x_old < -359424) {
                rebote(-359424, y, z, 92160, 102);
            }
            if (y_old >= 249856) {
                rebote_variacionAnguloXY(x, 249856, z, 92160, 180 * 1024, 180 * 1024, 1638);
            }
            if (oldInGoal) {
                rebote(x, y, zPos, 0, 102);
            }
        }
    }

    /**
     * Reads ay back after setAy, so the cached cos and sin follow whatever value setAy stored.
     */
    private void setAnguloDireccion(int a) {
        setAy(a);
        a = ay;
        anguloDireccion_cos = gameObject.cos(a);
        anguloDireccion_sin = gameObject.sin(a);
    }

    /**
     * Ignores pass; the ball counts as visible only while both it and its shadow are.
     */
    public boolean isVisible(int pass) {
        return visible && shadow_visible;
    }

    /**
     * Only the shadow is drawn here; it follows the ball's x and z, while its y is not touched.
     */
    public void renderWLayerObject(int layerId) {
        if (shadow_visible) {
            shadow.x = x;
            shadow.z = z;
            shadow.preRender(null);
            shadow.render();
        }
    }
}
