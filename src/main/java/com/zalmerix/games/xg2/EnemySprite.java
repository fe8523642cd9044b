package com.zalmerix.games.xg2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Enemy sprite. formationIndex stays -1 unless the constructor or a restore sets it.
 */
final class EnemySprite extends AnimatedSprite {
	public int  lifetime;
    public int	hitPoints;
	public int	formationIndex = -1;
    public int	targetX, targetY;
    public int	speed;
	public boolean visible2;
	public int	delay;
	
	public EnemySprite (final GameContext gameContext, final int formationIndex) {
		super(gameContext, 16, 32, 32, true);
		this.formationIndex = formationIndex;
	}
    
    @Override
    public void update() {
    	// Frame follows lifetime minus one, clamped at -1. For example, lifetime 3 gives frame 2,
    	// lifetime 0 gives -1, and lifetime -5 also gives -1.
    	frame = lifetime - 1;
    	if (frame < 0)
    		frame = -1;
        super.update();
    }
    
    /*--------------------------------------------------
     * Methods used for saving and restoring the state
     *--------------------------------------------------*/
    
    @Override
    public void readState(final ObjectInputStream in) throws IOException {
    	// Reads must follow writeState exactly: superclass fields first, then the same order.
    	// delay is not part of the saved state.
    	super.readState(in);
    	
    	visible2 = in.readBoolean();
    	hitPoints = in.readInt();
    	formationIndex = in.readInt();
    	targetX = in.readInt();
    	targetY = in.readInt();
    	speed = in.readInt();
    	lifetime = in.readInt();
    	// variant and type are inherited fields, stored after this class's own fields.
    	variant = in.readInt();
    	type = in.readInt();
    }
    
    @Override
    public void writeState(final ObjectOutputStream out) throws IOException {
    	// The superclass state is written first, matching readState.
    	super.writeState(out);

    	out.writeBoolean(visible2);
    	out.writeInt(hitPoints);
    	out.writeInt(formationIndex);
    	out.writeInt(targetX);
    	out.writeInt(targetY);
    	out.writeInt(speed);
    	out.writeInt(lifetime);
    	out.writeInt(variant);
    	out.writeInt(type);
    }
}
