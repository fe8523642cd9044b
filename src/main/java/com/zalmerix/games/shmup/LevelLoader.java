package com.zalmerix.games.shmup;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a level definition from the raw resources.
 * <p>
 * A "path." line holds a path identifier, a start point "x,y" and a list of
 * movements. Each movement is a direction followed by a distance, i.e. w30.
 * <p>
 * The following ASCII strings are allowed for movements:<BR>
 * n - north 
 * nne	- north-north-east 
 * ne	- north-east 
 * ene	 - east-north-east 
 * e	- east
 * ese	- east-south-east
 * se	- south-east 
 * sse	- south-south-east 
 * s	- south 
 * ssw	- south-south-west 
 * sw	- south-west 
 * wsw - west-south-west 
 * w	- west 
 * wnw - west-north-west 
 * nw	- north-west 
 * nnw - north-north-west 
 * <p>
 * The "paths:", "shapes:", "delays:" and "power:" sections hold the values for
 * each enemy, read from the following lines while a line ends with a backslash.
 */
final class LevelLoader {
    
    /** The reader. */
    private BufferedReader reader = null;
    
    /** The reader col. */
    public int column = 0;
    
    /** The reader row. */
    public int lineIndex = -1;
    
    /** The paths. */
    public PathStep[][] paths;
    
    /** The path ids. */
    private int[] pathIds; 
    
    /** The delays. */
    private int[] delays; 
    
    /** The shapes. */
    private int[] shapes;
    
    /** The power values. */
    private int[] powers;
    
    /** The start point and move count of each path. */
    public PathInfo[] pathInfos;
    
    /** The game. */
    private GameContext game;
    
    /** The resources. */
    private Resources resources;
    
    /**
     * The Constructor.
     *
     * @param context the context
     */
    public LevelLoader(GameContext context) {
        game = context;
        resources = game.resources;
        
        // A level holds at most 48 enemies. There are 30 path ids, each with up to 49 movements
        // plus the end marker. All of these are allocated once and overwritten by each loadLevel.
        shapes = new int[48];
        delays = new int[48];
        pathIds = new int[48];
        powers = new int[48];
        
        paths = new PathStep[30][50];
    
        pathInfos = new PathInfo[30];
        
        for (int i = 0; i < 30; i++) {
            for (int q = 0; q < 50; q++) {
                paths[i][q] = new PathStep();
            }
        }
        
        for (int i = 0; i < 30; i++) {
            pathInfos[i] = new PathInfo();
        }
    }
 
    /**
     * Parses an identifier character: 0-9, a-z and A-Z map to 0-61, '-' to -1.
     *
     * @param dir the character
     * @return the int
     */
    private int parseId(final char dir) {
        int code = 0;

        if (dir >= '0' && dir <= '9') {
            // 48 is the code of '0'. Examples: '9' → 9, 'a' → 10, 'Z' → 61. Any other character
            // logs a warning and yields 0.
            code = (dir - 48);	
        } else if (dir >= 'a' && dir <= 'z') {
            code = (dir - 'a') + 10;
        } else if (dir >= 'A' && dir <= 'Z') {
            code = (dir - 'A') + (10 + 26);
        } else if (dir == '-') {
            code = -1;
        } else {
            Log.w(getClass().getName(), dir + " is not a valid path identifier");
        }
        
        return code;
    }
     
