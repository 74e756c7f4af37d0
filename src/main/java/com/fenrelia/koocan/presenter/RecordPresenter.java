/*
 * Manages the play-history list: it loads album records through VodDao and hands them to an IView,
 * and it deletes them. Each of the three load methods runs VodDao.queryAlbumByTimeArea for
 * DB_RECORD_TYPE with its own time-area value (0, 1 or 2), sorted by saveTime descending. The
 * query runs off the main thread, and the result goes to the matching IView callback on the main
 * thread. The delete methods run synchronously on the calling thread: they remove the record-type
 * album rows first and the link rows second.
 */
package com.fenrelia.koocan.presenter;

import android.content.Context;

import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.utils.RxSchedulerHelper;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

public class RecordPresenter {
    private VodDao mVodDao;
    private Context mContext;
    private IView mIView;

    public RecordPresenter(Context context, IView iView) {
        this.mContext = context;
        this.mIView = iView;
        // Each presenter builds its own VodDao from the given context, and every query and delete
        // below goes through it.
        mVodDao = new VodDao(context);
    }

    /**
     * Removes only the record-type album with this code, then its links, on the caller's thread,
     * unlike the load methods.
     */
    public void deletePlayRecordByCode(String code) {
        mVodDao.deleteByAlbum(code, VodDao.DB_RECORD_TYPE);
        mVodDao.deleteLinksByAlbumCode(code);
    }

    //删除播放记录
    public void deletePlayRecord() {
        // Clears every record-type album and then every link, so the whole history is emptied.
        mVodDao.deleteAllByAlbum(VodDao.DB_RECORD_TYPE);
        mVodDao.deleteAllLinks();
    }

    /**
     * Queries time area 0, and the list arrives in getTodayPlayRecords on the main thread.
     */
    public void loadTodayPlayRecord() {
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                return mVodDao.queryAlbumByTimeArea(VodDao.DB_RECORD_TYPE, 0, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.computation2main())   //在子线程取出数据，在主线程发出数据
                .subscribe(new Action1<List<Album>>() {
                    @Override
                    public void call(List<Album> list) {
                        mIView.getTodayPlayRecords(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed query is only printed, so the view gets no callback and keeps
                        // whatever it last showed.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as loadTodayPlayRecord, but with time area 1 and delivery to getWeekPlayRecords.
     */
    public void loadOneWeekPlayRecord() {
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                return mVodDao.queryAlbumByTimeArea(VodDao.DB_RECORD_TYPE, 1, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.computation2main())   //在子线程取出数据，在主线程发出数据
                .subscribe(new Action1<List<Album>>() {
                    @Override
                    public void call(List<Album> list) {
                        mIView.getWeekPlayRecords(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same flow again, with time area 2 and delivery to getEarlierPlayRecords.
     */
    public void loadEarlierPlayRecord() {
        Observable.fromCallable(new Callable<List<Album>>() {
            @Override
            public List<Album> call() throws Exception {
                return mVodDao.queryAlbumByTimeArea(VodDao.DB_RECORD_TYPE, 2, "saveTime", "DESC");
            }
        }).compose(RxSchedulerHelper.computation2main())   //在子线程取出数据，在主线程发出数据
                .subscribe(new Action1<List<Album>>() {
                    @Override
                    public void call(List<Album> list) {
                        mIView.getEarlierPlayRecords(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Implemented by the screen. Each method receives one time area's albums, newest saveTime
     * first, on the main thread.
     */
    public interface IView {
        void getTodayPlayRecords(List<Album> list);

        void getWeekPlayRecords(List<Album> list);

        void getEarlierPlayRecords(List<Album> list);
    }
}
