/*
 * Creates and seeds the local SQLite database for a wedding planner. When wedding.db does not
 * exist yet, SQLiteOpenHelper calls onCreate, which builds nine tables from the CREATE strings and
 * then calls fillData. fillData inserts one wedding row dated six months ahead. It then reads
 * budget groups, budget items and dated to-do entries from XML assets for the language named by
 * the language string resource. Last, it fills the person type, side and role lookup tables with
 * fixed ids taken from the public constants. Each insert helper compiles its INSERT statement and
 * binds SQL NULL for every null argument.
 */
package ru.altarel.wedding;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the Context from the constructor, which the seeding code needs for string resources and
 * assets; the schema and SQL text live in per-instance final fields.
 */
public class WeddingDbHelper extends SQLiteOpenHelper{

	/**
	 * Log tag for every message written by onCreate, fillData and the two XML importers.
	 */
	static final String DEBUG_NAME = "i am little oracle data base";
	
	/**
	 * Passed to SQLiteOpenHelper: a fresh install triggers onCreate, and a stored database with a
	 * lower number triggers onUpgrade.
	 */
	private static final int DB_VER = 1;
	private static final String DB_NAME = "wedding.db";
	
	/**
	 * The SQL names of the two budget tables read BUGDETE_GROUP and BUGDETE_ITEM, which differ
	 * from the field names, so any SQL written against them has to use these strings as they
	 * stand.
	 */
	final String ALL_WEDDING_TABLE = "ALL_WEDDING";
	final String BUDGETE_GROUP_TABLE = "BUGDETE_GROUP";
	final String BUDGETE_ITEM_TABLE = "BUGDETE_ITEM";
	final String ALL_PERSON_TABLE = "ALL_PERSON";
		final String PERSON_TYPE_TABLE = "PERSON_TYPE";
		final String PERSON_SIDE_TABLE = "PERSON_SIDE";
		final String PERSON_ROLE_TABLE = "PERSON_ROLE";
	final String ALL_DOING_TABLE = "ALL_DOING";
	final String ALL_ROUTINE_TABLE = "ALL_ROUTINE"; 
	/**
	 * Guests and helpers share the ALL_PERSON table; the type column, holding a PERSON_TYPE id,
	 * tells them apart.
	 */
	final String GUEST_PERSON_TABLE = "ALL_PERSON";
	final String HELPER_PERSON_TABLE = "ALL_PERSON";
		
	/**
	 * Single wedding row; wedding_date holds Unix time in seconds, because fillData divides
	 * milliseconds by 1000 before binding.
	 */
	private final String CREATE_ALL_WEDDING_TABLE = "" +
				"CREATE TABLE "+ALL_WEDDING_TABLE+" " +
				"(" +
				"_id \t\t    INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" wedding_date INTEGER" +
				")";
	
	/**
	 * Every flag column in this schema (deleted, is_done, inv_send, inv_aprove, is_child) is TEXT,
	 * and the seed data writes "F" into deleted and is_done.
	 */
	private final String CREATE_BUDGETE_GROUP_TABLE = "" +
			"CREATE TABLE "+BUDGETE_GROUP_TABLE+" " +
			"(" +
			"_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, " +
			" group_name TEXT, " +
			" deleted \tTEXT" +
			")";
	
	/**
	 * group_id matches a BUGDETE_GROUP _id by value only; no foreign key is declared, so SQLite
	 * does not check it. Both costs stay NULL in the seeded rows.
	 */
	private final String CREATE_BUDGETE_ITEM_TABLE = "" +
			"CREATE TABLE "+BUDGETE_ITEM_TABLE+" " +
			"(" +
			"_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, " +
			" item_name   TEXT, " +
			" group_id  \tINTEGER, " +
			" real_cost \tREAL, " +
			" approx_cost REAL, " +
			" deleted \tTEXT" +
			")";
	
	/**
	 * One table for both person kinds: guest rows fill side and the invitation and child flags,
	 * helper rows fill role and service_price, and the columns a kind does not use are left NULL.
	 * lower_name holds a lowercased copy of name.
	 */
	private final String CREATE_ALL_PERSON_TABLE = "" +
			"CREATE TABLE "+ALL_PERSON_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT, " +
			" lower_name    TEXT, " +
			" type          INTEGER, " +
			" phone         TEXT, " +
			" side          INTEGER, " +
			" role          INTEGER, " +
			" pos           TEXT, " +
			" service_price REAL, " +
			" inv_send      TEXT, " +
			" inv_aprove    TEXT, " +
			" is_child      TEXT, " +
			" deleted       TEXT" +
			")";
	
