/*
 * Keeps a capped first-in, first-out list of JSON records in memory and rewrites the whole list
 * into the preferences after each change. Before init, save does nothing, so records live only in
 * memory. init then loads the stored records ahead of them and writes the merged list back.
 */
package net.zalvovan.m.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;

import net.zalvovan.m.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent FIFO of game log records that could not be sent. Pool threads add and the resend
 * timer takes, so every method is synchronized. The queue is kept as one JSON array in the
 * preferences LogManager.PREFS_NAME under LogManager.PREFS_KEY, and holds at most
 * Session.getMaxGameLogDataCount() records (the oldest go first). Records added before init are
 * kept in memory and saved by init.
 */
public class QueueFile {
	private static QueueFile instance = null;

	private final LinkedList<JSONObject> queue = new LinkedList<JSONObject>();
	private SharedPreferences preference = null;

	protected QueueFile() {
	}

	public static synchronized QueueFile getInstance() {
		if (instance == null) {
			instance = new QueueFile();
		}
		return instance;
	}

	/**
	 * Loads the saved records in front of any added so far. Only the first call has an effect.
	 */
	public synchronized void init(Context context) {
		// Preferences already set means init has run, so later contexts are ignored.
		if (preference != null) {
			return;
		}
		preference = context.getApplicationContext().getSharedPreferences(LogManager.PREFS_NAME, Context.MODE_PRIVATE);
		try {
			JSONArray saved = new JSONArray(preference.getString(LogManager.PREFS_KEY, "[]"));
			// Walking backwards with addFirst keeps the stored order ahead of earlier adds: stored
			// [a,b] with queued [c] gives [a,b,c].
			for (int i = saved.length() - 1; i >= 0; i--) {
				queue.addFirst(saved.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		save();
	}

	public synchronized int size() {
		return queue.size();
	}

	/**
	 * Takes the oldest record out of the queue and returns it; null when the queue is empty.
	 */
	public synchronized JSONObject peek() {
		JSONObject head = queue.poll();
		save();
		return head;
	}

	public synchronized void add(JSONObject record) {
		queue.addLast(record);
		// Trims from the front: with a cap of 3, adding a fourth record drops the oldest.
		while (queue.size() > Session.getMaxGameLogDataCount()) {
			queue.removeFirst();
		}
		save();
	}

	private void save() {
		if (preference != null) {
			// commit writes before returning, while the caller still holds the lock.
			preference.edit().putString(LogManager.PREFS_KEY, new JSONArray(queue).toString()).commit();
		}
	}
}
