package com.garbevan.riddles;

/**
 * One question of a game type; question is null when no question is left.
 */
public class Question {
	public long game_id = -1;
	public String question;
	public String answer;
}