	/**
	 * PERSON_TYPE, PERSON_SIDE and PERSON_ROLE are id-to-name lookups filled in fillData with
	 * explicit ids equal to the PERSON_* constants, so the integers stored in ALL_PERSON resolve
	 * to localized names.
	 */
	private final String CREATE_PERSON_TYPE_TABLE = "" +
			"CREATE TABLE "+PERSON_TYPE_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT" +
			")";
	
	private final String CREATE_PERSON_SIDE_TABLE = "" +
			"CREATE TABLE "+PERSON_SIDE_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT" +
			")";
	
	private final String CREATE_PERSON_ROLE_TABLE = "" +
			"CREATE TABLE "+PERSON_ROLE_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT" +
			")";
	
	
	/**
	 * To-do entries with begin and end dates in Unix seconds and an optional person_id; fillDoing
	 * seeds them with equal begin and end dates.
	 */
	private final String CREATE_ALL_DOING_TABLE = "" +
			"CREATE TABLE "+ALL_DOING_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT, " +
			"begin_date\t  INTEGER, " +
			"end_date\t  INTEGER, " +
			"description\t  TEXT, " +
			"person_id \t  INTEGER, " +
			"is_done\t\t  TEXT, " +
			"deleted \t  TEXT" +
			")";
	
	/**
	 * Timed entries with a single INTEGER time; fillData seeds no rows here.
	 */
	private final String CREATE_ALL_ROUTINE_TABLE = "" +
			"CREATE TABLE "+ALL_ROUTINE_TABLE+" " +
			"(" +
			"_id \t      INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name          TEXT, " +
			"time    \t  INTEGER, " +
			"description\t  TEXT, " +
			"person_id \t  INTEGER, " +
			"deleted \t  TEXT" +
			")";
	
	
	private final String DROP_ALL_WEDDING_TABLE = "DROP TABLE IF EXISTS "+ALL_WEDDING_TABLE;
	private final String DROP_BUDGETE_GROUP_TABLE = "DROP TABLE IF EXISTS "+BUDGETE_GROUP_TABLE;
	private final String DROP_BUDGETE_ITEM_TABLE = "DROP TABLE IF EXISTS "+BUDGETE_ITEM_TABLE;
	private final String DROP_ALL_PERSON_TABLE = "DROP TABLE IF EXISTS "+ALL_PERSON_TABLE;
	private final String DROP_PERSON_TYPE_TABLE = "DROP TABLE IF EXISTS "+PERSON_TYPE_TABLE;
	private final String DROP_PERSON_SIDE_TABLE = "DROP TABLE IF EXISTS "+PERSON_SIDE_TABLE;
	private final String DROP_PERSON_ROLE_TABLE = "DROP TABLE IF EXISTS "+PERSON_ROLE_TABLE;
	private final String DROP_ALL_DOING_TABLE = "DROP TABLE IF EXISTS "+ALL_DOING_TABLE;
	private final String DROP_ALL_ROUTINE_TABLE = "DROP TABLE IF EXISTS "+ALL_ROUTINE_TABLE;
	
	/**
	 * Each INSERT lists _id explicitly: binding NULL there lets AUTOINCREMENT choose the next id,
	 * while a bound value is stored as given.
	 */
	private final String INSERT_ALL_WEDDING_TABLE = "" +
			"INSERT INTO "+ALL_WEDDING_TABLE+"(_id, wedding_date) VALUES (?, ?)" +
			"";
	
	private final String INSERT_BUDGETE_GROUP_TABLE = "" +
			"INSERT INTO "+BUDGETE_GROUP_TABLE+"(_id, group_name, deleted) VALUES (?, ?, ?)" +
			"";
	
	private final String INSERT_BUDGETE_ITEM_TABLE = "" +
			"INSERT INTO "+BUDGETE_ITEM_TABLE+"(_id, item_name, group_id, real_cost, approx_cost, deleted) VALUES (?, ?, ?, ?, ?, ?)" +
			"";
	
	/**
	 * Lists only guest columns, so role and service_price get NULL since they have no default.
	 */
	private final String INSERT_GUEST_PERSON_TABLE = "" +
			"INSERT INTO "+ALL_PERSON_TABLE+"(_id, name, lower_name, type, phone, side, pos, inv_send, inv_aprove, is_child, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
			"";
	
	/**
	 * Mirrors the guest insert but writes role and service_price instead of side and the
	 * invitation and child flags.
	 */
	private final String INSERT_HELPER_PERSON_TABLE = "" +
			"INSERT INTO "+ALL_PERSON_TABLE+"(_id, name, lower_name, type, phone, role, pos, service_price, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)" +
			"";
	
