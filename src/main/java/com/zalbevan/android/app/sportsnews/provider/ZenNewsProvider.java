/*
 * Serves the RSS_ITEM SQLite table to other components through content URIs. A static matcher
 * turns each URI into a type code, and query, insert, update, delete and getType switch on it to
 * pick the id filter, row limit and order. All of them use the static mDb, which only onCreate
 * sets, so onCreate must run first. Inserts are deduplicated by link through findArticleByLink.
 * Changes are reported through notifyQueryUris, and query cursors watch their own URI.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

public class ZenNewsProvider extends ContentProvider {
	/**
	 * The matcher patterns below and the RssItemTable content URIs are both built from this value,
	 * so they always agree.
	 */
	public static final String AUTHORITY = "com.zalbevan.android.app.nba.pacersnews.provider";

	private static final String TAG = ZenNewsProvider.class.getSimpleName();

	/**
	 * Any unregistered URI yields NO_MATCH, which every switch sends to its default branch, and
	 * that branch throws.
	 */
	private static UriMatcher URI_MATCHER = null;

	private static final int TYPE_RSSITEM_MULTI = 0;
	private static final int TYPE_RSSITEM_SINGLE = 1;
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int TYPE_RSSITEM_MIN = 3;
	private static final int TYPE_RSSITEM_MAX = 4;

	static {
		// The '#' in the single-item and limit patterns matches digits only, so rssitems/min and
		// rssitems/max reach their own codes.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE,
				TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_SINGLE,
				TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE_LIMIT,
				TYPE_RSSITEM_MULTI_LIMIT);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MIN_INDEX,
				TYPE_RSSITEM_MIN);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MAX_INDEX,
				TYPE_RSSITEM_MAX);
	}

	/**
	 * Set only in onCreate.
	 */
	public static SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		return mDb != null;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;

		// Collection URIs report the dir MIME type. Single, min and max return at most one row, so
		// they report the item type.
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
			type = RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		case TYPE_RSSITEM_SINGLE:
		case TYPE_RSSITEM_MIN:
		case TYPE_RSSITEM_MAX:
			type = RssItemTable.MIME_TYPE_SINGLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy = null;
		String limit = null;

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			qb.setTables(RssItemTable.TABLE_NAME);

			orderBy = RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_SINGLE:
			qb.setTables(RssItemTable.TABLE_NAME);
			// For rssitems/5, segment 1 is "5", giving the filter _ID = 5.
			qb.appendWhere(RssItemTable._ID + " = "
					+ uri.getPathSegments().get(1));

			orderBy = RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_MULTI_LIMIT:
			qb.setTables(RssItemTable.TABLE_NAME);

			// For rssitems/limit/20 the segments are rssitems, limit and 20, so index 2 gives the
			// limit "20".
			limit = uri.getPathSegments().get(2);

			if (Config.DEBUG) {
				Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			}

			orderBy = RssItemTable.DEFAULT_SORT_ORDER;

			break;
		case TYPE_RSSITEM_MIN:
			qb.setTables(RssItemTable.TABLE_NAME);

			// Sorting by _ID ascending and keeping one row returns the smallest id. The max branch
			// does the same in descending order.
			limit = "1";
			orderBy = RssItemTable.SORT_ORDER_ID_ASC;

			break;
		case TYPE_RSSITEM_MAX:
			qb.setTables(RssItemTable.TABLE_NAME);

			limit = "1";
			orderBy = RssItemTable.SORT_ORDER_ID_DESC;

			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// define the sort order
		if (!TextUtils.isEmpty(sortOrder)) {
			// A non-empty caller order replaces the default for every URI type, min and max
			// included.
			orderBy = sortOrder;
		}

		Cursor c = qb
				.query(mDb, projection, selection, selectionArgs, null, null,
						orderBy, limit);

		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Insert a new rss item in the database. If an item with the same link
	 * already exists, the uri of that item is returned instead.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Starts at 0, so an empty or missing link skips both the lookup and the insert, and the
		// method returns null.
		long ret = 0;
		ContentValues cv = null;

		if (initialValues == null) {
			cv = new ContentValues();
		} else {
			cv = new ContentValues(initialValues);
		}

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			final String link = cv.getAsString(RssItemTable.LINK);

			if (!TextUtils.isEmpty(link)) {
				// Gives the existing row's id, or -1 when the link is new.
				ret = findArticleByLink(link);
			}

			if (ret < 0) {
				// Only new links get here, so listeners are told only when a row is added. If the
				// insert fails, ret becomes -1.
				ret = mDb.insert(RssItemTable.TABLE_NAME, "", cv);
				notifyQueryUris();
			}

			Uri rssUri = RssItemTable.CONTENT_URI;

			if (ret > 0) {
				rssUri = ContentUris.withAppendedId(rssUri, ret);
			} else {
				rssUri = null;
			}

			return rssUri;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues initialValues, String selection,
			String[] selectionArgs) {
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.update(RssItemTable.TABLE_NAME, initialValues,
					selection, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			// Builds "_ID=5 AND (selection)", so a caller's selection can only narrow the single
			// row.
			StringBuilder sb = new StringBuilder(RssItemTable._ID);
			sb.append("=");
			sb.append(uri.getPathSegments().get(1));
			if (!TextUtils.isEmpty(selection)) {
				sb.append(" AND (");
				sb.append(selection);
				sb.append(")");
			}

			count = mDb.update(RssItemTable.TABLE_NAME, initialValues,
					sb.toString(), selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Notifies even when no row changed.
		notifyQueryUris();

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.delete(RssItemTable.TABLE_NAME, selection, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			// Uses the same id-plus-selection filter as update.
			StringBuilder sb = new StringBuilder(RssItemTable._ID);
			sb.append("=");
			sb.append(uri.getPathSegments().get(1));

			if (!TextUtils.isEmpty(selection)) {
				sb.append(" AND (");
				sb.append(selection);
				sb.append(")");
			}

			count = mDb.delete(RssItemTable.TABLE_NAME, sb.toString(),
					selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		notifyQueryUris();

		return count;
	}

	/**
	 * Matches LINK exactly, escaping the link into a quoted SQL literal, and returns the first _ID
	 * found or -1. Because LINK is UNIQUE, at most one row can match.
	 */
	private long findArticleByLink(String link) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(RssItemTable.TABLE_NAME);

		long ret = -1;

		qb.appendWhere(RssItemTable.LINK + " = ");
		qb.appendWhereEscapeString(link);
		final Cursor cursor = qb.query(mDb, new String[] { RssItemTable._ID },
				null, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getLong(cursor
						.getColumnIndex(RssItemTable._ID));
			}

			cursor.close();
		}

		return ret;
	}

	private void notifyQueryUris() {
		ContentResolver cr = getContext().getContentResolver();
		// Only the collection and limit URIs are notified.
		cr.notifyChange(RssItemTable.CONTENT_URI, null);
		cr.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
	}

	/**
	 * Opens DB_FILE at DB_VERSION, creating RSS_ITEM on first use.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			if (Config.INFO) {
				Log.i(TAG, "[DatabaseHelper.onCreate()]");
			}

			db.execSQL(RssItemTable.CREATE_SQL);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldV, final int newV) {
			// Only the 2-to-3 step keeps the table and just deletes its rows. Any other upgrade,
			// such as 5 to 6, drops and recreates the table, losing every stored item.
			if (newV == 3 && oldV == 2) { // 2 -> 3 only purge table rows
				db.execSQL("DELETE FROM " + RssItemTable.TABLE_NAME);

				if (Config.INFO) {
					Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + RssItemTable.TABLE_NAME);
				}
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + RssItemTable.TABLE_NAME);

				onCreate(db);

				if (Config.INFO) {
					Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + RssItemTable.TABLE_NAME);
				}
			}
		}
	}
}
