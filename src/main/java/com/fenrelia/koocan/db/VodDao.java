/*
 * Wraps one afinal FinalDb database for albums, episode links, live channels, reservations and
 * channel titles. Each SQL WHERE string is built by hand and passed to findAllByWhere, update or
 * deleteByWhere. Album rows are identified by albumCode plus typeId, so one code can be kept both
 * as a favourite and as a play record. Most album writes raise the static SqlObserver flag, while
 * link, channel and reservation writes do not. Text values go through sqlEscape before being
 * quoted, and the time-range query builds its condition through two getTimeRange overloads, one
 * for date strings and one for the condition.
 */
package com.fenrelia.koocan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.UmengReport;

import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 数据库封装
 */

public class VodDao implements FinalDb.DbUpdateListener {
    private String TAG = "VodDao";
    private FinalDb db;
    /**
     * These values are stored in Album.typeId, and album queries and deletes filter on them.
     */
    public final static int DB_FAV_VIDEO = 0; // 收藏视频
    public final static int DB_FAV_TOPIC = 1; // 收藏视频专题
    public final static int DB_FAV_NEWS = 2;  // 收藏新闻
    public final static int DB_RECORD_TYPE = 3;  // 播放记录
    //数据库版本号
    private final  int DB_VERSION = 1;
    //数据库的名称
    private final String DATABASE_NAME = "KoocanMobile.db";
    //打开 DEBUG 模式
    private final  Boolean DUBUG_MODEL = true;

    /**
     * Opens or creates the database with debug logging on and registers this object as the upgrade
     * listener. Using the application context keeps the database from holding on to the caller's
     * context.
     */
    public VodDao(Context ctx) {
        db = FinalDb.create(ctx.getApplicationContext(), DATABASE_NAME, DUBUG_MODEL, DB_VERSION, this);
    }

