/*
 * Holds its own process-wide change flag with the same two accessors; it shares no state with
 * SqlObserver.
 */
package com.fenrelia.koocan.db;

public  class   SqlObsever {
   //标识数据库中是否有数据发生改变
    private   static boolean   isChangeSql=false;

    public static boolean isChangeSql() {
        return isChangeSql;
    }

    public static void setChangeSql(boolean changeSql) {
        isChangeSql = changeSql;
    }
}
