/*
 * Gives the app's screens one point of access to a local SQLite database of wedding data: the
 * wedding date, budget groups and items, guests and helpers sharing one person table, sides and
 * roles, dated tasks ("doings") and timed routine items. A caller constructs it, calls open() to
 * get the writable database into a field, runs reads and writes, and then calls close(). Each read
 * runs a raw query, walks the cursor and turns every row into a model object through a private
 * cursorTo mapper. Several mappers run more queries to fill in linked objects, so grouped reads
 * cascade into one query per group and per linked row. Dates are stored as whole seconds since the
 * epoch and flags as the text "T" or "F", and every insert that writes a deleted column sets it to
 * "F" so the row passes the deleted = 'F' filter that most reads apply.
 */
package ru.altarel.wedding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps no cache. Every read goes back to the database and returns newly built lists and objects,
 * so changes made through the write methods show up on the next read.
 */
public class WeddingDataSource {
	/**
	 * Set only by open(). It is null until then, so any query or write made before open() fails
	 * with a NullPointerException.
	 */
	private SQLiteDatabase database;
	/**
	 * Created in the constructor. It supplies the table names and person type codes used in every
	 * statement, and close() is routed through it.
	 */
	private WeddingDbHelper wdbHelper;
	/**
	 * Used only by cursorToDoingGroup, to build the locale for month names and to read the period
	 * group labels from string resources.
	 */
	private Context context;
    /**
     * Grouping modes for getDoingGroups. Each one selects a different distinct key query there and
     * a different branch in cursorToDoingGroup.
     */
    public static final int DOING_MONTH_GROUP = 1;
    public static final int DOING_HELPER_GROUP = 2;
    public static final int DOING_PERIOD_GROUP = 3;
    /**
     * Grouping modes for getGuestGroups. They reuse the values 1 to 3 of the doing modes, so a
     * value only has meaning for the method it is passed to.
     */
    public static final int GUEST_ALPHABETIC_GROUP = 1;
    public static final int GUEST_POSITION_GROUP = 2;
    public static final int GUEST_SIDE_GROUP = 3;
    /**
     * Done-state filters for the doing queries. Each query method turns them into two values
     * compared with is_done: all gives "T" and "F", checked gives "T" twice and unchecked gives
     * "F" twice, so one SQL shape serves all three filters.
     */
    public static final int DOING_ALL_ITEM = 1;
    public static final int DOING_CHECK_ITEM = 2;
    public static final int DOING_UNCHECK_ITEM = 3;
	
	/**
	 * Building the helper does not open a connection; open() must still be called before any
	 * query.
	 */
	public WeddingDataSource(Context context) {
		this.context = context;
		wdbHelper = new WeddingDbHelper(context);
	}

	/**
	 * Must run before every other method here, since they all read the database field that this
	 * call sets.
	 */
	public void open() throws SQLException {
		database = wdbHelper.getWritableDatabase();
	}

	/**
	 * Closing goes through the helper. The database field keeps its old reference, so open() has
	 * to run again before the object is used further.
	 */
	public void close() {
		wdbHelper.close();
	}
	
	/**
	 * Scans every row of the wedding table and keeps the last row whose date is not null. It
	 * returns null when the table is empty or holds no date, and callers that read the result
	 * without a check need a stored date.
	 */
	public Calendar getWeddingDate()
	{
		Calendar c = null;
		Cursor cursor = database.rawQuery(" select _id,  wedding_date " +
										   " from " + wdbHelper.ALL_WEDDING_TABLE, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			if (!cursor.isNull(1))
			{
				c = Calendar.getInstance();
				// The column holds seconds, hence the multiplication by 1000 to get milliseconds.
				// The clears that follow reduce the value to local midnight of that day, so a
				// stored moment at 14:30 comes back as 00:00 of the same day.
				c.setTime(new Date(cursor.getLong(1)*1000));
				c.clear(Calendar.MILLISECOND);
				c.clear(Calendar.SECOND);
				c.clear(Calendar.MINUTE);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.clear(Calendar.HOUR);
			}
			cursor.moveToNext();
		}
		cursor.close();
	    return c;
	}
	
