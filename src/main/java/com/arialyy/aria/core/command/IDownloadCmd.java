/*
 * Base for download commands that a subclass runs through executeCmd. Each constructor first
 * validates the entity with CheckUtil. Only a valid entity gets the target name, entity,
 * class-name tag and the DownloadManager task queue stored; otherwise every field stays null.
 */
package com.arialyy.aria.core.command;

import com.arialyy.aria.core.DownloadEntity;
import com.arialyy.aria.core.DownloadManager;
import com.arialyy.aria.core.queue.ITaskQueue;
import com.arialyy.aria.util.CheckUtil;
import com.arialyy.aria.util.CommonUtil;

public abstract class IDownloadCmd{
    DownloadEntity mEntity;
    ITaskQueue mQueue;
    String mTargetName;
    String TAG;

    IDownloadCmd(DownloadEntity entity) {
        this(null, entity);
    }

    IDownloadCmd(String targetName, DownloadEntity entity) {
        if (CheckUtil.checkDownloadEntity(entity)) {
            mTargetName = targetName;
            mEntity = entity;
            TAG = CommonUtil.getClassName(this);
            mQueue = DownloadManager.getInstance().getTaskQueue();
        }
    }

    public abstract void executeCmd();
}