    // 转义单引号，避免拼接的SQL条件被破坏
    private static String sqlEscape(String value) {
        // Doubles each single quote, so a value like it's becomes it''s inside the quoted literal.
        // A null value stays null and then concatenates as the text null, so a null code matches
        // only a stored literal 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 增加或更新一个albums实例
     */
    public void addAlbums(Album album) {
        String where = "albumCode='" + sqlEscape(album.getAlbumCode()) + "' and typeId=" + album.getTypeId();
        Logger.d(TAG, "where=" + where);
        // Existence is decided by row count. No match means insert; one or more matches means
        // every matching row is updated with this album's fields.
        List<Album> lst = db.findAllByWhere(Album.class, where);
        if (lst.size() == 0) {
            Logger.d(TAG, "添加..albumCode = " + album.getAlbumCode());
            db.save(album);
        } else {
            db.update(album, where);
            Logger.d(TAG, "修改..albumCode = " + album.getAlbumCode());
        }
        // Reporting and the change flag run on both the insert and the update path.
        UmengReport.reportProgramSave(null, album.getAlbumCode(), album.getAlbumTitle());
        SqlObserver.setChangeSql(true);
    }

    /**
     *
     * 保存AlbumCode
     */
    public void saveAlbums(Album album) {

        // Inserts without checking for an existing albumCode and typeId, so calling it twice
        // leaves two rows; addAlbums is the variant that checks.
        db.save(album);
        Logger.d(TAG, "添加 = " + album.getAlbumCode());
        SqlObserver.setChangeSql(true);
    }

    /**
     * 按albumCode和typeId更新专辑
     */
    public void updateAlbums(Album album) {

        String where = "albumCode='" + sqlEscape(album.getAlbumCode()) + "' and typeId=" + album.getTypeId();
        Logger.d(TAG, "where=" + where);
        // Updates every row matching albumCode and typeId. When none match, nothing is written,
        // yet the change flag is still raised.
        db.update(album, where);
        Logger.d(TAG, "修改= " + album.getAlbumCode());
        SqlObserver.setChangeSql(true);
    }

    /**
     * 更新播放列表，自动判断是否更新
     *
     * @param album
     * @return 是否已存在并已更新
     */
    public boolean updateAlbumsIfexist(Album album) {
        // isnew becomes true only when a matching row existed and was updated. When none match,
        // nothing is written and false is returned. This method neither reports nor raises
        // SqlObserver's flag.
        boolean isnew = false;
        String where = "albumCode='" + sqlEscape(album.getAlbumCode()) + "' and typeId=" + album.getTypeId();
        Logger.d(TAG, "where=" + where);
        List<Album> lst = db.findAllByWhere(Album.class, where);
        if (lst.size() > 0) {
            isnew = true;
            Logger.d(TAG, "修改= " + album.getAlbumCode());
            db.update(album, where);
        } else {
            isnew = false;
        }
        return isnew;
    }

    /**
     * 增加或更新一个Links实例
     */
    public void addLinks(Links link) {

        // Matches on mediaCode alone, so the same mediaCode under another albumCode overwrites the
        // existing row. No change flag is raised for links.
        String where = "mediaCode='" + sqlEscape(link.getMediaCode())+"'";
        Logger.d(TAG, "where=" + where);
        List<Links> lst = db.findAllByWhere(Links.class, where);
        if (lst.size() == 0) {
            Logger.d(TAG, "添加..mediaCode ="+ link.getMediaCode());
            db.save(link);
        } else {
            db.update(link,where);
            Logger.d(TAG, "修改..mediaCode =" + link.getMediaCode());
        }
    }

    /**
     * 查询Album
     *
     * @param albumCode
     * @param typeId
     */
    public List<Album> queryAlbumByType(String albumCode, int typeId) {
        String where = "albumCode='" + sqlEscape(albumCode) + "' and typeId=" + typeId;
        Logger.d(TAG, "查询Album条件=" + where);
        return db.findAllByWhere(Album.class, where);
    }

    /**
     * 查询Links
     *
     * @param mediaCode
     */
    public List<Links> queryLinkByMediaCode(String mediaCode) {
        String where = "mediaCode='" + sqlEscape(mediaCode) + "'";
        Logger.d(TAG, "查询mediaCode条件=" + where);
        return db.findAllByWhere(Links.class, where);
    }

    /**
     * 查询albumCode
     *
     * @param albumCode
     */
    public boolean queryZJByAlbumCode(String albumCode, int typeId) {
        // Returns true when at least one row matches; the null check runs before size is read.
        boolean isExist = false;
        String where = "albumCode='" + sqlEscape(albumCode) + "' and typeId=" + typeId;
        Logger.d(TAG, "查询where=" + where);
        List<Album> albums = db.findAllByWhere(Album.class, where);
        if (albums != null && albums.size() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 根据类型，查询所有
     */
    public List<Album> queryAllAlbumByType(int typeId) {
        // Unordered; the overload below adds an ORDER BY.
        String where = "typeId=" + typeId;
        return db.findAllByWhere(Album.class, where);
    }

    /**
     * 根据类型，查询所有
     */
    public List<Album> queryAllAlbumByType(int typeId, String flied, String sort) {
        // flied and sort are appended as given after ORDER BY, so they must be a column name and
        // ASC or DESC. For example, typeId 3 with playTime and desc gives typeId=3 order by
        // playTime desc.
        String where = "typeId="+typeId+" order by "+ flied+" "+sort;
        Logger.d(TAG,"where = "+where);
        return db.findAllByWhere(Album.class, where);
    }

    /**
     * 删除指定专辑
     */
    public void deleteByAlbum(Album album) {
        db.delete(album);
        SqlObserver.setChangeSql(true);
    }

    public void deleteByAlbum(String albumCode, int typeId) {
        String where = "albumCode='" + sqlEscape(albumCode) + "' and typeId=" + typeId;
        db.deleteByWhere(Album.class, where);
        SqlObserver.setChangeSql(true);
    }

    /**
     * 根据albumCode、albumType和typeId删除专辑
     */
    public void deleteByAlbum(String albumCode,String albumType, int typeId) {
        // Narrower than the two-argument form: a row with the same albumCode and typeId but a
        // different albumType is kept.
        String where = "albumCode='" + sqlEscape(albumCode) + "' and albumType='"+sqlEscape(albumType)+"' and typeId=" + typeId;
        db.deleteByWhere(Album.class, where);
        SqlObserver.setChangeSql(true);
    }

    /**
     * 根据类型，删除所有专辑
     */
    public void deleteAllByAlbum(int typeId) {
        // Called with DB_RECORD_TYPE, for example, this clears every play record across all album
        // codes.
        String where = "typeId=" + typeId;
        db.deleteByWhere(Album.class, where);
        SqlObserver.setChangeSql(true);
    }

    /**
     * 删除所有links
     */
    public void deleteAllLinks() {
        Logger.d(TAG, "deleteAllLinks---");
        // Removes all episodes of all albums. Unlike most album deletes, it raises no change flag.
        db.deleteAll(Links.class);
    }

    public void deleteLinksByAlbumCode(String albumCode) {
        String where = "albumCode='" + sqlEscape(albumCode) + "'";
        Logger.d(TAG, "where = " + where);
        db.deleteByWhere(Links.class, where);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "db_oldversion = " + oldVersion + "\t db_newversion = " + newVersion);
        // Every old version falls to default and returns, so an upgrade only logs and leaves the
        // schema unchanged.
        switch (oldVersion) {
            default:
                return;
        }
    }

    /**
     * 根据时间区间，查询数据库
     */
    public List<Album> queryAlbumByTimeArea(int typeId, int timeType, String flied, String sort) {
        // The first call computes date strings and the second turns them into a condition. If
        // timeType is not 0, 1 or 2, the condition string is empty and only the ORDER BY text
        // follows.
        String[] str = getTimeRange(timeType);
        String where = getTimeRange(typeId, timeType, str);
        where = where + " order by " + flied + " " + sort;
        Logger.d(TAG, "where = " + where);
        return db.findAllByWhere(Album.class,where);
    }

    /**
     * 根据类型，得到时间区间
     *
     * @param Type // 0:今天 1：七天内 2：七天前
     */
    private String[] getTimeRange(int Type) {
        // Slot 0 holds the lower bound for today and for the seven-day range, but the cutoff for
        // older records. Slot 1 is filled only for the seven-day range and stays null otherwise,
        // including for any unknown Type.
        String str[] = new String[2];
        switch (Type) {
            // 今天
            case 0:
                str[0] = DateTimeUtils.ConverToString(new Date());
                break;
            // 七天内
            case 1:
                str[0] = DateTimeUtils.ConverToString(DateTimeUtils.getDateBefore(new Date(), 7));
                str[1] = DateTimeUtils.ConverToString(new Date());
                break;
            // 七天前
            case 2:
                str[0] = DateTimeUtils.ConverToString(DateTimeUtils.getDateBefore(new Date(), 7));
                break;
        }
        return str;
    }

    /**
     * 根据传入的时间区间，查询
     *
     * @param typeId 播放类型 收藏类型
     * @param Type   // 0:今天 1：七天内 2：七天前
     */
    private String getTimeRange(int typeId, int Type, String[] str) {
        String where = "";
        // The array from the one-argument overload has two slots, so this guard passes; each case
        // reads only the slots its time type filled.
        if (str != null && str.length > 0) {
            switch (Type) {
                case 0:
                    where = "typeId=" + typeId + " and saveTime>='" + str[0] + "'";
                    break;
                case 1:
                    where = "typeId=" + typeId + " and saveTime>='" + str[0] + "' and saveTime<'" + str[1] + "'";
                    break;
                case 2:
                    where = "typeId=" + typeId + " and saveTime<'" + str[0] + "' and saveTime>='0'";
                    break;
            }
        }
        return where;
    }

    /**
     * 存储liveChannel
     *
     * @param liveChannel
     */
    public void saveLiveChannel(LiveChannel liveChannel) {

        // Inserts unconditionally, so repeated saves of one channel leave several rows.
        db.save(liveChannel);
        Logger.d(TAG, "添加 = " + liveChannel.getCHID());

    }

    /**
     * 查询所有
     */
    public List<LiveChannel> queryAllLiveChannel() {
        return db.findAll(LiveChannel.class);
    }

    /**
     * 根据类型，查询所有
     */
    public List<LiveChannel> queryAllChannelByType(int channel_type) {
        // The int type is quoted as text to match the String column; for example, 2 becomes
        // channel_type= '2'.
        String where = "channel_type= '" + channel_type + "'";
        return db.findAllByWhere(LiveChannel.class, where);
    }

    /**
     * 根据类型，删除所有实例
     */
    public void deleteAllByLiveChannel(int channel_type) {
        String where = "channel_type='" + channel_type + "'";
        db.deleteByWhere(LiveChannel.class, where);
    }

    /**
     * 删除指定频道
     */
    public void deleteByLiveChannel(LiveChannel liveChannel) {
        db.delete(liveChannel);
    }

    /**
     * 根据code，删除所有频道
     */
    public void deleteLiveChannelByCode(String program_code) {
        String where = "program_code='" + sqlEscape(program_code) + "'";
        db.deleteByWhere(LiveChannel.class, where);
    }

    /**
     * 查询LiveChannel
     * @param program_code
     * @return 是否存在
     */
    public boolean queryLiveChannelByCode(String program_code) {
        boolean isExist = false;
        String where = "program_code='" + sqlEscape(program_code) + "'";
        List<LiveChannel> liveChannels = db.findAllByWhere(LiveChannel.class, where);
        if (liveChannels != null && liveChannels.size() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 存储liveOrder
     *
     * @param liveOrder
     */
    public void saveLiveOrder(LiveOrder liveOrder) {
        // Inserts unconditionally; queryLiveOrderByCodeAndTime returns how many reservations
        // already share a code and start time.
        db.save(liveOrder);
        Logger.d(TAG, "添加 = " + liveOrder.getTitle());
    }

    /**
     * 查询所有
     */
    public List<LiveOrder> queryAllLiveOrder() {
        return db.findAll(LiveOrder.class);
    }

    /**
     * 根据code和开始时间，删除预约
     */
    public void deleteLiveOrderByCodeAndTime(String program_code, String start_time) {
        // Both values must equal the stored text exactly, and every reservation with that pair is
        // removed together.
        String where = "program_code='" + sqlEscape(program_code) + "' and start_time='"+ sqlEscape(start_time) + "'";
        db.deleteByWhere(LiveOrder.class, where);
    }

    /**
     *
     * 查询liveOrderSize
     * @return 匹配的LiveOrder数量
     */
    public int queryLiveOrderByCodeAndTime(String program_code, String start_time) {
     // Returns the number of matches, or 0 when the library gives null or an empty list.
     int liveOrderSize = 0;
        String where = "program_code='" + sqlEscape(program_code) + "'and start_time='" + sqlEscape(start_time) + "'";
        List<LiveOrder> liveOrders = db.findAllByWhere(LiveOrder.class, where);
        if (liveOrders != null && liveOrders.size() > 0) {
            liveOrderSize = liveOrders.size();
        }
        return liveOrderSize;
    }
    /**
     * 显示所有预约单的size
     * @param program_code
     */
    public int queryLiveOrderSizeByCode(String program_code) {
        int liveOrderSize = 0;
        String where = "program_code='" + sqlEscape(program_code) + "'";
        List<LiveOrder> liveOrders = db.findAllByWhere(LiveOrder.class, where);
        if (liveOrders != null && liveOrders.size() > 0) {
            liveOrderSize = liveOrders.size();
        }
        return liveOrderSize;
    }

    /**
     * 相同code 频道中所有的预约信息
     * @param program_code
     */
    public List<LiveOrder> queryLiveOrderDataByCode(String program_code) {
        String where = "program_code='" + sqlEscape(program_code) + "'";
        // Returns the library's list as is, without the null guard the counting methods use.
        List<LiveOrder> liveOrders = db.findAllByWhere(LiveOrder.class, where);
        return liveOrders;
    }

    /**
     * 保存直播标题
     * @param liveChannelTitle
     */
    public void saveLiveChannelTitle(LiveChannelTitle liveChannelTitle) {
        Logger.d(TAG, liveChannelTitle.toString());
        // Inserts without a name check, so queryLiveChannelTitleByName returns whichever matching
        // row the library lists first.
        db.save(liveChannelTitle);
    }

    /**
     * 返回所有频道标题数据
     */
    public List<LiveChannelTitle> queryAllLiveChannelTitle() {
        return db.findAll(LiveChannelTitle.class);
    }

    /**
     * 删除所有频道标题数据
     */
    public void deleteAllLiveChannelTitles() {
        db.deleteAll(LiveChannelTitle.class);
    }

    /**
     * 根据name查询频道数据
     * @param name
     */
    public LiveChannelTitle queryLiveChannelTitleByName(String name) {
        // Returns null, not an empty object, when no title has this name.
        String where = "name='" + sqlEscape(name) + "'";
        List<LiveChannelTitle> liveChannelTitles = db.findAllByWhere(LiveChannelTitle.class, where);
        if (liveChannelTitles != null && liveChannelTitles.size() > 0) {
            return liveChannelTitles.get(0);
        }
        return null;
    }

}
