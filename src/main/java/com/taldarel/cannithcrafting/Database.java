/*
 * Copies a bundled SQLite file of crafting shards out of the app assets to a path derived from the
 * app's files directory, then answers lookups against its Shards table. The constructor derives
 * that path and reads the stored version string from shared preferences, and ensureDatabase
 * compares it with the bundled version to decide whether copyDatabase must write the file again.
 * Each query method opens the file into the shared DB field, builds SQL text by concatenation,
 * maps cursor rows into ShardDetail objects and closes DB before returning, so calls on one
 * instance should not overlap. Prefix, suffix and plus lists narrow one another through the
 * comma-separated AllowedItems of shards already chosen, and updateShards writes JSON rows back
 * with INSERT OR REPLACE.
 */
package com.taldarel.cannithcrafting;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, yet every query opens the copied file by its full path with
 * SQLiteDatabase.openDatabase instead of going through getReadableDatabase or getWritableDatabase.
 */
public class Database extends SQLiteOpenHelper {
	/**
	 * Split on commas by searchShards, getPrefixes and getSuffixes when skillShards is false; each
	 * piece becomes an "EffectName NOT LIKE '%piece%'" condition, so the trailing " +" makes a
	 * piece match only effect names that contain that exact text.
	 */
	private static String _skillShards = "Balance +,Bluff +,Concentration +,Diplomacy +,Disable Device +,Haggle +,Heal +,Hide +,Intimidate +," +
			"Jump +,Listen +,Move Silently +,Open Lock +,Perform +,Potential +,Repair +,Search +,Spot +,Swim +,Tumble +";
	/**
	 * Split on commas and used in the same way as _skillShards when casterShards is false; every
	 * piece adds one more NOT LIKE condition to the query.
	 */
	private static String _casterShards = "Abjuration,Penetration,Combustion,Corrosion,Glaciation,Impulse,Magnetism,Nullification,Potency,Radiance,Reconstruction,Lore,Resonance," +
			"Ardor,Brilliance,Cacophony,Combustion,Efficacy,Erosion,Freeze,Impact,Inferno,Mending,Nihil,Spark," +
			"Devotion,Conjuration,Enchantment Focus,Evocation,Illusion,Necromancy,Transmutation";
	/**
	 * Static, so the constructor that runs last sets it for every instance; the file path is built
	 * as DB_PATH + DB_NAME + DB_EXT with no separator added between them.
	 */
	private static String DB_PATH = "";	
	private static String DB_NAME = "CannithData";
	private static String DB_EXT = ".sql";
	/**
	 * Version of the bundled asset, parsed as MM/dd/yyyy by checkDatabase; it must be later than
	 * the value stored under "dbVersion" for a device to copy the asset again.
	 */
	private static String DB_VERSION = "5/7/2014";
	/**
	 * Filled in the constructor from the "dbVersion" preference; the fallback is an early date, so
	 * a device with nothing stored always sees the bundled version as newer and gets a copy.
	 */
	private static String currentDBVersion = "";
	/**
	 * Preferences file that holds the copied version under "dbVersion" and "lastDBUpdate" and the
	 * crafting levels and hide flag that loadSettings reads.
	 */
	public final static String PREFS_NAME = "CannithPrefs";
	/**
	 * Single handle shared by all methods: each query assigns it, uses it and closes it before
	 * returning, and close() also closes it if it is still open.
	 */
	private SQLiteDatabase DB;
	private final Context _context;
	/**
	 * Crafting levels per school, filled by loadSettings with 150 when unset; the hide-uncraftable
	 * filter lets through a shard whose level is at most ten above the matching value.
	 */
	private int arcLevel,divLevel,eleLevel,anyLevel; 
	/**
	 * Boxed and null until loadSettings runs; getPlusses, getPrefixes and getSuffixes call
	 * loadSettings before reading it, so the unboxing there has a value.
	 */
	private Boolean hideUncraftable;

	/**
	 * Sets up paths and the stored version, then makes sure a current copy of the file exists
	 * before any query can run.
	 */
	public Database(Context context) {
		super(context, DB_NAME, null, 1);
		_context = context;
        // getFilesDir gives the app's files folder; swapping the text turns, for example,
        // "/data/data/app/files" into "/data/data/app/databases".
        DB_PATH = context.getFilesDir().getPath();
        DB_PATH = DB_PATH.replace("files", "databases");
		 Log.w("DB_PATH",DB_PATH);
		SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Read before ensureDatabase because checkDatabase compares this stored value against
        // DB_VERSION.
        currentDBVersion = settings.getString("dbVersion", "01/01/1999");
        //check for DB, copy as appropriate
        try {
        	// Exceptions are ignored here, but a failed copy is rethrown by ensureDatabase as an
        	// Error, which this catch does not handle, so it escapes the constructor.
        	ensureDatabase();	
        }
        catch(Exception ex) {
        	
        }
	}
	
	/**
	 * Left empty because the schema and data arrive by copying the asset; this hook runs only when
	 * the helper's own database is opened, which no method shown here does.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Empty for the same reason as onCreate: newer data is shipped by raising DB_VERSION, not the
	 * helper version passed to super.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Copies the asset only when checkDatabase reports that the bundled version is newer or that
	 * the file is missing; otherwise the existing file is kept together with any rows that
	 * updateShards has written into it.
	 */
	public void ensureDatabase() throws IOException {
		//check to see if the db exists
		boolean exists = checkDatabase();
		if(!exists) {
			try {
				//copy the database over
				copyDatabase();
			}
			catch(IOException ex) {
				// Wrapping the IOException in an Error lets the failure pass through the
				// constructor's catch(Exception) rather than leave the app with no file to query.
				throw new Error("Error preparing Database");
			}
		}
	}