	private final String INSERT_PERSON_TYPE_TABLE = "" +
			"INSERT INTO "+PERSON_TYPE_TABLE+"(_id, name) VALUES (?, ?)" +
			"";
	
	private final String INSERT_PERSON_SIDE_TABLE = "" +
			"INSERT INTO "+PERSON_SIDE_TABLE+"(_id, name) VALUES (?, ?)" +
			"";

	private final String INSERT_PERSON_ROLE_TABLE = "" +
			"INSERT INTO "+PERSON_ROLE_TABLE+"(_id, name) VALUES (?, ?)" +
			"";
	
	
	private final String INSERT_ALL_DOING_TABLE = "" +
			"INSERT INTO "+ALL_DOING_TABLE+"(_id, name, begin_date, end_date, description, person_id, is_done, deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?)" +
			"";
	
	private final String INSERT_ALL_ROUTINE_TABLE = "" +
			"INSERT INTO "+ALL_ROUTINE_TABLE+"(_id, name, time, description, person_id, deleted) VALUES (?, ?, ?, ?, ?, ?)" +
			"";
	/**
	 * Set once in the constructor; fillData, fillBudgete and fillDoing read resources and assets
	 * through it.
	 */
	Context mContext;
	
	public WeddingDbHelper(Context context) 
	{
		// A null cursor factory selects the default cursors. The file is opened lazily, so
		// onCreate runs on the first getWritableDatabase or getReadableDatabase call, not here.
		super(context, DB_NAME, null, DB_VER);
		mContext = context;
	}
	
	/**
	 * Runs once, when wedding.db is first created, inside a transaction opened by
	 * SQLiteOpenHelper. Every table must exist before fillData inserts into it, which is why
	 * seeding comes after all CREATE statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.d(DEBUG_NAME, "onCreate() called");
		
		db.execSQL(CREATE_ALL_WEDDING_TABLE);
		
		//budgete
		db.execSQL(CREATE_BUDGETE_GROUP_TABLE);
		db.execSQL(CREATE_BUDGETE_ITEM_TABLE);

		//person
		db.execSQL(CREATE_ALL_PERSON_TABLE);
		db.execSQL(CREATE_PERSON_TYPE_TABLE);
		db.execSQL(CREATE_PERSON_SIDE_TABLE);
		db.execSQL(CREATE_PERSON_ROLE_TABLE);
		
		//doing and routine
		db.execSQL(CREATE_ALL_DOING_TABLE);
		db.execSQL(CREATE_ALL_ROUTINE_TABLE);

		
		// Exceptions from the XML imports are caught inside them, so a broken asset still lets
		// onCreate finish, with the rows inserted so far kept.
		fillData(db);
		
	}
	
	/**
	 * Empty, so raising DB_VER leaves an existing database with its old schema and data; no table
	 * is created, dropped or changed here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}
	
	
	//----------------------------------------------------
	// fill table with prefilled data !!!
	//----------------------------------------------------
	
	public final long PERSON_TYPE_GUEST = 0;
	/**
	 * Ids written as explicit _id values in fillData; with PERSON_TYPE_GUEST at 0, ALL_PERSON.type
	 * holds 0 for guests and 1 for helpers. The side and role constants work the same way for the
	 * side and role columns.
	 */
	public final long PERSON_TYPE_HELPER = 1;
	
	public final long PERSON_SIDE_GROOM = 0;
	public final long PERSON_SIDE_BRIDE = 1;
	
	public final long PERSON_ROLE_PHOTO = 0;
	public final long PERSON_ROLE_VIDEO = 1;
	public final long PERSON_ROLE_FLORIST = 2;
	public final long PERSON_ROLE_LEADER = 3;
	public final long PERSON_ROLE_DJ = 4;
	
	/**
	 * A null iId lets SQLite assign the key, and a null date stores NULL.
	 */
	private void insertIntoAllWeddingTable(SQLiteDatabase db, Long iId, Long iWeddingDate)
	{
		SQLiteStatement sttmtAllWedding = db.compileStatement(INSERT_ALL_WEDDING_TABLE);
		
		if (iId != null) sttmtAllWedding.bindLong(1, iId); else sttmtAllWedding.bindNull(1);
		if (iWeddingDate != null) sttmtAllWedding.bindLong(2, iWeddingDate); else sttmtAllWedding.bindNull(2);
		sttmtAllWedding.executeInsert();
		
	}
	
	
	/**
	 * Returns the row id from executeInsert, which is -1 if the insert fails; fillBudgete passes
	 * it as group_id to every item of that category.
	 */
	private long insertIntoBudgeteGroupTable(SQLiteDatabase db, Long iId, String iName, String iDeleted)
	{
		SQLiteStatement sttmtInsertBGrp = db.compileStatement(INSERT_BUDGETE_GROUP_TABLE);
		
		if (iId != null) sttmtInsertBGrp.bindLong(1, iId); else sttmtInsertBGrp.bindNull(1);
		if (iName != null) sttmtInsertBGrp.bindString(2, iName); else sttmtInsertBGrp.bindNull(2);
		if (iDeleted != null) sttmtInsertBGrp.bindString(3, iDeleted); else sttmtInsertBGrp.bindNull(3);
		long groupId = sttmtInsertBGrp.executeInsert();
		sttmtInsertBGrp.close();
		return groupId;
	}
	
