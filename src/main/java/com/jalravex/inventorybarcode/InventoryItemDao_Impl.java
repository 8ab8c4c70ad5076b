/*
 * Stores, deletes, updates and reads inventory_item rows through a RoomDatabase, mapping each row
 * to an InventoryItem or InventoryItemWithName object. The constructor builds three statement
 * adapters once, each holding one SQL text and binding an item's fields to its positional
 * parameters. Every write method wraps its adapter call in a transaction. Each read method
 * acquires a pooled query, binds an inventory id or barcode, maps cursor rows by looking up column
 * indexes by name, and frees both the cursor and the statement in finally. Delete and update find
 * a row by item_barcode together with inventory_id.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class InventoryItemDao_Impl implements InventoryItemDao {
  /**
   * Database that runs every statement and supplies the transactions used by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and shared by every insertAll call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInventoryItem;

  /**
   * Matches rows on barcode plus inventory id only; the other fields of the passed item play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfInventoryItem;

  /**
   * Rewrites every column of the row found by barcode plus inventory id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfInventoryItem;

  public InventoryItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInventoryItem = new EntityInsertionAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation aborts the statement and throws, so insertAll
        // never marks its transaction successful and every row it inserted is rolled back.
        return "INSERT OR ABORT INTO `inventory_item`(`item_barcode`,`inventory_id`,`ordinal_number`,`price_purchase`,`price_selling`,`quantity`,`quantity_before`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        // Android statements reject a null string in bindString, so a null barcode is bound as SQL
        // NULL instead.
        if (value.getItemBarcode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemBarcode());
        }
        // Parameter indexes are 1-based and follow the column list of the INSERT: 2 is
        // inventory_id, 3 ordinal_number, and so on up to 7 for quantity_before.
        stmt.bindLong(2, value.getInventoryId());
        stmt.bindLong(3, value.getOrdinalNumber());
        // Prices and quantities are bound as doubles, so they keep fractional values such as 2.5.
        stmt.bindDouble(4, value.getPricePurchase());
        stmt.bindDouble(5, value.getPriceSelling());
        stmt.bindDouble(6, value.getQuantity());
        stmt.bindDouble(7, value.getQuantityBefore());
      }
    };
    this.__deletionAdapterOfInventoryItem = new EntityDeletionOrUpdateAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `inventory_item` WHERE `item_barcode` = ? AND `inventory_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        // A null barcode makes the WHERE clause compare against NULL, which is never true in SQL,
        // so no row is deleted.
        if (value.getItemBarcode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemBarcode());
        }
        stmt.bindLong(2, value.getInventoryId());
      }
    };
    this.__updateAdapterOfInventoryItem = new EntityDeletionOrUpdateAdapter<InventoryItem>(__db) {
      @Override
      public String createQuery() {
        // The key columns are set from the same object that supplies the WHERE values, so this
        // statement cannot move a row to a new barcode or inventory; that needs a delete and an
        // insert.
        return "UPDATE OR ABORT `inventory_item` SET `item_barcode` = ?,`inventory_id` = ?,`ordinal_number` = ?,`price_purchase` = ?,`price_selling` = ?,`quantity` = ?,`quantity_before` = ? WHERE `item_barcode` = ? AND `inventory_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InventoryItem value) {
        if (value.getItemBarcode() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getItemBarcode());
        }
        stmt.bindLong(2, value.getInventoryId());
        stmt.bindLong(3, value.getOrdinalNumber());
        stmt.bindDouble(4, value.getPricePurchase());
        stmt.bindDouble(5, value.getPriceSelling());
        stmt.bindDouble(6, value.getQuantity());
        stmt.bindDouble(7, value.getQuantityBefore());
        // Parameters 8 and 9 repeat the key for the WHERE clause; as with delete, a null barcode
        // matches no row.
        if (value.getItemBarcode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getItemBarcode());
        }
        stmt.bindLong(9, value.getInventoryId());
      }
    };
  }

  @Override
  public void insertAll(InventoryItem... inventoryItems) {
    // endTransaction commits only when setTransactionSuccessful has run; an exception skips that
    // call, so insertAll(a, b, c) with b failing leaves none of the three stored.
    __db.beginTransaction();
    try {
      // Runs the insert once per item, in array order; an empty array opens and commits a
      // transaction that changes nothing.
      __insertionAdapterOfInventoryItem.insert(inventoryItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(InventoryItem inventoryItems) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped here, so deleting an item with no matching row passes
      // silently.
      __deletionAdapterOfInventoryItem.handle(inventoryItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(InventoryItem... inventoryItems) {
    __db.beginTransaction();
    try {
      // Runs the delete once per item inside the single transaction, so a failure partway rolls
      // back the earlier deletes too.
      __deletionAdapterOfInventoryItem.handleMultiple(inventoryItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItems(InventoryItem... inventoryItems) {
    __db.beginTransaction();
    try {
      // An item whose key matches no row updates nothing and raises no error; only a constraint
      // violation throws and rolls back the whole batch.
      __updateAdapterOfInventoryItem.handleMultiple(inventoryItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InventoryItemDao.InventoryItemWithName> getAllForInventoryIdWitItemName(
      int inventoryId) {
    // The inner join leaves out inventory rows whose barcode has no matching item row; SELECT *
    // returns both tables' columns, with the item name also given under the alias itemName.
    final String _sql = "SELECT *, item.name as itemName FROM inventory_item inner join item on item_barcode = barcode where inventory_id = ?";
    // Takes a statement with one argument slot from Room's pool; it must go back through release,
    // which the finally block ensures.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, inventoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks the named
      // column, for example after a column rename.
      final int _cursorIndexOfItemBarcode = _cursor.getColumnIndexOrThrow("item_barcode");
      final int _cursorIndexOfInventoryId = _cursor.getColumnIndexOrThrow("inventory_id");
      final int _cursorIndexOfOrdinalNumber = _cursor.getColumnIndexOrThrow("ordinal_number");
      final int _cursorIndexOfPricePurchase = _cursor.getColumnIndexOrThrow("price_purchase");
      final int _cursorIndexOfPriceSelling = _cursor.getColumnIndexOrThrow("price_selling");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfQuantityBefore1 = _cursor.getColumnIndexOrThrow("quantity_before");
      final int _cursorIndexOfQuantityBefore2 = _cursor.getColumnIndexOrThrow("quantity_before");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("itemName");
      // Sized to the row count so the list does not grow while filling.
      final List<InventoryItemDao.InventoryItemWithName> _result = new ArrayList<InventoryItemDao.InventoryItemWithName>(_cursor.getCount());
      // The cursor starts before the first row; an empty result yields an empty list, never null.
      while(_cursor.moveToNext()) {
        final InventoryItemDao.InventoryItemWithName _item;
        _item = new InventoryItemDao.InventoryItemWithName();
        final String _tmpItemBarcode;
        _tmpItemBarcode = _cursor.getString(_cursorIndexOfItemBarcode);
        _item.setItemBarcode(_tmpItemBarcode);
        final int _tmpInventoryId;
        _tmpInventoryId = _cursor.getInt(_cursorIndexOfInventoryId);
        _item.setInventoryId(_tmpInventoryId);
        final int _tmpOrdinalNumber;
        _tmpOrdinalNumber = _cursor.getInt(_cursorIndexOfOrdinalNumber);
        _item.setOrdinalNumber(_tmpOrdinalNumber);
        final double _tmpPricePurchase;
        _tmpPricePurchase = _cursor.getDouble(_cursorIndexOfPricePurchase);
        _item.setPricePurchase(_tmpPricePurchase);
        final double _tmpPriceSelling;
        _tmpPriceSelling = _cursor.getDouble(_cursorIndexOfPriceSelling);
        _item.setPriceSelling(_tmpPriceSelling);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        final double _tmpQuantityBefore1;
        _tmpQuantityBefore1 = _cursor.getDouble(_cursorIndexOfQuantityBefore1);
        _item.setQuantityBefore(_tmpQuantityBefore1);
        final double _tmpQuantityBefore2;
        _tmpQuantityBefore2 = _cursor.getDouble(_cursorIndexOfQuantityBefore2);
        _item.setQuantityBefore(_tmpQuantityBefore2);
        final String _tmpItemName;
        // Read through the alias, so the joined item table's name column reaches the result.
        _tmpItemName = _cursor.getString(_cursorIndexOfItemName);
        _item.setItemName(_tmpItemName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are freed in finally so an exception while mapping neither leaks the cursor nor keeps
      // the pooled statement.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InventoryItem> getAllForInventoryId(int inventoryId) {
    // No ORDER BY, so the order of the returned items is whatever SQLite yields.
    final String _sql = "SELECT * FROM inventory_item  where inventory_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, inventoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfItemBarcode = _cursor.getColumnIndexOrThrow("item_barcode");
      final int _cursorIndexOfInventoryId = _cursor.getColumnIndexOrThrow("inventory_id");
      final int _cursorIndexOfOrdinalNumber = _cursor.getColumnIndexOrThrow("ordinal_number");
      final int _cursorIndexOfPricePurchase = _cursor.getColumnIndexOrThrow("price_purchase");
      final int _cursorIndexOfPriceSelling = _cursor.getColumnIndexOrThrow("price_selling");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfQuantityBefore = _cursor.getColumnIndexOrThrow("quantity_before");
      final List<InventoryItem> _result = new ArrayList<InventoryItem>(_cursor.getCount());
      // Each row becomes a fresh InventoryItem filled through its setters; no join, so all seven
      // columns come from inventory_item.
      while(_cursor.moveToNext()) {
        final InventoryItem _item;
        _item = new InventoryItem();
        final String _tmpItemBarcode;
        _tmpItemBarcode = _cursor.getString(_cursorIndexOfItemBarcode);
        _item.setItemBarcode(_tmpItemBarcode);
        final int _tmpInventoryId;
        _tmpInventoryId = _cursor.getInt(_cursorIndexOfInventoryId);
        _item.setInventoryId(_tmpInventoryId);
        final int _tmpOrdinalNumber;
        _tmpOrdinalNumber = _cursor.getInt(_cursorIndexOfOrdinalNumber);
        _item.setOrdinalNumber(_tmpOrdinalNumber);
        final double _tmpPricePurchase;
        _tmpPricePurchase = _cursor.getDouble(_cursorIndexOfPricePurchase);
        _item.setPricePurchase(_tmpPricePurchase);
        final double _tmpPriceSelling;
        _tmpPriceSelling = _cursor.getDouble(_cursorIndexOfPriceSelling);
        _item.setPriceSelling(_tmpPriceSelling);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        final double _tmpQuantityBefore;
        _tmpQuantityBefore = _cursor.getDouble(_cursorIndexOfQuantityBefore);
        _item.setQuantityBefore(_tmpQuantityBefore);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountAllForInventoryId(int inventoryId) {
    // count(*) without GROUP BY yields one row even when nothing matches, so an unknown inventory
    // id gives 0.
    final String _sql = "SELECT count(*) FROM inventory_item   where inventory_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, inventoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is the only column, at index 0.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public InventoryItem findByBarcode(String itemBarcode) {
    // Filters by barcode alone, so when the same barcode is in several inventories only the first
    // row SQLite returns is mapped, and which one that is is not fixed.
    final String _sql = "SELECT * FROM inventory_item WHERE item_barcode = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null barcode is bound as NULL, which no row equals, so the method returns null.
    if (itemBarcode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemBarcode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfItemBarcode = _cursor.getColumnIndexOrThrow("item_barcode");
      final int _cursorIndexOfInventoryId = _cursor.getColumnIndexOrThrow("inventory_id");
      final int _cursorIndexOfOrdinalNumber = _cursor.getColumnIndexOrThrow("ordinal_number");
      final int _cursorIndexOfPricePurchase = _cursor.getColumnIndexOrThrow("price_purchase");
      final int _cursorIndexOfPriceSelling = _cursor.getColumnIndexOrThrow("price_selling");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfQuantityBefore = _cursor.getColumnIndexOrThrow("quantity_before");
      final InventoryItem _result;
      // moveToFirst is false on an empty result, so a barcode with no row yields null and callers
      // must check for it.
      if(_cursor.moveToFirst()) {
        _result = new InventoryItem();
        final String _tmpItemBarcode;
        _tmpItemBarcode = _cursor.getString(_cursorIndexOfItemBarcode);
        _result.setItemBarcode(_tmpItemBarcode);
        final int _tmpInventoryId;
        _tmpInventoryId = _cursor.getInt(_cursorIndexOfInventoryId);
        _result.setInventoryId(_tmpInventoryId);
        final int _tmpOrdinalNumber;
        _tmpOrdinalNumber = _cursor.getInt(_cursorIndexOfOrdinalNumber);
        _result.setOrdinalNumber(_tmpOrdinalNumber);
        final double _tmpPricePurchase;
        _tmpPricePurchase = _cursor.getDouble(_cursorIndexOfPricePurchase);
        _result.setPricePurchase(_tmpPricePurchase);
        final double _tmpPriceSelling;
        _tmpPriceSelling = _cursor.getDouble(_cursorIndexOfPriceSelling);
        _result.setPriceSelling(_tmpPriceSelling);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _result.setQuantity(_tmpQuantity);
        final double _tmpQuantityBefore;
        _tmpQuantityBefore = _cursor.getDouble(_cursorIndexOfQuantityBefore);
        _result.setQuantityBefore(_tmpQuantityBefore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
