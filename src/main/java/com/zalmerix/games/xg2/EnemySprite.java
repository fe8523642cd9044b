package com.zalmerix.games.xg2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Enemy sprite. formationIndex stays -1 unless the constructor or a restore sets it.
 */
final class EnemySprite extends AnimatedSprite {
	public int  direction;
    public int	entryDelay;
	public int	formationIndex = -1;
    public int	route, step;
    public int	stepFrames;
	public boolean entering;
	public int	leader;
	
	public EnemySprite (final GameContext gameContext, final int formationIndex) {
		super(gameContext, 16, 32, 32, true);
		this.formationIndex = formationIndex;
	}
    
    @Override
    public void update() {
    	// Frame follows direction minus one, clamped at -1. For example, direction 3 gives frame 2,
    	// direction 0 gives -1, and direction -5 also gives -1.
    	frame = direction - 1;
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
    	// leader is not part of the saved state.
    	super.readState(in);
    	
    	entering = in.readBoolean();
    	entryDelay = in.readInt();
    	formationIndex = in.readInt();
    	route = in.readInt();
    	step = in.readInt();
    	stepFrames = in.readInt();
    	direction = in.readInt();
    	// variant and type are inherited fields, stored after this class's own fields.
    	variant = in.readInt();
    	type = in.readInt();
    }
    
    @Override
    public void writeState(final ObjectOutputStream out) throws IOException {
    	// The superclass state is written first, matching readState.
    	super.writeState(out);

    	out.writeBoolean(entering);
    	out.writeInt(entryDelay);
    	out.writeInt(formationIndex);
    	out.writeInt(route);
    	out.writeInt(step);
    	out.writeInt(stepFrames);
    	out.writeInt(direction);
    	out.writeInt(variant);
    	out.writeInt(type);
    }
}