	/**
	 * Costs arrive as strings and are parsed with Double.valueOf, so "12.5" is stored as REAL
	 * 12.5, while text that does not parse throws NumberFormatException before the statement
	 * executes.
	 */
	private void insertIntoBudgeteItemTable(SQLiteDatabase db, Long iId, String iName, Long iGroupId, 
											String iRealCost, String iAproxCost, String iDeleted)
	{
		SQLiteStatement sttmtInsertBItem = db.compileStatement(INSERT_BUDGETE_ITEM_TABLE);
		
		if (iId != null) sttmtInsertBItem.bindLong(1, iId); else sttmtInsertBItem.bindNull(1);
		if (iName != null) sttmtInsertBItem.bindString(2, iName); else sttmtInsertBItem.bindNull(2);
		if (iGroupId != null) sttmtInsertBItem.bindLong(3, iGroupId); else sttmtInsertBItem.bindNull(3);
		if (iRealCost != null) sttmtInsertBItem.bindDouble(4, Double.valueOf(iRealCost)); else sttmtInsertBItem.bindNull(4);
		if (iAproxCost != null) sttmtInsertBItem.bindDouble(5, Double.valueOf(iAproxCost)); else sttmtInsertBItem.bindNull(5);
		if (iDeleted != null) sttmtInsertBItem.bindString(6, iDeleted); else sttmtInsertBItem.bindNull(6);
		sttmtInsertBItem.executeInsert();
		sttmtInsertBItem.close();
	}
	
	
	/**
	 * Ten value arguments fill eleven placeholders because name supplies both name and lower_name.
	 */
	private void insertIntoGuestPersonTable(SQLiteDatabase db,  Long iId,
										  String iName, Long iType,
										  String iPhone, Long iSide,
										  String iPos, String iIsInvSend,
										  String iIsInvAprove, String iIsChild,
										  String iIsDeleted)
	{
		SQLiteStatement sttmtInsertGuestPrsn = db.compileStatement(INSERT_GUEST_PERSON_TABLE);
		
		if (iId != null) sttmtInsertGuestPrsn.bindLong(1, iId); else sttmtInsertGuestPrsn.bindNull(1);
		if (iName != null) {
			sttmtInsertGuestPrsn.bindString(2, iName); 
			// lower_name is derived here so callers never pass it; toLowerCase() uses the device
			// default locale, so "Anna" becomes "anna".
			sttmtInsertGuestPrsn.bindString(3, iName.toLowerCase());
		} else {
			sttmtInsertGuestPrsn.bindNull(2);
			sttmtInsertGuestPrsn.bindNull(3); 
		}
		if (iType != null) sttmtInsertGuestPrsn.bindLong(4, iType); else sttmtInsertGuestPrsn.bindNull(4);
		if (iPhone != null) sttmtInsertGuestPrsn.bindString(5, iPhone); else sttmtInsertGuestPrsn.bindNull(5);
		if (iSide != null) sttmtInsertGuestPrsn.bindLong(6, iSide); else sttmtInsertGuestPrsn.bindNull(6);
		if (iPos != null) sttmtInsertGuestPrsn.bindString(7, iPos); else sttmtInsertGuestPrsn.bindNull(7);
		if (iIsInvSend != null) sttmtInsertGuestPrsn.bindString(8, iIsInvSend); else sttmtInsertGuestPrsn.bindNull(8);
		if (iIsInvAprove != null) sttmtInsertGuestPrsn.bindString(9, iIsInvAprove); else sttmtInsertGuestPrsn.bindNull(9);
		if (iIsChild != null) sttmtInsertGuestPrsn.bindString(10, iIsChild); else sttmtInsertGuestPrsn.bindNull(10);
		if (iIsDeleted != null) sttmtInsertGuestPrsn.bindString(11, iIsDeleted); else sttmtInsertGuestPrsn.bindNull(11);
		sttmtInsertGuestPrsn.executeInsert();
	}
	
	
	/**
	 * Same binding scheme as the guest insert, over the helper column list.
	 */
	private void insertIntoHelperPersonTable(SQLiteDatabase db, Long iId,
											 String iName, Long iType, 
											 String iPhone, Long iRole,
											 String iPos, String iServicePrice, 
											 String iIsDeleted)
	{
		
		SQLiteStatement sttmtInsertHelperPrsn = db.compileStatement(INSERT_HELPER_PERSON_TABLE);
		
		if (iId != null) sttmtInsertHelperPrsn.bindLong(1, iId); else sttmtInsertHelperPrsn.bindNull(1);
		if (iName != null) {
			sttmtInsertHelperPrsn.bindString(2, iName); 
			sttmtInsertHelperPrsn.bindString(3, iName.toLowerCase());
		} else {
			sttmtInsertHelperPrsn.bindNull(2); 
			sttmtInsertHelperPrsn.bindNull(3);
		}
		if (iType != null) sttmtInsertHelperPrsn.bindLong(4, iType); else sttmtInsertHelperPrsn.bindNull(4);
		if (iPhone != null) sttmtInsertHelperPrsn.bindString(5, iPhone); else sttmtInsertHelperPrsn.bindNull(5);
		if (iRole != null) sttmtInsertHelperPrsn.bindLong(6, iRole); else sttmtInsertHelperPrsn.bindNull(6);
		if (iPos != null) sttmtInsertHelperPrsn.bindString(7, iPos); else sttmtInsertHelperPrsn.bindNull(7);
		// service_price is bound as text; under the REAL column affinity SQLite stores a numeric
		// string such as "1500" as the number 1500.0.
		if (iServicePrice != null) sttmtInsertHelperPrsn.bindString(8, iServicePrice); else sttmtInsertHelperPrsn.bindNull(8);
		if (iIsDeleted != null) sttmtInsertHelperPrsn.bindString(9, iIsDeleted); else sttmtInsertHelperPrsn.bindNull(9);
		sttmtInsertHelperPrsn.executeInsert();
	}
	
	
	/**
	 * fillData passes explicit ids here so each row's _id equals its PERSON_TYPE constant; the
	 * side and role inserts below do the same.
	 */
	private void insertIntoPersonTypeTable(SQLiteDatabase db, Long iId, String iName)
	{
		SQLiteStatement sttmtInsertPrsnType = db.compileStatement(INSERT_PERSON_TYPE_TABLE);
		
		if (iId != null) sttmtInsertPrsnType.bindLong(1, iId); else sttmtInsertPrsnType.bindNull(1);
		if (iName != null) sttmtInsertPrsnType.bindString(2, iName); else sttmtInsertPrsnType.bindNull(2);
		sttmtInsertPrsnType.executeInsert();
	}
	
