/*
 * Reads one level's raw text resource into per-enemy tables of shape, path id, delay and power (48
 * slots each) and up to 30 movement paths of direction/distance steps. loadLevel classifies each
 * line by its prefix, sending "path." lines to parsePathLine and the "paths:", "shapes:",
 * "delays:" and "power:" headers to parseSection, which pulls the backslash-continued value lines
 * from the same shared reader. The getters and placeAtPathStart read the tables afterwards.
 */
package com.zalmerix.games.xg2;

import android.content.res.Resources;
import android.util.Log;

import com.zalmerix.games.shmup.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LevelLoader
{
	private static final int NUM_PATHS = 30;

	/**
	 * Includes the slot for the -1/-1 terminator, so a path holds at most 49 steps.
	 */
	private static final int NUM_PATH_STEPS = 50;
	private static final int NUM_ENEMIES = 48;

	private GameContext game;
	private Resources resources;
	private int[] shapes;
	private int[] delays;
	private int[] pathIds;
	private int[] powers;
	private BufferedReader reader = null;
	public PathInfo[] paths;
	public int cursor = 0;
	/**
	 * Table slot of the last value stored for the current header; -1 before the first, so the
	 * first value lands in slot 0.
	 */
	public int lineIndex = -1;
	public PathStep[][] steps;

	public LevelLoader(GameContext game)
	{
		this.game = game;
		this.resources = game.resources;
		shapes = new int[NUM_ENEMIES];
		delays = new int[NUM_ENEMIES];
		pathIds = new int[NUM_ENEMIES];
		powers = new int[NUM_ENEMIES];
		steps = new PathStep[NUM_PATHS][NUM_PATH_STEPS];
		paths = new PathInfo[NUM_PATHS];

		// All step and path objects are created once here; each load only overwrites their fields,
		// so slots a level leaves unused keep older values.
		for (int i = 0; i < NUM_PATHS; i++)
		{
			for (int j = 0; j < NUM_PATH_STEPS; j++)
				steps[i][j] = new PathStep();
		}

		for (int i = 0; i < NUM_PATHS; i++)
			paths[i] = new PathInfo();
	}

	/**
	 * Maps a one-character identifier to a number: '0'-'9' give 0-9, 'a'-'z' give 10-35 and
	 * 'A'-'Z' give 36-61, so 'c' is 12 and 'B' is 37. '-' gives -1, and any other character logs a
	 * warning and gives 0.
	 */
	private int charToIndex(char c)
	{
		int index;

		if (c >= 48 && c <= 57)
		{
			index = c - 48;
		}
		else if (c >= 97 && c <= 122)
		{ // a - z
			index = c - 97 + 10;
		}
		else if (c >= 65 && c <= 90)
		{ // A - Z
			index = c - 65 + 36;
		}
		else if ('-' == c)
		{
			index = -1;
		}
		else
		{
			index = 0; // default value in case it's not a recognized character
			Log.w(getClass().getName(), c + " is not a valid path identifier");
		}

		return index;
	}

	/**
	 * The character after "path." selects the path, the first x,y pair is the start offset, and
	 * after the next ':' come steps of direction letters with an optional distance, one separator
	 * character apart. For "path.a 10,-20: e30 sse5 n" path 10 gets offsets 10,-20 and steps
	 * (4,30), (7,5), (0,5), because a step without digits keeps the previous distance. A line
	 * without an offset pair changes nothing.
	 */
	private void parsePathLine(String line)
	{
		char[] chars = line.toCharArray();
		int offsetX, offsetY, direction, distance;
		int i;
		int j = 0;
		int k;
		String num;
		final int pathId = this.charToIndex(line.charAt(5));

		Pattern rxOffsets = Pattern.compile("([+-]\\d{1,3}|\\d{1,3})\\,([+-]\\d{1,3}|\\d{1,3})");
		Matcher matcher = rxOffsets.matcher(line);

		if (matcher.find())
		{
			String[] gp = matcher.group().split(",");

			offsetX = Integer.parseInt(gp[0].trim());
			offsetY = Integer.parseInt(gp[1].trim());

			distance = 0;
			direction = 0;
			rxOffsets = Pattern.compile("\\d{1,3}");

			// Scanning resumes at the ':' after the offset pair and skips ahead to the first
			// direction letter, so the line must contain both.
			i = line.indexOf(':', (matcher.end() - 1));

			while (false == this.isDirection(chars[i]))
			{
				i++;
			}

			while (i < chars.length)
			{
				num = "";
				k = 0;

				// Takes at most three lowercase direction letters as one token, so "sse" is read
				// whole; an empty or unmatched token becomes direction -1.
				while (i < chars.length && this.isDirection(chars[i]) && (k < 3))
				{
					num += chars[i];
					i++;
					k++;
				}

				// The 16 compass points are numbered clockwise from n = 0 in sixteenth turns, so e
				// = 4, s = 8 and w = 12.
				if (num.compareToIgnoreCase("n") == 0)
					direction = 0;
				else if (num.compareToIgnoreCase("nne") == 0)
					direction = 1;
				else if (num.compareToIgnoreCase("ne") == 0)
					direction = 2;
				else if (num.compareToIgnoreCase("ene") == 0)
					direction = 3;
				else if (num.compareToIgnoreCase("e") == 0)
					direction = 4;
				else if (num.compareToIgnoreCase("ese") == 0)
					direction = 5;
				else if (num.compareToIgnoreCase("se") == 0)
					direction = 6;
				else if (num.compareToIgnoreCase("sse") == 0)
					direction = 7;
				else if (num.compareToIgnoreCase("s") == 0)
					direction = 8;
				else if (num.compareToIgnoreCase("ssw") == 0)
					direction = 9;
				else if (num.compareToIgnoreCase("sw") == 0)
					direction = 10;
				else if (num.compareToIgnoreCase("wsw") == 0)
					direction = 11;
				else if (num.compareToIgnoreCase("w") == 0)
					direction = 12;
				else if (num.compareToIgnoreCase("wnw") == 0)
					direction = 13;
				else if (num.compareToIgnoreCase("nw") == 0)
					direction = 14;
				else if (num.compareToIgnoreCase("nnw") == 0)
					direction = 15;
				else
					direction = -1;

				matcher = rxOffsets.matcher(line.substring(i));

				// Only digits right after the direction count. matcher.end() is relative to the
				// substring, so this moves i past the number plus one separator character. With no
				// number the distance is kept and one separator is skipped.
				if (matcher.lookingAt())
				{
					distance = Integer.parseInt(matcher.group());
					i += matcher.end() + 1;
				}
				else
					i++;
				this.steps[pathId][j].direction = direction;
				this.steps[pathId][j].distance = distance;
				j++;
			}

			// The terminator goes in the slot after the last step, and stepCount records how many
			// steps come before it.
			this.steps[pathId][j].direction = -1;
			this.steps[pathId][j].distance = -1;
			this.paths[pathId].stepCount = j;
			this.paths[pathId].offsetX = offsetX;
			this.paths[pathId].offsetY = offsetY;
		}
	}

	private static boolean isDirection(char c)
	{
		return (c == 'n' || c == 'e' || c == 's' || c == 'w');
	}

	/**
	 * Values come only from the lines after the header: while the last line read ends in '\', the
	 * next line is read and up to eight values are taken from it into consecutive table slots
	 * through lineIndex. Section 2 fills path ids, 3 fills shapes and 5 fills powers, one
	 * character each; section 4 fills delays.
	 */
	private void parseSection(String line, int sectionNumber)
	{
		String tmp, num;
		tmp = line;
		int i;
		while (tmp.charAt(tmp.length() - 1) == '\\')
		{
			cursor = 0;

			try
			{
				// This advances the reader that loadLevel iterates, so its loop resumes after the
				// last continuation line.
				tmp = reader.readLine();
			}
			catch (IOException e)
			{
			}

			i = 0;

			do
			{
				lineIndex++;

				// ignore spaces
				while (cursor < tmp.length() && tmp.charAt(cursor) == ' ')
				{
					cursor++;
				}

				if (sectionNumber == 3)
					this.shapes[lineIndex] = this.charToIndex(tmp.charAt(i));
				else if (sectionNumber == 2)
					pathIds[lineIndex] = this.charToIndex(tmp.charAt(i));
				else if (sectionNumber == 4)
				{
					try
					{
						// Delays are fixed three-character fields after any spaces: "010 020"
						// stores 10 and 20, with cursor going 0, 3, 4, 7 and stopping at the
						// line's length. A field that fails to parse stores -1.
						num = tmp.substring(cursor, cursor + 3);
						this.delays[lineIndex] = Integer.parseInt(num);
					}
					catch (Exception ex)
					{
						this.delays[lineIndex] = -1; // invalid number.
					}
					finally
					{
						cursor += 3;
					}
				}
				else if (sectionNumber == 5)
					powers[lineIndex] = this.charToIndex(tmp.charAt(i));

				i++;
			}
			// Single-character values end at the line's end, before any trailing backslash.
			while (cursor != tmp.length() && i < 8 && (sectionNumber == 4
					|| i < tmp.length() - (tmp.endsWith("\\") ? 1 : 0)));
		}
	}

	public final int getPathId(int index)
	{
		return pathIds[index];
	}

	public final int getStepDirection(int i, int j)
	{
		return this.steps[i][j].direction;
	}

	public final void close()
	{
		reader = null;
	}

	public final void placeAtPathStart(EnemySprite enemy)
	{
		int formationIndex = enemy.formationIndex;

		// Offsets live on a 400 by 500 grid scaled to the screen, multiplying before dividing:
		// offsetX 200 on a 480-pixel width gives 480 * 200 / 400 = 240.
		enemy.x = game.width * paths[pathIds[formationIndex]].offsetX / 400;
		enemy.y = game.height * paths[pathIds[formationIndex]].offsetY / 500;
	}

	public final int getPower(int index)
	{
		return powers[index];
	}

	public final int getStepDistance(int i, int j)
	{
		return this.steps[i][j].distance;
	}

	public final int getDelay(int sequence)
	{
		return delays[sequence];
	}

	public final int getShape(int index)
	{
		return shapes[index];
	}

	public final void loadLevel(int level)
	{
		cursor = 0;
		lineIndex = -1;

		// Levels 2 to 18 pick their own resource; any other number, including 1, falls back to
		// level1.
		int levelId = R.raw.level1;

		if (level == 2)
			levelId = R.raw.level2;
		else if (level == 3)
			levelId = R.raw.level3;
		else if (level == 4)
			levelId = R.raw.level4;
		else if (level == 5)
			levelId = R.raw.level5;
		else if (level == 6)
			levelId = R.raw.level6;
		else if (level == 7)
			levelId = R.raw.level7;
		else if (level == 8)
			levelId = R.raw.level8;
		else if (level == 9)
			levelId = R.raw.level9;
		else if (level == 10)
			levelId = R.raw.level10;
		else if (level == 11)
			levelId = R.raw.level11;
		else if (level == 12)
			levelId = R.raw.level12;
		else if (level == 13)
			levelId = R.raw.level13;
		else if (level == 14)
			levelId = R.raw.level14;
		else if (level == 15)
			levelId = R.raw.level15;
		else if (level == 16)
			levelId = R.raw.level16;
		else if (level == 17)
			levelId = R.raw.level17;
		else if (level == 18)
			levelId = R.raw.level18;

		InputStream stream = resources.openRawResource(levelId);
		reader = new BufferedReader(new InputStreamReader(stream));

		try
		{
			String line;
			int sectionNumber;

			while ((line = reader.readLine()) != null)
			{
				sectionNumber = -1;

				if (line.startsWith("paths:"))
					sectionNumber = 2;
				else if (line.startsWith("path."))
					sectionNumber = 1;
				else if (line.startsWith("delays:"))
					sectionNumber = 4;
				else if (line.startsWith("shapes:"))
					sectionNumber = 3;
				else if (line.startsWith("power:"))
					sectionNumber = 5;

				lineIndex = -1;

				if (sectionNumber == 1)
					parsePathLine(line);
				else if (sectionNumber == 3)
					parseSection(line, sectionNumber);
				else if (sectionNumber == 2)
					parseSection(line, sectionNumber);
				else if (sectionNumber == 4)
					parseSection(line, sectionNumber);
				else if (sectionNumber == 5)
					parseSection(line, sectionNumber);
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException ex)
			{
			}
		}

		System.gc();
	}
}
