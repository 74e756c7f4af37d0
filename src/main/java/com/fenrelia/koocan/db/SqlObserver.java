/*
 * Holds a process-wide flag that VodDao raises after album writes; readers poll and reset it.
 */
package com.fenrelia.koocan.db;

public  class   SqlObserver{
   //标识数据库中是否有数据发生改变
    private   static boolean   isChangeSql=false;

    public static boolean isChangeSql() {
        return isChangeSql;
    }

    public static void setChangeSql(boolean changeSql) {
        isChangeSql = changeSql;
    }
}
