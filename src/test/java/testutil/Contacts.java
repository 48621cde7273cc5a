/*
 * Fake contacts provider, installed under the ContactsContract authority so the app's queries
 * reach it. Every query returns all rows added with add, whatever the URI or selection. Display
 * name and number come from each row, and any other requested column gets the row's 1-based
 * position. Each cursor is kept in cursors so a test can check that it was closed.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's address book: phone rows of name and number. */
public class Contacts extends ContentProvider {
	private final List<String[]> mRows = new ArrayList<String[]>();
	/** The cursors handed out, to see that the app closes them. */
	public final List<Cursor> cursors = new ArrayList<Cursor>();

	public static Contacts install() {
		return Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
	}

	public Contacts add(String name, String number) {
		mRows.add(new String[] { name, number });
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The cursor has exactly the requested columns, so a null projection fails here.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < mRows.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				// For example, a projection of _ID, DISPLAY_NAME, NUMBER gives the second row 2,
				// its name and its number.
				if (projection[c].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
					row[c] = mRows.get(i)[0];
				else if (projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER))
					row[c] = mRows.get(i)[1];
				else
					row[c] = i + 1;
			}
			cursor.addRow(row);
		}
		cursors.add(cursor);
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