	private void insertIntoPersonSideTable(SQLiteDatabase db, Long iId, String iName)
	{
		// 0 - groom 
		SQLiteStatement sttmtInsertPrsnSide = db.compileStatement(INSERT_PERSON_SIDE_TABLE);
		
		if (iId != null) sttmtInsertPrsnSide.bindLong(1, iId); else sttmtInsertPrsnSide.bindNull(1);
		if (iName != null) sttmtInsertPrsnSide.bindString(2, iName); else sttmtInsertPrsnSide.bindNull(2);
		sttmtInsertPrsnSide.executeInsert();
	}
	
	private void insertIntoPersonRoleTable(SQLiteDatabase db, Long iId, String iName)
	{
		SQLiteStatement sttmtInsertPrsnRole = db.compileStatement(INSERT_PERSON_ROLE_TABLE);
		
		if (iId != null) sttmtInsertPrsnRole.bindLong(1, iId); else sttmtInsertPrsnRole.bindNull(1);
		if (iName != null) sttmtInsertPrsnRole.bindString(2, iName); else sttmtInsertPrsnRole.bindNull(2);
		sttmtInsertPrsnRole.executeInsert();
	}
	
	/**
	 * fillDoing passes an empty description, a NULL person_id and "F" for both is_done and
	 * deleted.
	 */
	private void insertIntoAllDoingTable(SQLiteDatabase db, Long iId, String iName,
										 Long iBeginDate, Long iEndDate,
										 String iDescription, Long iPersonId,
										 String iIsDone, String iDeleted)
	{
		SQLiteStatement sttmtInsertDoing = db.compileStatement(INSERT_ALL_DOING_TABLE);
		
		if (iId != null) sttmtInsertDoing.bindLong(1, iId); else sttmtInsertDoing.bindNull(1);
		if (iName != null) sttmtInsertDoing.bindString(2, iName); else sttmtInsertDoing.bindNull(2);
		if (iBeginDate != null) sttmtInsertDoing.bindLong(3, iBeginDate); else sttmtInsertDoing.bindNull(3);
		if (iEndDate != null) sttmtInsertDoing.bindLong(4, iEndDate); else sttmtInsertDoing.bindNull(4);
		if (iDescription != null) sttmtInsertDoing.bindString(5, iDescription); else sttmtInsertDoing.bindNull(5);
		if (iPersonId != null) sttmtInsertDoing.bindLong(6, iPersonId); else sttmtInsertDoing.bindNull(6);
		if (iIsDone != null) sttmtInsertDoing.bindString(7, iIsDone); else sttmtInsertDoing.bindNull(7);
		if (iDeleted != null) sttmtInsertDoing.bindString(8, iDeleted); else sttmtInsertDoing.bindNull(8);
		sttmtInsertDoing.executeInsert();
		sttmtInsertDoing.close();
	}

	
	/**
	 * Same pattern as the doing insert, with a single time value in place of a date range.
	 */
	private void insertIntoAllRoutineTable(SQLiteDatabase db, Long iId, String iName,
									 Long iTime,
									 String iDescription, Long iPersonId,
									 String iDeleted)
	{
		SQLiteStatement sttmtInsertRoutine = db.compileStatement(INSERT_ALL_ROUTINE_TABLE);
		
		if (iId != null) sttmtInsertRoutine.bindLong(1, iId); else sttmtInsertRoutine.bindNull(1);
		if (iName != null) sttmtInsertRoutine.bindString(2, iName); else sttmtInsertRoutine.bindNull(2);
		if (iTime != null) sttmtInsertRoutine.bindLong(3, iTime); else sttmtInsertRoutine.bindNull(3);
		if (iDescription != null) sttmtInsertRoutine.bindString(4, iDescription); else sttmtInsertRoutine.bindNull(4);
		if (iPersonId != null) sttmtInsertRoutine.bindLong(5, iPersonId); else sttmtInsertRoutine.bindNull(5);
		if (iDeleted != null) sttmtInsertRoutine.bindString(6, iDeleted); else sttmtInsertRoutine.bindNull(6);
		sttmtInsertRoutine.executeInsert();
	}
	
	
	/**
	 * Seeds every table except ALL_PERSON and ALL_ROUTINE, which start empty.
	 */
	private void fillData(SQLiteDatabase db)
	{
		Log.d(DEBUG_NAME, "fillData called");
		
		// default wedding date: six months from today, at midnight
		Calendar wCalendar = Calendar.getInstance();
		// HOUR_OF_DAY is set, not cleared, so the base is today's local midnight. add(MONTH, 6)
		// keeps the day of month where it can and otherwise clamps to the month's last day, so day
		// 31 moved into a 30-day month becomes day 30.
		wCalendar.set(Calendar.HOUR_OF_DAY, 0);
		wCalendar.clear(Calendar.MINUTE);
		wCalendar.clear(Calendar.SECOND);
		wCalendar.clear(Calendar.MILLISECOND);
		wCalendar.add(Calendar.MONTH, 6);
		
		
		// getTime() gives milliseconds and integer division by 1000 drops the remainder, e.g.
		// 1,234,567 ms becomes 1,234 s.
		insertIntoAllWeddingTable(db, null, wCalendar.getTime().getTime()/1000);
		// Each import catches and logs its own exception, so the lookup inserts below run even if
		// an asset is missing or malformed.
		fillBudgete(db);
		fillDoing(db);
		
		 
		// Names come from string resources, so the lookup text is fixed in the device language
		// current at creation time.
		insertIntoPersonTypeTable(db, PERSON_TYPE_GUEST, mContext.getString(R.string.person_type_guest));
		insertIntoPersonTypeTable(db, PERSON_TYPE_HELPER, mContext.getString(R.string.person_type_helper));
		
		insertIntoPersonSideTable(db, PERSON_SIDE_GROOM, mContext.getString(R.string.person_side_groom));
		insertIntoPersonSideTable(db, PERSON_SIDE_BRIDE, mContext.getString(R.string.person_side_bride));
		
		insertIntoPersonRoleTable(db, PERSON_ROLE_PHOTO, mContext.getString(R.string.person_role_photo));
		insertIntoPersonRoleTable(db, PERSON_ROLE_VIDEO, mContext.getString(R.string.person_role_video));
		insertIntoPersonRoleTable(db, PERSON_ROLE_FLORIST, mContext.getString(R.string.person_role_florist));
		insertIntoPersonRoleTable(db, PERSON_ROLE_LEADER, mContext.getString(R.string.person_role_leader));
		insertIntoPersonRoleTable(db, PERSON_ROLE_DJ, mContext.getString(R.string.person_role_dj));
		
		Log.d(DEBUG_NAME, "fillData done");
		
	}
	
