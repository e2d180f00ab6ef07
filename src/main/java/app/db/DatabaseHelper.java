/*
 * Gives read access to a prebuilt SQLite database that ships as an app asset and is copied into
 * the app's database path. createDatabase replaces any file at that path with the asset copy. It
 * has to run before the query methods, because onCreate and onUpgrade add no tables of their own.
 * The query methods run raw SQL through the helper's readable handle and turn rows into MainMenu,
 * PageItem and InfoItem objects, except getQuizBySubtitle, which hands back the cursor itself. The
 * static dbPath is set by each constructor and read by the file-level methods.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import model.InfoItem;
import model.MainMenu;
import model.PageItem;

public final class DatabaseHelper extends SQLiteOpenHelper {
   public static final DatabaseHelper.Companion companion = new DatabaseHelper.Companion();
   private static String dbPath = "";
   private SQLiteDatabase database;
   private final Context context;

   public DatabaseHelper(Context context) {
      // The name here must match the asset name used in copyDatabaseFromAssets, since the copy is
      // written to the same path the helper opens.
      super(context, "road_rules.db", null, 3);
      // dbPath is static, so every instance uses the path set by the most recently constructed
      // helper.
      dbPath = context.getDatabasePath("road_rules.db").getPath();
      this.context = context;
   }

   @Override
   public void onCreate(SQLiteDatabase arg0) {
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   public final boolean openDatabase() {
      // Opens read-write, and creates an empty file when none exists yet.
      database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
      return database != null;
   }

   /**
    * The cursor stays open on the helper's database, and the caller owns it and must close it.
    * Rows come back in whatever order SQLite yields, as the query has no ORDER BY.
    */
   public final Cursor getQuizBySubtitle(int id) {
      String sql = "SELECT * FROM quiz_part2  where subtitle_id = " + id;
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = db.rawQuery(sql, null);
      return cursor;
   }

   /**
    * Builds the whole menu tree: one MainMenu per MAIN_MENU row in id order, each holding the
    * SUB_MENU rows whose m_id equals that row's id, also in id order. A main row with no sub rows
    * still gets a MainMenu with an empty list, and an empty table gives an empty result.
    */
   public final ArrayList<MainMenu> getMainMenu() {
      // Initialize the result list
      ArrayList<MainMenu> menuItems = new ArrayList<>();

// Get a readable database
      SQLiteDatabase db = getReadableDatabase();

// Query the main menu table
      String query = "SELECT * FROM MAIN_MENU order by id asc;";
      Cursor cursor = db.rawQuery(query, null);

// Check if the cursor has any results
      if (cursor.moveToFirst()) {
         do {
            // Extract data from the cursor
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            // The sub_menu column is read but not used
            cursor.getInt(cursor.getColumnIndexOrThrow("sub_menu"));
            String images = cursor.getString(cursor.getColumnIndexOrThrow("images"));

            ArrayList<PageItem> menuItemList = new ArrayList<>();
            // Create a MainMenu object
            MainMenu mainMenu = new MainMenu();
            mainMenu.setTitle(title);
            mainMenu.setImages(images);

            // Query the submenu table
            String subQuery = "SELECT * FROM SUB_MENU where m_id = " + id + " order by id asc;";
            // One sub query runs per main row, so a menu of 5 entries costs 6 queries in all.
            Cursor subCursor = db.rawQuery(subQuery, null);

            if (subCursor.moveToFirst()) {

                System.out.println("Title from Sub : "+title);
                do {

                    PageItem pageItem = new PageItem();

                    pageItem.setId(subCursor.getInt(subCursor.getColumnIndexOrThrow("id")));
                    pageItem.setTitle(subCursor.getString(subCursor.getColumnIndexOrThrow("title")));
                    // Sub rows here take the icon from the sub_icon column, whereas getSubMenus
                    // reads the images column of the same table.
                    pageItem.setIcon(subCursor.getString(subCursor.getColumnIndexOrThrow("sub_icon")));
                    pageItem.setGrid(subCursor.getInt(subCursor.getColumnIndexOrThrow("grid")));
                    // Add the page item to the sub-menu list
                    menuItemList.add(pageItem);
                } while (subCursor.moveToNext());
            }
            // Closing inside the loop keeps at most two cursors open at once, however many main
            // rows there are.
            subCursor.close();
            System.out.println("Title : "+title);
            mainMenu.setSubMenus(menuItemList);
            // Add the MainMenu to the result list
            menuItems.add(mainMenu);
         } while (cursor.moveToNext());
      }
      cursor.close();



// Return the result list
      return menuItems;
   }

   /**
    * Closes the handle opened by openDatabase as well as the one the helper manages itself, since
    * the superclass only tracks its own.
    */
   @Override
   public synchronized void close() {
      SQLiteDatabase db = database;
      if (db != null) {
         db.close();
      }

      super.close();
   }

   public final boolean databaseExists() {
      File dbFile = new File(dbPath);
      return dbFile.exists();
   }

   /**
    * Overwrites the file at dbPath with the asset bytes, 1024 at a time; the loop ends when read
    * returns -1 at the end of the stream.
    */
   public final void copyDatabaseFromAssets() throws IOException {
      InputStream myInput = this.context.getAssets().open("road_rules.db");
      OutputStream myOutput = new FileOutputStream(dbPath);
      byte[] buffer = new byte[1024];

      int length;
      while((length = myInput.read(buffer)) > 0) {
         myOutput.write(buffer, 0, length);
      }

      myOutput.flush();
      myOutput.close();
      myInput.close();
   }

   /**
    * Each call throws away the current file, so any rows written since the last copy are lost.
    */
   public final void createDatabase() {
      if (this.databaseExists()) {
         new File(dbPath).delete();
      }

      // Opening through the helper creates the database file and its folder before
      // FileOutputStream writes to the path, and closing releases that handle so the copy is not
      // written under an open connection.
      this.getReadableDatabase();
      this.close();

      try {
         this.copyDatabaseFromAssets();
         Log.e("DataBaseHelper", "createDatabase database created");
      } catch (IOException e) {
         // The IOException becomes an Error, so catch blocks for Exception will not stop it, and
         // the original cause is not attached.
         throw new Error("ErrorCopyingDataBase");
      }
   }

   /**
    * Returns one PageItem per SUB_MENU row whose m_id equals id, in the order SQLite yields them,
    * or an empty list when none match; the cursor is closed before returning.
    */
   public final List<PageItem> getSubMenus(int id) {
      List<PageItem> listItem =    new ArrayList<PageItem>();
      String sqlQuery = "SELECT * FROM SUB_MENU  where m_id = " + id;
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = db.rawQuery(sqlQuery, null);

      // Check if the cursor has any results
      if (cursor.moveToFirst()) {
         do {

            // Extract data from the cursor and create PageItem objects
            int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String images = cursor.getString(cursor.getColumnIndexOrThrow("images"));
            int grid = cursor.getInt(cursor.getColumnIndexOrThrow("grid"));
            listItem.add(new PageItem(itemId, title, images, grid));
         } while (cursor.moveToNext());
      }
      cursor.close();
      System.out.println("getImages : "+listItem);
      // Return the result list
      return listItem;
   }

   /**
    * Returns one InfoItem per image_table row whose subtitle_id equals id, or an empty list when
    * none match; sub_id is read as text while id and subtitle_id are read as integers.
    */
   public final List<InfoItem> getSubtitleImages(int id) {
      List<InfoItem> listItem =    new ArrayList<InfoItem>();
      String sqlQuery = "SELECT * FROM image_table  where subtitle_id = " + id;
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = db.rawQuery(sqlQuery, null);

// Check if the cursor has any results
      if (cursor.moveToFirst()) {
         do {

            // Extract data from the cursor and create InfoItem objects
            int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            int subtitleId = cursor.getInt(cursor.getColumnIndexOrThrow("subtitle_id"));
            String subtitleImage = cursor.getString(cursor.getColumnIndexOrThrow("subtitle_image"));
            String imageContent = cursor.getString(cursor.getColumnIndexOrThrow("subtitle_imagecontent"));
            String subId = cursor.getString(cursor.getColumnIndexOrThrow("sub_id"));
            String info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
            listItem.add(new InfoItem(itemId, subtitleId, subtitleImage, imageContent, subId, info));

         } while (cursor.moveToNext());

      }
      cursor.close();
      System.out.println("getImages : "+listItem);
// Return the result list
      return listItem;

   }

   /**
    * Has no members and a private constructor, so the static companion field holds the one
    * instance created here.
    */
   public static final class Companion {
      private Companion() {  }
   }
}
