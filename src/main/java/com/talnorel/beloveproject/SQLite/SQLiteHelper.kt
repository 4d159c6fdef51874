/*
 * Keeps sticker groups, stickers and NG words in a local SQLite database, STICKER.sqlite, with one
 * table for each. Each table has the same three operations: an insert that maps a model object to
 * ContentValues, a query that reads every row back into a new ArrayList by column position, and a
 * delete that empties the table but keeps its schema. All of them share the database that
 * SQLiteOpenHelper opens on the first writableDatabase or readableDatabase access, and that first
 * open runs onCreate. Group and NG word rows carry ids supplied by the caller, while sticker rows
 * get their ids from SQLite.
 */
package com.talnorel.beloveproject.SQLite

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.NGWord
import com.talnorel.beloveproject.model.Sticker

/**
 * The version passed is 1; raising it makes SQLiteOpenHelper call onUpgrade on databases that
 * already exist.
 */
class SQLiteHelper(context: Context):SQLiteOpenHelper(context,DATABASE_NAME,null,1){




    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {

        // GROUP_STICKER TABLE
        sqLiteDatabase.execSQL("CREATE TABLE $TABLE_GROUP_STICKER ($ID INTEGER PRIMARY KEY NOT NULL, $NAME TEXT NOT NULL, $IMAGE TEXT)")


        // Sticker ids come from AUTOINCREMENT, so insertSticker never supplies one, and group_id
        // links a sticker to a group by value only, with no foreign key.
        sqLiteDatabase.execSQL("CREATE TABLE $TABLE_STICKER ($ID INTEGER PRIMARY KEY AUTOINCREMENT,$GROUP_ID INTEGER NOT NULL, $IMAGE TEXT)")


        sqLiteDatabase.execSQL("CREATE TABLE $TABLE_NG_WORD ($ID INTEGER PRIMARY KEY NOT NULL, $NG_WORD TEXT)")



    }

    /**
     * Drops all three tables and rebuilds them, so every stored row is lost on any version change.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {


        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS '$TABLE_GROUP_STICKER'");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS '$TABLE_STICKER'");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS '$TABLE_NG_WORD'");

        onCreate(sqLiteDatabase);
    }


    fun insertGroupSticker(groupSticker: GroupSticker) {

        val db = this.writableDatabase  // Store Data
        val values = ContentValues()

        values.put(ID, groupSticker.id)
        values.put(NAME, groupSticker.name)
        values.put(IMAGE, groupSticker.image)
        // Because id is the primary key, inserting a group whose id already exists breaks the
        // constraint; insert then returns -1 instead of throwing, and that result is not checked
        // here.
        db.insert(TABLE_GROUP_STICKER, null, values)




    }
    fun queryGroupSticker(): ArrayList<GroupSticker> {
        val db = this.readableDatabase // Fetch Data
        val arrayList = ArrayList<GroupSticker>()
        // Columns are read by position in CREATE TABLE order: 0 is id, 1 is name and 2 is image.
        val cursor = db.rawQuery("SELECT * FROM '$TABLE_GROUP_STICKER'", null)

        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val name = cursor.getString(1)
            val image = cursor.getString(2)

            arrayList.add(GroupSticker(id, name, image))
        }
        return arrayList
    }


    fun deleteGroupStickerTable(){
        val db = this.writableDatabase

        // Removes every row but keeps the table, so later inserts still work without onCreate.
        db.execSQL("delete from $TABLE_GROUP_STICKER")
    }






    fun insertSticker(sticker: Sticker) {

        val db = this.writableDatabase  // Store Data
        val values = ContentValues()


        values.put(GROUP_ID, sticker.groupId)
        values.put(IMAGE, sticker.image)
        db.insert(TABLE_STICKER, null, values)




    }
    fun querySticker(): ArrayList<Sticker> {
        val db = this.readableDatabase // Fetch Data
        val arrayList = ArrayList<Sticker>()
        val cursor = db.rawQuery("SELECT * FROM '$TABLE_STICKER'", null)

        while (cursor.moveToNext()) {
            // Column 0, the generated id, is skipped, and each Sticker is built from group_id and
            // image only.
            val groupId = cursor.getInt(1)
            val image = cursor.getString(2)


            arrayList.add(Sticker(groupId, image))
        }
        return arrayList
    }


    fun deleteStickerTable(){
        val db = this.writableDatabase

        db.execSQL("delete from $TABLE_STICKER")
    }












    fun insertNgWord(ngWord: NGWord) {

        val db = this.writableDatabase  // Store Data
        val values = ContentValues()


        // The same duplicate-id rule as in insertGroupSticker applies: a repeated id makes insert
        // return -1 and add no row.
        values.put(ID, ngWord.id)
        values.put(NG_WORD, ngWord.ngWord)
        db.insert(TABLE_NG_WORD, null, values)




    }
    @SuppressLint("Recycle")
    fun queryNgWord(): ArrayList<NGWord> {
        val db = this.readableDatabase // Fetch Data
        val arrayList = ArrayList<NGWord>()
        // Column 0 is id and column 1 is ng_word, following CREATE TABLE order.
        val cursor = db.rawQuery("SELECT * FROM '$TABLE_NG_WORD'", null)

        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val ngWord = cursor.getString(1)


            arrayList.add(NGWord(id, ngWord))
        }
        return arrayList
    }


    fun deleteNgWordTable(){
        val db = this.writableDatabase

        db.execSQL("delete from $TABLE_NG_WORD")
    }







    /**
     * Column names are public and table and file names are private; ID and IMAGE are shared by
     * several tables.
     */
    companion object {
        private const val DATABASE_NAME = "STICKER.sqlite"

        const val ID = "id"
        const val NAME = "name"
        const val IMAGE = "image"

        const val GROUP_ID = "group_id"

        private const val TABLE_GROUP_STICKER = "TABLE_GROUP_STICKER"
        private const val TABLE_STICKER = "TABLE_STICKER"
        private const val TABLE_NG_WORD = "TABLE_NG_WORD"

        const val NG_WORD = "ng_word"


    }
}