	/**
	 * Expects budgetes.xml to hold budgete elements with a language attribute, each containing
	 * category elements with a name attribute and item elements whose text becomes an item name.
	 * Each category becomes one group row and each item one row that points to it.
	 */
	public void fillBudgete(SQLiteDatabase db) 
	{
		
		try {
			String language = mContext.getString(R.string.language);
			// open throws IOException if the asset is missing; the outer catch logs it and the
			// budget tables stay empty.
			InputStream fXmlFile = mContext.getAssets().open("budgetes.xml");
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc;
			// Closing in finally releases the stream even when parsing fails; the parse exception
			// still reaches the outer catch.
			try {
				doc = dBuilder.parse(fXmlFile);
			} finally {
				fXmlFile.close();
			}
			doc.getDocumentElement().normalize();
			
			// only the first budget matching the current language is imported
			NodeList nBudgetsList = doc.getElementsByTagName("budgete");
			for (int i = 0; i < nBudgetsList.getLength(); i++)
			{
			    Node nBudget = nBudgetsList.item(i);
			    if (nBudget.getNodeType() == Node.ELEMENT_NODE) 
			    {
			    	Element elBudget = (Element)nBudget;
			    	// The match ignores case, so language="EN" matches a resource value of "en".
			    	if (!elBudget.getAttribute("language").equalsIgnoreCase(language)) continue;
			    	// getElementsByTagName searches all descendants, so nested category and item
			    	// elements are imported too, not only direct children.
			    	NodeList nCategoryList = elBudget.getElementsByTagName("category");
			    	for (int j = 0; j < nCategoryList.getLength(); j++)
			    	{
			    		Node nCategory = nCategoryList.item(j);
			    		if (nCategory.getNodeType() == Node.ELEMENT_NODE)
			    		{
			    			Element elCategory = (Element)nCategory;
			    			String sCatName = elCategory.getAttribute("name");
			    			
			    			// Each group gets a generated id and deleted "F"; the returned id ties
			    			// the items below to it.
			    			long groupId = insertIntoBudgeteGroupTable(db, null , sCatName, "F");
			    			
			    			NodeList nItemList = elCategory.getElementsByTagName("item");
			    			for (int k = 0; k < nItemList.getLength(); k++)
			    			{
			    				Node nItem = nItemList.item(k);
			    				// getTextContent returns surrounding whitespace as well, and it is
			    				// stored as is.
			    				String sItem = nItem.getTextContent();
			    				insertIntoBudgeteItemTable(db, null, sItem, groupId, null, null, "F");
			    				
			    			}
			    		}
			    	}
			    	// Stops after the first budgete for the current language, so later matching
			    	// elements are ignored; if none matches, nothing is inserted and nothing is
			    	// logged.
			    	break;
			    }
			}
		}
		catch (Exception e)
		{
		   // Any failure, such as a missing asset or malformed XML, is only logged; rows inserted
		   // before it remain.
		   Log.d(DEBUG_NAME, e.toString());	
		}
	}



