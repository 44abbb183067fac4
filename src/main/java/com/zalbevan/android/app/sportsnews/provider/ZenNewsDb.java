package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
	public static final String DB_FILE = "${_team?cap_first}News.db";
	/**
	 * Raising this runs the provider's onUpgrade. Every step other than 2 to 3 drops the table and
	 * all its rows.
	 */
	public static final int DB_VERSION = 6;

	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

	/**
	 * Contract for the RSS items table - RSS_ITEM.
	 * 
	 */
	public static final class RssItemTable implements BaseColumns {
		/** The table name of the underlying SQLite database table. */
		public static final String TABLE_NAME = "RSS_ITEM";

		/** Type of this table, used to construct the MIME type string. */
		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * rss items.
		 */
		public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/"
				+ MIME_ITEM;

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * rss item.
		 */
		public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/"
				+ MIME_ITEM;

		public static final String PATH_MULTIPLE = "rssitems";
		// the last path segment is the row limit of the query
		public static final String PATH_MULTIPLE_LIMIT = PATH_MULTIPLE
				+ "/limit/#";
		/**
		 * UriMatcher's "#" matches only a numeric segment, so "rssitems/42" selects row 42 while
		 * "rssitems/max" and "rssitems/min" match the paths below.
		 */
		public static final String PATH_SINGLE = PATH_MULTIPLE + "/#";
		public static final String PATH_MAX_INDEX = PATH_MULTIPLE + "/max";
		public static final String PATH_MIN_INDEX = PATH_MULTIPLE + "/min";

		/** The content:// style URL for all rss items */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);

		/**
		 * Used only as a change-notification target. Its last segment is the literal "#", not a
		 * real limit.
		 */
		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://"
				+ ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);

		public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://"
				+ ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);

		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://"
				+ ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);

		/**
		 * The default sort order for this table - reverse order of pub_date
		 * then title
		 */
		public static final String DEFAULT_SORT_ORDER = RssItemTable.PUB_DATE + " DESC, "
				+ RssItemTable.TITLE + " ASC";

		/**
		 * Combined with a row limit of 1, these give the row with the smallest or largest _ID.
		 */
		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

		/** column names for the table */
		public static final String TITLE = "TITLE";
		/**
		 * CREATE_SQL makes LINK NOT NULL and UNIQUE, and the provider's insert relies on this to
		 * return an existing row for a repeated link.
		 */
		public static final String LINK = "LINK";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String CREATOR = "CREATOR"; // for dc:creator tag in
														// RSS
		public static final String AUTHOR = "AUTHOR"; // for author tag
		public static final String CATEGORY = "CATEGORY";
		public static final String CONTENT = "CONTENT";

		public static final String IS_READ = "IS_READ";

		/**
		 * SQL statement required to construct this table.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
				+ "( " + _ID + " INTEGER PRIMARY KEY, " + TITLE
				+ " TEXT NOT NULL, " + LINK + " TEXT NOT NULL UNIQUE, "
				+ DESCRIPTION + " TEXT, " + PUB_DATE + " TEXT, " + CREATOR
				+ " TEXT, " + AUTHOR + " TEXT, " + CATEGORY + " TEXT, " + CONTENT + " TEXT, "
				+ IS_READ + " BOOLEAN " + ");";
	}
}
