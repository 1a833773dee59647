/*
 * Holds the question bank in a local SQLite table, filled from a tab-separated asset when the
 * database is first created, and hands out one question at a time in id order. open must run
 * before any query, because it creates the helper and the database handle that the counts and
 * lookups use; close releases them. Each game-type getter passes the last played id to getNext.
 * The caller moves forward by storing the returned game_id and passing it back next time.
 */
package com.garbevan.riddles;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The questions, created on first use from assets/questions.tsv (type, lang, question, answer);
 * within a game type and language the file order is the play order.
 */
public class DbAdapter {
	/**
	 * Raising DB_VERSION makes the helper call onUpgrade, which drops the table and reloads it
	 * from the asset.
	 */
	private static final String DB_NAME = "questions.db";
	private static final int DB_VERSION = 1;

	private final Context context;
	private DbHelper helper;
	private SQLiteDatabase db;

	public DbAdapter(Context context) {
		this.context = context;
	}

	public DbAdapter open() {
		helper = new DbHelper(context);
		db = helper.getReadableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	private static String langCode(Constant.Languages lang) {
		// Only Russian maps to ru, so English and NotDefined both read the en rows.
		return lang == Constant.Languages.Russian ? "ru" : "en";
	}

	public int GetTotalQuestionCount(Constant.gameType type, Constant.Languages lang) {
		return (int) DatabaseUtils.queryNumEntries(db, "questions", "type = ? AND lang = ?",
				new String[]{type.name(), langCode(lang)});
	}

	public Question getZagadki(long lastId, Constant.Languages lang) {
		return getNext(Constant.gameType.zagadki, lang, lastId);
	}

	public Question getRebusi(long lastId, Constant.Languages lang) {
		return getNext(Constant.gameType.rebusi, lang, lastId);
	}

	public Question getSharadi(long lastId, Constant.Languages lang) {
		return getNext(Constant.gameType.sharadi, lang, lastId);
	}

	public Question getCubraya(long lastId) {
		// This type is read only from the Russian rows, whatever language is selected.
		return getNext(Constant.gameType.cubraya, Constant.Languages.Russian, lastId);
	}

	/**
	 * The question after lastId; with none left, question stays null.
	 */
	private Question getNext(Constant.gameType type, Constant.Languages lang, long lastId) {
		// When no row matches, game_id stays -1 and question stays null, and that is how the end
		// of a game type shows.
		Question quest = new Question();
		// For rows with ids 3, 5 and 9 of a type and language, lastId 0 returns 3, lastId 5
		// returns 9, and lastId 9 returns nothing.
		try (Cursor c = db.rawQuery("SELECT id, question, answer FROM questions WHERE type = ? AND lang = ? AND id > ? ORDER BY id LIMIT 1",
				new String[]{type.name(), langCode(lang), String.valueOf(lastId)})) {
			if (c.moveToFirst()) {
				quest.game_id = c.getLong(0);
				quest.question = c.getString(1);
				quest.answer = c.getString(2);
			}
		}
		return quest;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		private final Context context;

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, lang TEXT NOT NULL, question TEXT NOT NULL, answer TEXT NOT NULL)");
			SQLiteStatement insert = db.compileStatement("INSERT INTO questions (type, lang, question, answer) VALUES (?, ?, ?, ?)");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("questions.tsv"), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// split drops trailing empty strings, so a line with an empty answer has only
					// three fields and is skipped along with blank and malformed lines.
					String[] fields = line.split("\t");
					if (fields.length != 4)
						continue;
					// Fields bind in file order to type, lang, question and answer; type must
					// match an enum name and lang must be ru or en for the queries to find the
					// row.
					insert.bindAllArgsAsStrings(fields);
					insert.executeInsert();
				}
			} catch (IOException e) {
				// An exception from onCreate rolls back the helper's creation transaction, so no
				// half-filled table remains and the next open tries again.
				throw new IllegalStateException("questions.tsv", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS questions");
			onCreate(db);
		}
	}
}
