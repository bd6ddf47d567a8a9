// Stand-in for the company's ad library, which no registry serves: its promotion database, one
// row an ad.
package mobi.evnevik.android.fw3.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PromDbHelper extends SQLiteOpenHelper {

  public PromDbHelper(Context context) {
    super(context, "tcu_prom_v300.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // type is count, report, panel, exit, splash or notify; picture is a file name or empty.
    db.execSQL("CREATE TABLE prom (version TEXT, type TEXT, content TEXT, picture TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** The highest version in numeric order, or null when there is none. */
  public String getVersion() {
    Cursor cursor = getReadableDatabase().rawQuery(
        "SELECT version FROM prom ORDER BY CAST(version AS INTEGER) DESC LIMIT 1", null);
    String version = cursor.moveToFirst() ? cursor.getString(0) : null;
    cursor.close();
    return version;
  }

  public List<String> getPictureNames(String version) {
    return strings("SELECT picture FROM prom WHERE version = ? AND picture <> ''", version);
  }

  public List<String> getContents(String version, String type) {
    return strings("SELECT content FROM prom WHERE version = ? AND type = ?", version, type);
  }

  private List<String> strings(String sql, String... args) {
    List<String> strings = new ArrayList<String>();
    // No version has no rows.
    if (args[0] != null) {
      Cursor cursor = getReadableDatabase().rawQuery(sql, args);
      while (cursor.moveToNext()) {
        strings.add(cursor.getString(0));
      }
      cursor.close();
    }
    return strings;
  }
}