    /**
     * Parses the command for the current path.
     *
     * @param str the path string
     */
    private void parsePath(String str) {
        char[] string = str.toCharArray();
        // The path id is the sixth character, right after "path.", e.g. "path.a" is path 10.
        char idChar = str.charAt(5);

        final int pathNo = this.parseId(idChar);
        int startX = 0;
        int startY = 0;
        
        int count = 0;
        
        Pattern p;
        Matcher m;	
        
        // Get delimiters
        p = Pattern.compile("([+-]\\d{1,3}|\\d{1,3})\\,([+-]\\d{1,3}|\\d{1,3})");
        m = p.matcher(str);
        
        if (m.find()) {
            String tempStr = m.group();
            String[] numbers = tempStr.split(",");
            startX = Integer.parseInt(numbers[0].trim());
            startY = Integer.parseInt(numbers[1].trim());    
        } else {
            // A path line without a start point is skipped, and the earlier data for that id
            // stays.
            return;
        }

        p =  Pattern.compile("\\d{1,3}");
        // The scan starts at the colon after the start point, then moves to the first direction
        // letter.
        int pos = str.indexOf(':', m.end() - 1);
        while(!LevelLoader.isDirectionChar(string[pos])) pos++;

        // the distance is kept from the previous movement when none is found
        int dist = 0;
        while (pos < string.length) {
            int temp = 0;
            String dest = "";
            
            // Up to three consecutive direction letters form one direction name.
            for(int i=0; pos < string.length && isDirectionChar(string[pos]) && i < 3;
                    i++, pos++) {
                dest += string[pos];
            }
            
            if (dest.compareToIgnoreCase("n") == 0) temp = 0;
            else if (dest.compareToIgnoreCase("nne") == 0) temp = 1;
            else if (dest.compareToIgnoreCase("ne") == 0) temp = 2;
            else if (dest.compareToIgnoreCase("ene") == 0) temp = 3;
            else if (dest.compareToIgnoreCase("e") == 0) temp = 4;
            else if (dest.compareToIgnoreCase("ese") == 0) temp = 5;
            else if (dest.compareToIgnoreCase("se") == 0) temp = 6;
            else if (dest.compareToIgnoreCase("sse") == 0) temp = 7;
            else if (dest.compareToIgnoreCase("s") == 0) temp = 8;
            else if (dest.compareToIgnoreCase("ssw") == 0) temp = 9;
            else if (dest.compareToIgnoreCase("sw") == 0) temp = 10;
            else if (dest.compareToIgnoreCase("wsw") == 0) temp = 11;
            else if (dest.compareToIgnoreCase("w") == 0) temp = 12;
            else if (dest.compareToIgnoreCase("wnw") == 0) temp = 13;
            else if (dest.compareToIgnoreCase("nw") == 0) temp = 14;
            else if (dest.compareToIgnoreCase("nnw") == 0) temp = 15;
            else temp = -1;
            
            m = p.matcher(str.substring(pos));
   
            // Only digits right after the direction are its distance.
            if (m.lookingAt()) {
                dist = Integer.parseInt(m.group());
                // Skips the number plus one separator character. In "w30,s10", after "w" the
                // number "30" ends at 2, so the scan moves 3 characters on, to "s".
                pos = pos + m.end() + 1;
            } else {
                // No number follows: the previous distance is kept, and one separator is skipped.
                pos = pos + 1;
            }
            // Unknown direction names are stored as -1.
            this.paths[pathNo][count].direction = temp;
            this.paths[pathNo][count].distance = dist;
            
            count += 1;
        }
        
        // Add termination symbol
        this.paths[pathNo][count].direction = -1;
        this.paths[pathNo][count].distance = -1;
        
        this.pathInfos[pathNo].moveCount = count;
        this.pathInfos[pathNo].startX = startX;
        this.pathInfos[pathNo].startY = startY;
    }

    /**
     * Parses the continuation lines of a paths, shapes, delays or power section.
     *
     * @param str the string
     * @param mode the mode
     */
    private void parseLine(String str, int mode) {
        String string = str;
        
        // The header line carries no values. Lines are read for as long as the previous one ends
        // with a backslash. Each line holds up to 8 values, and lineIndex keeps counting across
        // lines, so the values fill enemy slots in order.
        while (string.charAt(string.length() - 1) == '\\') {
            this.column = 0;
            
            try {
                string = reader.readLine();
            } catch(IOException e) { }
            
            for (int i=0; i<8; i++) {
                this.lineIndex += 1;
                
                while(this.column < string.length() && string.charAt(this.column) == ' ') {
                    this.column += 1;
                }
                
                if (mode == 3) {
                    // Single-character values are read at position i, not at column, so they must
                    // sit in the first eight characters of the line.
                    int e = this.parseId(string.charAt(i));
                    this.shapes[this.lineIndex] = e;
                } else if (mode == 2) {
                    int e = this.parseId(string.charAt(i));
                    this.pathIds[this.lineIndex] = e;
                } else if (mode == 4) {
                    int e = -1;
                    try {
                        // A delay is a three-character number starting at column. A parse failure
                        // leaves -1.
                        e = Integer.parseInt(string.substring(this.column, this.column + 3));
                    } catch(Exception exp) {
                        if (this.delays != null && this.delays.length > 0 && this.lineIndex >= 0) {
                            this.delays[this.lineIndex] = -1;
                        }
                    } finally {
                        this.column = this.column + 3;
                    }
                    
                    if (this.delays != null && this.delays.length > 0 && this.lineIndex >= 0) {
                        this.delays[this.lineIndex] = e;
                    }
                } else if (mode == 5) {
                    final int e = this.parseId(string.charAt(i));
                    this.powers[this.lineIndex] = e;
                }
                
                // Stops early once column, or i for single-character values, reaches the end of
                // the line's values (a trailing backslash is none), so a line may hold fewer than 8.
                if (this.column == string.length() || mode != 4
                        && i + 1 >= string.length() - (string.endsWith("\\") ? 1 : 0)) {
                    break;
                }
            }
        }
    }
    
	/**
	 * @param charAt the character
	 * @return boolean
	 */
	private static boolean isDirectionChar(final char charAt) {
		// Only lowercase letters count, although parsePath compares direction names ignoring case.
		return (charAt == 'n' || charAt == 'e' || charAt == 's' || charAt == 'w');
	}

    /**
     * Returns the power up index for the given enemy index.
     *
     * @param index the index
     * @return the int
     */
    public final int powerOf(int index) {
        return powers[index]; 
    }

