/*
 * Keeps a category tree in the SQLite table CatSuggestion (id, parent id, name, leaf flag), seeded
 * from the raw CSV resource new_cat. onCreate creates the table first and then inserts each CSV
 * row through insertCategory, which writes through the static db handle that onCreate stores
 * beforehand. Each lookup method opens a readable database, queries it and closes it. The lookups
 * cover name and id, a leaf check, and getCategoryPaths, which matches a search word and walks
 * each leaf match up its parent chain. onUpgrade drops the table and seeds it again.
 */
package com.sytenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionDatabase extends SQLiteOpenHelper {

	Context context;

	public SuggestionDatabase(Context context) {
		// Version 3: opening a database made with an older version runs onUpgrade, which rebuilds
		// the table from scratch.
		super(context, "SuggestionDB.db", null, 3);
		this.context = context;
	}

	/**
	 * Set only in onCreate; insertCategory writes to it, so inserts reach a database only after
	 * onCreate has run in this process.
	 */
	static SQLiteDatabase db;
	

	public String getCategoryName(int catId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		String catName = null;
		// Returns the first matching name, or null when no row has this id.
		c = db.rawQuery("Select cat_name from CatSuggestion where cat_id = '"
				+ catId + "'", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			catName = c.getString(c.getColumnIndex("cat_name"));
		}
		c.close();
		db.close();		
		return catName;
	}

	
	public String getCategoryId(String catName) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;
		String catId = null;
		c = db.rawQuery("Select cat_id from CatSuggestion where cat_name = ?",
				new String[] { String.valueOf(catName) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			catId = c.getString(c.getColumnIndex("cat_id"));
		}
		c.close();		
		db.close();
		return catId;
	}
	
	
	/**
	 * The list must hold four single-entry maps in the order cat_id, cat_fatherid, cat_name, leaf;
	 * a non-numeric id or leaf throws NumberFormatException.
	 */
	public void insertCategory(ArrayList<HashMap<String, String>> category) {

		ContentValues values = new ContentValues();
		values.put("cat_id", Integer.parseInt(category.get(0).get("cat_id")));
		values.put("cat_fatherid",
				Integer.parseInt(category.get(1).get("cat_fatherid")));
		values.put("cat_name", category.get(2).get("cat_name"));
		values.put("leaf", Integer.parseInt(category.get(3).get("leaf")));
		db.insert("CatSuggestion", null, values);

	}

	
	// Builds "Parent > Child" paths for every leaf category whose name contains the given word (or its plural).
	public ArrayList<String> getCategoryPaths(String categoryName) {
		SQLiteDatabase db = getReadableDatabase();
		String word = categoryName.toUpperCase();

		String qry = "Select * from CatSuggestion where UPPER(cat_name) like ? OR UPPER(cat_name) like ? OR UPPER(cat_name) like ? OR UPPER(cat_name)=? OR UPPER(cat_name) like ? OR UPPER(cat_name) like ? OR UPPER(cat_name) like ? OR UPPER(cat_name)=?";
		// For "car" these match CAR as a middle, first or last word or as the whole name, and the
		// same for CARS; SQLite LIKE ignores ASCII case, so the lowercase "s" still matches.
		String[] args = { "% " + word + " %", word + " %", "% " + word, word,
				"% " + word + "s %", word + "s %", "% " + word + "s", word + "S" };
	
		Cursor c = db.rawQuery(qry, args);

		ArrayList<String> list = new ArrayList<String>();
		if (c.getCount() > 0) {
			for (int i = 1; i <= c.getCount(); i++) {
				Cursor cur;
				c.moveToNext();
				StringBuilder path = new StringBuilder();
				path.insert(0,
						" > " + c.getString(c.getColumnIndex("cat_name")));
				cur = db.rawQuery(
						"Select * from CatSuggestion where cat_fatherid="
								+ Integer.parseInt(c.getString(c
										.getColumnIndex("cat_id"))), null);
				// A category that is some row's parent is not a leaf and yields no path.
				if (cur.getCount() > 0) {
					cur.close();
					continue;
				}
				cur = db.rawQuery(
						"Select * from CatSuggestion where cat_id="
								+ Integer.valueOf(Integer.parseInt(c
										.getString(c
												.getColumnIndex("cat_fatherid")))),
						null);

				// Climbs one parent per pass, prepending each name, and stops at a parent id that
				// has no row.
				while (cur.getCount() > 0) {
					cur.moveToFirst();
					path.insert(
							0,
							" > "
									+ cur.getString(cur
											.getColumnIndex("cat_name")));
					cur = db.rawQuery(
							"Select * from CatSuggestion where cat_id="
									+ Integer.valueOf(Integer.parseInt(cur
											.getString(c
													.getColumnIndex("cat_fatherid")))),
							null);
					
				}
				cur.close();
				// Removes the leading " >" but leaves a leading space: " > Vehicles > Cars"
				// becomes " Vehicles > Cars".
				path.delete(0, 2);
				list.add(path.toString());
			}
		}
		c.close();		
		db.close();
		// Callers get null, not an empty list, when nothing matches.
		if(list.size() > 0)
			return list;
		else
		return null;
	}

	
	public boolean isLeafCategory(int categoryId) {
		SQLiteDatabase db = getReadableDatabase();
		boolean isLeaf = true;
		Cursor c = db
				.rawQuery(
						"Select cat_id from CatSuggestion where cat_fatherid = "
								+ categoryId, null);
		// A category is a leaf exactly when no row names it as parent.
		if (c.getCount() > 0) {
			isLeaf = false;
			c.close();
			db.close();			
		} else {
			isLeaf = true;
			c.close();
			db.close();			
		}
		return isLeaf;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		BufferedReader buffreader;

		buffreader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.new_cat)));
		SuggestionDatabase.db = database;
		try {
			db.execSQL("CREATE TABLE CatSuggestion(cat_id INTEGER,cat_fatherid INTEGER,cat_name TEXT,leaf INTEGER)");
			// The first CSV line is skipped as a header; each later line must give id, parent id,
			// name and leaf in that order.
			buffreader.readLine();
			String line = buffreader.readLine();
			// Any exception ends seeding without error, keeping the rows inserted so far.
			while (line != null) {
				String category[] = line.split(",");
				ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();

				HashMap<String, String> catid = new HashMap<String, String>();
				catid.put("cat_id", category[0]);

				HashMap<String, String> catfatherid = new HashMap<String, String>();
				catfatherid.put("cat_fatherid", category[1]);

				HashMap<String, String> catname = new HashMap<String, String>();
				catname.put("cat_name", category[2]);

				HashMap<String, String> isleaf = new HashMap<String, String>();
				isleaf.put("leaf", category[3]);

				categorylist.add(catid);
				categorylist.add(catfatherid);
				categorylist.add(catname);
				categorylist.add(isleaf);

				insertCategory(categorylist);

				line = buffreader.readLine();

			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and rerunning onCreate reloads every category from new_cat, discarding the old
		// rows.
		db.execSQL("DROP TABLE IF EXISTS CatSuggestion");
		onCreate(db);
	}

}
