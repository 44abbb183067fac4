/*
 * Tests drive the provider only through the application's ContentResolver under Robolectric, so
 * every call reaches it by its authority and URI matching, not by direct method calls. The insert
 * helper builds a row from title, link and date. The query helper reduces a cursor to its titles
 * in cursor order, so assertions compare plain lists. Tests assume an empty table at their start,
 * since the first insert in a test is expected to get id 1.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each operation of the provider, through the ContentResolver of the host that starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	private Uri insert(String title, String link, String pubDate) {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		// Returns the provider's URI for the stored row, or null when the row is refused, as the
		// missing-link case shows.
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/** The titles of the rows that the query gives, in order. */
	private List<String> query(Uri uri, String selection, String[] args, String sortOrder) {
		List<String> titles = new ArrayList<>();
		// A null projection asks for all columns, so the TITLE lookup below succeeds. The try
		// block closes the cursor even when an assertion fails.
		try (Cursor cursor = resolver.query(uri, null, selection, args, sortOrder)) {
			while (cursor.moveToNext()) {
				titles.add(cursor.getString(cursor.getColumnIndexOrThrow(RssItemTable.TITLE)));
			}
		}
		return titles;
	}

	@Test
	public void startOpensTheDatabaseFileAndStoresAnItem() {
		Uri uri = insert("Win", "http://a/1", "2024-01-01");

		// The first row in an empty table gets id 1, and its URI is the table path with that id
		// appended.
		assertEquals(Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/1"), uri);
		assertEquals(List.of("Win"), query(RssItemTable.CONTENT_URI, null, null, null));
		// Opening the file directly shows the row reached disk and that the schema version is the
		// provider's DB_VERSION.
		File file = context.getDatabasePath(ZenNewsDb.DB_FILE);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
			assertEquals(1, DatabaseUtils.queryNumEntries(db, RssItemTable.TABLE_NAME));
		}
	}

	@Test
	public void storeKeepsOneRowPerLinkAndNeedsALink() {
		Uri first = insert("Win", "http://a/1", "2024-01-01");

		// A second insert with the same link returns the first row's URI. The later check shows
		// the original title "Win" is kept, not replaced.
		assertEquals(first, insert("Win again", "http://a/1", "2024-01-02"));
		ContentValues noLink = new ContentValues();
		noLink.put(RssItemTable.TITLE, "No link");
		// A row without a link is refused with null and nothing is stored.
		assertNull(resolver.insert(RssItemTable.CONTENT_URI, noLink));
		assertEquals(List.of("Win"), query(RssItemTable.CONTENT_URI, null, null, null));
		// Inserting into a single-item URI is rejected with an exception rather than a null
		// result.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(first, noLink));
		ContentValues withCategory = new ContentValues();
		withCategory.put(RssItemTable.TITLE, "Trade");
		withCategory.put(RssItemTable.LINK, "http://a/2");
		withCategory.put(RssItemTable.CATEGORY, "NBA");
		// The refused inserts used up no id, so the next stored row gets id 2. A category value is
		// accepted.
		assertEquals(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 2),
				resolver.insert(RssItemTable.CONTENT_URI, withCategory));
	}

	@Test
	public void listOrdersByDateThenTitleAndHonoursLimitAndSortOrder() {
		insert("B", "http://a/b", "2024-01-02");
		insert("Old", "http://a/old", "2024-01-01");
		insert("A", "http://a/a", "2024-01-02");

		// Default order is newest date first, then title ascending within a date. A and B share
		// 2024-01-02, so they come before Old.
		assertEquals(List.of("A", "B", "Old"), query(RssItemTable.CONTENT_URI, null, null, null));
		// The limit/2 path keeps the first two rows of the default order.
		assertEquals(List.of("A", "B"),
				query(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"), null, null, null));
		// The selection drops A, and an explicit sort order replaces the default. TITLE DESC puts
		// Old before B.
		assertEquals(List.of("Old", "B"), query(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " <> ?",
				new String[] { "A" }, RssItemTable.TITLE + " DESC"));
		Cursor projected = resolver.query(RssItemTable.CONTENT_URI, new String[] { RssItemTable.LINK },
				null, null, null);
		// A projection is honoured, giving only the LINK column.
		assertEquals(1, projected.getColumnCount());
		projected.close();
	}

	@Test
	public void readOneGivesThatRowOrNone() {
		insert("A", "http://a/a", "2024-01-01");
		Uri second = insert("B", "http://a/b", "2024-01-02");

		assertEquals(List.of("B"), query(second, null, null, null));
		// An id with no row gives an empty cursor, not an error.
		assertEquals(List.of(), query(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 99), null, null, null));
	}

	@Test
	public void minAndMaxGiveTheSmallestAndLargestId() {
		// On an empty table, min and max give no rows.
		assertEquals(List.of(), query(RssItemTable.CONTENT_MIN_INDEX_URI, null, null, null));
		assertEquals(List.of(), query(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, null));
		insert("First", "http://a/1", "2024-01-03");
		insert("Second", "http://a/2", "2024-01-01");
		insert("Third", "http://a/3", "2024-01-02");

		// Min and max go by id, not date. First has the latest date but id 1, and Third has id 3.
		assertEquals(List.of("First"), query(RssItemTable.CONTENT_MIN_INDEX_URI, null, null, null));
		assertEquals(List.of("Third"), query(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, null));
	}

	@Test
	public void updateBySelectionAndByIdWithoutWidening() {
		insert("A", "http://a/a", "2024-01-01");
		Uri b = insert("B", "http://a/b", "2024-01-01");
		insert("C", "http://a/c", "2024-01-02");
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, 1);
		read.put(RssItemTable.CATEGORY, "NBA");

		// Only A and B carry 2024-01-01, so two rows change.
		assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.PUB_DATE + " = ?",
				new String[] { "2024-01-01" }));
		ContentValues renamed = new ContentValues();
		renamed.put(RssItemTable.TITLE, "Z");
		// On an item URI the id still limits the update, even with a selection that matches every
		// row, so only B is renamed.
		assertEquals(1, resolver.update(b, renamed, RssItemTable.IS_READ + " = 1 OR 1 = 1", null));
		// C, dated 2024-01-02, comes first. A and Z share 2024-01-01 and follow in title order.
		assertEquals(List.of("C", "A", "Z"), query(RssItemTable.CONTENT_URI, null, null, null));
		assertEquals(List.of("A", "Z"), query(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = 1", null, null));
	}

	@Test
	public void deleteBySelectionAndByIdWithoutWidening() {
		insert("A", "http://a/a", "2024-01-01");
		Uri b = insert("B", "http://a/b", "2024-01-01");
		insert("C", "http://a/c", "2024-01-02");
		insert("D", "http://a/d", "2024-01-03");

		// Only B is deleted, even though the selection matches A and also every row.
		assertEquals(1, resolver.delete(b, RssItemTable.TITLE + " = ? OR 1 = 1", new String[] { "A" }));
		// A and C are the rows left with a date before 2024-01-03.
		assertEquals(2, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.PUB_DATE + " < ?",
				new String[] { "2024-01-03" }));
		assertEquals(List.of("D"), query(RssItemTable.CONTENT_URI, null, null, null));
	}

	@Test
	public void typesOfEachUriForm() {
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
				resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE,
				resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 3)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
		Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "unknown");
		// A path the provider does not match is rejected by getType and by query alike.
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
	}

	@Test
	public void upgradeDropsAndRebuildsAnOlderDatabase() {
		File file = context.getDatabasePath(ZenNewsDb.DB_FILE);
		file.getParentFile().mkdirs();
		// An older database is built by hand, one version below DB_VERSION, with a stale row, so
		// that the provider's next open must upgrade it.
		try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
			old.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT)");
			old.execSQL("INSERT INTO RSS_ITEM (TITLE) VALUES ('stale')");
			old.setVersion(ZenNewsDb.DB_VERSION - 1);
		}

		// The empty result shows the stale row is gone after the upgrade.
		assertEquals(List.of(), query(RssItemTable.CONTENT_URI, null, null, null));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
		}
	}

	@Test
	public void insertUpdateAndDeleteNotifyObserversAndCursorsWatchTheirUri() {
		Uri item = insert("A", "http://a/a", "2024-01-01");
		List<Uri> changes = new ArrayList<>();
		// Descendants are watched, so changes reported on CONTENT_LIMIT_URI arrive here as well.
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});

		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, 1);
		// Each write reports exactly these two URIs, in this order. Updates and deletes on a
		// single item report them too, not the item's own URI.
		List<Uri> notified = List.of(RssItemTable.CONTENT_URI, RssItemTable.CONTENT_LIMIT_URI);
		insert("B", "http://a/b", "2024-01-02");
		assertEquals(notified, changes);
		changes.clear();
		resolver.update(item, read, null, null);
		assertEquals(notified, changes);
		changes.clear();
		resolver.delete(item, null, null);
		assertEquals(notified, changes);
		Cursor cursor = resolver.query(item, null, null, null, null);
		// A query's cursor watches the exact URI it was queried with.
		assertEquals(item, cursor.getNotificationUri());
		cursor.close();
	}
}