    /**
     * Returns the shape index for the given enemy index.
     *
     * @param index the index
     * @return the int
     */
    public final int shapeOf(int index) {
        return shapes[index]; 
    }

    /**
     * Returns the delay for the given enemy index.
     *
     * @param index the index
     * @return the int
     */
    public final int delayOf(int index) {
        return delays[index]; 
    }
    
    /**
     * Returns the path id for the given enemy index.
     *
     * @param index the index
     * @return the int
     */
    public final int pathOf(int index) {
        return pathIds[index];
    }
    
    /**
     * Get the path directions for a specific wave.
     *
     * @param wave the wave
     * @return the int
     */
    public final int cellDirection(int wave, int cell) {
        return paths[wave][cell].direction;
    }
    
    /**
     * Get the path distance for a specific wave.
     *
     * @param wave the wave
     * @return the int
     */
    public final int cellDistance(int wave, int cell) {
        return paths[wave][cell].distance;
    }
    
    /**
     * Drops the reader of the last loaded level.
     */
    public final void releaseReader() {
        // The stream itself was already closed at the end of loadLevel.
        reader = null;
    }
	
    /**
     * Places the enemy at the start point of its path, scaled to the screen.
     *
     * @param sprite the sprite
     */
    public final void scaleSprite(Enemy sprite) {
        int enemyPos = sprite.slot;	 
    	 
        // The start point is in 400 × 500 level units. Example: (200, 250) on a 480 × 800 screen
        // gives (240, 400), with integer division truncating.
        sprite.x = (game.screenWidth * pathInfos[pathIds[enemyPos]].startX) / 400;
        sprite.y = (game.screenHeight * pathInfos[pathIds[enemyPos]].startY) / 500;
    }
    
    /**
     * Loads and parses the level file for the given level number.
     *
     * @param levelNo the level no
     */
    public final void loadLevel(int levelNo) {
        column = 0;
        // Resets the parser cursor for every level.
        lineIndex = -1;
        
        // Any number outside 2..18 loads level1.
        int fileToLoad = R.raw.level1;
        if (levelNo == 2) {
            fileToLoad = R.raw.level2;
        } else if (levelNo == 3) {
            fileToLoad = R.raw.level3;
        } else if (levelNo == 4) {
            fileToLoad = R.raw.level4;
        } else if (levelNo == 5) {
            fileToLoad = R.raw.level5;
        } else if (levelNo == 6) {
            fileToLoad = R.raw.level6;
        } else if (levelNo == 7) {
            fileToLoad = R.raw.level7;
        } else if (levelNo == 8) {
            fileToLoad = R.raw.level8;
        } else if (levelNo == 9) {
            fileToLoad = R.raw.level9;
        } else if (levelNo == 10) {
            fileToLoad = R.raw.level10;
        } else if (levelNo == 11) {
            fileToLoad = R.raw.level11;
        } else if (levelNo == 12) {
            fileToLoad = R.raw.level12;
        } else if (levelNo == 13) {
            fileToLoad = R.raw.level13;
        } else if (levelNo == 14) {
            fileToLoad = R.raw.level14;
        } else if (levelNo == 15) {
            fileToLoad = R.raw.level15;
        } else if (levelNo == 16) {
            fileToLoad = R.raw.level16;
        } else if (levelNo == 17) {
            fileToLoad = R.raw.level17;
        } else if (levelNo == 18) {
            fileToLoad = R.raw.level18;
        }

        InputStream input = resources.openRawResource(fileToLoad);
        reader = new BufferedReader(new InputStreamReader(input));

        String line = "";
        
        try {
            while((line = reader.readLine()) != null) {
		// Lines with no known prefix are skipped. Continuation lines are read inside parseLine, so
		// this loop only sees headers and path lines.
		int mode = -1;
                
                if (line.startsWith("paths:")) {
                    mode = 2;
                } else if (line.startsWith("path.")) {
                    mode = 1;
                } else if (line.startsWith("delays:")) {
                    mode = 4;
                } else if (line.startsWith("shapes:")) {
                    mode = 3;
                } else if (line.startsWith("power:")) {
                    mode = 5;
                }
                
                // Each section starts filling from enemy 0, since the first increment makes it 0.
                lineIndex = -1;
                
                if (mode == 1) {
                    this.parsePath(line);
                } else if (mode == 3) {
                    this.parseLine(line, mode);
                } else if (mode == 2) {
                    this.parseLine(line, mode);
                } else if (mode == 4) {
                    this.parseLine(line, mode);
                } else if (mode == 5) {
                    this.parseLine(line, mode);
                }
            }
        } catch(IOException exp) {	
        } finally {
            // A read error ends parsing early and keeps whatever was already parsed.
            try {
                input.close();
            } catch(IOException e) { }
        }
        
        // Ask for garbage collector
        System.gc();	
    }
}
