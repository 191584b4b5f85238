/*
 * Keeps a static in-memory list of phone rows and serves it as a ContentProvider, so code that
 * reads the phone's contacts sees exactly the rows the run added. add appends a row, and onCreate
 * empties the list. query copies every row into a new MatrixCursor, in the order added, and
 * ignores the uri, projection, selection and sort order. Insert, update and delete change nothing.
 */
package tw.com.valvalor.bbma9;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts (ContactsContract) for the start and the tests: the phone numbers the run adds, as the
 * phone's contacts app would keep them. App.launch installs it empty; a step adds one:
 * "tw.com.valvalor.bbma9.Contacts add Zoe 2 010-5555-0000" (type 2 = Phone.TYPE_MOBILE, 1 home, 3 work).
 */
public final class Contacts extends ContentProvider {
	private static final List<Object[]> PHONES = new ArrayList<>();

	public static void add(String name, int type, String number) {
		// The array's order must match the cursor's columns in query: number, name, type, then a
		// photo id that is always null.
		PHONES.add(new Object[] {number, name, type, null});
	}

	static void clear() {
		PHONES.clear();
	}

	@Override
	public boolean onCreate() {
		clear();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE, Phone.PHOTO_ID});
		PHONES.forEach(c::addRow);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
