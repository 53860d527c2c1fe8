/*
 * Wraps the contacts table from TeacherMailSqliteHelper with insert, lookup, fuzzy search and
 * delete calls, where the markUserid column groups rows. Each method opens the database through
 * getWritableDatabase, runs one statement, copies any cursor rows into new MailListInfo objects
 * and closes the database before returning. The combined searches pick phone or name matching by
 * whether the input parses as a long, and keep only the first row seen for each userid.
 */
package com.fenrilio.young.sqilte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrilio.young.model.MailListInfo;

import java.util.ArrayList;
import java.util.List;

public class TeacherMailListSqlite extends TeacherMailSqliteHelper {

    static final String[] COLUMN_ARRAY = new String[]{"_id", "name", "phone", "markUserid", "userid", "account"};

    public TeacherMailListSqlite(Context context) {
        super(context);
    }

    /**
     * 插入数据
     */
    public void insert(ContentValues values) {
        // Values must supply name, phone, markUserid, userid and account, because the schema
        // declares them not null; a row missing one is not stored, and the -1 that insert returns
        // for it is discarded here.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TB_TeacherMailList, null, values);
        db.close();
    }

    /**
     * 查询数据库中通讯录信息
     */
    public List<MailListInfo> query(String markUserid) {
        List<MailListInfo> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Only rows whose markUserid equals the argument come back; with no match moveToFirst is
        // false, the loop never runs and the list is empty.
        Cursor cursor = db.query(TB_TeacherMailList, COLUMN_ARRAY, "markUserid = ?", new String[]{markUserid}, null, null, null);
        boolean result = cursor.moveToFirst();
        while (result) {
            MailListInfo mailListInfo = new MailListInfo();
            int name = cursor.getColumnIndex("name");
            int phone = cursor.getColumnIndex("phone");
            int userid = cursor.getColumnIndex("userid");
            int account = cursor.getColumnIndex("account");
            mailListInfo.setName(cursor.getString(name));
            mailListInfo.setPhone(cursor.getString(phone));
            mailListInfo.setUserid(cursor.getString(userid));
            mailListInfo.setAccount(cursor.getString(account));
            list.add(mailListInfo);
            result = cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 根据account参数模糊搜索
     */
    public List<MailListInfo> accountQuery(String account) {
        List<MailListInfo> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // The account is wrapped in % wildcards, so "12" matches any account containing 12; unlike
        // query, this search spans every markUserid group.
        Cursor cursor = db.query(TB_TeacherMailList, new String[]{"_id", "name", "phone", "userid", "account"}, "account LIKE ?", new String[]{"%" + account + "%"}, null, null, null);
        boolean result = cursor.moveToFirst();
        while (result) {
            MailListInfo mailListInfo = new MailListInfo();
            // Only the name is copied, so phone, userid and account stay unset on the returned
            // objects although the query selects them.
            mailListInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            list.add(mailListInfo);
            result = cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 输入为数字时按电话模糊查询，否则按姓名模糊查询
     */
    public List<MailListInfo> pressNameElsePhoneQuery(String account, String markUserid) {
        List<MailListInfo> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        try {
            // Used only as a test: "138" or "-5" parse, so the phone is searched; "Li", an empty
            // string (pattern %% matches every name) or digits past the long range, such as twenty
            // nines, throw and fall back to the name search.
            Long.parseLong(account);
            cursor = db.query(TB_TeacherMailList, COLUMN_ARRAY, "phone LIKE ? and markUserid = ?", new String[]{"%" + account + "%", markUserid}, null, null, null);
        } catch (Exception e) {
            cursor = db.query(TB_TeacherMailList, COLUMN_ARRAY, "name LIKE ? and markUserid = ?", new String[]{"%" + account + "%", markUserid}, null, null, null);
        }
        boolean result = cursor.moveToFirst();
        while (result) {
            MailListInfo mailListInfo = new MailListInfo();
            int name = cursor.getColumnIndex("name");
            int phone = cursor.getColumnIndex("phone");
            int userid = cursor.getColumnIndex("userid");
            int account1 = cursor.getColumnIndex("account");
            mailListInfo.setName(cursor.getString(name));
            mailListInfo.setPhone(cursor.getString(phone));
            mailListInfo.setUserid(cursor.getString(userid));
            mailListInfo.setAccount(cursor.getString(account1));

            // Keeps the first row seen for each userid: rows with userid A, B, A yield A, B; each
            // row scans the whole list, so cost grows with the square of the result size.
            if (list.size() != 0) {
                boolean contains = false;
                for (MailListInfo mailListInfo1 : list) {
                    if (mailListInfo1.getUserid().equals(mailListInfo.getUserid())) {
                        contains = true;
                    }
                }
                if (!contains) {
                    list.add(mailListInfo);
                }
            } else {
                list.add(mailListInfo);
            }
            result = cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 输入为数字时按电话模糊查询，否则按姓名模糊查询
     */
    public List<MailListInfo> messagePressNameElsePhoneQuery(String account) {
        List<MailListInfo> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Assigned by whichever query runs; this search is not limited to one markUserid group.
        Cursor cursor = null;
        try {
            Long.parseLong(account);
            try {
                cursor = db.query(TB_TeacherMailList, COLUMN_ARRAY, "phone LIKE ?", new String[]{"%" + account + "%"}, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                cursor = db.query(TB_TeacherMailList, COLUMN_ARRAY, "name LIKE ?", new String[]{"%" + account + "%"}, null, null, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        boolean result = cursor.moveToFirst();
        while (result) {
            MailListInfo mailListInfo = new MailListInfo();
            int name = cursor.getColumnIndex("name");
            int phone = cursor.getColumnIndex("phone");
            int userid = cursor.getColumnIndex("userid");
            int markUserid = cursor.getColumnIndex("markUserid");
            mailListInfo.setName(cursor.getString(name));
            mailListInfo.setPhone(cursor.getString(phone));
            mailListInfo.setUserid(cursor.getString(userid));
            // The row's markUserid is stored as the distinguish ID, so each result records which
            // group it came from; account is not copied.
            mailListInfo.setDistinguishID(cursor.getString(markUserid));

            // Same first-wins check by userid, so a person stored under two groups appears once,
            // tagged with the group of the first row.
            if (list.size() != 0) {
                boolean contains = false;
                for (MailListInfo mailListInfo1 : list) {
                    if (mailListInfo1.getUserid().equals(mailListInfo.getUserid())) {
                        contains = true;
                    }
                }
                if (!contains) {
                    list.add(mailListInfo);
                }
            } else {
                list.add(mailListInfo);
            }
            result = cursor.moveToNext();
        }
        db.close();
        return list;
    }

    /**
     * 清空通讯录表
     */
    public void Delete() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row, across all markUserid groups.
        db.delete(TB_TeacherMailList, null, null);
        db.close();
    }


    public void choiceDelete(String markUserid){
        SQLiteDatabase db = getWritableDatabase();
        // Removes only the rows of one markUserid group, the same rows query returns for that
        // argument.
        db.delete(TB_TeacherMailList, "markUserid = ?", new String[]{markUserid});
        db.close();
    }
}