	/**
	 * Imports doings.xml in the same shape as the budget file, but each category name picks a due
	 * date instead of creating a group: six_month, three_month, one_month, one_day and after each
	 * map to one calendar below, and items under any other name are skipped.
	 */
	public void fillDoing(SQLiteDatabase db)
	{
		// Offsets from today's local midnight: six_month +1 month, three_month +4, one_month +5,
		// one_day +6 months minus a day, after +7. Against the six-month wedding date from
		// fillData these fall five, two and one month before it, the day before it and a month
		// after it; changing that default does not move them.
		Calendar wSixMonth = Calendar.getInstance();
		wSixMonth.set(Calendar.HOUR_OF_DAY, 0);
		wSixMonth.clear(Calendar.MINUTE);
		wSixMonth.clear(Calendar.SECOND);
		wSixMonth.clear(Calendar.MILLISECOND);
		wSixMonth.add(Calendar.MONTH, 1);
		Calendar wThreeMonth = Calendar.getInstance();
		wThreeMonth.set(Calendar.HOUR_OF_DAY, 0);
		wThreeMonth.clear(Calendar.MINUTE);
		wThreeMonth.clear(Calendar.SECOND);
		wThreeMonth.clear(Calendar.MILLISECOND);
		wThreeMonth.add(Calendar.MONTH, 4);
		Calendar wOneMonth = Calendar.getInstance();
		wOneMonth.set(Calendar.HOUR_OF_DAY, 0);
		wOneMonth.clear(Calendar.MINUTE);
		wOneMonth.clear(Calendar.SECOND);
		wOneMonth.clear(Calendar.MILLISECOND);
		wOneMonth.add(Calendar.MONTH, 5);
		Calendar wOneDay = Calendar.getInstance();
		wOneDay.set(Calendar.HOUR_OF_DAY, 0);
		wOneDay.clear(Calendar.MINUTE);
		wOneDay.clear(Calendar.SECOND);
		wOneDay.clear(Calendar.MILLISECOND);
		wOneDay.add(Calendar.MONTH, 6);
		// The day is subtracted after the months, so this lands the day before the six-month date
		// even when adding months clamped the day of month.
		wOneDay.add(Calendar.DATE, -1);
		Calendar wAfter = Calendar.getInstance();
		wAfter.set(Calendar.HOUR_OF_DAY, 0);
		wAfter.clear(Calendar.MINUTE);
		wAfter.clear(Calendar.SECOND);
		wAfter.clear(Calendar.MILLISECOND);
		wAfter.add(Calendar.MONTH, 7);
		
		
		
		try {
			String language = mContext.getString(R.string.language);
			InputStream fXmlFile = mContext.getAssets().open("doings.xml");
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			Document doc;
			try {
				doc = dBuilder.parse(fXmlFile);
			} finally {
				fXmlFile.close();
			}
			doc.getDocumentElement().normalize();
			
			NodeList nDoingsList = doc.getElementsByTagName("doing");
			for (int i = 0; i < nDoingsList.getLength(); i++)
			{
			    Node nDoing = nDoingsList.item(i);
			    if (nDoing.getNodeType() == Node.ELEMENT_NODE) 
			    {
			    	Element elDoing = (Element)nDoing;
			    	// Same case-insensitive language filter as fillBudgete; the break below means
			    	// only the first matching doing element is imported.
			    	if (!elDoing.getAttribute("language").equalsIgnoreCase(language)) continue;
			    	NodeList nCategoryList = elDoing.getElementsByTagName("category");
			    	for (int j = 0; j < nCategoryList.getLength(); j++)
			    	{
			    		Node nCategory = nCategoryList.item(j);
			    		if (nCategory.getNodeType() == Node.ELEMENT_NODE)
			    		{
			    			Element elCategory = (Element)nCategory;
			    			String sCatName = elCategory.getAttribute("name");
			    			
			    			
			    			NodeList nItemList = elCategory.getElementsByTagName("item");
			    			for (int k = 0; k < nItemList.getLength(); k++)
			    			{
			    				Node nItem = nItemList.item(k);
			    				String sItem = nItem.getTextContent();
			    				// equals is case-sensitive here, unlike the language check, so a
			    				// category named "Six_Month" matches no branch and its items are
			    				// dropped.
			    				if (sCatName.equals("six_month"))
			    				{
			    					// Begin and end are both the category's date in Unix seconds;
			    					// description is an empty string rather than NULL.
			    					insertIntoAllDoingTable(db, null, sItem, wSixMonth.getTime().getTime()/1000, 
														wSixMonth.getTime().getTime()/1000, "", null, "F", 
														"F");
			    				}	else
			    				if (sCatName.equals("three_month"))
			    				{
			    					insertIntoAllDoingTable(db, null, sItem, wThreeMonth.getTime().getTime()/1000, 
														wThreeMonth.getTime().getTime()/1000, "", null, "F", 
														"F");
			    				}	else
				    			if (sCatName.equals("one_month"))
				    			{
				    				insertIntoAllDoingTable(db, null, sItem, wOneMonth.getTime().getTime()/1000, 
														wOneMonth.getTime().getTime()/1000, "", null, "F", 
														"F");
				    			}	else
				    			if (sCatName.equals("one_day"))
				    			{
				    				insertIntoAllDoingTable(db, null, sItem, wOneDay.getTime().getTime()/1000, 
														wOneDay.getTime().getTime()/1000, "", null, "F", 
														"F");
				    			}	else
				    			if (sCatName.equals("after"))
				    			{
				    				insertIntoAllDoingTable(db, null, sItem, wAfter.getTime().getTime()/1000,
														wAfter.getTime().getTime()/1000, "", null, "F", 
														"F");
				    			}
			    				
			    			}
			    		}
			    	}
			    	break;
			    }
			}
		}
		catch (Exception e)
		{
		   // As in fillBudgete, an error is only logged and the doings already inserted stay.
		   Log.d(DEBUG_NAME, e.toString());	
		}
	}
}