	/**
	 * Lists budget groups not flagged as deleted, each already filled with its items.
	 * cursorToBudgeteGroup runs one item query per group while this cursor is still open.
	 */
	public ArrayList<BudgeteGroup> getBudgeteGroups()
	{
		ArrayList<BudgeteGroup> bgs = new ArrayList<BudgeteGroup>();
		Cursor cursor = database.rawQuery(" select _id,  group_name" +
										   " from " + wdbHelper.BUDGETE_GROUP_TABLE +
										   " where deleted = ? " , new String[] {"F"});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			BudgeteGroup bg = cursorToBudgeteGroup(cursor);
			bgs.add(bg);
			cursor.moveToNext();
		}
		cursor.close();
	    return bgs;		
	}
	
	/**
	 * Returns null for a null id or when no live group has that id. If several rows matched, the
	 * loop would keep the last one.
	 */
	public BudgeteGroup getBudgeteGroupById(Long id)
	{
		BudgeteGroup bg = null;
		if (id!=null)
		{
        Cursor cursor = database.rawQuery(" select _id,  group_name" +
                                           " from " + wdbHelper.BUDGETE_GROUP_TABLE +
                                           " where deleted = ? " +
                                           "   and _id = ? ", new String[] {"F",
                                                                        Long.toString(id)});		
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            bg = cursorToBudgeteGroup(cursor);
            cursor.moveToNext();
        }
        cursor.close();
		}
        return bg;        
	}
	
	/**
	 * The id goes through Long.toString, so a null id throws a NullPointerException here instead
	 * of giving an empty list.
	 */
	public ArrayList<BudgeteItem> getBudgeteItemsByGroupId(Long id)
	{
		ArrayList<BudgeteItem> bis = new ArrayList<BudgeteItem>();
		// Costs come back as numbers and are turned into BigDecimal by cursorToBudgeteGroupItem. A
		// null cost column stays null.
		Cursor cursor = database.rawQuery(" select _id,  item_name,  real_cost,  approx_cost" +
										   " from " + wdbHelper.BUDGETE_ITEM_TABLE +
		                                   " where deleted = ? " +
		                                   "   and group_id = ? " , new String[] {"F",
                                                                                Long.toString(id)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			BudgeteItem bgi = cursorToBudgeteGroupItem(cursor);
			bis.add(bgi);
			cursor.moveToNext();
		}
		cursor.close();
	    return bis;		
	}
	
    /**
     * Uses the same null-for-missing rule as getBudgeteGroupById, applied to live budget items.
     * The item's group_id is not read back into the object.
     */
    public BudgeteItem getBudgeteItemById(Long id)
    {
        BudgeteItem bi = null;
        if (id!=null)
        {
	        Cursor cursor = database.rawQuery(" select _id,  item_name,  real_cost,  approx_cost" +
	                                           " from " + wdbHelper.BUDGETE_ITEM_TABLE +
	                                           " where deleted = ? " +
	                                           "   and _id = ? " , new String[] {"F",
	                                                                        Long.toString(id)});
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast()) {
                bi = cursorToBudgeteGroupItem(cursor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        }
        return bi;        
    }
    
    /**
     * Builds guest groups in one of three ways, each from a distinct list of keys taken from live
     * guest rows: the first letter of the lower-cased name, the position value, or the side id.
     * cursorToGuestGroup expands every key into a named group with its guests, which costs at
     * least one extra query per key. An unknown groupType matches no case, and the method returns
     * an empty list.
     */
    public ArrayList<GuestGroup> getGuestGroups(int groupType)
    {
    	ArrayList<GuestGroup> ggs = new ArrayList<GuestGroup>();
    	Cursor cursor;
    	switch (groupType) {
		case GUEST_ALPHABETIC_GROUP:
	    	// substr(lower_name, 1, 1) takes the first character. Guests "Anna" and "alex" both
	    	// fall under "a" because lower_name is stored lower-cased on insert and update.
	    	cursor = database.rawQuery(" select distinct substr(lower_name, 1, 1) " +
	                                   " from " + wdbHelper.ALL_PERSON_TABLE +
	                                   " where deleted = ? " + 
	                                   "   and type = ? " +
	                                   "order by substr(lower_name, 1, 1)", new String[] {"F",
	                                                                                    Long.toString(wdbHelper.PERSON_TYPE_GUEST)});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		GuestGroup gg = cursorToGuestGroup(cursor, groupType);
	    		ggs.add(gg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;
		case GUEST_POSITION_GROUP:
	    	cursor = database.rawQuery(" select distinct pos " +
	    			                   " from " + wdbHelper.ALL_PERSON_TABLE +
					                   " where deleted = ? " + 
	                                   "   and type = ? " +
	                                   "order by pos", new String[] {"F",
	                                                                 Long.toString(wdbHelper.PERSON_TYPE_GUEST)});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		GuestGroup gg = cursorToGuestGroup(cursor, groupType);
	    		ggs.add(gg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;
		case GUEST_SIDE_GROUP:
	      	// Keys are side ids. The group title is looked up later in the side table and is not
	      	// taken from this row.
	      	cursor = database.rawQuery(" select distinct side " +
	                                   " from " + wdbHelper.ALL_PERSON_TABLE +
	                                   " where deleted = ? " + 
	                                   "   and type = ? " +
	                                   "order by side", new String[] {"F",
	                                                                    Long.toString(wdbHelper.PERSON_TYPE_GUEST)});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		GuestGroup gg = cursorToGuestGroup(cursor, groupType);
	    		ggs.add(gg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;
		}
	    return ggs;		
    }
	
	/**
	 * Returns all live guests sorted by name. cursorToGuestPerson resolves each guest's side with
	 * one extra query per guest.
	 */
	public ArrayList<GuestPerson> getGuestPersons()
	{
		ArrayList<GuestPerson> gps = new ArrayList<GuestPerson>();
		Cursor cursor = database.rawQuery(" select _id,  name,  phone,  side,  pos,  inv_send,  inv_aprove,  is_child" +
										   " from " + wdbHelper.ALL_PERSON_TABLE +
		                                   " where deleted = ? " +
		                                   "   and type = ? " +
		                                   " order by name", new String[] {"F",
		                                                                   Long.toString(wdbHelper.PERSON_TYPE_GUEST)});			
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			GuestPerson gp = cursorToGuestPerson(cursor);
			gps.add(gp);
			cursor.moveToNext();
		}
		cursor.close();
	    return gps;		
	}
	
    /**
     * Also filters on type, so a helper row with the same id is never returned as a guest. A null
     * id or no match gives null.
     */
    public GuestPerson getGuestPersonById(Long id)
    {
        GuestPerson gp = null;
        if (id!=null)
        {			
	        Cursor cursor = database.rawQuery(" select _id,  name,  phone,  side,  pos,  inv_send,  inv_aprove,  is_child" +
	                                           " from " + wdbHelper.ALL_PERSON_TABLE +
	                                           " where _id = ? " +
	                                           "   and deleted = ? " +
	                                           "   and type = ? ", new String[] {Long.toString(id),
	                                                                         "F",
	                                                                         Long.toString(wdbHelper.PERSON_TYPE_GUEST)});                     
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast()) {
	            gp = cursorToGuestPerson(cursor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        }
        return gp;        
    }
    
	/**
	 * Does a prefix search on lower_name. A non-empty name is lower-cased and given a trailing %,
	 * so "An" becomes the pattern "an%", which matches "anna" and "andrew". A null or empty name
	 * is bound as it is, with no wildcard added.
	 */
	public ArrayList<GuestPerson> getGuestPersonsByName(String name)
	{
		ArrayList<GuestPerson> gps = new ArrayList<GuestPerson>();
		if (name!=null&&!name.equals(""))
			name = name.toLowerCase() + "%";
		Cursor cursor = database.rawQuery(" select _id,  name,  phone,  side,  pos,  inv_send,  inv_aprove,  is_child" +
										   " from " + wdbHelper.ALL_PERSON_TABLE +
										   " where lower_name like ? " +
		                                   "   and deleted = ? " +
		                                   "   and type = ? " +
		                                   " order by name", new String[] {name,
		                                                                   "F",
		                                                                   Long.toString(wdbHelper.PERSON_TYPE_GUEST)});                     
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			GuestPerson gp = cursorToGuestPerson(cursor);
			gps.add(gp);
			cursor.moveToNext();
		}
		cursor.close();
	    return gps;		
	}
	
	/**
	 * Needs an exact match on pos, so the value must equal what was stored. The position grouping
	 * passes the distinct values it read from the same column.
	 */
	public ArrayList<GuestPerson> getGuestPersonsByPosition(String pos)
	{
		ArrayList<GuestPerson> gps = new ArrayList<GuestPerson>();
		Cursor cursor = database.rawQuery(" select _id,  name,  phone,  side,  pos,  inv_send,  inv_aprove,  is_child" +
										   " from " + wdbHelper.ALL_PERSON_TABLE +
										   " where pos = ? " +
		                                   "   and deleted = ? " +
		                                   "   and type = ? " +
		                                   " order by name", new String[] {pos,
		                                                                   "F",
		                                                                   Long.toString(wdbHelper.PERSON_TYPE_GUEST)});           
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			GuestPerson gp = cursorToGuestPerson(cursor);
			gps.add(gp);
			cursor.moveToNext();
		}
		cursor.close();
	    return gps;		
	}

	/**
	 * side goes through Long.toString, so it must not be null. The side grouping passes ids it
	 * read from this column.
	 */
	public ArrayList<GuestPerson> getGuestPersonsBySide(Long side)
	{
		ArrayList<GuestPerson> gps = new ArrayList<GuestPerson>();
		Cursor cursor = database.rawQuery(" select _id,  name,  phone,  side,  pos,  inv_send,  inv_aprove,  is_child" +
										   " from " + wdbHelper.ALL_PERSON_TABLE +
										   " where side = ? " +
		                                   "   and deleted = ? " +
		                                   "   and type = ? " +
		                                   " order by name", new String[] {Long.toString(side),
		                                                                   "F",
		                                                                   Long.toString(wdbHelper.PERSON_TYPE_GUEST)});                                   
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			GuestPerson gp = cursorToGuestPerson(cursor);
			gps.add(gp);
			cursor.moveToNext();
		}
		cursor.close();
	    return gps;		
	}
	
    /**
     * Produces one helper group per distinct role id among live helpers. cursorToHelperGroup loads
     * the members and the role name with two more queries per role.
     */
    public ArrayList<HelperGroup> getHelperGroups()
    {
    	ArrayList<HelperGroup> hgs = new ArrayList<HelperGroup>();
      	Cursor cursor = database.rawQuery(" select distinct role " +
      	                                  " from " + wdbHelper.ALL_PERSON_TABLE +
                                          " where deleted = ? " + 
                                          "   and type = ? " +
                                          "order by role", new String[] {"F",
                                                                         Long.toString(wdbHelper.PERSON_TYPE_HELPER)});
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		HelperGroup hg = cursorToHelperGroup(cursor);
    		hgs.add(hg);
    		cursor.moveToNext();
    	}
    	cursor.close();
	    return hgs;		
    }
	
	/**
	 * Reads service_price along with role and pos. cursorToHelperPerson resolves the role of each
	 * row.
	 */
	public ArrayList<HelperPerson> getHelperPersons()
	{
		ArrayList<HelperPerson> hps = new ArrayList<HelperPerson>();
		Cursor cursor = database.rawQuery(" select _id,  name,  phone,  role,  pos,  service_price" +
										   " from " + wdbHelper.ALL_PERSON_TABLE +
										   " where deleted = ? " +
		                                   "   and type = ? " +
		                                   " order by name", new String[] {"F",
		                                                                   Long.toString(wdbHelper.PERSON_TYPE_HELPER)});                                   
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			HelperPerson hp = cursorToHelperPerson(cursor);
			hps.add(hp);
			cursor.moveToNext();
		}
		cursor.close();
	    return hps;		
	}
	
    /**
     * Filters on the helper type as well as on the id, so a guest's id gives null. The doing and
     * routine mappers use it to resolve their assigned person, so a missing or deleted helper
     * shows up there as no helper.
     */
    public HelperPerson getHelperPersonById(Long id)
    {
        HelperPerson hp = null;
        if (id!=null)
        {			
	        Cursor cursor = database.rawQuery(" select _id,  name,  phone,  role,  pos,  service_price" +
	                						   " from " + wdbHelper.ALL_PERSON_TABLE +
                                               " where _id = ? " +
                                               "   and deleted = ? " +
                                               "   and type = ? ", new String[] {Long.toString(id),
                                                                            "F",
                                                                            Long.toString(wdbHelper.PERSON_TYPE_HELPER)});
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast()) {
	            hp = cursorToHelperPerson(cursor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        }
        return hp;        
    }
	
	/**
	 * role must not be null because of Long.toString. cursorToHelperGroup supplies the ids it read
	 * from the role column.
	 */
	public ArrayList<HelperPerson> getHelperPersonsByRole(Long role)
	{
		ArrayList<HelperPerson> hps = new ArrayList<HelperPerson>();
      Cursor cursor = database.rawQuery(" select _id,  name,  phone,  role,  pos,  service_price" +
                                         " from " + wdbHelper.ALL_PERSON_TABLE +
                                         " where role = ? " +
                                         "   and deleted = ? " +
                                         "   and type = ? " +
                                         " order by name", new String[] {Long.toString(role),
                                                                         "F",
                                                                         Long.toString(wdbHelper.PERSON_TYPE_HELPER)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			HelperPerson hp = cursorToHelperPerson(cursor);
			hps.add(hp);
			cursor.moveToNext();
		}
		cursor.close();
	    return hps;		
	}
	
	/**
	 * Reads sides in table order with no deleted filter, unlike the guest and helper rows.
	 */
	public ArrayList<PersonSide> getPersonSides()
	{
		ArrayList<PersonSide> pss = new ArrayList<PersonSide>();
		Cursor cursor = database.rawQuery(" select _id,  name" +
										   " from " + wdbHelper.PERSON_SIDE_TABLE, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			PersonSide ps = cursorToPersonSide(cursor);
			pss.add(ps);
			cursor.moveToNext();
		}
		cursor.close();
	    return pss;		
	}
	
	/**
	 * Looks up one guest side. A null or unknown id gives null.
	 */
	public PersonSide getPersonSideById(Long id)
	{
		PersonSide ps = null;
        if (id!=null)
        {			
			Cursor cursor = database.rawQuery(" select _id,  name" +
											   " from " + wdbHelper.PERSON_SIDE_TABLE +
											   " where _id = ? ", new String[] {Long.toString(id)});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				ps = cursorToPersonSide(cursor);
				cursor.moveToNext();
			}
			cursor.close();
        }
	    return ps;		
	}
	
	/**
	 * Sorts roles by name. Like sides, roles have no deleted filter.
	 */
	public ArrayList<PersonRole> getPersonRoles()
	{
		ArrayList<PersonRole> prs = new ArrayList<PersonRole>();
		Cursor cursor = database.rawQuery(" select _id,  name" +
										   " from " + wdbHelper.PERSON_ROLE_TABLE +
										   " order by name", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			PersonRole pr = cursorToPersonRole(cursor);
			prs.add(pr);
			cursor.moveToNext();
		}
		cursor.close();
	    return prs;		
	}
	
    /**
     * Returns null for a null or unknown id. cursorToHelperGroup calls getName() on the result, so
     * it relies on the role row existing.
     */
    public PersonRole getPersonRoleById(Long id)
    {
        PersonRole pr = null;
        if (id!=null)
        {           
            Cursor cursor = database.rawQuery(" select _id,  name" +
                                               " from " + wdbHelper.PERSON_ROLE_TABLE +
                                               " where _id = ? ", new String[] {Long.toString(id)});
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                pr = cursorToPersonRole(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return pr;        
    }    
    
    /**
     * Builds grouped, filtered lists of doings. Each mode first produces group keys, then
     * cursorToDoingGroup runs the item query for that key with the done-state filter from
     * selectType. An unknown groupType returns an empty list.
     */
    public ArrayList<DoingGroup> getDoingGroups(int groupType, int selectType)
    {
    	ArrayList<DoingGroup> dgs = new ArrayList<DoingGroup>(); 
    	Cursor cursor;
    	switch (groupType) {
		case DOING_MONTH_GROUP:
    	    // strftime with 'unixepoch' turns the stored seconds into a two-digit month and a
    	    // four-digit year, computed in UTC. Each distinct pair stands for one calendar month,
    	    // and those strings are later matched again by getDoingItemsByYearMonth.
    	    cursor = database.rawQuery(" select distinct "
    			                 + "        strftime('%m', begin_date, 'unixepoch'), "
    			                 + "        strftime('%Y', begin_date, 'unixepoch') " +
			                       " from " + wdbHelper.ALL_DOING_TABLE +
		                           " where deleted = ? " +
			                       "order by begin_date", new String[] {"F"});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) 
	    	{
	    		DoingGroup dg = cursorToDoingGroup(cursor, groupType, selectType);
	    		// A key can have no doings left once the done-state filter is applied, for example
	    		// a month whose doings are all done when only unchecked items are asked for. Such
	    		// groups are left out, so every returned group has at least one doing.
	    		if (dg.getDoingsCount() > 0) dgs.add(dg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;
			
		case DOING_HELPER_GROUP:
	    	// The distinct person_id values include null when some doings have no helper. That
	    	// null key becomes the group of unassigned doings.
	    	cursor = database.rawQuery(" select distinct person_id " +
	    			                   " from " + wdbHelper.ALL_DOING_TABLE +
					                   " where deleted = ? " +
	                                   "order by person_id", new String[] {"F"});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		DoingGroup dg = cursorToDoingGroup(cursor, groupType, selectType);
	    		if (dg.getDoingsCount() > 0) dgs.add(dg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;

		// Builds five time windows around the wedding day D and passes them through one SQL union,
		// so they go through the same cursor loop as the other modes. A stored wedding date is
		// required, since wCalendar is used without a null check.
		case DOING_PERIOD_GROUP:
			Calendar wCalendar = getWeddingDate();
			// Window 0 runs from 00:00 of D plus one day to the end of 2036 and holds everything
			// after the wedding.
			Calendar bp0 = Calendar.getInstance();
			bp0.setTime(wCalendar.getTime());
			bp0.add(Calendar.DATE, 1);
			Calendar ep0 = Calendar.getInstance();
			ep0.set(Calendar.YEAR, 2036);
			ep0.set(Calendar.MONTH, 11);
			ep0.set(Calendar.DAY_OF_MONTH, 31);
			ep0.set(Calendar.HOUR_OF_DAY, 23);
			ep0.set(Calendar.MINUTE, 59);
			ep0.set(Calendar.SECOND, 59);
			ep0.set(Calendar.MILLISECOND, 59);
			
			// Window 1 covers the day before the wedding and the wedding day itself, from 00:00 of
			// D minus one day to 23:59:59 of D.
			Calendar bp1 = Calendar.getInstance();
			bp1.setTime(wCalendar.getTime());
			bp1.add(Calendar.DATE, -1);
			Calendar ep1 = Calendar.getInstance();
			ep1.setTime(wCalendar.getTime());
			ep1.set(Calendar.HOUR_OF_DAY, 23);
			ep1.set(Calendar.MINUTE, 59);
			ep1.set(Calendar.SECOND, 59);
			
			// Window 2 runs from D minus one month at 00:00 to 23:59:59 of D minus two days. It
			// ends one second before window 1 begins.
			Calendar bp2 = Calendar.getInstance();
			bp2.setTime(wCalendar.getTime());
			bp2.add(Calendar.MONTH, -1);
			Calendar ep2 = Calendar.getInstance();
			ep2.setTime(wCalendar.getTime());
			ep2.set(Calendar.HOUR_OF_DAY, 23);
			ep2.set(Calendar.MINUTE, 59);
			ep2.set(Calendar.SECOND, 59);
			ep2.add(Calendar.DATE, -2);
			
			// Window 3 runs from D minus three months to 23:59:59 of the day before D minus one
			// month, meeting window 2. Calendar.add clamps the day to the month's length, and bp2
			// and ep3 apply the same one-month shift, so the boundary still lines up when D falls
			// on a 31st.
			Calendar bp3 = Calendar.getInstance();
			bp3.setTime(wCalendar.getTime());
			bp3.add(Calendar.MONTH, -3);
			Calendar ep3 = Calendar.getInstance();
			ep3.setTime(wCalendar.getTime());
			ep3.set(Calendar.HOUR_OF_DAY, 23);
			ep3.set(Calendar.MINUTE, 59);
			ep3.set(Calendar.SECOND, 59);
			ep3.add(Calendar.MONTH, -1);
			ep3.add(Calendar.DATE, -1);
			
			// Window 4 starts at local midnight at the start of 1970 and ends at 23:59:59 of the
			// day before D minus three months. Together the five windows cover time from then to
			// the end of 2036 with no gaps or overlaps.
			Calendar bp4 = Calendar.getInstance();
			bp4.set(Calendar.YEAR, 1970);
			bp4.set(Calendar.MONTH, 0);
			bp4.set(Calendar.DAY_OF_MONTH, 1);
			bp4.set(Calendar.HOUR_OF_DAY, 0);
			bp4.set(Calendar.MINUTE, 0);
			bp4.set(Calendar.SECOND, 0);
			bp4.set(Calendar.MILLISECOND, 0);
			Calendar ep4 = Calendar.getInstance();
			ep4.setTime(wCalendar.getTime());
			ep4.set(Calendar.HOUR_OF_DAY, 23);
			ep4.set(Calendar.MINUTE, 59);
			ep4.set(Calendar.SECOND, 59);
			ep4.add(Calendar.MONTH, -3);
			ep4.add(Calendar.DATE, -1);
			
	    	// The five rows are bound as text labels and as bounds divided by 1000 to match the
	    	// stored seconds. union removes duplicate rows, and order by 1 desc sorts the labels
	    	// as text, so the groups come out as "4", "3", "2", "1", "0", earliest window first.
	    	// cursorToDoingGroup reads the bounds back with getLong, which SQLite converts from
	    	// the numeric text.
	    	cursor = database.rawQuery(" select ?, ?, ? " +
	    			                   " union " +
	    			                   " select ?, ?, ? " +
	    			                   " union " +
	    			                   " select ?, ?, ? " +
	    			                   " union " +
	    			                   " select ?, ?, ? " +
	    			                   " union " +
	    			                   " select ?, ?, ? " +
	                                   "order by 1 desc", new String[] {"0",
                                                                	    Long.toString(bp0.getTime().getTime()/1000),
                                                                        Long.toString(ep0.getTime().getTime()/1000),
                                                                        "1",
                                                                        Long.toString(bp1.getTime().getTime()/1000),
					                                                    Long.toString(ep1.getTime().getTime()/1000),
					                                                    "2",
					                                                    Long.toString(bp2.getTime().getTime()/1000),
					                                                    Long.toString(ep2.getTime().getTime()/1000),
					                                                    "3",
					                                                    Long.toString(bp3.getTime().getTime()/1000),
					                                                    Long.toString(ep3.getTime().getTime()/1000),
					                                                    "4",
					                                                    Long.toString(bp4.getTime().getTime()/1000),
					                                                    Long.toString(ep4.getTime().getTime()/1000)});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		DoingGroup dg = cursorToDoingGroup(cursor, groupType, selectType);
	    		if (dg.getDoingsCount() > 0) dgs.add(dg);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
			break;
		}
	    return dgs;		
    }
    
    /**
     * A null id, or a doing that is missing or deleted, gives null. cursorToDoingItem resolves the
     * assigned helper.
     */
    public DoingItem getDoingItemById(Long id)
    {
    	DoingItem di = null;
        if (id!=null)
        {			
	        Cursor cursor = database.rawQuery(" select _id,  name,  begin_date,  end_date,  description,  person_id,  is_done" +
	                                           " from " + wdbHelper.ALL_DOING_TABLE +
	                                           " where _id = ? " +
	        		                           "   and deleted = ? " +
	                                           " order by begin_date", new String[] {Long.toString(id),
	        		                                                                 "F"});
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast()) {
	            di = cursorToDoingItem(cursor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        }
        return di;        
    	
    }
    
    /**
     * Returns live doings whose begin_date falls in the inclusive range from bPeriod to ePeriod,
     * both in seconds. Only the start is tested, so a doing that begins inside the window belongs
     * to it even if it ends later. Both bounds must not be null.
     */
    public ArrayList<DoingItem> getDoingItemsByPeriod(Long bPeriod, Long ePeriod, int selectType)
    {
    	ArrayList<DoingItem> dis = new ArrayList<DoingItem>();
        String sCheck, sUnCheck;
        // Any selectType not listed falls back to the same pair as DOING_ALL_ITEM.
        switch (selectType) {
		case DOING_ALL_ITEM:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		case DOING_CHECK_ITEM:
	        sCheck = "T";
	        sUnCheck = "T";
			break;
		case DOING_UNCHECK_ITEM:
	        sCheck = "F";	
	        sUnCheck = "F";
			break;
		default:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		}
    	// With the pair ("T", "T") the OR reduces to is_done = 'T', and with ("F", "F") it reduces
    	// to is_done = 'F'.
    	Cursor cursor = database.rawQuery(" select _id,  name,  begin_date,  end_date,  description,  person_id,  is_done" +
			                               " from " + wdbHelper.ALL_DOING_TABLE +
			                               " where begin_date between ? " + 
			                               "\t\t               and ? " +
			                               "   and (is_done = ? or is_done = ?) " +
                                           "   and deleted = ? " +
			                               " order by begin_date", new String[] {Long.toString(bPeriod),
			                                                                     Long.toString(ePeriod),
			                                                                     sCheck, sUnCheck,
			                                                                     "F"});
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		DoingItem di = cursorToDoingItem(cursor);
    		dis.add(di);
    		cursor.moveToNext();
    	}
    	cursor.close();
	    return dis;		    	
    }
    
    /**
     * month and year are compared as text with strftime output, so month must be two digits, such
     * as "03", exactly as the month grouping query returns it; "3" would match nothing. Months are
     * computed in UTC here too, matching the grouping query.
     */
    public ArrayList<DoingItem> getDoingItemsByYearMonth(String month, String year, int selectType)
    {
    	ArrayList<DoingItem> dis = new ArrayList<DoingItem>();
        String sCheck, sUnCheck;
        switch (selectType) {
		case DOING_ALL_ITEM:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		case DOING_CHECK_ITEM:
	        sCheck = "T";
	        sUnCheck = "T";
			break;
		case DOING_UNCHECK_ITEM:
	        sCheck = "F";	
	        sUnCheck = "F";
			break;
		default:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		}
    	Cursor cursor = database.rawQuery(" select _id,  name,  begin_date,  end_date,  description,  person_id,  is_done" +
                                           " from " + wdbHelper.ALL_DOING_TABLE +
                                           " where strftime('%Y', begin_date, 'unixepoch') = ? " +
                                           "   and strftime('%m', begin_date, 'unixepoch') = ? " +
                                           "   and (is_done = ? or is_done = ?) " +
                                           "   and deleted = ? " +
                                           " order by begin_date", new String[] {year, month,
                                                                                 sCheck, sUnCheck,
                                                                                 "F"});
    	cursor.moveToFirst();
    	while(!cursor.isAfterLast()) {
    		DoingItem di = cursorToDoingItem(cursor);
    		dis.add(di);
    		cursor.moveToNext();
    	}
    	cursor.close();
	    return dis;		    	
    }
    
    /**
     * Both branches apply the same done-state filter and sort by begin time.
     */
    public ArrayList<DoingItem> getDoingItemsByHelper(Long helperId, int selectType)
    {
    	ArrayList<DoingItem> dis = new ArrayList<DoingItem>();
        String sCheck, sUnCheck;
        switch (selectType) {
		case DOING_ALL_ITEM:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		case DOING_CHECK_ITEM:
	        sCheck = "T";
	        sUnCheck = "T";
			break;
		case DOING_UNCHECK_ITEM:
	        sCheck = "F";	
	        sUnCheck = "F";
			break;
		default:
	        sCheck = "T";
	        sUnCheck = "F";
			break;
		}
    	// A null helperId selects the unassigned doings with "is null", because "person_id = ?"
    	// never matches a SQL null.
    	if (helperId != null) 
    	{
	    	Cursor cursor = database.rawQuery(" select _id,  name,  begin_date,  end_date,  description,  person_id,  is_done" +
	                                           " from " + wdbHelper.ALL_DOING_TABLE +
	    			                           " where person_id = ? " +
	                                           "   and (is_done = ? or is_done = ?) " +
	                                           "   and deleted = ? " +
	                                           " order by begin_date", new String[] {Long.toString(helperId),
	                                        		   								 sCheck, sUnCheck,
	                                        		   								 "F"});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		DoingItem di = cursorToDoingItem(cursor);
	    		dis.add(di);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    	return dis;
    	} else {
	    	Cursor cursor = database.rawQuery(" select _id,  name,  begin_date,  end_date,  description,  person_id,  is_done" +
                                               " from " + wdbHelper.ALL_DOING_TABLE +
                            			       " where person_id is null " +
                                               "   and (is_done = ? or is_done = ?) " +
                                               "   and deleted = ? " +
                                               " order by begin_date", new String[] {sCheck, sUnCheck, 
                            			                                             "F"});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		DoingItem di = cursorToDoingItem(cursor);
	    		dis.add(di);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    	return dis;
    	}
    }
    
    /**
     * Returns all live routine items in time order. Each assigned helper costs one more query in
     * cursorToRoutineItem.
     */
    public ArrayList<RoutineItem> getRoutineItems()
    {
    	ArrayList<RoutineItem> ris = new ArrayList<RoutineItem>();
	    	Cursor cursor = database.rawQuery(" select _id,  name,  time,  description,  person_id" +
	                                           " from " + wdbHelper.ALL_ROUTINE_TABLE +
			                                   " where deleted = ? " +
	    			                           " order by time", new String[] {"F"});
	    	cursor.moveToFirst();
	    	while(!cursor.isAfterLast()) {
	    		RoutineItem ri = cursorToRoutineItem(cursor);
	    		ris.add(ri);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    	return ris;
    }
    
    /**
     * A null id, or a routine item that is missing or deleted, gives null.
     */
    public RoutineItem getRoutineItemById(Long id)
    {
    	RoutineItem ri = null;
        if (id!=null)
        {			
	        Cursor cursor = database.rawQuery(" select _id,  name,  time,  description,  person_id" +
	                                           " from " + wdbHelper.ALL_ROUTINE_TABLE +
	                                           " where _id = ? " +
	                                           "   and deleted = ? " +
	        		                           " order by time", new String[] {Long.toString(id),
	        		                                                           "F"});
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast()) {
	            ri = cursorToRoutineItem(cursor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        }
        return ri;        
    	
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. That value is
     * written back into the object, so later updates and deletes use it as the row's id.
     */
    public void insertBudgeteGroup(BudgeteGroup bg)
    {
        ContentValues args = new ContentValues();
        args.put("group_name", bg.getName());
        args.put("deleted", "F");
        long id = database.insert(wdbHelper.BUDGETE_GROUP_TABLE, null, args);
        bg.setId(id);
    }
	
	/**
	 * A null cost is stored as SQL null and read back as null. A null group leaves the item
	 * without a group, and getBudgeteItemsByGroupId will then never return it.
	 */
	public void insertBudgeteItem(BudgeteItem bi, Long group)
	{
	    ContentValues args = new ContentValues();
	    args.put("item_name", bi.getName());
	    if (bi.getRealCost() == null )
	    	args.putNull("real_cost");
	    else 
	    	args.put("real_cost", bi.getRealCost().toString());
	    if (bi.getApproxCost() == null )
	    	args.putNull("approx_cost");
	    else 
	    	args.put("approx_cost", bi.getApproxCost().toString());
	    if (group == null)
	    	args.putNull("group_id");
	    else 
	    	args.put("group_id", group.toString());
	    args.put("deleted", "F");
	    long id = database.insert(wdbHelper.BUDGETE_ITEM_TABLE, null, args);
	    bi.setId(id);
	}
	
	/**
	 * Stores only the first phone. The name is also saved lower-cased for the prefix search and
	 * the first-letter grouping. The side must be set because its id is read without a null check.
	 * Flags are written as "T" or "F", the form that cursorToGuestPerson compares against.
	 */
	public void insertGuestPerson(GuestPerson gp)
	{
		ContentValues args = new ContentValues();
		args.put("name", gp.getName());
		args.put("lower_name", gp.getName().toLowerCase());
		args.put("type", Long.toString(wdbHelper.PERSON_TYPE_GUEST));
		args.put("phone", gp.getPhones()[0]);
		args.put("side", Long.toString(gp.getSide().getId()));
		args.put("pos", gp.getPosition());
		args.put("inv_send", (gp.isInvSend())?
				      "T":
				      "F"); 
		args.put("inv_aprove", (gp.isInvAprove())?
				  "T":
				  "F"); 
		args.put("is_child", (gp.isChild())?
				  "T":
				  "F"); 
		args.put("deleted", "F");
		long id = database.insert(wdbHelper.ALL_PERSON_TABLE, null, args);
		gp.setId(id);
	}
	
	/**
	 * Goes into the same person table as guests and is told apart by type. The role must be set;
	 * the service price may be null and is then stored as SQL null.
	 */
	public void insertHelperPerson(HelperPerson hp)
	{
		ContentValues args = new ContentValues();
		args.put("name", hp.getName());
		args.put("lower_name", hp.getName().toLowerCase());
		args.put("type", Long.toString(wdbHelper.PERSON_TYPE_HELPER));
		args.put("phone", hp.getPhones()[0]);
		args.put("pos", hp.getPosition());
		args.put("role", Long.toString(hp.getRole().getId()));
		if (hp.getServicePrice() == null)
			args.putNull("service_price");
		else
			args.put("service_price", hp.getServicePrice().toString()); 
		args.put("deleted", "F");
		long id = database.insert(wdbHelper.ALL_PERSON_TABLE, null, args);
		hp.setId(id);
	}
	
	/**
	 * Writes only the name, then copies the new row id, or -1 on failure, back to the role.
	 */
	public void insertPersonRole(PersonRole pr)
	{
		ContentValues args = new ContentValues();
		args.put("name", pr.getName());
		long id = database.insert(wdbHelper.PERSON_ROLE_TABLE, null, args);
		pr.setId(id);
	}
	
	/**
	 * Dates are stored as whole seconds, so any milliseconds are dropped. Both dates must be
	 * non-null, and a null helper leaves person_id empty so the doing joins the unassigned group.
	 */
	public void insertDoingItem(DoingItem di)
	{
		ContentValues args = new ContentValues();
		args.put("name", di.getName());
		args.put("begin_date", Long.toString(di.getBeginDate().getTime()/1000));
		args.put("end_date", Long.toString(di.getEndDate().getTime()/1000));
		args.put("description", di.getDesc());
		if (di.getHelper()==null)
			args.putNull("person_id");
		else
			args.put("person_id", Long.toString(di.getHelper().getId()));
		args.put("is_done", (di.isDone())?
				  "T":
				  "F");			
		args.put("deleted", "F");
		long id = database.insert(wdbHelper.ALL_DOING_TABLE, null, args);
		di.setId(id);
	}
	 
	/**
	 * Stores time in seconds, like the doing dates. The helper is optional.
	 */
	public void insertRoutineItem(RoutineItem ri)
	{
		ContentValues args = new ContentValues();
		args.put("name", ri.getName());
		args.put("time", Long.toString(ri.getTime().getTime()/1000));
		args.put("description", ri.getDesc());
		if (ri.getHelper()==null)
			args.putNull("person_id");
		else
			args.put("person_id", Long.toString(ri.getHelper().getId()));
		args.put("deleted", "F");
		long id = database.insert(wdbHelper.ALL_ROUTINE_TABLE, null, args);
		ri.setId(id);
	}
	
	/**
	 * Changes the caller's Calendar in place: it is set to midnight before being stored as
	 * seconds. With no where clause, the update changes every row of the wedding table. If that
	 * table has no row, nothing is stored and getWeddingDate keeps returning null.
	 */
	public void updateWeddingDate(Calendar date)
	{
		date.clear(Calendar.MILLISECOND);
		date.clear(Calendar.SECOND);
		date.clear(Calendar.MINUTE);
		date.set(Calendar.HOUR_OF_DAY, 0);
		ContentValues args = new ContentValues();
		args.put("wedding_date", Long.toString(date.getTime().getTime()/1000));
		database.update(wdbHelper.ALL_WEDDING_TABLE, args, null, null);		
	}
	
	/**
	 * Changes only the name. The id must already be set, or toString throws.
	 */
	public void updateBudgeteGroup(BudgeteGroup bg)
	{
	    ContentValues args = new ContentValues();
	    args.put("group_name", bg.getName());
	    database.update(wdbHelper.BUDGETE_GROUP_TABLE, args, "_id = ?", new String[] {bg.getId().toString()});
	}
	
    /**
     * Rewrites every editable column. Passing null for group detaches the item from any group.
     */
    public void updateBudgeteItem(BudgeteItem bi, Long group)
    {
        ContentValues args = new ContentValues();
        args.put("item_name", bi.getName());
        if (bi.getRealCost() == null )
            args.putNull("real_cost");
        else 
            args.put("real_cost", bi.getRealCost().toString());
        if (bi.getApproxCost() == null )
            args.putNull("approx_cost");
        else 
            args.put("approx_cost", bi.getApproxCost().toString());
        if (group == null)
            args.putNull("group_id");
        else 
            args.put("group_id", group.toString());
        database.update(wdbHelper.BUDGETE_ITEM_TABLE, args, "_id = ?", new String[] {bi.getId().toString()});
    }
    
	/**
	 * The type condition keeps the update from changing a helper row that shares the same id. The
	 * deleted flag is left as it is.
	 */
	public void updateGuestPerson(GuestPerson gp)
	{
		ContentValues args = new ContentValues();
		args.put("name", gp.getName());
		args.put("lower_name", gp.getName().toLowerCase());
		args.put("phone", gp.getPhones()[0]);
		args.put("side", Long.toString(gp.getSide().getId()));
		args.put("pos", gp.getPosition());
		args.put("inv_send", (gp.isInvSend())?
				  "T":
				  "F");
		args.put("inv_aprove", (gp.isInvAprove())?
				  "T":
				  "F");			
		args.put("is_child", (gp.isChild())?
				  "T":
				  "F");
		database.update(wdbHelper.ALL_PERSON_TABLE, args,
				        "_id = ? and type = ?",
				        new String[] {gp.getId().toString(), Long.toString(wdbHelper.PERSON_TYPE_GUEST)});		
	}
	
	/**
	 * Mirrors updateGuestPerson. The type condition limits the change to helper rows, and a null
	 * price clears service_price.
	 */
	public void updateHelperPerson(HelperPerson hp)
	{
		ContentValues args = new ContentValues();
		args.put("name", hp.getName());
		args.put("lower_name", hp.getName().toLowerCase());
		args.put("phone", hp.getPhones()[0]);
		args.put("role", Long.toString(hp.getRole().getId()));
		args.put("pos", hp.getPosition());
		if (hp.getServicePrice() == null )
			args.putNull("service_price");
		else 
			args.put("service_price", hp.getServicePrice().toString());
		database.update(wdbHelper.ALL_PERSON_TABLE, args,
		        "_id = ? and type = ?",
		        new String[] {hp.getId().toString(), Long.toString(wdbHelper.PERSON_TYPE_HELPER)});		
	}
	

	/**
	 * Rewrites every editable column, including is_done. The id must already be set.
	 */
	public void updateDoingItem(DoingItem di)
	{
		ContentValues args = new ContentValues();
		args.put("name", di.getName());
		args.put("begin_date", Long.toString(di.getBeginDate().getTime()/1000));
		args.put("end_date", Long.toString(di.getEndDate().getTime()/1000));
		args.put("description", di.getDesc());
		if (di.getHelper()==null)
			args.putNull("person_id");
		else
			args.put("person_id", Long.toString(di.getHelper().getId()));
		args.put("is_done", (di.isDone())?
				  "T":
				  "F");
		database.update(wdbHelper.ALL_DOING_TABLE, args, "_id = ?", new String[] {di.getId().toString()});		
	}

	/**
	 * A routine with no helper clears person_id.
	 */
	public void updateRoutineItem(RoutineItem ri)
	{
		ContentValues args = new ContentValues();
		args.put("name", ri.getName());
		args.put("time", Long.toString(ri.getTime().getTime()/1000));
		args.put("description", ri.getDesc());
		if (ri.getHelper()==null)
			args.putNull("person_id");
		else
			args.put("person_id", Long.toString(ri.getHelper().getId()));
		database.update(wdbHelper.ALL_ROUTINE_TABLE, args, "_id = ?", new String[] {ri.getId().toString()});		
	}	
	
	/**
	 * Deletes the group row and then every item with that group_id, so no item is left pointing at
	 * a missing group. Both are real row deletes, not changes to the deleted flag.
	 */
	public void deleteBudgeteGroup(BudgeteGroup bg)
	{
	    database.delete(wdbHelper.BUDGETE_GROUP_TABLE, "_id = ?", 
                new String[] {bg.getId().toString()});
	    database.delete(wdbHelper.BUDGETE_ITEM_TABLE, "group_id = ?", 
                new String[] {bg.getId().toString()});
	}
	
	/**
	 * Deletes the single item row. The id must be set.
	 */
	public void deleteBudgeteItem(BudgeteItem bi)
	{
	    database.delete(wdbHelper.BUDGETE_ITEM_TABLE, "_id = ?", 
	    		        new String[] {bi.getId().toString()});
	}
	
	/**
	 * The type condition limits the delete to guest rows, so a helper with the same id stays in
	 * place.
	 */
	public void deleteGuestPerson(GuestPerson gp)
	{
		database.delete(wdbHelper.ALL_PERSON_TABLE, "_id = ? and type = ?", 
                        new String[] {gp.getId().toString(), Long.toString(wdbHelper.PERSON_TYPE_GUEST)});
	}
	
	/**
	 * Doings or routines that still hold this helper's id will read back with no helper
	 * afterwards, because getHelperPersonById returns null for the missing row.
	 */
	public void deleteHelperPerson(HelperPerson hp)
	{
		database.delete(wdbHelper.ALL_PERSON_TABLE, "_id = ? and type = ?", 
                        new String[] {hp.getId().toString(), Long.toString(wdbHelper.PERSON_TYPE_HELPER)});
	}
	
	/**
	 * Deletes the doing row itself. The id must be set.
	 */
	public void deleteDoingItem(DoingItem di)
	{
		database.delete(wdbHelper.ALL_DOING_TABLE, "_id = ?", 
                new String[] {di.getId().toString()});
	}
	
	/**
	 * Deletes the routine row itself. The id must be set.
	 */
	public void deleteRoutineItem(RoutineItem ri)
	{
		database.delete(wdbHelper.ALL_ROUTINE_TABLE, "_id = ?", 
                new String[] {ri.getId().toString()});
	}
	
	/**
	 * Expects the column order _id, item_name, real_cost, approx_cost. Costs are read as doubles
	 * and converted through String.valueOf, so a stored "12.50" comes back as BigDecimal 12.5 with
	 * scale 1.
	 */
	private BudgeteItem cursorToBudgeteGroupItem(Cursor cursor) {
        BudgeteItem bgi = new BudgeteItem();
        bgi.setId(cursor.getLong(0));
        bgi.setName(cursor.getString(1));
        bgi.setRealCost((cursor.isNull(2))?
        		        null:
        		        new BigDecimal(String.valueOf(cursor.getDouble(2))));
        bgi.setApproxCost((cursor.isNull(3))?
        		        null:
        		        new BigDecimal(String.valueOf(cursor.getDouble(3))));
        return bgi;    	
    }
	
	/**
	 * Runs the item query for this group through a separate cursor, so the caller's cursor keeps
	 * its position.
	 */
	private BudgeteGroup cursorToBudgeteGroup(Cursor cursor) {
        BudgeteGroup bg = new BudgeteGroup();
        ArrayList<BudgeteItem> bis = getBudgeteItemsByGroupId(cursor.getLong(0));
        bg.setId(cursor.getLong(0));
        bg.setName(cursor.getString(1));
        bg.setItems(bis);
        return bg;    	
    }
	
	/**
	 * Column order must match the select lists of the guest queries. Each flag is true only for
	 * the exact text "T", and reading assumes non-null flag columns, which every guest insert and
	 * update writes. An unknown side id gives a guest with a null side.
	 */
	private GuestPerson cursorToGuestPerson(Cursor cursor) {
		GuestPerson gp = new GuestPerson();
		gp.setId(cursor.getLong(0));
		gp.setName(cursor.getString(1));
		gp.setPhones(new String[] {cursor.getString(2)});
		gp.setSide(getPersonSideById(cursor.getLong(3)));
		gp.setPosition(cursor.getString(4));
		gp.setInvSend((cursor.getString(5).equals("T"))?true:false);
		gp.setInvAprove((cursor.getString(6).equals("T"))?true:false);
		gp.setChild((cursor.getString(7).equals("T"))?true:false);
		return gp;
	}
	
    /**
     * The group name depends on the mode: the single lower-case letter, the stored position text,
     * or the side's name. An unknown mode gives an empty, unnamed group.
     */
    private GuestGroup cursorToGuestGroup(Cursor cursor, int groupType) {
        GuestGroup gg = new GuestGroup();
        ArrayList<GuestPerson> gp;
        String name;
		switch (groupType) {
		case GUEST_ALPHABETIC_GROUP:
			// Passes the letter on, and getGuestPersonsByName turns it into the pattern "a%" for
			// the key "a".
			gp = getGuestPersonsByName(cursor.getString(0));
			name = cursor.getString(0);
			break;
		case GUEST_POSITION_GROUP:
			gp = getGuestPersonsByPosition(cursor.getString(0));
			name = cursor.getString(0);
			break;
		case GUEST_SIDE_GROUP:
			// The key column holds the side id here, so it is read as a long and used both for the
			// member query and for the name lookup.
			gp = getGuestPersonsBySide(cursor.getLong(0));
			name = getPersonSideById(cursor.getLong(0)).getName();
			break;
		default:
			gp = new ArrayList<GuestPerson>();
			name = "";
			break;
		}
        gg.setName(name);
        gg.setGuests(gp);
        return gg;
    }
	
	/**
	 * Reads the price through a double in the same way as the budget costs. The role is resolved
	 * by id and is null when that role row is missing.
	 */
	private HelperPerson cursorToHelperPerson(Cursor cursor) {
		HelperPerson hp = new HelperPerson();
		hp.setId(cursor.getLong(0));
		hp.setName(cursor.getString(1));
		hp.setPhones(new String[] {cursor.getString(2)});
		hp.setRole(getPersonRoleById(cursor.getLong(3)));
		hp.setPosition(cursor.getString(4));
		hp.setServicePrice((cursor.isNull(5))?
		                   null:
		                   new BigDecimal(String.valueOf(cursor.getDouble(5))));
		return hp;
	}
	
	/**
	 * Each row holds one role id from the distinct query in getHelperGroups.
	 */
	private HelperGroup cursorToHelperGroup(Cursor cursor)
	{
		HelperGroup hg = new HelperGroup();
    	ArrayList<HelperPerson> hp = getHelperPersonsByRole(cursor.getLong(0));
    	String name = getPersonRoleById(cursor.getLong(0)).getName();
    	hg.setName(name);
    	hg.setHelpers(hp);
    	return hg;
	}
	
	private PersonSide cursorToPersonSide(Cursor cursor) {
		PersonSide ps = new PersonSide();
		ps.setId(cursor.getLong(0));
		ps.setName(cursor.getString(1));
		return ps;
	}

	private PersonRole cursorToPersonRole(Cursor cursor) {
		PersonRole pr = new PersonRole();
		pr.setId(cursor.getLong(0));
		pr.setName(cursor.getString(1));
		return pr;
	}
	
	/**
	 * The stored seconds are multiplied by 1000 for Date, so a stored 60 becomes a Date at 60000
	 * ms. is_done is true only for "T".
	 */
	private DoingItem cursorToDoingItem(Cursor cursor) {
		DoingItem di = new DoingItem();
		di.setId(cursor.getLong(0));
		di.setName(cursor.getString(1));
		Date bd = new Date(cursor.getLong(2)*1000);
		di.setBeginDate(bd);
		Date ed = new Date(cursor.getLong(3)*1000);
		di.setEndDate(ed);
		di.setDesc(cursor.getString(4));
		// isNull is checked first because getLong cannot express a missing value. An unassigned
		// doing keeps a null helper instead of being looked up by a number.
		di.setHelper((cursor.isNull(5))?
		             null:
		             getHelperPersonById(cursor.getLong(5)));
		di.setDone((cursor.getString(6).equals("T"))?true:false);
		return di;
	}
	
    /**
     * Maps one key row from getDoingGroups to a named group holding the doings for that key under
     * the given done-state filter.
     */
    private DoingGroup cursorToDoingGroup(Cursor cursor, int groupType, int selectType) {
        DoingGroup dg = new DoingGroup();
        ArrayList<DoingItem> di;
        String name;
		switch (groupType) {
		case DOING_MONTH_GROUP:
			di = getDoingItemsByYearMonth(cursor.getString(0), cursor.getString(1), selectType);
			Locale locale = new Locale(context.getString(R.string.language), context.getString(R.string.country));
			// The month text "03" becomes 3, then index 2 of getMonths, which is zero-based. This
			// gives the month name in the locale built from the language and country resources.
			String month = new DateFormatSymbols(locale).getMonths()[Integer.valueOf(cursor.getString(0))-1];
			name = month + " " + cursor.getString(1);
			break;
		case DOING_HELPER_GROUP:
			Long pid;
			if (cursor.isNull(0)) 
				pid = null;
			else 
				pid = cursor.getLong(0);
			di = getDoingItemsByHelper(pid, selectType);
			// getHelperPersonById(null) returns null, so the unassigned group gets an empty name.
			// For a known id the lookup runs twice.
			if (getHelperPersonById(pid)==null) name = "";
			else name = getHelperPersonById(pid).getName();
			break;
		case DOING_PERIOD_GROUP:
			di = getDoingItemsByPeriod(cursor.getLong(1), cursor.getLong(2), selectType);
			// The labels "0" to "4" are the window numbers bound in getDoingGroups, so the two
			// places must change together.
			if (cursor.getString(0).equals("0"))
			{
				name = context.getString(R.string.doing_period_after_wedding);
			} else if (cursor.getString(0).equals("1"))
			{
				name = context.getString(R.string.doing_period_before_wedding_1day);
			} else if (cursor.getString(0).equals("2"))
			{
				name = context.getString(R.string.doing_period_before_wedding_1month);
			} else if (cursor.getString(0).equals("3"))
			{
				name = context.getString(R.string.doing_period_before_wedding_3month);
			} else if (cursor.getString(0).equals("4"))
			{
				name = context.getString(R.string.doing_period_before_wedding_6month);
			} else
			{
				name = "";
			}
			break;
		default:
			di = new ArrayList<DoingItem>();
			name = "";
			break;
		}
        dg.setName(name);
        dg.setDoings(di);
        return dg;
    }
	
	
	/**
	 * Mirrors cursorToDoingItem: seconds are turned into milliseconds, and the helper is null when
	 * person_id is null or no live helper matches.
	 */
	private RoutineItem cursorToRoutineItem(Cursor cursor) {
		RoutineItem ri = new RoutineItem();
		ri.setId(cursor.getLong(0));
		ri.setName(cursor.getString(1));
		Date time = new Date(cursor.getLong(2)*1000);
		ri.setTime(time);
		ri.setDesc(cursor.getString(3));
		ri.setHelper((cursor.isNull(4))?
                null:
                getHelperPersonById(cursor.getLong(4)));
		return ri;
	}

}
