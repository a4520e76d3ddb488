/*
 * Keeps the app's local SQLite data in one shared helper, opening the database as soon as the
 * helper is built. onCreate makes ten tables for news images, logins, content, messages,
 * collections, international items and four menu lists. onUpgrade runs create statements for four
 * of them: international, content, item_menu and gujia_menu. The wrapper methods reopen the shared
 * static handle when it is closed and then pass the call straight to SQLiteDatabase.
 */
package com.dorsalia.newicis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The file name and version go to SQLiteOpenHelper; raising version above 1 makes the
	 * framework call onUpgrade on installs that already have the file.
	 */
	private static final String DB_NAME = "newicis_2014.db";
	private static final int version=1;
	/**
	 * Both fields are static, so all instances share them, and db is replaced by the constructor
	 * and by any wrapper that finds it closed.
	 */
	private static DatabaseHelper dbhelper=null;
	private static SQLiteDatabase db=null;
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
		// Opening here runs onCreate inside the first constructor call when the file is absent,
		// and each new instance overwrites the shared db.
		db=this.getReadableDatabase();
	}
	//单例
	public static DatabaseHelper getInstance(Context c){
		// Only the first context passed is used; later calls return the existing helper and ignore
		// their argument.
		if(dbhelper==null){
			dbhelper=new DatabaseHelper(c);
		}
		return dbhelper;
	}
	//创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// onCreate runs only when the database file does not yet exist, so changes to these
		// statements reach existing installs only through onUpgrade.
		String sql = "create table newsimagelist" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,description varchar, imagepath  varchar);" ;
		db.execSQL(sql);
		
		sql ="create table login" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,username varchar,password varchar);" ;
		db.execSQL(sql);
		
		// IsRead defaults to 0 when an insert leaves it out; ContentType appears only in this
		// table.
		sql="create table content"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar,"+
				"Title text,Introduction text,Content text,Image varchar,Tag text,CreateTime varchar,ItemType Text,"+
				"LogTime varchar,UserName varchar,Red INTEGER,Top INTEGER,IsRead INTEGER DEFAULT 0,ContentType INTEGER);" ;
		db.execSQL(sql);
		//message
		sql="create table message"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar,"+
				"Introduction text,Content text,Image varchar,CreateTime varchar,ItemType Text,"+
				"LogTime varchar,UserName varchar,Top INTEGER,IsRead INTEGER DEFAULT 0);" ;
		db.execSQL(sql);
		
		sql="create table collection"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar,"+
				"Title text,Introduction text,Content text,Image varchar,Tag text,CreateTime varchar,ItemType Text,"+
				"LogTime varchar,UserName varchar,Red INTEGER);" ;
		db.execSQL(sql);
		
		//create menu item
		sql="CREATE TABLE newsmenu (_id INTEGER PRIMARY KEY ,PlatformId VARCHAR,"
		    +"Platform VARCHAR,Level INTEGER,ParentId INTEGER,HideMenu INTEGER,UserName VARCHAR)";
		db.execSQL(sql);
		
		//create menu item
		sql="CREATE TABLE messagemenu (_id INTEGER PRIMARY KEY ,PlatformId VARCHAR,"
		    +"Platform VARCHAR,Level INTEGER,ParentId INTEGER,HideMenu INTEGER,UserName VARCHAR)";
		db.execSQL(sql);
		
		//create column table
		sql="CREATE TABLE item_menu (_id INTEGER PRIMARY KEY ,PlatformId VARCHAR,"
                +"Platform VARCHAR,Level INTEGER,ParentId INTEGER,HideMenu INTEGER,UserName VARCHAR,viewType INTEGER)";
        db.execSQL(sql);
		
		sql="create table international"+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar,"+
			"Title text,Introduction text,Content text,Image varchar,Tag text,CreateTime varchar,ItemType Text,"+
			"LogTime varchar,UserName varchar,Red INTEGER,Top INTEGER,IsRead INTEGER DEFAULT 0);" ;
		db.execSQL(sql);
		//gujia menu
		sql="create table gujia_menu"
		        +"(_id INTEGER PRIMARY KEY AUTOINCREMENT,_type INTEGER,UserName VARCHAR,Level INTEGER,"
		        +"ParentId INTEGER,Menu_ID varchar,Menu_Name varchar,HideMenu INTEGER DEFAULT 0);";
		db.execSQL(sql);
		
	}
	//更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
		// These statements match the onCreate ones for the same four tables.
		String sql = "create table international"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar,"+
				"Title text,Introduction text,Content text,Image varchar,Tag text,CreateTime varchar,ItemType Text,"+
				"LogTime varchar,UserName varchar,Red INTEGER,Top INTEGER,IsRead INTEGER DEFAULT 0);" ;
		db.execSQL(sql);

		sql = "create table content" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,MessageId varchar," +
				"Title text,Introduction text,Content text,Image varchar,Tag text,CreateTime varchar,ItemType Text," +
				"LogTime varchar,UserName varchar,Red INTEGER,Top INTEGER,IsRead INTEGER DEFAULT 0,ContentType INTEGER)";
		db.execSQL(sql);
		
		//create column table
        sql="CREATE TABLE item_menu (_id INTEGER PRIMARY KEY ,PlatformId VARCHAR,"
                +"Platform VARCHAR,Level INTEGER,ParentId INTEGER,HideMenu INTEGER,UserName VARCHAR,viewType INTEGER)";
        db.execSQL(sql);
        
        //gujia menu
        sql="create table gujia_menu"
                +"(_id INTEGER PRIMARY KEY AUTOINCREMENT,_type INTEGER,UserName VARCHAR,Level INTEGER,"
                +"ParentId INTEGER,Menu_ID varchar,Menu_Name varchar,HideMenu INTEGER DEFAULT 0);";
        db.execSQL(sql);
	}
	
	
	/**
	 * The returned cursor belongs to the caller, who must close it; unlike the write wrappers,
	 * this does not lock on db.
	 */
	public Cursor rawQuery(String sql,String[] selectArgs){
		if(!db.isOpen()){
			db=this.getReadableDatabase();
		}
		return db.rawQuery(sql, selectArgs);
	}
	
	public void execSQL(String sql) {
		// Locking on the current db object serializes writes made through this handle, and the
		// reopen check happens inside the lock.
		synchronized (db) {
			if(!db.isOpen()){
				db=this.getReadableDatabase();
			}
			db.execSQL(sql);
		}
	}
	
	public void execSQL(String sql,String[] args) {
		synchronized (db) {
			if(!db.isOpen()){
				db=this.getReadableDatabase();
			}
			db.execSQL(sql,args);
		}
	}
	
	public long insert(String table,String nullColumnHack,ContentValues cv){
		synchronized (db) {
			if(!db.isOpen()){
				db=this.getReadableDatabase();
			}
			// nullColumnHack is always passed as null; the result is the new row id, or -1 if
			// SQLiteDatabase.insert fails.
			return db.insert(table, null, cv);
		}
	}
	
	public int Update(String table,ContentValues values,String whereClause,String[] whereArgs){
		synchronized (db) {
			if(!db.isOpen()){
				db=this.getReadableDatabase();
			}
			// Returns the number of rows changed; a null whereClause updates every row in the
			// table.
			return db.update(table, values, whereClause, whereArgs);
		}
	}
}