	/**
	 * Rereads the preferences on every call, so changes saved elsewhere show up in the next list
	 * query without building a new Database.
	 */
	protected void loadSettings() {
		// Restore preferences
	    SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    arcLevel = settings.getInt("arcLevel", 150);
	    divLevel = settings.getInt("divLevel", 150);
	    eleLevel = settings.getInt("eleLevel", 150);
	    anyLevel = settings.getInt("anyLevel", 150);
	    hideUncraftable = settings.getBoolean("hideUncraftable", false);
	}
	
	/**
	 * Loads every column of one shard by _id; when no row matches or the query throws, the caller
	 * gets a ShardDetail whose fields keep their default values.
	 */
	public ShardDetail getShard(int shardID) {

		ShardDetail curShard = new ShardDetail();
		try {
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			//build SQL string
			String select = "SELECT _id, ShardName, ItemPotential, ShardType, School, BoundLevel, UnboundLevel, EssenceType, AllowedItems, BoundGreater, " +
					"BoundLesser, UnboundGreater, UnboundLesser, DragonShardType, BoundDragonShards, UnboundDragonShards, OtherIngredient, SpecialIngredient, BoundOtherIngredient, " + 
					"UnboundOtherIngredient, BoundSpecialIngredient, UnboundSpecialIngredient, EffectDescription ";
			String from = "FROM Shards ";
			// shardID is an int, so the concatenated condition can only hold a number.
			String where = "WHERE _id="+ shardID;
			Cursor rs = DB.rawQuery(select + from + where, null);
			// If several rows matched, the last one would overwrite the earlier fields, since the
			// same object is filled on each pass.
			while(rs.moveToNext()){
				curShard.id = rs.getInt(0);
				// Strips a leading zero after the plus sign, for example "Strength +06" becomes
				// "Strength +6"; every query applies the same step to names.
				curShard.ShardName = rs.getString(1).replace("+0", "+");
				curShard.Potential = rs.getInt(2);
				curShard.ShardType = rs.getString(3);
				curShard.School = rs.getString(4);
				curShard.BoundLevel = rs.getInt(5);
				curShard.UnboundLevel = rs.getInt(6);
				curShard.EssenceType = rs.getString(7);
				curShard.AllowedItems = rs.getString(8);
				curShard.BoundGreater = rs.getInt(9);
				curShard.BoundLesser = rs.getInt(10);
				curShard.UnboundGreater = rs.getInt(11);
				curShard.UnboundLesser = rs.getInt(12);
				curShard.DragonshardType = rs.getString(13);
				curShard.BoundDragonShards = rs.getInt(14);
				curShard.UnboundDragonShards = rs.getInt(15);
				curShard.OtherIngredient = rs.getString(16);
				curShard.SpecialIngredient = rs.getString(17);
				curShard.BoundOther = rs.getInt(18);
				curShard.UnboundOther = rs.getInt(19);
				curShard.BoundSpecial = rs.getInt(20);
				curShard.UnboundSpecial = rs.getInt(21);
				curShard.EffectDescription = rs.getString(22);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
			
		// The close above runs after the catch as well, and the isOpen check stops a handle left
		// over from an earlier call from being closed twice.
		return curShard;
	}
	
	/**
	 * Builds a free-form search over all shards: text filter, caster and skill exclusions, item
	 * type and shard type, each added only when requested, sorted by BoundLevel.
	 */
	public List<ShardDetail> searchShards(boolean casterShards, boolean skillShards, String itemType, String shardType, String filter) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try {
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select = "SELECT _id, ShardName, ItemPotential, ShardType, School, BoundLevel, UnboundLevel, EssenceType, AllowedItems ";
			String from = "FROM Shards ";
			String where = "WHERE";
			String order = "ORDER BY BoundLevel ";
			//create top level filtering
			if(filter != null) {
				where += ((where.equalsIgnoreCase("WHERE"))?" ":" AND ")+ "(EffectName LIKE '%"+filter.replace("'", "''")+"%' OR ShardName LIKE '%"+filter.replace("'", "''")+"%') ";
			}
			if(!casterShards) {
				for(String curFilter : _casterShards.split(",")) {
					where += ((where.equalsIgnoreCase("WHERE"))?" ":" AND ")+ "EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			if(!skillShards) {
				for(String curFilter : _skillShards.split(",")) {
					where += ((where.equalsIgnoreCase("WHERE"))?" ":" AND ")+ "EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			// A null itemType or the value "All" from getStringTypes adds no item condition.
			if(itemType != null) {
				//check for item filter
				if(!itemType.equalsIgnoreCase("All")) {
					where += ((where.equalsIgnoreCase("WHERE"))?" ":" AND ")+ "AllowedItems LIKE '%"+itemType+"%' ";
				}
			}
			if(shardType!=null) {
				//check for shard filter
				if(!shardType.equalsIgnoreCase("All")) {
					where += ((where.equalsIgnoreCase("WHERE"))?" ":" AND ")+ "ShardType = '"+shardType+"' ";
				}
			}
			//no filter at all leaves no condition
			if(where.equalsIgnoreCase("WHERE")) where = "";
			
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			while(rs.moveToNext()) {
				ShardDetail tmpShard = new ShardDetail();
				tmpShard.id = rs.getInt(0);
				tmpShard.ShardName = rs.getString(1).replace("+0", "+");
				tmpShard.Potential = rs.getInt(2);
				tmpShard.ShardType = rs.getString(3);
				tmpShard.School = rs.getString(4);
				tmpShard.BoundLevel = rs.getInt(5);
				tmpShard.UnboundLevel = rs.getInt(6);
				tmpShard.EssenceType = rs.getString(7);
				tmpShard.AllowedItems = rs.getString(8);
			
				
				results.add(tmpShard);
			}
			//Create ShardDetail for the "None" option
			ShardDetail tmpShard = new ShardDetail();
			// The "None" entry goes at the end with id -1, unlike the other list methods, which
			// put it first; if the query throws it is never added and the list is empty.
			tmpShard.id = -1;
			tmpShard.ShardName = "None";
			results.add(tmpShard);
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
			
		return results;
	}
	
	/**
	 * Returns Potential-type shards in BoundLevel order, at most one for each step from 6 up to
	 * totalPotential.
	 */
	public List<ShardDetail> getPotentialShards(int totalPotential) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select = "SELECT School,ShardName,ShardType,BoundLevel,UnboundLevel,EssenceType,BoundGreater,BoundLesser,UnboundGreater,UnboundLesser,DragonShardType,BoundDragonShards,UnboundDragonShards,OtherIngredient,BoundOtherIngredient,UnboundOtherIngredient,SpecialIngredient,BoundSpecialIngredient,UnboundSpecialIngredient,ItemPotential,ItemExceptions,EffectDescription ";
			String from = "FROM Shards ";
			String where = "WHERE ShardType='Potential' ";
			String order = "ORDER BY BoundLevel ASC ";
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			ShardDetail curShard;
			// The counter starts at 6 and the loop runs while it is at most totalPotential, so
			// totalPotential 8 yields up to three rows (6, 7 and 8) and any value below 6 yields
			// none.
			int curPotential = 6;
			while(rs.moveToNext() && curPotential <= totalPotential) {
				curShard = new ShardDetail();
				curShard.School = rs.getString(0);
				curShard.ShardName = rs.getString(1).replace("+0", "+");
				curShard.ShardType = rs.getString(2);
				curShard.BoundLevel = rs.getInt(3);
				curShard.UnboundLevel = rs.getInt(4);
				curShard.EssenceType = rs.getString(5);
				curShard.BoundGreater = rs.getInt(6);
				curShard.BoundLesser = rs.getInt(7);
				curShard.UnboundGreater = rs.getInt(8);
				curShard.UnboundLesser = rs.getInt(9);
				curShard.DragonshardType = rs.getString(10);
				curShard.BoundDragonShards = rs.getInt(11);
				curShard.UnboundDragonShards = rs.getInt(12);
				curShard.OtherIngredient = rs.getString(13);
				curShard.BoundOther = rs.getInt(14);
				curShard.UnboundOther = rs.getInt(15);
				curShard.SpecialIngredient = rs.getString(16);
				curShard.BoundSpecial = rs.getInt(17);
				curShard.UnboundSpecial = rs.getInt(18);
				curShard.Potential = rs.getInt(19);
				curShard.ItemExceptions = rs.getString(20);
				curShard.EffectDescription = rs.getString(21);
				
				results.add(curShard);
				//increment current potential total
				curPotential++;
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return results;
	}
	
	/**
	 * Loads full details for up to three shards by id; argument order is suffix, prefix, plus,
	 * unlike getTypes, and rows come back in whatever order SQLite returns since there is no ORDER
	 * BY.
	 */
	public List<ShardDetail> getShards(int suffix, int prefix, int plus) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select = "SELECT School,ShardName,ShardType,BoundLevel,UnboundLevel,EssenceType,BoundGreater,BoundLesser,UnboundGreater,UnboundLesser,DragonShardType,BoundDragonShards,UnboundDragonShards,OtherIngredient,BoundOtherIngredient,UnboundOtherIngredient,SpecialIngredient,BoundSpecialIngredient,UnboundSpecialIngredient,ItemPotential,ItemExceptions,EffectDescription ";
			String from = "FROM Shards ";
			// An id that matches no row just adds nothing, and passing the same id twice still
			// returns that row once because the conditions are joined with OR.
			String where = "WHERE _id="+prefix+" OR _id="+suffix+" OR _id="+plus+" ";
			String order = "";
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			ShardDetail curShard;
			while(rs.moveToNext()) {
				curShard = new ShardDetail();
				curShard.School = rs.getString(0);
				curShard.ShardName = rs.getString(1).replace("+0", "+");
				curShard.ShardType = rs.getString(2);
				curShard.BoundLevel = rs.getInt(3);
				curShard.UnboundLevel = rs.getInt(4);
				curShard.EssenceType = rs.getString(5);
				curShard.BoundGreater = rs.getInt(6);
				curShard.BoundLesser = rs.getInt(7);
				curShard.UnboundGreater = rs.getInt(8);
				curShard.UnboundLesser = rs.getInt(9);
				curShard.DragonshardType = rs.getString(10);
				curShard.BoundDragonShards = rs.getInt(11);
				curShard.UnboundDragonShards = rs.getInt(12);
				curShard.OtherIngredient = rs.getString(13);
				curShard.BoundOther = rs.getInt(14);
				curShard.UnboundOther = rs.getInt(15);
				curShard.SpecialIngredient = rs.getString(16);
				curShard.BoundSpecial = rs.getInt(17);
				curShard.UnboundSpecial = rs.getInt(18);
				curShard.Potential = rs.getInt(19);
				curShard.ItemExceptions = rs.getString(20);
				curShard.EffectDescription = rs.getString(21);
				
				results.add(curShard);
				
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return results;
	}
	
	/**
	 * Lists plus shards that fit the item: an explicit itemType filters directly, otherwise the
	 * allowed types of the chosen prefix and suffix are intersected and used as the filter.
	 */
	public List<ShardDetail> getPlusses(String itemType, int suffix, int prefix, boolean unbound) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select;
			String from;
			String where;
			String order;
			String[] typeFilters;
			List<String> allowedTypes = new ArrayList<String>();
			
			// Only runs without an itemType; a prefix id of zero or less skips this lookup.
			if(itemType == null && prefix > 0) {
				//no item type specified, so use the prefix shard's allowed types
				select = "SELECT DISTINCT AllowedItems ";
				from = "FROM Shards ";
				where = "WHERE ShardType='Prefix' AND AllowedItems IS NOT NULL ";
				order = "";
				//filter by prefix
				where += " AND _id="+prefix+" ";
				Cursor rs = DB.rawQuery(select + from + where + order, null);
				while(rs.moveToNext()) {
					String tmpTypes = rs.getString(0);
					// Removing the space after each comma first means "Weapon, Shield" splits into
					// "Weapon" and "Shield"; empty pieces are skipped below.
					typeFilters = tmpTypes.replace(", ", ",").split(",");
					//get all types for this prefix
					for(String curType : typeFilters) {
						if(!allowedTypes.contains(curType)) {
							if(curType!=null && !curType.equals(""))
								allowedTypes.add(curType);
						}
					}
				}
			}
			if(itemType == null && suffix > 0) {
				//no item type specified, so use the suffix shard's allowed types
				select = "SELECT DISTINCT AllowedItems ";
				from = "FROM Shards ";
				where = "WHERE ShardType='Suffix' AND AllowedItems IS NOT NULL ";
				order = "";
				//filter by suffix
				where += " AND _id="+suffix+" ";
				Cursor rs = DB.rawQuery(select + from + where + order, null);
				while(rs.moveToNext()) {
					String tmpTypes = rs.getString(0);
					typeFilters = tmpTypes.replace(", ", ",").split(",");
					// With prefix types already collected, only types that the suffix also allows
					// are kept; for a prefix allowing "Weapon, Shield" and a suffix allowing
					// "Shield, Armor", the list becomes just "Shield".
					if(allowedTypes.size() > 0) {
						//check against current allowedtypes
						List<String>  tmpResults = new ArrayList<String>();
						//load up temp list first
						for(String curType : typeFilters) {
							if(!tmpResults.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									tmpResults.add(curType);
							}
						}
						//now for each value in allowed types, if it's not listed in temp, remove it
						for(int i=allowedTypes.size()-1;i>=0;i--) {
							if(!tmpResults.contains(allowedTypes.get(i))) {
								allowedTypes.remove(i);
							}
						}
					}
					else {
						//no types yet, just add them
						tmpTypes = rs.getString(0);
						typeFilters = tmpTypes.replace(", ", ",").split(",");
						//get all types for this suffix
						for(String curType : typeFilters) {
							if(!allowedTypes.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									allowedTypes.add(curType);
							}
						}
					}
				}
			}
			select = "SELECT DISTINCT EffectName, _id, BoundLevel, UnboundLevel, School, ShardPotential, EffectDescription ";
			from = "FROM Shards ";
			where = "WHERE ShardType='Plus' ";
			order = "ORDER BY EffectName ASC";
			
			if(itemType != null) {
				where += " AND AllowedItems LIKE '%"+itemType+"%' ";
			}
			
			// If the intersection ended empty, this block is skipped and no item restriction is
			// applied at all.
			if(allowedTypes.size() > 0) {
				where += "AND (AllowedItems LIKE 'first' ";
				for(String curFilter : allowedTypes) {
					where += "OR AllowedItems LIKE '%"+curFilter+"%' ";
				}
				where += ") ";
			}
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			// "None" goes first and keeps the default id of a new ShardDetail.
			ShardDetail tmpShard = new ShardDetail();
			tmpShard.ShardName = "None";
			results.add(tmpShard);
			
			loadSettings(); //refresh hideUncraftable and school levels
			while(rs.moveToNext()) {
				ShardDetail tmpShard2 = new ShardDetail();
				tmpShard2.ShardName = rs.getString(0).replace("+0", "+");
				tmpShard2.id = rs.getInt(1);
				tmpShard2.BoundLevel = rs.getInt(2);
				tmpShard2.UnboundLevel = rs.getInt(3);
				tmpShard2.School = rs.getString(4);
				tmpShard2.Potential = rs.getInt(5);
				tmpShard2.EffectDescription = rs.getString(6);
				// With hiding on, a shard is kept when its bound or unbound level, whichever
				// applies, is at most its school's level plus 10: with arcLevel 150, an arcane
				// shard at 160 is kept and one at 161 is dropped; a school outside the four names
				// is always dropped, and a null School throws and ends the loop inside the catch.
				if(hideUncraftable) {
					if(unbound) {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.UnboundLevel <= arcLevel+10) results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.UnboundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.UnboundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.UnboundLevel <= anyLevel+10)results.add(tmpShard2);
					}
					else {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.BoundLevel <= arcLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.BoundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.BoundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.BoundLevel <= anyLevel+10)results.add(tmpShard2);
					}
				}
				else					
					results.add(tmpShard2);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
			
		return results;
	}
	
	/**
	 * Collects every distinct item type named in any AllowedItems value, for use as the item-type
	 * choices of searchShards.
	 */
	public List<String> getStringTypes() {
		List<String> results = new ArrayList<String>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select;
			String from;
			String where;
			String order;
			String[] typeFilters;
			
			select = "SELECT DISTINCT AllowedItems ";
			from = "FROM Shards ";
			where = "WHERE AllowedItems IS NOT NULL ";
			order = "";
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			while(rs.moveToNext()) {
				String tmpTypes = rs.getString(0);
				typeFilters = tmpTypes.replace(", ", ",").split(",");
				//collect each distinct type
				for(String curType : typeFilters) {
					if(!results.contains(curType)) {
						if(curType!=null && !curType.equals(""))
							results.add(curType);
					}
				}
			}
			// Sorting uses String natural order, which is case-sensitive, and "All" is inserted
			// after the sort so it stays first.
			Collections.sort(results);
			results.add(0, "All");
		}
		catch(Exception ex) {
			
		}
		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return results;
	}
	
	/**
	 * Finds the item types that fit all chosen shards; argument order is prefix, suffix, plus, and
	 * each id of zero or less is ignored.
	 */
	public List<ShardDetail> getTypes(int prefix, int suffix, int plus) {
		List<String> results = new ArrayList<String>();
		List<ShardDetail> returnResults = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select;
			String from;
			String where;
			String order;
			String[] typeFilters;
			//filter types by modified types
			if(prefix > 0) {
				select = "SELECT DISTINCT AllowedItems ";
				from = "FROM Shards ";
				where = "WHERE AllowedItems IS NOT NULL ";
				order = "";
				//filter by prefix
				where += " AND _id="+prefix+" ";
				Cursor rs = DB.rawQuery(select + from + where + order, null);
				while(rs.moveToNext()) {
					//comma delimited
					typeFilters = rs.getString(0).replace(", ", ",").split(",");
					for(String curType : typeFilters) {
						if(!results.contains(curType)) {
							if(curType!=null && !curType.equals(""))
								results.add(curType);
						}
					}
				}
			}
			if(suffix > 0) {
				select = "SELECT DISTINCT AllowedItems ";
				from = "FROM Shards ";
				where = "WHERE AllowedItems IS NOT NULL ";
				order = "";
				//filter by suffix
				where += " AND _id="+suffix+" ";
				Cursor rs = DB.rawQuery(select + from + where + order, null);
				List<String> tmpResults;
				while(rs.moveToNext()) {
					//comma delimited
					typeFilters = rs.getString(0).replace(", ", ",").split(",");
					// Intersects the suffix types with the prefix types when there are any;
					// otherwise the suffix types become the list.
					if(results.size() > 0) {
						//check against current results
						tmpResults = new ArrayList<String>();
						//load up temp list first
						for(String curType : typeFilters) {
							if(!tmpResults.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									tmpResults.add(curType);
							}
						}
						//now for each value in results, if it's not listed in temp, remove it
						for(int i=results.size()-1;i>=0;i--) {
							if(!tmpResults.contains(results.get(i))) {
								results.remove(i);
							}
						}
					}
					else {
						//no results yet, just add them
						typeFilters = rs.getString(0).replace(", ", ",").split(",");
						for(String curType : typeFilters) {
							if(!results.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									results.add(curType);
							}
						}
					}
				}
			}
			if(plus > 0) {
				select = "SELECT DISTINCT AllowedItems ";
				from = "FROM Shards ";
				where = "WHERE AllowedItems IS NOT NULL ";
				order = "";
				//filter by plus
				where += " AND _id="+plus+" ";
				Cursor rs = DB.rawQuery(select + from + where + order, null);
				List<String> tmpResults;
				while(rs.moveToNext()) {
					//comma delimited
					typeFilters = rs.getString(0).replace(", ", ",").split(",");
					// Same intersection for the plus shard; if earlier steps left the list empty,
					// the plus types are taken whole because the else branch runs.
					if(results.size() > 0) {
						//check against current results
						tmpResults = new ArrayList<String>();
						//load up temp list first
						for(String curType : typeFilters) {
							if(!tmpResults.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									tmpResults.add(curType);
							}
						}
						//now for each value in results, if it's not listed in temp, remove it
						for(int i=results.size()-1;i>=0;i--) {
							if(!tmpResults.contains(results.get(i))) {
								results.remove(i);
							}
						}
					}
					else {
						//no results yet, just add them
						typeFilters = rs.getString(0).replace(", ", ",").split(",");
						for(String curType : typeFilters) {
							if(!results.contains(curType)) {
								if(curType!=null && !curType.equals(""))
									results.add(curType);
							}
						}
					}
				}
			}
			
			//if no types, lookup all item types except ammunition and runestones
			if(results.size()==0) {
				String select1 = "SELECT DISTINCT AllowedItems ";
				String from1 = "FROM Shards ";
				String where1 = "WHERE AllowedItems IS NOT NULL AND AllowedItems NOT LIKE '%Ammunition%' AND AllowedItems NOT LIKE '%Runestone%'";
				String order1 = "";
				Cursor rs1 = DB.rawQuery(select1 + from1 + where1 + order1, null);
				while(rs1.moveToNext()) {
					//comma delimited
					typeFilters = rs1.getString(0).replace(", ", ",").split(",");
					for(String curType : typeFilters) {
						if(!results.contains(curType)) {
							if(curType!=null && !curType.equals(""))
								results.add(curType);
						}
					}
				}
			}
			Collections.sort(results);
			//Add a "None" option to the top of the list
			results.add(0,"None");
			//Create shard detail off of results
			for(String curResult : results) {
				ShardDetail curShard = new ShardDetail();
				curShard.ShardName = curResult;
				returnResults.add(curShard);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
			
		return returnResults;
	}
	
	/**
	 * Returns the largest LastModifiedDate as text: "" when the query throws, and null when the
	 * table has no rows because the aggregate still returns one row holding NULL.
	 */
	public String lastUpdate() {
		String lastUpdate = "";
		try {
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			Cursor rs = DB.rawQuery("SELECT max(LastModifiedDate) FROM Shards", null);
			while(rs.moveToNext()) {
				lastUpdate = rs.getString(0);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return lastUpdate;
	}
	
	/**
	 * Turns each JSON object into one INSERT OR REPLACE on Shards with bound values, and returns
	 * the number of objects given, whether or not each write succeeded; opening the file is
	 * outside any try, so a failure there throws to the caller.
	 */
	public int updateShards(JSONArray updateObjects) {
		String strUpdCommand;
		String strValues;
		String key;
		Iterator<?> keys;
		JSONObject c;
		
		//open writable Database
		DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READWRITE);

		// Each object is handled in its own try, so a bad entry is skipped and the rest are still
		// written.
		for(int i=0; i < updateObjects.length(); i++) {
			try{
				c = updateObjects.getJSONObject(i);
				//c is now a jsonobject of values, build a string with keys (columns) and cooresponding values
				strUpdCommand = "INSERT OR REPLACE INTO Shards (_id";
				strValues = "";
				List<Object> bindArgs = new ArrayList<Object>();
				// Loop to get the dynamic key
				keys = c.keys();
		        // Kept only for the log line after the insert.
		        String curID = "";
		        while( keys.hasNext() ) {
		            key = (String)keys.next();
		            // A null key stops reading this object's keys; columns collected so far are
		            // still written.
		            if(key==null) break;
			        try{
			            if(!key.equalsIgnoreCase("_id")) {
				            // The raw lastmodifieddate key is skipped; the value keyed
				            // strlastmodifieddate is written into the LastModifiedDate column
				            // instead.
				            if(!key.equalsIgnoreCase("lastmodifieddate")) {
				            	if(key.equalsIgnoreCase("strlastmodifieddate")) {
				            		strUpdCommand += ", LastModifiedDate ";
						            strValues += ", ?";
						            bindArgs.add(String.valueOf(c.get(key)));
				            	}
				            	else {
						            strUpdCommand += ","+quoteIdentifier(key);
						            strValues += ", ?";
						            // Values are bound as text via String.valueOf, so a number
						            // arrives as its decimal string.
						            bindArgs.add(String.valueOf(c.get(key)));
				            	}
				            }
			            }
			            else {
			            	curID = c.getString(key);
				            // _id may appear at any point in the keys: its placeholder is put in
				            // front of the ones already collected and its value at index 0 of
				            // bindArgs, so for {"_id":"12","ShardName":"X"} the statement is
				            // INSERT OR REPLACE INTO Shards (_id,"ShardName") VALUES (? , ?); with
				            // 12 and X bound.
				            strValues = " VALUES (? "+strValues;
				            bindArgs.add(0, curID);
			            }

			        }
			        catch(Exception e) { 
			            Log.e("Key Error", "Current Key: "+key);
			        }
		        }
		        try {
		        	// Without an _id key the VALUES part is never opened, the statement fails to
		        	// parse and only the SQLiteException is logged.
		        	DB.execSQL(strUpdCommand+") "+strValues+");", bindArgs.toArray());
		        	Log.d("updateShards","Updated item #" + curID);
				} catch (SQLiteException e) {
					Log.e("updateShards", e.getMessage());
				}
		        
			}
		    catch(JSONException e) {  }
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
			
		return updateObjects.length();
	}
	
	/**
	 * Wraps a JSON key as a quoted SQL identifier, doubling any embedded double quote, so a"b
	 * becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Lists prefix shards for an item: an explicit itemType filters directly, otherwise types come
	 * from the chosen suffix, narrowed by the plus shard, followed by the flexible, text, caster
	 * and skill filters.
	 */
	public List<ShardDetail> getPrefixes(String itemType, int shardType, int suffix, int plus, String filter, boolean casterShards, boolean skillShards, boolean unbound) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select;
			String from;
			String where;
			String order;
			String[] typeFilters = null;
			if(itemType == null) {
				//no item type specified, so use the allowed types of the suffix and plus specified
				if(suffix > 0) {
					select = "SELECT DISTINCT AllowedItems ";
					from = "FROM Shards ";
					where = "WHERE AllowedItems IS NOT NULL ";
					order = "";
					//filter by suffix
					where += " AND _id="+suffix+" ";
					Cursor rs = DB.rawQuery(select + from + where + order, null);
					// If several rows came back, only the last one's types are kept, since each
					// pass replaces typeFilters.
					while(rs.moveToNext()) {
						//comma delimited
						typeFilters = rs.getString(0).replace(", ", ",").split(",");
					}
				}
				if(plus > 0) {
					select = "SELECT DISTINCT AllowedItems ";
					from = "FROM Shards ";
					where = "WHERE AllowedItems IS NOT NULL ";
					order = "";
					//filter by plus
					where += " AND _id="+plus+" ";
					Cursor rs = DB.rawQuery(select + from + where + order, null);
					if(rs.moveToNext()) {
						String tmpTypes = rs.getString(0);
						// Narrowing here tests each suffix type as a substring of the plus shard's
						// raw AllowedItems text and sets missing ones to null; entries are blanked
						// rather than removed, so the array length stays the same.
						if(typeFilters != null && typeFilters.length > 0) {
							//remove items from existing array as needed
							for(int i=typeFilters.length-1;i>=0;i--) {
								//if the current type is not found in the plus type, blank it out
								if(tmpTypes.indexOf(typeFilters[i]) < 0) {
									typeFilters[i] = null;
								}
							}
						}
						else {
							//no filters added, just add them...
							typeFilters = tmpTypes.replace(", ", ",").split(",");
						}
					}
				}
			}
			select = "SELECT EffectName, _id, BoundLevel, UnboundLevel, School, ShardPotential, EffectDescription  ";
			from = "FROM Shards ";
			where = "WHERE ShardType='Prefix' ";
			order = "ORDER BY EffectName ASC";
			
			if(itemType != null) {
				where += " AND AllowedItems LIKE '%"+itemType+"%' ";
			}
			// shardType 1 keeps names starting with Flexible, 2 excludes them, and any other value
			// adds no condition.
			switch(shardType) {
				case 1://"Flexible":
					where += " AND ShardName LIKE 'Flexible%' ";
					break;
				case 2://"Non Flexible":
					where += " AND ShardName NOT LIKE 'Flexible%' ";
					break;
				default:
					break;
			}
			// Null entries are skipped; if every entry was blanked, the group holds only the
			// 'first' test.
			if(typeFilters != null) {
				where += "AND (AllowedItems LIKE 'first' ";
				for(String curFilter : typeFilters) {
					if(curFilter != null)
						where += "OR AllowedItems LIKE '%"+curFilter+"%' ";
				}
				where += ") ";
			}
			if(filter != null) {
				where += " AND (EffectName LIKE '%"+filter.replace("'", "''")+"%' OR ShardName LIKE '%"+filter.replace("'", "''")+"%') ";
			}
			// Every condition here starts with AND because the base clause already restricts
			// ShardType, so there is no first-condition case as in searchShards.
			if(!casterShards) {
				for(String curFilter : _casterShards.split(",")) {
					where += " AND EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			if(!skillShards) {
				for(String curFilter : _skillShards.split(",")) {
					where += " AND EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			ShardDetail tmpShard = new ShardDetail();
			tmpShard.ShardName = "None";
			results.add(tmpShard);
			
			// Levels and the hide flag are read just before the filtering loop, which works the
			// same way as in getPlusses.
			loadSettings(); //refresh hideUncraftable and school levels

			while(rs.moveToNext()) {
				ShardDetail tmpShard2 = new ShardDetail();
				tmpShard2.ShardName = rs.getString(0).replace("+0", "+");
				tmpShard2.id = rs.getInt(1);
				tmpShard2.BoundLevel = rs.getInt(2);
				tmpShard2.UnboundLevel = rs.getInt(3);
				tmpShard2.School = rs.getString(4);
				tmpShard2.Potential = rs.getInt(5);
				tmpShard2.EffectDescription = rs.getString(6);
				if(hideUncraftable) {
					if(unbound) {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.UnboundLevel <= arcLevel+10) results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.UnboundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.UnboundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.UnboundLevel <= anyLevel+10)results.add(tmpShard2);
					}
					else {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.BoundLevel <= arcLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.BoundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.BoundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.BoundLevel <= anyLevel+10)results.add(tmpShard2);
					}
				}
				else					
					results.add(tmpShard2);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return results;
	}
	
	/**
	 * Mirror of getPrefixes for suffix shards: types come from the chosen prefix and are narrowed
	 * by the plus shard when no itemType is given.
	 */
	public List<ShardDetail> getSuffixes(String itemType, int shardType, int prefix, int plus, String filter, boolean casterShards, boolean skillShards, boolean unbound) {
		List<ShardDetail> results = new ArrayList<ShardDetail>();
		
		try{
			//open Database
			DB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME + DB_EXT, null, SQLiteDatabase.OPEN_READONLY);
			String select;
			String from;
			String where;
			String order;
			String[] typeFilters = null;
			if(itemType == null) {
				//no item type specified, so use the allowed types of the prefix and plus specified
				if(prefix > 0) {
					select = "SELECT DISTINCT AllowedItems ";
					from = "FROM Shards ";
					where = "WHERE AllowedItems IS NOT NULL ";
					order = "";
					//filter by prefix
					where += " AND _id="+prefix+" ";
					Cursor rs = DB.rawQuery(select + from + where + order, null);
					// Unlike getPrefixes, only the first returned row supplies the types.
					if(rs.moveToNext()) {
						//comma delimited
						typeFilters = rs.getString(0).replace(", ", ",").split(",");
					}
				}
				if(plus > 0) {
					select = "SELECT DISTINCT AllowedItems ";
					from = "FROM Shards ";
					where = "WHERE AllowedItems IS NOT NULL ";
					order = "";
					//filter by plus
					where += " AND _id="+plus+" ";
					Cursor rs = DB.rawQuery(select + from + where + order, null);
					if(rs.moveToNext()) {
						String tmpTypes = rs.getString(0);
						if(typeFilters != null && typeFilters.length > 0) {
							//remove items from existing array as needed
							for(int i=typeFilters.length-1;i>=0;i--) {
								//if the current type is not found in the plus type, blank it out
								if(tmpTypes.indexOf(typeFilters[i]) < 0) {
									typeFilters[i] = null;
								}
							}
						}
						else {
							//no filters added, just add them...
							typeFilters = tmpTypes.replace(", ", ",").split(",");
						}
					}
				}
			}
			select = "SELECT EffectName, _id, BoundLevel, UnboundLevel, School, ShardPotential, EffectDescription  ";
			from = "FROM Shards ";
			where = "WHERE ShardType='Suffix' ";
			order = "ORDER BY EffectName ASC";
			
			if(itemType != null) {
				where += " AND AllowedItems LIKE '%"+itemType+"%' ";
			}
			switch(shardType) {
				case 1://"Flexible":
					where += " AND ShardName LIKE 'Flexible%' ";
					break;
				case 2://"Non Flexible":
					where += " AND ShardName NOT LIKE 'Flexible%' ";
					break;
				default:
					break;
			}
			if(typeFilters != null) {
				where += "AND (AllowedItems LIKE 'first' ";
				for(String curFilter : typeFilters) {
					if(curFilter != null)
						where += "OR AllowedItems LIKE '%"+curFilter+"%' ";
				}
				where += ") ";
			}
			if(filter != null) {
				where += " AND (EffectName LIKE '%"+filter.replace("'", "''")+"%' OR ShardName LIKE '%"+filter.replace("'", "''")+"%') ";
			}
			if(!casterShards) {
				for(String curFilter : _casterShards.split(",")) {
					where += " AND EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			if(!skillShards) {
				for(String curFilter : _skillShards.split(",")) {
					where += " AND EffectName NOT LIKE '%"+curFilter+"%' ";
				}
			}
			Cursor rs = DB.rawQuery(select + from + where + order, null);
			ShardDetail tmpShard = new ShardDetail();
			tmpShard.ShardName = "None";
			results.add(tmpShard);
			
			loadSettings(); //refresh hideUncraftable and school levels
			
			while(rs.moveToNext()) {
				ShardDetail tmpShard2 = new ShardDetail();
				tmpShard2.ShardName = rs.getString(0).replace("+0", "+");
				tmpShard2.id = rs.getInt(1);
				tmpShard2.BoundLevel = rs.getInt(2);
				tmpShard2.UnboundLevel = rs.getInt(3);
				tmpShard2.School = rs.getString(4);
				tmpShard2.Potential = rs.getInt(5);
				tmpShard2.EffectDescription = rs.getString(6);
				if(hideUncraftable) {
					if(unbound) {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.UnboundLevel <= arcLevel+10) results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.UnboundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.UnboundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.UnboundLevel <= anyLevel+10)results.add(tmpShard2);
					}
					else {
						//compare school levels
						if(tmpShard2.School.equalsIgnoreCase("arcane") && tmpShard2.BoundLevel <= arcLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("divine") && tmpShard2.BoundLevel <= divLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("elemental") && tmpShard2.BoundLevel <= eleLevel+10)results.add(tmpShard2);
						if(tmpShard2.School.equalsIgnoreCase("any") && tmpShard2.BoundLevel <= anyLevel+10)results.add(tmpShard2);
					}
				}
				else					
					results.add(tmpShard2);
			}
		}
		catch(Exception ex) {
			
		}

		//close db
		if(DB!=null)
			if(DB.isOpen()) DB.close();
		
		return results;
	}
	
	/**
	 * Returns false, which forces a copy, when the bundled version is later than the stored one;
	 * otherwise returns whether the file already exists.
	 */
	public boolean checkDatabase() {
		File dbFile = new File(DB_PATH + DB_NAME + DB_EXT);
		SimpleDateFormat sdfDBV = new SimpleDateFormat("MM/dd/yyyy");
		// If a parse fails, that variable keeps the time when it was created instead of a parsed
		// version.
		Date curDBV = new Date();
		Date newDBV = new Date();
		try {
			curDBV = sdfDBV.parse(currentDBVersion);
			newDBV = sdfDBV.parse(DB_VERSION);
		}
		catch(Exception ex) {
			
		}
		if(newDBV.after(curDBV)) { //bundled DB is newer, needs a fresh copy
			return false;
		}
		else{ //Check for DB
			return dbFile.exists();
		}
	}
	
	/**
	 * Clears every file in the DB_PATH folder, recreates the folder, streams the asset to the
	 * database path, then records the bundled version so the next checkDatabase skips the copy.
	 */
	public void copyDatabase() throws IOException {
		//Prepare to copy database
		Log.w("TMP", "Copying DB");
		//open the local db as the input stream
		InputStream myInput = _context.getAssets().open(DB_NAME+DB_EXT);
		//path of the db to write
		String outFileName = DB_PATH + DB_NAME + DB_EXT;
		File dbDir = new File(DB_PATH);
		if(dbDir.exists()) {
			//folder exists, clear its files
			Log.w("TMP", "Clearing Folder");
			String[] children = dbDir.list();
			for(String child : children) {
				File tmpFile = new File(dbDir,child);
		        tmpFile.delete();
			}
			// Delete only removes an empty folder, which is why its files are deleted first.
			dbDir.delete();
			dbDir.mkdir();
		}
		else {
			//create the folder
			dbDir.mkdir();
		}
			
		Log.w("TMP", "Copying File");

		OutputStream myOutput = new FileOutputStream(outFileName);
		
		//transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// InputStream.read blocks until it has at least one byte and returns -1 at the end, so the
		// loop stops only when the whole asset has been written.
		while((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		
		//close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
		//now that db is copied, write out the version
		SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Written only after the streams close, so a copy that failed part way leaves the old
	    // version stored and the next start tries again.
	    editor.putString("dbVersion", DB_VERSION);
	    editor.putString("lastDBUpdate", DB_VERSION);
        // Commit the edits!
        editor.commit();
		
	}

	/**
	 * Closes the shared query handle as well as the helper's own database, so callers can release
	 * both with one call.
	 */
	@Override
	public synchronized void close() {
		if(DB != null && DB.isOpen())
			DB.close();
		super.close();
	}
	
}
